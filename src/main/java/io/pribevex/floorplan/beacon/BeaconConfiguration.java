package io.pribevex.floorplan.beacon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Holds list of UUIDs to filter on and list of beaconIds and their mappings to a position in the floorplan.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeaconConfiguration {

    private List<String> uuids;
    private List<BeaconId> beacons;

    /**
     * Jackson creates instances through this constructor from the "uuids" and "beacons" fields.
     * The class annotation drops unknown fields. Both lists are kept as given, and a missing field
     * leaves null.
     */
    public BeaconConfiguration(@JsonProperty("uuids")List<String> uuids,
                               @JsonProperty("beacons")List<BeaconId> beacons){
        this.uuids = uuids;
        this.beacons = beacons;
    }

    public List<String> getUuids() {
        return uuids;
    }

    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }

    public List<BeaconId> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<BeaconId> beacons) {
        this.beacons = beacons;
    }

}
