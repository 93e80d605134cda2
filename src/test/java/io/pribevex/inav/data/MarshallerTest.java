/*
 * Checks two persistence conversions. PredictionResult goes to JSON and back through its
 * marshaller, and JSON that is cut short or shaped as an array gives null instead of throwing. A
 * ClientPredictionLog goes through DynamoDBMapper's table model into an attribute map and back,
 * with its nested nav query log stored as a map attribute.
 */
package io.pribevex.inav.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMapperTableModel;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.Map;

import org.junit.Test;

public class MarshallerTest {

	@Test
	public void predictionResultRoundTripsAndBadJsonGivesNull() {
		PredictionResultMarshaller marshaller = new PredictionResultMarshaller();
		PredictionResult result = new PredictionResult();
		result.put("h1_lobby", "0.75");
		result.put("h1_info", "0.25");
		String json = marshaller.marshall(result);
		assertEquals(result, marshaller.unmarshall(PredictionResult.class, json));
		assertNull(marshaller.unmarshall(PredictionResult.class, "{\"h1_lobby\":"));
		assertNull(marshaller.unmarshall(PredictionResult.class, "[1,2]"));
	}

	@Test
	public void aLogWithANavQueryConvertsAndReadsBack() {
		ClientPredictionLog log = new ClientPredictionLog();
		log.setClientId(ClientPredictionLog.DEFAULT_CLIENT_ID_INAV);
		log.setFloorplanId("stmidtown4");
		log.setLocationId("h1_lobby");
		PredictionResult result = new PredictionResult();
		result.put("h1_lobby", "1.0");
		log.setPredictionResult(result);
		log.setNavQueryLog(new ClientNavQueryLog());

		// The mapper gets a null client because only the table model's in-memory convert and
		// unconvert are used here.
		DynamoDBMapperTableModel<ClientPredictionLog> model = new DynamoDBMapper((AmazonDynamoDB) null)
				.getTableModel(ClientPredictionLog.class);
		Map<String, AttributeValue> item = model.convert(log);
		assertNotNull(item.get("navQueryLog").getM());
		ClientPredictionLog back = model.unconvert(item);
		assertNotNull(back.getNavQueryLog());
		assertEquals(result, back.getPredictionResult());
		// Converting the read-back log again must give an equal item, so nothing is lost or added
		// in either direction.
		assertEquals(item, model.convert(back));
	}
}
