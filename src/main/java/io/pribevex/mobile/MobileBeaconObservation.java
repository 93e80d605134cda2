/*
 * Represents one beacon reading as sent by the mobile client, mapped by Jackson to compact JSON
 * keys: uuid, m for major, n for minor, d for accuracy, p for transmit power, r for RSSI and x for
 * proximity. Besides the bean accessors it offers a comma-separated toString and a shorter summary
 * whose accuracy is rounded to four decimals.
 */
package io.pribevex.mobile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DecimalFormat;

public class MobileBeaconObservation implements Data {
	
	/**
	 * The annotation exposes the private field under the key uuid, the same name that the getUuid
	 * and setUuid pair maps to.
	 */
	@JsonProperty("uuid")
	private String uuid_;
	private int major_;
	private int minor_;
	private double accuracy_;
	private int txPower_;
	private int rssi_;
	private int proximity_;
	
	public MobileBeaconObservation() {
	}
	
	public MobileBeaconObservation(String uuid, int major, int minor,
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
	
	@JsonProperty("m")
	public int getMajor() {
		return major_;
	}
	
	@JsonProperty("m")
	public void setMajor(int major) {
		this.major_ = major;
	}
	
	@JsonProperty("n")
	public int getMinor() {
		return minor_;
	}
	
	@JsonProperty("n")
	public void setMinor(int minor) {
		this.minor_ = minor;
	}
	
	@JsonProperty("d")
	public double getAccuracy() {
		return accuracy_;
	}
	
	@JsonProperty("d")
	public void setAccuracy(double accuracy) {
		this.accuracy_ = accuracy;
	}
	
	@JsonProperty("p")
	public int getTxPower() {
		return txPower_;
	}
	
	@JsonProperty("p")
	public void setTxPower(int txPower) {
		this.txPower_ = txPower;
	}
	
	@JsonProperty("r")
	public int getRssi() {
		return rssi_;
	}
	
	@JsonProperty("r")
	public void setRssi(int rssi) {
		this.rssi_ = rssi;
	}

	@JsonProperty("x")
	public int getProximity() {
		return proximity_;
	}
	
	@JsonProperty("x")
	public void setProximity(int proximity) {
		this.proximity_ = proximity;
	}	
	
	@Override
	@JsonIgnore
	public String toString() {
		return uuid_ + "'," + major_ + "," + minor_ + "," 
				+ accuracy_ + "," + txPower_ + "," + rssi_ + "," + proximity_;
	}
	
	@JsonIgnore
	public String toSummary() {
		// Prints major-minor, a tab, then the rounded accuracy, tx power, RSSI and proximity, for
		// example 1-2:\t1.2346,-59,-70,1.
		return major_ + "-" + minor_ + ":\t" 
				+ roundDecimals(accuracy_) + "," + txPower_ + "," + rssi_ + "," + proximity_;
	}
	
	@JsonIgnore
	public static double roundDecimals(double d) {
	    // Keeps up to four fraction digits and drops trailing zeros, so 1.23456 formats as 1.2346
	    // and 2.5 stays 2.5, and then parses the text back to a double.
	    DecimalFormat twoDForm = new DecimalFormat("###.####");
	    return Double.valueOf(twoDForm.format(d));
	}
}
