/*
 * Trains PribevexRandomForest on small ArrayDataSets, whose rows hold features followed by the
 * class index, and checks the class probabilities it predicts. It also checks ZUtils class counts
 * over lists of row indexes, and checks that a forest read from a packaged protobuf model picks
 * the same best class as PribevexRF.
 */
package io.pribevex.rf.full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.CodedInputStream;

import io.pribevex.rf.FloorPredictor;
import io.pribevex.rf.PribevexRF;
import io.pribevex.rf.Tree;

import java.io.FileInputStream;
import java.io.InputStream;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class TrainingTest {

	@Test
	public void forestLearnsAThresholdOnTheInformativeFeature() {
		final Random random = new Random(7);
		double[][] rows = new double[40][];
		for (int i = 0; i < rows.length; i++) {
			double x = i % 20, noise = random.nextInt(10);
			// x runs 0 to 19 twice. The class is 0 below 8, 1 from 8 to 13 and 2 from 14 up.
			// Column 0 is noise from 0 to 9 that carries no class signal.
			rows[i] = new double[] {noise, x, x < 8 ? 0 : x < 14 ? 1 : 2};
		}
		PribevexRandomForest forest = new PribevexRandomForest(
				new TreeOptions(2, -1, 8, -1, random::nextDouble, 1));
		forest.train(new ArrayDataSet(new ClassFeature(Arrays.asList("low", "mid", "high")), rows));

		// predict takes only the feature columns, without the class.
		assertArrayEquals(new double[] {1, 0, 0}, forest.predict(new double[] {3, 2}), 1e-9);
		assertArrayEquals(new double[] {0, 1, 0}, forest.predict(new double[] {9, 11}), 1e-9);
		assertArrayEquals(new double[] {0, 0, 1}, forest.predict(new double[] {0, 18}), 1e-9);
	}

	@Test
	public void aTreeAtMaxDepthKeepsTheClassProportions() {
		final int[] draw = {0};
		double[][] rows = {{1, 0}, {2, 0}, {3, 1}, {4, 2}};
		ClassFeature classes = new ClassFeature(Arrays.asList("a", "b", "c"));
		for (int depth = 0; depth <= 1; depth++) {
			// draws k/4 for k = 0, 1, 2, 3, ...: the bootstrap sample is each row once
			PribevexRandomForest forest = new PribevexRandomForest(
					new TreeOptions(-1, depth, 1, -1, () -> (draw[0]++ % 4) / 4.0, 1));
			forest.train(new ArrayDataSet(classes, rows));
			// Worked: at depth 0 the single leaf holds classes 0, 0, 1, 2, giving 0.5, 0.25, 0.25.
			// At depth 1 the input 3.5 lands with the rows of classes 1 and 2, giving 0, 0.5, 0.5.
			double[] expected = depth == 0 ? new double[] {0.5, 0.25, 0.25} : new double[] {0, 0.5, 0.5};
			assertArrayEquals(expected, forest.predict(new double[] {3.5}), 1e-9);
			// Resetting the counter gives the next forest the same bootstrap sample.
			draw[0] = 0;
		}
	}

	@Test
	public void classCountsCoverTheListedRows() {
		DataSet ds = new ArrayDataSet(new ClassFeature(Arrays.asList("a", "b")), new double[][] {{0}, {0}, {1}});
		// Only row 2, whose class is 1, is counted, giving {0, 1}. Rows 1 and 2 hold one row of
		// each class, giving 0.5 each.
		assertArrayEquals(new double[] {0, 1}, ZUtils.classDistribution(ds, new int[] {2}), 0);
		assertArrayEquals(new double[] {0.5, 0.5}, ZUtils.classProbabilities(ds, new int[] {1, 2}), 0);
	}

	@Test
	public void aPackagedModelPredictsTheSameBestClassAsPribevexRF() throws Exception {
		Tree.Node model;
		try (InputStream in = new FileInputStream("res/raw/stmidtown_android_trained_classifier_level_1.pb")) {
			CodedInputStream cin = CodedInputStream.newInstance(in);
			// The default protobuf nesting limit of 100 is lifted so that deep trees can be
			// parsed.
			cin.setRecursionLimit(Integer.MAX_VALUE);
			model = Tree.Node.parseFrom(cin);
		}
		PribevexRandomForest forest = new PribevexRandomForest(model);
		PribevexRF reference = new PribevexRF(model);
		int inputs = model.getFormat().getBeaconsCount();
		// Every beacon is placed very near, then absent with the 9999 missing-distance value.
		for (double distance : new double[] {0.5, 9999}) {
			double[] data = new double[inputs];
			Arrays.fill(data, distance);
			double[] predicted = forest.predict(data);
			// Only the best class is compared, since the two implementations may differ in their
			// exact probabilities.
			assertEquals(FloorPredictor.maxIndex(reference.predict(data)), FloorPredictor.maxIndex(predicted));
			// The forest's probabilities must sum to one.
			assertEquals(1, Arrays.stream(predicted).sum(), 1e-9);
		}
	}
}
