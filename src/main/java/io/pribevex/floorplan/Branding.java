package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Branding section of a floor plan. Nothing reads its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Branding {
}
