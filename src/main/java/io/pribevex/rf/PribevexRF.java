/*
 * Holds the trees of a random forest, built from the children of a protobuf container node, each
 * as a ZTreeNode tree rooted at level 0. Prediction runs the input through every tree and combines
 * their leaf distributions.
 */
package io.pribevex.rf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PribevexRF implements Serializable{

	private static final long serialVersionUID = 1L;

	private int numberOfClasses;

	private final List<ZTreeNode> treeRoots = new ArrayList<ZTreeNode>();

	public PribevexRF(Tree.Node trees) {
		init(trees);
	}

	private void init(Tree.Node treeContainer){
		for(int i = 0;i<treeContainer.getChildrenCount();i++){
			treeRoots.add(new ZTreeNode(treeContainer.getChildren(i), 0));
		}
	}

	/**
	 * Sums the class distributions of all trees and normalizes the
	 * result by the total, giving a probability per class.
	 * 
	 * @param data
	 *            test data
	 * @return class probabilities
	 */
	public double[] predict(final double[] data) {
		double[] result = null;
	    double sum = 0;
		// result is sized by the first tree's leaf, so all leaves need the same class count.
		// Example: leaves {2,0} and {1,1} give {3,1}, sum 4, output {0.75,0.25}.
		for (ZTreeNode root : treeRoots) {
			double[] pred = root.predict(data);
			if (result == null){
				result = new double[pred.length];
			}
			for(int i = 0;i<pred.length;i++){
				sum += pred[i];
				result[i] += pred[i];
			}
		}
		
		for(int i = 0;i<result.length;i++){
		    double v = result[i];
		    // With a zero total the raw sums are returned, avoiding division by zero.
		    if (sum>0)
		     result[i] = (v/sum);
		}
		
		return result;
	}


	@Override
	public String toString(){
	    String str = "RF [\n";
	    for(ZTreeNode root : treeRoots){
	        str=str+"-------------------------\n";
	        str=str+root.toString()+"\n";
	    }
	    str=str+"\n]";
	    return str;
	}
	
	
}
