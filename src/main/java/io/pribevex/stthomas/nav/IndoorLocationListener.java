/*
 * Callback receiving location updates either as a list of ResultDisValue or as a floor plan id
 * with a message.
 */
package io.pribevex.stthomas.nav;

import io.pribevex.inav.data.ResultDisValue;

import java.util.List;

public interface IndoorLocationListener {
    void inLocation(List<ResultDisValue> message);
    void inLocation(String floorPlanId, String message);
}
