/*
 * A string-to-string map that holds prediction result fields, with HashMap behaviour unchanged.
 */
package io.pribevex.inav.data;

import java.util.HashMap;

public class PredictionResult extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
