package io.pribevex.mobile;

/**
 * GPS reading of a sensor measurement. Nothing reads its members.
 */
public class GPS {

}
