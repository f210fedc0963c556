/*
 * Tree node for a weighted heat map: each node holds a weight, a screen rectangle set by layout
 * code, and a record, and a point can be resolved to the leaf under it. Weight changes flow
 * upward. setWeight pushes the difference to the parent, insert adds the child's weight, and
 * remove subtracts it, so updating a leaf's record re-totals its ancestors. Group nodes built from
 * a label get an EmptyNodeData record. Paint code can store the size, label width and font it last
 * used, and skip recomputing them while the size is unchanged.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class HeatMapNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = -7639042653460508849L;

    public static final int BORDER_SIZE = 3;

    /*
     * accessible fields cache
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Holds the absolute value stored by setWeight. For a group node it is the running total that
     * insert, remove and the children's setWeight calls adjust.
     */
    private double weight;
    private HeatMapNodeData data;

    /*
     *  repaint fields
     */
    private int cachedWidth;
    private int cachedHeight;
    private int cachedLabelWidth;
    private Font cachedFont;

    /**
     * A group node allows children and starts at weight zero, with an EmptyNodeData record so data
     * is set.
     */
    public HeatMapNode(String label) {
        super(label);
        this.data = new EmptyNodeData();
    }

    /**
     * Data nodes pass allowsChildren false, so DefaultMutableTreeNode.insert throws
     * IllegalStateException if a child is added to one.
     */
    public HeatMapNode(String label, HeatMapNodeData data) {
        super(label, false);
        updateRecord(data);
    }

    public HeatMapNode(HeatMapNodeData data) {
        super(data.getName(), false);
        updateRecord(data);
    }

    /**
     * Replaces the record and applies its weight through setWeight, so an attached node passes the
     * change to every ancestor. Returns this for chaining.
     */
    public HeatMapNode updateRecord(HeatMapNodeData data) {
        this.data = data;
        setWeight(data.getWeight());
        return this;
    }

    /**
     * Children that are not HeatMapNode are dropped silently. DefaultMutableTreeNode.add delegates
     * to insert, so the overridden insert below also adds the child's weight here.
     */
    @Override
    public void add(MutableTreeNode newChild) {
        if (newChild instanceof HeatMapNode) {
            HeatMapNode child = (HeatMapNode) newChild;
            super.add(child);
        }
    }

    @Override
    public void insert(MutableTreeNode newChild, int childIndex) {
        if (newChild instanceof HeatMapNode) {
            HeatMapNode child = (HeatMapNode) newChild;
            super.insert(child, childIndex);
            // Runs after super.insert has made this node the child's parent. This node's new total
            // then propagates up through setWeight.
            setWeight(getWeight() + child.getWeight());
        }
    }

    @Override
    public void remove(int childIndex) {
        // The child is fetched first because after super.remove the index points at the next child
        // or is out of range.
        MutableTreeNode node = (MutableTreeNode) getChildAt(childIndex);

        super.remove(childIndex);

        // super.remove has already cleared the child's parent, so the weight is subtracted here
        // and not pushed again through the child.
        if (node instanceof HeatMapNode)
            setWeight(getWeight() - ((HeatMapNode)node).getWeight());
    }

    /**
     * Descends into the first child whose rectangle contains the point and returns that subtree's
     * answer without trying the siblings. Returns null when no rectangle matches. Edges are
     * inclusive, so with children at x 0–50 and 50–100, x=50 resolves to the first child.
     */
    public HeatMapNode getActiveLeaf(int x, int y) {
        if (isLeaf()) {
            if (x >= getX() && x <= getX()+getWidth()&& y >= getY() && y <= getY()+getHeight())
                return this;
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                HeatMapNode node = (HeatMapNode) getChildAt(i);
                if (x >= node.getX() && x <= node.getX()+node.getWidth()
                        && y >= node.getY() && y <= node.getY()+node.getHeight()) {

                    return node.getActiveLeaf(x, y);
                }
            }
        }
        return null;
    }

    /**
     * Returns the direct child under the point, using the same inclusive bounds, without
     * descending further. Returns null on a leaf or when no child matches.
     */
    public HeatMapNode getChild(Point p) {
        if (!isLeaf()) {
            for (int i = 0; i < getChildCount(); i++) {
                HeatMapNode node = (HeatMapNode) getChildAt(i);
                if (p.x >= node.getX() && p.x <= node.getX() + node.getWidth()
                        && p.y >= node.getY() && p.y <= node.getY() + node.getHeight()) {

                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Copies the protected children vector into a typed list; the casts hold because add and
     * insert admit only HeatMapNode. Changing the result leaves the tree unchanged. With no
     * children, the returned list is immutable and empty.
     */
    @SuppressWarnings("unchecked")
    public List<HeatMapNode> getChildren() {
        if (children == null || children.isEmpty())
            return Collections.emptyList();
        List<HeatMapNode> result = new ArrayList<>(children.size());
        for (Object node: children)
            result.add((HeatMapNode)node);
        return result;
    }

    public void setDimension(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return getUserObject().toString();
    }

    public void setLabel(String label) {
        setUserObject(label);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public HeatMapNodeData getData() {
        return data;
    }

    public double getWeight() {
        return weight;
    }

    public Color getColor(HeatmapColorProvider colorProvider) {
        return data.getColor(colorProvider);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Updates weight and the whole tree.
     */
    public void setWeight(double weight) {
        // Example: a parent at 10 with a child of 4; setWeight(-6) stores 6 and the parent becomes
        // 10 - 4 + 6 = 12, which in turn adjusts its own parent. The parent is updated first,
        // while getWeight still returns the old value for the difference.
        HeatMapNode parent = (HeatMapNode) getParent();
        weight = Math.abs(weight);
        if (parent != null)
            parent.setWeight(parent.getWeight() - getWeight() + weight);
        this.weight = weight;
    }

    /*
     * ===================================================================
     *              repaint
     * ===================================================================
     */

    /**
     * Caches size parameters for repaint checks.
     */
    public void cache(int labelWidth, Font font) {
        // Records the size at paint time. isCacheValid compares only width and height against
        // these values, not the label width or the font.
        cachedWidth = width;
        cachedHeight = height;
        cachedLabelWidth = labelWidth;
        cachedFont = font;
    }

    public int getCachedLabelWidth() {
        return cachedLabelWidth;
    }

    public boolean isCacheValid() {
        // A zero or negative cached size, as before the first cache call, counts as invalid.
        return cachedWidth > 0 && cachedWidth == this.width && cachedHeight > 0 && cachedHeight == this.height;
    }

    public Font getCachedFont() {
        return cachedFont;
    }
}
