package io.pribevex.stthomas.nav.sensor.beacon;

/**
 * Interface for filters that are applied to beacon observations.
 */
public interface BeaconFilter {

    /**
     * Check whether the observation conforms to the filter's criteria.
     *
     * @param obs The data to be analyzed.
     * @return Return true if the observation adhered to the filter and false otherwise.
     */
    public boolean accepts(BeaconObservation obs);

}
