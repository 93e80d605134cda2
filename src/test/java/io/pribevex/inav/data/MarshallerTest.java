package io.pribevex.inav.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
}
