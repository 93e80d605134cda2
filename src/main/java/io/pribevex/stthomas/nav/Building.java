/*
 * Reads the building's main floor plan id once from the packaged raw building JSON and keeps the
 * parsed object in a static instance.
 */
package io.pribevex.stthomas.nav;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.stthomas.R;

import java.io.InputStream;

public class Building {
    
    private static final String TAG = Building.class.getName();

    @JsonProperty("floorPlanId")
    private String floorPlanId_;
    
    private static Building instance_;

    public static Building get(Context ctx) {
        
        // If reading or parsing fails, instance_ stays null, this returns null, and the next call
        // tries again.
        if (instance_ == null) {
            try {
                InputStream data = ctx.getResources().openRawResource(R.raw.building);
                instance_ = new ObjectMapper().readValue(data, Building.class);
            } catch (Exception e) {
                Log.e(TAG, "Unexpected exception reading stored building data.", e);
            }
        }
        return instance_;
    }
    
    public String floorPlanId() {
        return floorPlanId_;
    }
}
