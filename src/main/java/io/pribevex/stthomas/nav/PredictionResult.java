/*
 * Holds predicted location ids in a string map keyed by their index. For example, {"a", "b"}
 * becomes "0"→"a" and "1"→"b", and getLocation returns "b".
 */
package io.pribevex.stthomas.nav;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;

public class PredictionResult extends HashMap<String,String> {
    public PredictionResult() {}

    public PredictionResult(String[] locations) {
        for(int i=0;i<locations.length;i++) {
            put("" + i, locations[i]);
        }
    }

    @JsonIgnore
    public String getLocation() {
        return get("1");
    }
}
