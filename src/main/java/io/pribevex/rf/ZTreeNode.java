/*
 * One node of a binary decision tree, built recursively from a protobuf Tree.Node. A node with
 * children becomes a split on a feature index and threshold, and a node without children becomes a
 * leaf holding a class distribution. predict walks from a root to a leaf and returns that leaf's
 * distribution. toString prints the subtree with one dash per level of depth.
 */
package io.pribevex.rf;

import java.io.Serializable;

public class ZTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;
    private int treeId;
    private int level;
    private int splitFeature;

    private double splitPoint;

    private ZTreeNode left;
    private ZTreeNode right;

    private double[] nodeClass;
    private boolean isLeaf;

    public ZTreeNode(Tree.Node node, int level) {
    	this.level = level;
    	// Any node with children is read as a split whose children 0 and 1 become left and right.
    	if(node.getChildrenCount() > 0){
    		this.splitFeature = node.getAttribute();
    		this.splitPoint = node.getSplit();
    		left = new ZTreeNode(node.getChildren(0), level+1);
    		right = new ZTreeNode(node.getChildren(1), level+1);
    	}else{
    		nodeClass = new double[node.getClassesCount()];
    		for(int i = 0;i<node.getClassesCount();i++){
    			nodeClass[i] = node.getClasses(i);
    		}
    		// node is actually a leaf
    		isLeaf = true;
    	}
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
    	String indent="";
    	for(int i = 0;i < level;i++){
    		indent=indent+"-";
    	}
    	String str = null;
        if (isLeaf) {
        	 str = indent+"class:" + leafString(nodeClass);
        } else {
        	str = indent+"f:" + splitFeature + " <" + splitPoint + ">";
        }
        if (left != null){
	    	    str=str+"\n"+left.toString();
	    	    str=str+"\n"+right.toString();
        }
        return str;
    }

    /**
     * Example: {1.0, 2.5} prints "(1.0,2.5)"; an empty array prints "()".
     */
    public String leafString(double[] dist){
    	String d = "(";
    	for(int i = 0;i<dist.length;i++){
    	 d=d+dist[i];
    	 if (i != (dist.length-1))
    		 d=d+",";
    	}
    	d=d+")";
    	return d;
    }
    /**
     * Values below splitPoint go left, and equal or larger go right. Example: with splitFeature 2
     * and splitPoint 0.5, data[2] = 0.5 goes right. data must cover every splitFeature on the
     * path. The leaf's own array is returned, and PribevexRF only reads it.
     */
    public double[] predict(final double[] data) {
    	double[] nodeClass;
    	if (isLeaf){
    		nodeClass=this.nodeClass;
    	}else {
	        double v = data[splitFeature];
	        nodeClass = ((v < splitPoint) ? left : right).predict(data);
    	}
        return nodeClass;
    }

    public double[] getNodeClass() {
        return nodeClass;
    }

    public void setNodeClass(double[] nodeClass) {
        this.nodeClass = nodeClass;
    }

    public ZTreeNode getLeft() {
        return left;
    }

    public void setLeft(ZTreeNode left) {
        this.left = left;
    }

    public ZTreeNode getRight() {
        return right;
    }

    public void setRight(ZTreeNode right) {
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

    public void setLeaf(boolean leaf) {
        isLeaf = leaf;
    }
}
