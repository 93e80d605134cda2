/*
 * Bundles the forest training settings together with the source of randomness that training draws
 * from.
 */
package io.pribevex.rf.full;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

public class TreeOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final RandomSource DEFAULT_RANDOM_SOURCE = new RandomSource() {
		private static final long serialVersionUID = 1L;

		private Random random = new SecureRandom();

		@Override
		public double nextRandom() {
			return random.nextDouble();
		}
	};

	/**
	 * Implementations must return values in [0, 1), since callers floor the value times a count
	 * into an array index.
	 */
	public interface RandomSource extends Serializable {
		public double nextRandom();
	}

	/**
	 * A value of -1 for features and sample size selects the derived defaults, and -1 for depth
	 * means no limit; training uses 10 trees and one thread per available processor.
	 */
	public static final TreeOptions DEFAULT = new TreeOptions(-1, -1, 10, -1, DEFAULT_RANDOM_SOURCE,
			Runtime.getRuntime().availableProcessors());

	public final int totalThreads;
	public final int featuresToConsider;
	public final int maxDepth;
	public final RandomSource randomSource;
	public final int trees;
	public final int sampleSizeForTraining;

	public TreeOptions(int featuresToConsider, int maxDepth, int trees, int sampleSizeForTraining, RandomSource src,
			int totalThreads) {
		this.totalThreads = totalThreads;
		this.featuresToConsider = featuresToConsider;
		this.maxDepth = maxDepth;
		this.randomSource = src;
		this.trees = trees;
		this.sampleSizeForTraining = sampleSizeForTraining;
	}

}
