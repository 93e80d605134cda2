/*
 * Holds one beacon reading with its radio values, plus optional location, floor plan and time
 * tags. It is the observation type that the feature formats, the sliding-window buffer and the
 * floor-plan predictor consume.
 */
package io.pribevex.rf;

public class BeaconObservation {
	private String uuid_;
	private int major_;
	private int minor_;
	private double accuracy_;
	private int txPower_;
	private int rssi_;
	private int proximity_;
	private String locationId_;
	private String floorplanId_;
	private long time_;
	
	public BeaconObservation() {
	}
	
	/**
	 * Leaves location id and floor plan id null and time at 0.
	 */
	public BeaconObservation(String uuid, int major, int minor,
			double accuracy, int txPower, int rssi, int proximity) {
		super();
		this.uuid_ = uuid;
		this.major_ = major;
		this.minor_ = minor;
		this.accuracy_ = accuracy;
		this.txPower_ = txPower;
		this.rssi_ = rssi;
		this.proximity_ = proximity;
	}
	
	public String getUuid() {
		return uuid_;
	}
	
	public void setUuid(String uuid) {
		this.uuid_ = uuid;
	}
	
	public int getMajor() {
		return major_;
	}
	
	public void setMajor(int major) {
		this.major_ = major;
	}
	
	public int getMinor() {
		return minor_;
	}
	
	public void setMinor(int minor) {
		this.minor_ = minor;
	}
	
	/**
	 * Used as a distance elsewhere: values of 0 or below become 9999 in window averaging and add a
	 * fixed 0.0001 in floor plan scoring.
	 */
	public double getAccuracy() {
		return accuracy_;
	}
	
	public void setAccuracy(double accuracy) {
		this.accuracy_ = accuracy;
	}
	
	public int getTxPower() {
		return txPower_;
	}
	
	public void setTxPower(int txPower) {
		this.txPower_ = txPower;
	}
	
	public int getRssi() {
		return rssi_;
	}

	public void setRssi(int rssi) {
		this.rssi_ = rssi;
	}

	public int getProximity() {
		return proximity_;
	}

	public void setProximity(int proximity) {
		this.proximity_ = proximity;
	}

	public String getLocationId() {
		return locationId_;
	}

	public void setLocationId(String locationId) {
		this.locationId_ = locationId;
	}

	public String getFloorplanId() {
		return floorplanId_;
	}

	public void setFloorplanId(String floorplanId) {
		this.floorplanId_ = floorplanId;
	}

	public long getTime() {
		return time_;
	}

	public void setTime(long time) {
		this.time_ = time;
	}

	/**
	 * Identity in the form uuid.major.minor, for example U.1.2. BeaconSlidingWindowBuffer groups
	 * by the same string, while BeaconIndexFormat and FloorPlanPredictor key only on
	 * M<major>:N<minor>.
	 */
	public String getId() {
		return uuid_ + "." + major_ + "." + minor_;
	}
	@Override
	public String toString() {
		return "BeaconObservation [uuid_=" + uuid_ + ", major_=" + major_
				+ ", minor_=" + minor_ + ", accuracy_=" + accuracy_
				+ ", txPower_=" + txPower_ + ", rssi_=" + rssi_
				+ ", proximity_=" + proximity_ + ", locationId_=" + locationId_
				+ ", floorplanId_=" + floorplanId_ + ", time_=" + time_ + "]";
	}
	
	
	
}
