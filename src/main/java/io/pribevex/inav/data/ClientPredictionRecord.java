package io.pribevex.inav.data;

/**
 * One entry of a ClientPredictionHistory. Nothing reads its members.
 */
public class ClientPredictionRecord {

}
