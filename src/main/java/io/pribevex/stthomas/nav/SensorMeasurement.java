/*
 * Jackson-bound bean for one sensor reading: beacon observations, GPS and magnetic data, and a
 * location id. Under bean naming the JSON property names are "beacons", "gps", "mag" and
 * "locationId".
 */
package io.pribevex.stthomas.nav;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.mobile.GPS;
import io.pribevex.mobile.Magnetic;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation;

import java.io.IOException;
import java.util.List;

public class SensorMeasurement {
    @JsonIgnore
    static public final BeaconObservation NULL_BEACON = new BeaconObservation();
    private List<BeaconObservation> beacons_;
    private GPS gps_;
    private Magnetic mag_;
    private String locationId_;

    @JsonIgnore
    static public SensorMeasurement fromJson(String jsonStr) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(jsonStr, SensorMeasurement.class);
    }

    /**
     * Null when the parsed JSON had no beacons field.
     */
    public List<BeaconObservation> getBeacons() {
        return beacons_;
    }

    public void setBeacons(List<BeaconObservation> beacons) {
        beacons_ = beacons;
    }

    public GPS getGps() {
        return gps_;
    }

    public void setGps(GPS gps) {
        gps_ = gps;
    }

    public Magnetic getMag() {
        return mag_;
    }

    public void setMag(Magnetic mag) {
        mag_ = mag;
    }

    public String getLocationId() {
        return locationId_;
    }

    public void setLocationId(String locationId) {
        locationId_ = locationId;
    }
}
