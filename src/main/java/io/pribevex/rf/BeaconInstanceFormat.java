/*
 * Converts beacon scans into numeric vectors, and numeric predictions back into ids.
 */
package io.pribevex.rf;

public interface BeaconInstanceFormat {
	
	public double[] toInstance(BeaconObservation[] beacons);
	public String toId(double value);
}
