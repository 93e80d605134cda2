/*
 * Supplies the sampling, sorting, splitting and printing that every DataSet shares, using only the
 * subclass's size() and get(i). Random picks floor a RandomSource value times a count into an
 * index, so that source must yield values in [0, 1). The sort and split helpers return positions
 * within this dataset, and subclasses wrap those positions in DataSetSubset views.
 */
package io.pribevex.rf.full;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractDataSet implements DataSet, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int[] randomSampleWithReplacement(TreeOptions.RandomSource src) {
        return randomSampleWithReplacement(src, size());
    }

    @Override
    public int[] randomSampleWithReplacement(TreeOptions.RandomSource src, int n) {
        int[] samples = new int[n];
        for (int i = 0; i < n; i++) {
            // A value r maps to floor(r * size()), so with 5 rows r = 0.73 picks row 3, and any
            // row may be picked again.
            samples[i] = (int) Math.floor(src.nextRandom() * size());
        }
        return samples;
    }

    @Override
    public int[] selectRandomFeatures(TreeOptions.RandomSource src, int total) {
        int[] selected = new int[total];
        List<Integer> available = new LinkedList<>();
        // The class sits in the last column, so only columns 0..width-2 are candidates; total must
        // not exceed that count, because each pick removes one.
        int sel, t = this.get(0).length - 1, i;
        for (i = 0; i < t; i++) {
            available.add(i);
        }
        for (i = 0; i < total; i++) {
            int index = (int) Math.floor(src.nextRandom() * available.size());
            sel = available.remove(index);
            selected[i] = sel;
        }
        return selected;
    }

    public int[] sortedIndexesOnFeature(final int feature) {
        Integer[] indexes = new Integer[size()];
        int i = 0;
        for (i = 0; i < size(); i++) {
            indexes[i] = i;
        }
        // Arrays.sort on objects is stable, so rows with equal values keep their current order.
        Arrays.sort(indexes, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                double firstValue = get(o1)[feature];
                double secondValue = get(o2)[feature];
                return firstValue < secondValue ? -1 : firstValue > secondValue ? 1 : 0;
            }
        });

        int[] intindexes = new int[size()];
        for (i = 0; i < indexes.length; i++) {
            intindexes[i] = indexes[i];
        }

        return intindexes;
    }

    /**
     * With 5 rows and index 2, this gives [0,1] and [2,3,4]; the row at index starts the second
     * part.
     */
    public int[][] splitIndexesAt(int index) {
        int[] beforeIndexes = ZUtils.indexArray(index);
        int[] afterIndexes = ZUtils.indexArray(index, size() - index);
        return new int[][]{beforeIndexes, afterIndexes};
    }

    @Override
    public String toString() {
        String val = "[";
        for (int i = 0; i < size(); i++) {
            val += Arrays.toString(get(i));
            if (i != size() - 1) {
                val += ",";
            }
        }
        val += "]";
        return val;
    }
}
