/*
 * Builds an ensemble of decision trees and averages their class distributions into a prediction.
 * train() draws one bootstrap sample per tree and creates each root in the calling thread, then
 * grows the trees in parallel on a fixed pool and waits for all of them. A forest can also be
 * built from a Tree.Node whose children are tree roots; that path sets no options and serves
 * predict().
 */
package io.pribevex.rf.full;

import io.pribevex.rf.Tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PribevexRandomForest implements Serializable {

	private static final long serialVersionUID = 1L;

	private ClassFeature classFeature;
	/**
	 * This is the length of the vector predict() returns, and no tree's leaf distribution may be
	 * longer.
	 */
	private int numberOfClasses;

	private final List<TreeNode> treeRoots = new ArrayList<>();
	private TreeOptions options;

	public PribevexRandomForest() {
		this.options = TreeOptions.DEFAULT;
	}

	public PribevexRandomForest(Tree.Node trees) {
		init(trees);
	}

	public PribevexRandomForest(TreeOptions opts) {
		this.options = opts;
	}

	private void init(Tree.Node treeContainer) {
		for (int i = 0; i < treeContainer.getChildrenCount(); i++) {
			treeRoots.add(new TreeNode(treeContainer.getChildren(i), 0));
		}
		// Sized like PribevexRF's result: the class count of a leaf of the first tree.
		Tree.Node leaf = treeContainer;
		while (leaf.getChildrenCount() > 0) {
			leaf = leaf.getChildren(0);
		}
		numberOfClasses = leaf.getClassesCount();
	}

	public void train(final DataSet ds) {
		ExecutorService executor = Executors.newFixedThreadPool(options.totalThreads);

		classFeature = ds.getClassFeature();
		numberOfClasses = classFeature.getValues().size();

		for (int i = 0; i < options.trees; i++) {
			TreeDataSet tds = new TreeDataSet(options.randomSource, ds, options.sampleSizeForTraining);
			treeRoots.add(new TreeNode(tds.trainingData(), i, 0, options));
		}

		List<Future<?>> futures = new ArrayList<>();
		for (final TreeNode root : treeRoots) {
			futures.add(executor.submit(new Runnable() {
				public void run() {
					root.generateChildren();
				}
			}));
		}
		// already submitted tasks still run; the pool threads end afterwards
		executor.shutdown();

		for (Future<?> f : futures) {
			try {
				// Blocks until that tree is grown, and a failure inside a task is rethrown here as
				// an unchecked exception.
				f.get();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// clear unnecessary info
		options = null;
	}

	public double[] predict(double[] data) {

		double[] result = new double[numberOfClasses];
		double sum = 0d;
		for (TreeNode root : treeRoots) {
			double[] pred = root.predict(data);
			for (int i = 0; i < pred.length; i++) {
				sum += pred[i];
				result[i] += pred[i];
			}
		}

		for (int i = 0; i < result.length; i++) {
			double v = result[i];
			// For example, trees giving [1,0] and [0.5,0.5] sum to [1.5,0.5] with a total of 2, so
			// the result is [0.75,0.25]; a zero total leaves all zeros.
			if(sum > 0) {
				result[i] = v / sum;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		String str = "RF [\n";
		for (TreeNode root : treeRoots) {
			str += "-------------------------\n" + root.toString() + "\n";
		}
		return str + "\n]";
	}

}
