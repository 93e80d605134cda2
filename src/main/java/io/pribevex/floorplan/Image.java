package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An image entry of a floor plan. Nothing reads its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {
}
