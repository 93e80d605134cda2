package io.pribevex.mobile;

/**
 * This interface acts as a marker for data that is 
 * captured from sensors in the mobile client, such as beacons.
 */
public interface Data {

}
