package io.pribevex.floorplan.beacon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A configured beacon. Only its UUID is used, to filter observations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeaconId {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
