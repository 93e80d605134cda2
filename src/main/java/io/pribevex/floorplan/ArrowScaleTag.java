/*
 * Tag that reads an optional numeric arrow scale from an edge. DirectionsGenerator uses it to
 * enlarge or shrink turn arrows.
 */
package io.pribevex.floorplan;

import io.pribevex.floorplan.tags.Tag;

public class ArrowScaleTag extends Tag {

	public static final ArrowScaleTag TAG = new ArrowScaleTag();

	public ArrowScaleTag() {
		super(":", "scale");
	}

	/**
	 * Returns 1 when the tag is absent or isn't a valid double.
	 */
	public double getArrowScale(Edge e) {
		String t = getTag(e);
		double scale = 1;
		if(t != null) {
			try {
				scale = Double.parseDouble(t);
			} catch (Exception e1) {
				//give up
			}
		}
		return scale;
	}


}
