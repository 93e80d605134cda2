/*
 * Groups one client measurement: a list of beacon observations, GPS and magnetic data, and a
 * location id. It can be read from JSON through fromJson.
 */
package io.pribevex.mobile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class SensorMeasurement {

	/**
	 * An observation with every field at its default: a null uuid and zeros for all numbers.
	 */
	@JsonIgnore
	public static final MobileBeaconObservation NULL_BEACON = new MobileBeaconObservation();
	
	private List<MobileBeaconObservation> beacons_;
	private GPS gps_;
	private String locationId_;
	private Magnetic mag_;
	
	@JsonIgnore
	public static SensorMeasurement fromJson(String jsonStr) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
	    return mapper.readValue(jsonStr, SensorMeasurement.class);
	}
	
	public List<MobileBeaconObservation> getBeacons() {
		return beacons_;
	}
	
	public void setBeacons(List<MobileBeaconObservation> beacons) {
		this.beacons_ = beacons;
	}
	
	public GPS getGps() {
		return gps_;
	}
	
	public void setGps(GPS gps) {
		this.gps_ = gps;
	}
	
	public Magnetic getMag() {
		return mag_;
	}
	
	public void setMag(Magnetic mag) {
		this.mag_ = mag;
	}

	
	public String getLocationId() {
		return locationId_;
	}

	public void setLocationId(String locationId) {
		this.locationId_ = locationId;
	}	
}
