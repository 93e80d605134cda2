package io.pribevex.inav.data;

/**
 * Navigation query attached to a ClientPredictionLog. Nothing reads its members.
 */
public class ClientNavQueryLog {

}
