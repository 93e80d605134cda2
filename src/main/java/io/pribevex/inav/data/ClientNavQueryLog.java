package io.pribevex.inav.data;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBDocument;

/**
 * Navigation query attached to a ClientPredictionLog. Nothing reads its members.
 */
@DynamoDBDocument
public class ClientNavQueryLog {

}
