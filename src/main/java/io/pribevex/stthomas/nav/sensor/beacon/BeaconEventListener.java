package io.pribevex.stthomas.nav.sensor.beacon;

import java.util.List;

/**
 * Interface for classes that are interested to listen to beacon events.
 */
public interface BeaconEventListener {

    /**
     * Notify the listeners that beacon observations are available.
     *
     * @param bea A list of beacon observations that were received.
     */
    void beaconsObserved(List<BeaconObservation> bea);
}
