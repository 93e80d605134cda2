package io.pribevex.mobile;

/**
 * Magnetic field reading of a sensor measurement. Nothing reads its members.
 */
public class Magnetic {

}
