/*
 * Declares the row access, class lookup, random sampling and sorted or split views that tree
 * training needs from a dataset.
 */
package io.pribevex.rf.full;

public interface DataSet {
    int size();
    double getClass(int i);
    double[] get(int i);
    ClassFeature getClassFeature();
    int[] randomSampleWithReplacement(TreeOptions.RandomSource src);
    int[] randomSampleWithReplacement(TreeOptions.RandomSource src, int n);
    int[] selectRandomFeatures(TreeOptions.RandomSource src, int total);
    DataSet sortedOnFeature(int f);    
    DataSet[] splitAtIndex(int index);
}
