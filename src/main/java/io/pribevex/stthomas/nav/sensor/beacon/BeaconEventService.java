package io.pribevex.stthomas.nav.sensor.beacon;

/**
 * An interface for the service that records BLE iBeacon devices and dispatches start/stop events
 * for recording.
 */
public interface BeaconEventService {

    void addListener(BeaconEventListener l);

    void removeListener(BeaconEventListener l);

    /**
     * Starting may be deferred until the underlying scanner is connected.
     */
    void startRecording();

    void stopRecording();

    void destroy();

}
