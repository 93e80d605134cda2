/*
 * Grows and evaluates one binary decision tree. A training node keeps its data view only until it
 * becomes a leaf or splits. To split, it scores the value boundaries of randomly chosen features
 * by weighted class entropy, splits at the best one and recurses depth-first into both halves.
 * predict() walks from the root, sending values below the split point left, and returns the class
 * distribution of the leaf it reaches.
 */
package io.pribevex.rf.full;

import io.pribevex.rf.Tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNode implements Serializable {

	/**
	 * When a feature has more candidate boundaries than this, only every third one is scored.
	 */
	public static final int MINIMUM_VECTORS_TO_USE_SKIPPING = 10;
	private static final long serialVersionUID = 1L;
	private int level;
	private int splitFeature;
	private double splitPoint;
	private TreeNode left;
	private TreeNode right;
	private double[] nodeClass;
	private boolean isLeaf;
	private DataSet data;
	private int treeId;
	private TreeOptions options;
	private int featuresToConsider;

	private int defaultNumberOfFeaturesToConsider(DataSet data) {
		// Computes floor(log2(width)) + 1, where width includes the class column, so 11 columns
		// give floor(3.46) + 1 = 4.
		return ((int) (Math.log(data.get(0).length) / ZUtils.LOG2_FOR_ENTROPY)) + 1;
	}

	public TreeNode(Tree.Node node, int level) {
		this.level = level;
		// Children 0 and 1 of the given node become left and right, and a node without children
		// becomes a leaf holding its class values.
		if (node.getChildrenCount() > 0) {
			splitFeature = node.getAttribute();
			splitPoint = node.getSplit();
			left = new TreeNode(node.getChildren(0), level + 1);
			right = new TreeNode(node.getChildren(1), level + 1);
		} else {
			nodeClass = new double[node.getClassesCount()];
			for (int i = 0; i < node.getClassesCount(); i++) {
				nodeClass[i] = node.getClasses(i);
			}
			isLeaf = true;
		}
	}

	public TreeNode(DataSet data, int treeId, int level, TreeOptions opts) {
		this.data = data;
		this.level = level;
		this.treeId = treeId;
		this.options = opts;

		featuresToConsider = opts.featuresToConsider > 0 ? opts.featuresToConsider
				: defaultNumberOfFeaturesToConsider(data);
		// Caps the count at the number of feature columns, so that selectRandomFeatures always has
		// enough candidates.
		if (featuresToConsider >= data.get(0).length - 1) {
			featuresToConsider = data.get(0).length - 1;
		}

		isLeaf = checkIfLeaf();
	}

	public DataSet getData() {
		return data;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public int getLevel() {
		return level;
	}

	private boolean checkIfLeaf() {
		boolean leaf = true;
		// With maxDepth -1 no level matches, so depth is unbounded; otherwise a node at that depth
		// becomes a leaf holding its class frequencies.
		if (level != options.maxDepth) {
			double clz = data.getClass(0);
			for (int i = 1; i < data.size(); i++) {
				if (clz != data.getClass(i)) {
					leaf = false;
					break;
				}
			}
			// A pure node gets a one-hot distribution, while a mixed node keeps null until it
			// splits.
			nodeClass = leaf ? fullConfidenceDistribution(clz) : null;
		} else {
			makeMixedLeaf();
		}
		if (leaf) {
			// do not keep data as no longer needed
			data = null;
		}
		return leaf;
	}

	private double[] fullConfidenceDistribution(double clz) {
		double[] dist = new double[data.getClassFeature().getValues().size()];
		// The class value must be an index in 0..k-1, so class 2 of 3 gives [0,0,1].
		dist[(int) clz] = 1;
		return dist;
	}

	private void makeMixedLeaf() {
		nodeClass = ZUtils.classProbabilities(data);
		isLeaf = true;
		data = null;
	}

	public void generateChildren() {

		if (!isLeaf) {

			int[] selectedFeatures = data.selectRandomFeatures(options.randomSource, featuresToConsider);
			generateChildren(selectedFeatures);

		}
		// This runs only after the recursive split has handed options to both children, whose
		// constructors read it.
		options = null;
	}

	public void generateChildren(int[] selectedFeatures) {
		if (!isLeaf) {
			double minEntropy = Double.MAX_VALUE;
			int bestSplitIndex = -1;
			int bestFeature = -1;
			DataSet splitSet = null;

			for (int f = 0; f < selectedFeatures.length; f++) {
				int feature = selectedFeatures[f];
				DataSet sorted = data.sortedOnFeature(feature);
				List<Integer> checkList = new ArrayList<>();
				int i;
				// Because the rows are sorted, a position whose value differs from the previous
				// one is a boundary, and splitting there leaves both sides non-empty.
				for (i = 1; i < sorted.size(); i++) {
					if (sorted.get(i)[feature] != (sorted.get(i - 1)[feature])) {
						checkList.add(i);
					}
				}
				int increment = 1;
				if (checkList.size() > MINIMUM_VECTORS_TO_USE_SKIPPING) {
					increment = 3;
				}

				for (i = 0; i < checkList.size(); i = i + increment) {
					int index = checkList.get(i);
					double e = calculateSplitEntropy(sorted, index);
					// The strict comparison keeps the first of equally good splits, and a zero
					// score ends only the scan of the current feature.
					if (e < minEntropy) {
						minEntropy = e;
						bestSplitIndex = index;
						bestFeature = feature;
						splitSet = sorted;

						if (minEntropy == 0) {
							break;
						}
					}
				}
			}

			if (bestFeature > -1 && bestSplitIndex > -1) {
				split(splitSet, bestFeature, bestSplitIndex);
			} else {
				// No boundary exists when every selected feature is constant, so the node becomes
				// a leaf holding its class frequencies.
				makeMixedLeaf();
			}

		}
	}

	public void split(DataSet sorted, int feature, int index) {

		splitFeature = feature;
		// The split point is the first value of the right part, so every left row lies strictly
		// below it, which matches the test in predict().
		splitPoint = sorted.get(index)[feature];
		DataSet[] partitions = sorted.splitAtIndex(index);
		DataSet before = partitions[0];
		DataSet after = partitions[1];
		left = new TreeNode(before, treeId, level + 1, options);
		right = new TreeNode(after, treeId, level + 1, options);
		// do not keep data as no longer needed
		data = null;
		left.generateChildren();
		right.generateChildren();
	}

	private double calculateSplitEntropy(DataSet s, int index) {
		DataSet[] partitions = s.splitAtIndex(index);
		DataSet before = partitions[0];
		DataSet after = partitions[1];

		double[] bprobs = ZUtils.classProbabilities(before);
		double[] aprobs = ZUtils.classProbabilities(after);

		double ebefore = ZUtils.entropy(bprobs);
		double eafter = ZUtils.entropy(aprobs);

		// For example, 4 rows split at 1, with left A (entropy 0) and right A,B,B (about 0.918),
		// give (0 + 3 * 0.918) / 4 ≈ 0.689.
		return ((before.size() * ebefore) + (after.size() * eafter)) / s.size();
	}

	@Override
	public String toString() {
		String indent = "";
		for (int i = 0; i < level; i++) {
			indent += "-";
		}
		String str;
		if (isLeaf) {
			str = indent + "class:" + leafString(nodeClass);
		} else {
			str = indent + "f:" + splitFeature + " <" + splitPoint + ">";
		}
		if (left != null) {
			str += "\n" + left.toString();
			str += "\n" + right.toString();
		}
		return str;
	}

	public String leafString(double[] dist) {
		String d = "(";
		for (int i = 0; i < dist.length; i++) {
			if (data != null) {
				d += data.getClassFeature().getValues().get(i) + ":" + dist[i];
			} else {
				d += dist[i];
			}
			if (i != dist.length - 1) {
				d += ",";
			}
		}
		d += ")";
		return d;
	}

	public double[] predict(double[] data) {
		double[] nodeClass;
		if (isLeaf) {
			// Callers receive the leaf's own array rather than a copy.
			nodeClass = this.nodeClass;
		} else {
			double v = data[splitFeature];
			nodeClass = v < splitPoint ? left.predict(data) : right.predict(data);
		}
		return nodeClass;
	}

	public double[] getNodeClass() {
		return nodeClass;
	}

	public void setNodeClass(double[] nodeClass) {
		this.nodeClass = nodeClass;
	}

	public TreeNode getLeft() {
		return left;
	}

	public void setLeft(TreeNode left) {
		this.left = left;
	}

	public TreeNode getRight() {
		return right;
	}

	public void setRight(TreeNode right) {
		this.right = right;
	}

	public double getSplitPoint() {
		return splitPoint;
	}

	public void setSplitPoint(double splitPoint) {
		this.splitPoint = splitPoint;
	}

	public int getSplitFeature() {
		return splitFeature;
	}

	public void setSplitFeature(int splitFeature) {
		this.splitFeature = splitFeature;
	}

	public int getTreeId() {
		return treeId;
	}

	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

}
