package io.pribevex.stthomas.nav.sensor;

/**
 * Generic interface for events. Objects that represent data of events should implement this
 * interface.
 */
public interface Data {

}
