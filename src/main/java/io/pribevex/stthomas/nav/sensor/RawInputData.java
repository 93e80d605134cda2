package io.pribevex.stthomas.nav.sensor;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.stthomas.nav.SensorMeasurement;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * Recorded sensor data, read from JSON of the form {"data": [measurement, ...]}, each element a
 * SensorMeasurement.
 */
public class RawInputData {
    private List<SensorMeasurement> data_;

    /**
     * Reads and parses the JSON at the URL. A failed read or parse throws a RuntimeException.
     */
    static public RawInputData fromUrl(String url) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(new URL(url).openStream(), RawInputData.class);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read sensor data from " + url, e);
        }
    }

    public List<SensorMeasurement> getData() {
        return data_;
    }

    public void setData(List<SensorMeasurement> data) {
        data_ = data;
    }
}
