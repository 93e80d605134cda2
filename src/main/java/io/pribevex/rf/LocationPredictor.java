/*
 * Loads the same way as the floor predictor. Instead of the top class, it reports every location
 * with a nonzero forest probability, keyed by location id, in a PredictionDetails. While
 * debugPredictions_ is on, which is its starting value, the beacons seen and each reported
 * probability are printed to standard output.
 */
package io.pribevex.rf;

import com.google.protobuf.CodedInputStream;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

public class LocationPredictor implements Serializable{
		
	
	static final long serialVersionUID = 8934314652175299375L;

	private boolean debugPredictions_ = true;
	
	private PribevexRF forest_;
	
	private BeaconInstanceFormat format_;	
	
	public static LocationPredictor fromUrl(String url) throws Exception{
	    try (InputStream in = new URL(url).openStream()) {
	        return from(in);
	    }
	}

	public static LocationPredictor fromFile(String file) throws Exception{
        try (InputStream in = new FileInputStream(file)) {
            return from(in);
        }
    }
    
	public static LocationPredictor from(byte[] bytes) throws Exception{
        return from(new ByteArrayInputStream(bytes));
    }
	
	public static LocationPredictor from(InputStream in) throws Exception{
	    CodedInputStream cin = CodedInputStream.newInstance(in);
        // Nested tree messages can exceed the default protobuf depth limit, so the limit is lifted
        // before parsing.
        cin.setRecursionLimit(Integer.MAX_VALUE);
        Tree.Node n = Tree.Node.parseFrom(cin);
        PribevexRF rf = new PribevexRF(n);
        BeaconInstanceFormat bif = BeaconInstanceFormats.getFormat(n.getFormat());
        return new LocationPredictor(rf, bif);
    }
		
	
	public LocationPredictor(PribevexRF forest, BeaconInstanceFormat format){
		forest_ = forest;
		format_ = format;
	}

	
	public PredictionDetails predictionLocationWithDetails(BeaconObservations obs){
                return predictionLocationWithDetails(obs.getObservations().toArray(new BeaconObservation[0]));
	}
	
	/**
	 * The details object is created before forest_.predict runs, so a forest or lookup failure
	 * returns the entries added so far rather than null. TrackingLocator still appends such a
	 * result to its track.
	 */
	public PredictionDetails predictionLocationWithDetails(BeaconObservation[] obs){
		PredictionDetails details = null;
        double[] instance = format_.toInstance(obs);
		try{
		    if (debugPredictions_){
		        System.out.println("Beacons [");
	               for(BeaconObservation o : obs){
	                   System.out.println("   "+o.getMajor()+"."+o.getMinor()+" : " + o.getAccuracy());
	               }
		            System.out.println("]");
		    }
		    details = new PredictionDetails();
			double[] pred = forest_.predict(instance);
			// Index i maps to an id through format_.toId. Zero-probability classes are skipped, so
			// the map holds only locations some tree voted for. Example: pred {0, 0.7, 0.3} adds
			// the ids for 1 and 2.
			for(int i = 0;i<pred.length;i++){
			    if (pred[i] != 0){
				String lid = format_.toId(i);
				if (debugPredictions_)
				    System.out.println("Prediction:" + lid + " : " + pred[i]);
				details.addPrediction(lid, pred[i]);
			    }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return details;
	}
	

	public BeaconInstanceFormat getFormat() {
		return format_;
	}

	public void setFormat(BeaconInstanceFormat format) {
		this.format_ = format;
	}

	
	public PribevexRF getForest() {
		return forest_;
	}

	public void setForest(PribevexRF forest) {
		this.forest_ = forest;
	}
	
}
