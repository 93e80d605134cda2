package io.pribevex.stthomas.nav;

/**
 * Implementations may keep state across calls, as ConsistentResultStrategy does.
 */
public interface IndoorLocatorStrategy {

    /**
     * Returns the location decided from the given prediction result,
     * or null if no location can be decided.
     *  
     * @param pr
     * @return
     */
    public String decideLocation(PredictionResult pr);
}
