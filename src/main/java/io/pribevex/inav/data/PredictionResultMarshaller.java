/*
 * Converts a PredictionResult to and from a JSON string for DynamoDB storage using one shared
 * Jackson mapper. In either direction it returns null instead of throwing when Jackson reports an
 * IOException.
 */
package io.pribevex.inav.data;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMarshaller;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class PredictionResultMarshaller implements DynamoDBMarshaller<PredictionResult> {

	/**
	 * Shared by all instances; unknown JSON fields are skipped instead of making a read fail.
	 */
	private static ObjectMapper mapper = new ObjectMapper() {
		{
			this.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		}
	};
	
	@Override
	public String marshall(PredictionResult getterReturnResult) {
	String s = null;
	try {
		s = mapper.writeValueAsString(getterReturnResult);
	} catch (IOException e) {
	}
	return s;

	}

	@Override
	public PredictionResult unmarshall(Class<PredictionResult> clazz, String obj) {
		PredictionResult result=null;
		try {
			result = mapper.readValue(obj, clazz);
		} catch (IOException e) {
		}
		return result;
	}

}
