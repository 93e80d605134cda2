/*
 * Draws a bootstrap sample of a dataset. The drawn row indexes, repeats included, form the
 * training set, and rows never drawn form the test set. Both sets are returned as index-based
 * views over the same dataset.
 */
package io.pribevex.rf.full;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A random subsample of a dataset with a training set (in bag) and a test set
 * (out of bag).
 *
 */
public class TreeDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private int[] allFeatures;
    private DataSet data;
    private int[] trainingData;

    private boolean[] inBag;
    private int[] testData;

    public TreeDataSet(TreeOptions.RandomSource src, DataSet ds, int n) {
        this.allFeatures = ZUtils.indexArray(ds.getClassFeature().getValues().size());
        this.data = ds;
        // A size of -1 asks for a sample as large as the dataset.
        if(n==-1) {
            n = ds.size();
        }
        trainingData = new int[n];
        int[] selected = ds.randomSampleWithReplacement(src,n);
        inBag = new boolean[ds.size()];

        int i;
        for (i = 0; i < selected.length; i++) {
            int sel = selected[i];
            inBag[sel] = true;
            trainingData[i] = sel;
        }

        // For example, 4 rows with draws [0,2,2,3] give inBag [T,F,T,T], training [0,2,2,3] and
        // test [1].
        List<Integer> test = new ArrayList<>();
        for (i = 0; i < ds.size(); i++) {
            if (!inBag[i]) {
                test.add(i);
            }
        }

        testData = new int[test.size()];
        for (i = 0; i < testData.length; i++) {
            testData[i] = test.get(i);
        }

    }

    public int trainingInstanceCount() {
        return trainingData.length;
    }

    public int testInstanceCount() {
        return testData.length;
    }

    public double[] testInstance(int i) {
        int index = testData[i];
        return data.get(index);
    }

    public double[] trainingInstance(int i) {
        int index = trainingData[i];
        return data.get(index);
    }

    /**
     * Each call builds a new view over the stored index array, and no rows are copied.
     */
    public DataSet trainingData() {
        return new DataSetSubset(data, trainingData, allFeatures);
    }

    public DataSet testData() {
        return new DataSetSubset(data, testData, allFeatures);
    }
}
