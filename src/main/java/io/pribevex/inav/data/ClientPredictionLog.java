/*
 * Holds one logged prediction as a bean that the DynamoDB mapper stores in a table. Each item is
 * keyed by client id plus a millisecond timestamp. It stores the floor plan, the raw observation
 * JSON, the predicted location and the strategy id, and can also hold an actual location and a
 * navigation query log. The prediction result map is written as a single JSON string attribute by
 * PredictionResultMarshaller.
 */
package io.pribevex.inav.data;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBMarshalling;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

@DynamoDBTable(tableName = "pribevex.inav.log")
public class ClientPredictionLog {
	public static final String DEFAULT_CLIENT_ID_INAV = "navigation-query";
	
	private String clientId;
	private String floorplanId;
	private String obsJson;	
	private String locationId;
	private PredictionResult predictionResult;
	/**
	 * Defaults to the creation time in epoch milliseconds, so two logs for the same client created
	 * in the same millisecond share a full key and address the same item unless the caller sets a
	 * distinct timestamp.
	 */
	private Long timestamp = System.currentTimeMillis();
	private String actualLocation;
	private String strategyId;
	private ClientNavQueryLog navQueryLog = null;
	
	public ClientPredictionLog(){}
	
	
	/**
	 * Partition key; together with the timestamp range key it identifies one item.
	 */
	@DynamoDBHashKey
	public String getClientId(){
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getFloorplanId() {
		return floorplanId;
	}
	public void setFloorplanId(String floorplanId) {
		this.floorplanId = floorplanId;
	}
	
	public String getObsJson() {
		return obsJson;
	}

	public void setObsJson(String obsJson) {
		this.obsJson = obsJson;
	}


	public String getLocationId() {
		return locationId;
	}
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	
	/**
	 * Read and written through PredictionResultMarshaller, so the map is stored as a JSON string,
	 * and a stored value that fails to parse comes back as null.
	 */
	@DynamoDBMarshalling(marshallerClass = PredictionResultMarshaller.class)
	public PredictionResult getPredictionResult() {
		return predictionResult;
	}


	public void setPredictionResult(PredictionResult predictionResult) {
		this.predictionResult = predictionResult;
	}


	@DynamoDBRangeKey
	public Long getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}


	public String getActualLocation() {
		return actualLocation;
	}


	public void setActualLocation(String actualLocation) {
		this.actualLocation = actualLocation;
	}

	public String getStrategyId() {
		return strategyId;
	}


	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}


	public ClientNavQueryLog getNavQueryLog() {
		return navQueryLog;
	}


	public void setNavQueryLog(ClientNavQueryLog navQueryLog) {
		this.navQueryLog = navQueryLog;
	}






}
