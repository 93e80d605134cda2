/*
 * Supplies a FloorPredictor model to callers.
 */
package io.pribevex.rf;

public interface FloorLocatorModelLoader {

	public FloorPredictor getModel();
	
}
