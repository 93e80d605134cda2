package io.pribevex.floorplan.tags;

/**
 * A bean to hold the locationId along with a ValidTimeWindow which represents the valid time range in which
 * the directions are to be used.
 */
public class LocWindow {

    /**
     * Both fields stay null until set, so callers must handle a null window.
     */
    private String locationId;
    private ValidTimeWindow validTimeWindow;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public ValidTimeWindow getValidTimeWindow() {
        return validTimeWindow;
    }

    public void setValidTimeWindow(ValidTimeWindow validTimeWindow) {
        this.validTimeWindow = validTimeWindow;
    }
}
