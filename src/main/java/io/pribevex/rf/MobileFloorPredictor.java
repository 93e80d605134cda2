/*
 * Predicts a floor like FloorPredictor, but the whole predictor, forest and TopNFormat included,
 * is read with Java object serialization instead of as a protobuf tree. Class resolution rejects
 * any name outside a fixed allow-list with InvalidClassException. Prediction builds a top-N beacon
 * vector and gets normalized class probabilities from the forest. The highest class maps to a
 * location id, and the result is null when no class can be chosen.
 */
package io.pribevex.rf;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.URL;

public class MobileFloorPredictor implements Serializable{
    
    static final long serialVersionUID = 8934314652175299376L;
    
    private PribevexRF forest_;
    
    private TopNFormat format_;
    
    public static MobileFloorPredictor fromUrl(String url) throws Exception{
        try (InputStream in = new URL(url).openStream()) {
            return from(in);
        }
    }
    
    public static MobileFloorPredictor fromFile(String file) throws Exception{
        try (InputStream in = new FileInputStream(file)) {
            return from(in);
        }
    }
    
    public static MobileFloorPredictor from(byte[] data) throws Exception{
        return from(new ByteArrayInputStream(data));
    }

    
    public static MobileFloorPredictor from(InputStream in) throws Exception{
        ObjectInputStream oin = new ObjectInputStream(in){
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Every class named in the stream, nested objects included, passes through
                // resolveClass, so the check covers the whole object graph.
                if (!isModelClass(desc.getName())){
                    throw new InvalidClassException(desc.getName(), "unexpected class in model data");
                }
                return super.resolveClass(desc);
            }
        };
        return (MobileFloorPredictor) oin.readObject();
    }
    
    /**
     * Array names are unwrapped first: leading '[' characters are stripped, a one-letter remainder
     * is a primitive element code, and an "L...;" wrapper is removed. Example:
     * "[Ljava.lang.String;" becomes "java.lang.String" and passes; "[D" becomes "D" and passes.
     */
    private static boolean isModelClass(String name){
        String n = name;
        while (n.startsWith("[")){
            n = n.substring(1);
        }
        if (n.length() == 1){
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")){
            n = n.substring(1, n.length()-1);
        }
        if (n.startsWith("io.pribevex.rf.")){
            return true;
        }
        // Only classes directly in java.util pass: in "java.util.concurrent.ConcurrentHashMap" a
        // dot follows the prefix, so indexOf finds it and the name is refused.
        if (n.startsWith("java.util.") && n.indexOf('.', "java.util.".length()) < 0){
            return true;
        }
        return n.equals("java.lang.String") || n.equals("java.lang.Boolean")
                || n.equals("java.lang.Integer") || n.equals("java.lang.Long")
                || n.equals("java.lang.Double") || n.equals("java.lang.Number")
                || n.equals("java.lang.Enum");
    }
    
    
    public MobileFloorPredictor(PribevexRF forest, TopNFormat format){
        forest_ = forest;
        format_ = format;
    }
    
    public String predictFloorWithBeacons(BeaconObservations obs){
        return predictFloorWithBeacons(obs.getObservations().toArray(new BeaconObservation[0]));
    }
        
    public String predictFloorWithBeacons(BeaconObservation[] obs){
        String f = null;
        double[] data = format_.toInstance(obs);
        try{
            double[] preds = forest_.predict(data);
            // Guards a null result and the -1 maxIndex returns when no class has a positive
            // probability.
            if (preds != null){
                int index = FloorPredictor.maxIndex(preds);
                if (index >= 0){
                    f = format_.toId(index);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return f;
    }

    public TopNFormat getFormat() {
        return format_;
    }

    public void setFormat(TopNFormat format) {
        this.format_ = format;
    }

    public PribevexRF getForest() {
        return forest_;
    }

    public void setForest(PribevexRF forest) {
        this.forest_ = forest;
    }

    
    
}
