/*
 * Supplies a LocationPredictor on demand; TrackingLocator keeps one per plan and level.
 */
package io.pribevex.rf;

public interface LocatorModelLoader {
    
    public LocationPredictor getModel();
    
}
