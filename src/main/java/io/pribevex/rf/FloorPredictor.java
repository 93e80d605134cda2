/*
 * Turns beacon observations into a floor id with a random forest. The static loaders parse a
 * protobuf Tree.Node. Its children become the forest's trees, and its format field picks the
 * BeaconInstanceFormat. Prediction converts the observations to a feature vector with that format
 * and gets per-class probabilities from the forest. It then maps the highest class index back to
 * an id through the same format.
 */
package io.pribevex.rf;

import com.google.protobuf.CodedInputStream;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

public class FloorPredictor implements Serializable{
    
	static final long serialVersionUID = 8934314652175299375L;
		
	private PribevexRF forest_;
	
	private BeaconInstanceFormat format_;
	
	public static FloorPredictor fromUrl(String url) throws Exception{
	    try (InputStream in = new URL(url).openStream()) {
	        return from(in);
	    }
	}
	
    public static FloorPredictor fromFile(String file) throws Exception{
        try (InputStream in = new FileInputStream(file)) {
            return from(in);
        }
    }
	
    public static FloorPredictor from(byte[] data) throws Exception{
        return from(new ByteArrayInputStream(data));
    }

    
	public static FloorPredictor from(InputStream in) throws Exception{
	    CodedInputStream cin = CodedInputStream.newInstance(in);
	    // Tree depth becomes message nesting depth, so the default protobuf recursion limit would
	    // reject deep trees.
	    cin.setRecursionLimit(Integer.MAX_VALUE);
	    Tree.Node n = Tree.Node.parseFrom(cin);
		PribevexRF rf = new PribevexRF(n);
		BeaconInstanceFormat bif = BeaconInstanceFormats.getFormat(n.getFormat());
		return new FloorPredictor(rf, bif);
	}
	
	
	public FloorPredictor(PribevexRF forest, BeaconInstanceFormat format){
		forest_ = forest;
		format_ = format;
	}
	
    public String predictFloorWithBeacons(BeaconObservations obs){
        return predictFloorWithBeacons(obs.getObservations().toArray(new BeaconObservation[0]));
    }
		
	public String predictFloorWithBeacons(BeaconObservation[] obs){
		String f = null;
		double[] instance = format_.toInstance(obs);
		// Forest or id-lookup failures are printed and give null; errors from toInstance, outside
		// the try, reach the caller.
		try{
			double[] pred = forest_.predict(instance);
			int index = maxIndex(pred);
			f = format_.toId(index);
		}catch(Exception e){
			e.printStackTrace();
		}
		return f;
	}
	
	/**
	 * Returns the first index of the largest value, since the comparison is strict. Only values
	 * above Double.MIN_VALUE, the smallest positive double, count, so an empty or all-zero array
	 * gives -1. Example: {0.2, 0.5, 0.5} gives 1.
	 */
	public static int maxIndex(double[] vals){
		double max = Double.MIN_VALUE;
		int mindex = -1;
		for(int i = 0;i<vals.length;i++){
			if(vals[i] > max){
				max = vals[i];
				mindex = i;
			}
		}
		return mindex;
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
