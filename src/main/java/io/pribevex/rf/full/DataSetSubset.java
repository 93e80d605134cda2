/*
 * Presents chosen rows of another dataset, in the order of its index array, without copying them,
 * so position i reads parent row indexes[i].
 */
package io.pribevex.rf.full;

import java.io.Serializable;

public class DataSetSubset extends AbstractDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    private final int[] indexes;
    private final int[] features;
    private final DataSet dataset;

    public DataSetSubset(DataSet dataset, int[] indexes, int[] features) {
        this.indexes = indexes;
        this.features = features;
        this.dataset = dataset;
    }

    @Override
    public double[] get(int i) {
        int index = indexes[i];
        return dataset.get(index);
    }

    @Override
    public double getClass(int i) {
        double[] data = get(i);
        return data[data.length - 1];
    }

    @Override
    public int size() {
        return indexes.length;
    }

    @Override
    public ClassFeature getClassFeature() {
        return dataset.getClassFeature();
    }

    @Override
    public DataSet sortedOnFeature(int feature) {
        int[] indexes = sortedIndexesOnFeature(feature);
        int[] features = ZUtils.indexArray(size());
        // The sort yields positions in this view, and mapping them through this.indexes (positions
        // [1,2,0] over [7,2,5] become [2,5,7]) lets the result wrap the parent directly instead of
        // nesting views.
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = this.indexes[indexes[i]];
        }
        return new DataSetSubset(dataset, indexes, features);
    }

    @Override
    public DataSet[] splitAtIndex(int index) {
        int[] features = ZUtils.indexArray(get(0).length);
        int[][] split = splitIndexesAt(index);
        // Unlike sorting, the halves wrap this view itself, so each split adds one more lookup to
        // get().
        return new DataSet[]{new DataSetSubset(this, split[0], features), new DataSetSubset(this, split[1], features)};
    }

}
