/*
 * Holds a dataset as an array of rows, each row being the feature values followed by the class
 * value in its last slot, and answers sorting and splitting with DataSetSubset views over that
 * array.
 */
package io.pribevex.rf.full;

import java.io.Serializable;

public class ArrayDataSet extends AbstractDataSet implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private ClassFeature classFeature;
    private double[][] featureVectors;

    public ArrayDataSet(ClassFeature classFeature, double[][] featureVectors) {
        this.classFeature = classFeature;
        this.featureVectors = featureVectors;
    }

    @Override
    public double getClass(int i) {
        double[] data = get(i);
        // The class is stored as a double, and ZUtils later casts it to an int index into the
        // per-class counts.
        return data[data.length - 1];
    }

    @Override
    public double[] get(int i) {
        return featureVectors[i];
    }

    @Override
    public int size() {
        return featureVectors.length;

    }

    @Override
    public ClassFeature getClassFeature() {
        return classFeature;
    }

    public void setClassFeature(ClassFeature classFeature) {
        this.classFeature = classFeature;
    }

    @Override
    public DataSet sortedOnFeature(int feature) {
        int[] indexes = sortedIndexesOnFeature(feature);
        int[] features = null;
        return new DataSetSubset(this, indexes, features);
    }

    @Override
    public DataSet[] splitAtIndex(int index) {
        // Both halves receive every column index, including the class column.
        int[] features = ZUtils.indexArray(get(0).length);
        int[][] split = splitIndexesAt(index);
        return new DataSet[]{new DataSetSubset(this, split[0], features), new DataSetSubset(this, split[1], features)};
    }
}
