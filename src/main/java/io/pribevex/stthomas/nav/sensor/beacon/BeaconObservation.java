/*
 * Holds one beacon reading: identifiers, estimated distance, transmit power, RSSI and proximity.
 * Jackson serializes it under one-letter keys plus "uuid". BeaconEventServiceImpl creates
 * instances from ranged beacons, and BeaconSlidingWindowBuffer builds averaged ones with the same
 * constructor. The text helpers are marked @JsonIgnore and stay out of the JSON.
 */
package io.pribevex.stthomas.nav.sensor.beacon;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.pribevex.stthomas.nav.sensor.Data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BeaconObservation implements Data {

    @JsonProperty("uuid")
    private String uuid_;

    private int major_;

    private int minor_;

    private double accuracy_;

    private int txPower_;

    private int rssi_;

    /**
     * Set to -1 by BeaconEventServiceImpl; averaged observations copy it from their first sample.
     */
    private int proximity_;

    /**
     * The no-argument constructor plus setters lets Jackson build instances during
     * deserialization.
     */
    public BeaconObservation() {}

    public BeaconObservation(String uuid, int major, int minor, double accuracy, int txPower,
                             int rssi, int proximity) {
        uuid_ = uuid;
        major_ = major;
        minor_ = minor;
        accuracy_ = accuracy;
        txPower_ = txPower;
        rssi_ = rssi;
        proximity_ = proximity;
    }

    public String getUuid() {
        return uuid_;
    }

    public void setUuid(String uuid) {
        uuid_ = uuid;
    }

    /**
     * Getter and setter share the key "m", so a value written as JSON reads back into the same
     * field; the other property pairs follow the same rule.
     */
    @JsonProperty("m")
    public int getMajor() {
        return major_;
    }

    @JsonProperty("m")
    public void setMajor(int major) {
        major_ = major;
    }

    @JsonProperty("n")
    public int getMinor() {
        return minor_;
    }

    @JsonProperty("n")
    public void setMinor(int minor) {
        minor_ = minor;
    }

    @JsonProperty("d")
    public double getAccuracy() {
        return accuracy_;
    }

    @JsonProperty("d")
    public void setAccuracy(double accuracy) {
        accuracy_ = accuracy;
    }

    @JsonProperty("p")
    public int getTxPower() {
        return txPower_;
    }

    @JsonProperty("p")
    public void setTxPower(int txPower) {
        txPower_ = txPower;
    }

    @JsonProperty("r")
    public int getRssi() {
        return rssi_;
    }

    @JsonProperty("r")
    public void setRssi(int rssi) {
        rssi_ = rssi;
    }

    @JsonProperty("x")
    public int getProximity() {
        return proximity_;
    }

    @JsonProperty("x")
    public void setProximity(int proximity) {
        proximity_ = proximity;
    }

    /**
     * Emits the fields comma-separated in constructor order.
     */
    @Override
    @JsonIgnore
    public String toString() {
        return uuid_ + "'," + major_ + "," + minor_ + "," + accuracy_
                + "," + txPower_ + "," + rssi_ + "," + proximity_;
    }

    @JsonIgnore
    public String toSummary() {
        // For example, major 3, minor 7, accuracy 1.234567, txPower -59, rssi -70 and proximity -1
        // gives "3-7:\t1.2346,-59,-70,-1".
        return major_ + "-" + minor_ + ":\t" + roundDecimals(accuracy_)
                + "," + txPower_ + "," + rssi_ + "," + proximity_;
    }

    /**
     * Keeps at most four fractional digits using DecimalFormat's default half-even rounding; for
     * example, 1.234567 becomes 1.2346 and 2.5 stays 2.5.
     */
    @JsonIgnore
    public static double roundDecimals(double d) {
        // A fixed locale keeps the decimal separator parseable by Double.valueOf.
        DecimalFormat twoDForm = new DecimalFormat("###.####", DecimalFormatSymbols.getInstance(Locale.US));
        // The formatted text is parsed back so callers get a double and not a String.
        return Double.valueOf(twoDForm.format(d));
    }

}
