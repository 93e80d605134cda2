/*
 * Gathers index ranges, sums and class counting for tree training, plus entropy measures in bits
 * computed from probability vectors and from count matrices. Class values are used directly as
 * indexes into per-class arrays.
 */
package io.pribevex.rf.full;

public class ZUtils {

	public static final double LOG2_FOR_ENTROPY = Math.log(2.0d);

	public static int[] indexArray(int len) {
		return indexArray(0, len);
	}

	/**
	 * For example, indexArray(2, 3) gives [2,3,4].
	 */
	public static int[] indexArray(int start, int len) {
		int[] features = new int[len];
		for (int i = 0; i < features.length; i++) {
			features[i] = start + i;
		}
		return features;
	}

	public static double sum(double[] vals) {
		double sum = 0;
		for (double d : vals) {
			sum += d;
		}
		return sum;
	}

	public static double sum(double[][] vals) {
		double sum = 0;
		for (double[] ds : vals) {
			sum += sum(ds);
		}
		return sum;
	}

	public static interface MatrixOp {
		public abstract double apply(double[] vals);
	}

	public static double[] applyToColumns(double[][] vals, MatrixOp op) {

		// The column count is taken from the first row.
		double[] result = new double[vals[0].length];
		for (int i = 0; i < vals[0].length; i++) {
			double[] col = new double[vals.length];
			for (int j = 0; j < vals.length; j++) {
				col[j] = vals[j][i];
			}
			result[i] = op.apply(col);
		}
		return result;
	}

	public static double[] applyToRows(double[][] vals, MatrixOp op) {
		double[] result = new double[vals.length];
		for (int i = 0; i < vals.length; i++) {
			double[] row = vals[i];
			result[i] = op.apply(row);
		}
		return result;
	}

	public static double[] classProbabilities(DataSet s, int[] indexes) {
		double[] dist = classDistribution(s, indexes);
		double[] probabilities = new double[dist.length];
		// Empty indexes give 0 / 0, so every entry is NaN.
		double sum = sum(dist);
		for (int i = 0; i < dist.length; i++) {
			probabilities[i] = dist[i] / sum;
		}
		return probabilities;
	}

	public static double[] classDistribution(DataSet s, int[] indexes) {
		double[] dist = new double[s.getClassFeature().numberOfValues()];
		for (int i = 0; i < indexes.length; i++) {
			double clz = s.getClass(indexes[i]);
			dist[(int) clz] += 1d;
		}
		return dist;
	}

	public static double[] classDistribution(DataSet s) {
		double[] dist = new double[s.getClassFeature().numberOfValues()];
		for (int i = 0; i < s.size(); i++) {
			double clz = s.getClass(i);
			dist[(int) clz] += 1d;
		}
		return dist;
	}

	public static double[] classProbabilities(DataSet s) {
		double[] probabilities = new double[s.getClassFeature().numberOfValues()];
		int i;
		for (i = 0; i < s.size(); i++) {
			double clz = s.getClass(i);
			probabilities[(int) clz] += 1d;
		}

		for (i = 0; i < probabilities.length; i++) {
			// Divides by the row count, so an empty dataset yields NaN entries.
			probabilities[i] /= ((double) s.size());
		}
		return probabilities;
	}

	public static double entropy(double[] probabilities) {
		double entropy = 0.0d;
		for (double probability : probabilities) {
			if (probability != 0d) {
				// Sums p times log2 p, using ln p / ln 2 and skipping zero probabilities, so
				// [0.5,0.5] gives 1 bit.
				entropy += Math.log(probability) * probability / LOG2_FOR_ENTROPY;
			}
		}
		return -entropy;
	}

	public static int maxIndex(double[] vals) {
		// Double.MIN_VALUE is the smallest positive double, so only positive entries can win and
		// input with no positive entry returns -1; on ties the first entry is kept.
		double max = Double.MIN_VALUE;
		int mindex = -1;
		for (int i = 0; i < vals.length; i++) {
			if (vals[i] > max) {
				max = vals[i];
				mindex = i;
			}
		}
		return mindex;
	}

	public static double rowSplitEntropy(final double[][] dist) {
		double msum = sum(dist);
		double hv = sum(applyToRows(dist, new MatrixOp() {

			@Override
			public double apply(double[] vals) {
				double sum = sum(vals);
				double hsum = 0;
				for (double v : vals) {
					hsum += hi(v);
				}
				// For each row this is the sum of n ln n minus rowSum ln rowSum; negating the
				// total and dividing by N ln 2 gives the column entropy given the row, in bits, so
				// [[2,0],[1,1]] gives 2 ln 2 / (4 ln 2) = 0.5.
				return hsum - hi(sum);
			}
		}));

		double ne = msum * LOG2_FOR_ENTROPY;
		return ne > 0 ? -hv / ne : 0d;
	}

	public static double colSplitEntropy(final double[][] dist) {
		double[] colSums = applyToColumns(dist, new MatrixOp() {

			@Override
			public double apply(double[] col) {
				return sum(col);
			}
		});

		double[] colH = applyToColumns(dist, new MatrixOp() {

			@Override
			public double apply(double[] col) {
				double colSum = sum(col);
				return -hi(colSum);
			}
		});

		double overallSum = sum(colSums);
		double hsum = sum(colH);
		double hn = hi(overallSum);
		// N ln N minus the sum of c ln c over the column totals equals N times their entropy in
		// nats, and dividing by N ln 2 converts it to bits, so [[2,0],[1,1]] with totals [3,1]
		// gives about 0.811.
		double combined = hsum + hn;
		double ne = overallSum * LOG2_FOR_ENTROPY;
		return ne > 0 ? combined / ne : 0d;
	}

	public static double hi(double v) {
		// Computes v ln v, and returns 0 for non-positive v, which is the limit at zero.
		return (v <= 0d) ? 0d : Math.log(v) * v;
	}

}
