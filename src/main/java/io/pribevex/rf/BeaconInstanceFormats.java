/*
 * Builds a BeaconInstanceFormat from a Tree.Format: type idx, or a missing type, gives
 * BeaconIndexFormat, and topn gives TopNFormat.
 */
package io.pribevex.rf;

import java.util.ArrayList;
import java.util.List;

public class BeaconInstanceFormats {

		public static BeaconInstanceFormat getFormat(Tree.Format f) {
			BeaconInstanceFormat bif = null;
			if(f != null) {
				String type = f.getType();
				if(type == null) type = "idx";
				List<String> bids = new ArrayList<String>(f.getBeaconsList()); 
				List<String> lids = new ArrayList<String>(f.getLocationsList());
				if("idx".equals(type)) {	
					bif = new BeaconIndexFormat(lids, bids);
				}
				else if("topn".equals(type)) {
					bif = new TopNFormat(lids, bids);
				}
			}
			// A null format, or any type other than these two, returns null.
			return bif;
		}
}
