package com.fenvetro.tos.ui.user.flex;

import com.fenvetro.tos.ui.user.util.flexgrid.Leaf;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelNode;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelVisitorBase;
import com.fenvetro.tos.ui.user.util.flexgrid.Split;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple visitor implementation for flex charts model leaf nodes collection.
 */
public class ModelLeafCollector extends ModelVisitorBase {

    /**
     * specified limit of leafs to collect
     */
    private final int limit;
    /** counter field to keep track of retrieved leaf nodes for the limit */
    private int counter;
    /** leaf nodes limit reached and traversal needs to be interrupted */
    private boolean finished;
    /** result list that will be returned to a caller for collection */
    private List<Leaf> collector;

    /**
     * Constructor.
     * @param limit maximum amount of leaf nodes to be retrieved from a
     *      given model node during a traversal
     * @throws IllegalArgumentException if a given limit is negative value
     */
    public ModelLeafCollector(int limit) {
        // Zero is allowed and means no limit (see visitLeaf).
        if (limit < 0)
            throw new IllegalArgumentException("negative limit parameter is not allowed");
        this.limit = limit;
        counter = 0;
        finished = false;
        collector = new ArrayList<>();
    }

    /**
     * Collects leaf nodes from a given model and returns its list representation.
     * The method collects all leaf nodes from a given model as there is no limit
     * is set for a collection process.
     * @param root model node to collect leaf nodes from
     * @return list of leaf nodes of the given model
     * @throws NullPointerException if root is null
     * @see #collect(ModelNode, int) 
     * @see #collect(ModelNode)
     */
    public static List<Leaf> collect(ModelNode root) {
        // A limit of zero switches the cap off, so every leaf is collected.
        return collect(root, 0);
    }
    
    /**
     * Collects leaf nodes from a given model with given limit and returns
     * list representation of a limited set of the leafs.
     * The leafs are collected from left to right as in the model there are
     * as many as provided in the limit parameter of them and then the traversal
     * gets interrupted and the already accumulated collection gets returned. 
     * @param root model node to collect leaf nodes from
     * @param limit maximum amount of leaf nodes to be retrieved from a
     *      given model node during a traversal
     * @return a list of at maximum size of limit leaf nodes collected from root
     * @throws IllegalArgumentException if limit parameter is negative
     * @throws NullPointerException if root is null
     */
    public static List<Leaf> collect(ModelNode root, int limit) {
        ModelLeafCollector collector = new ModelLeafCollector(limit);
        // A fresh visitor is made per call because counter and finished are never reset.
        root.accept(collector);
        return collector.getLeaves();
    }

    /**
     * Returns leaf nodes collected so far by this visitor.
     * @return collected leaf nodes list in its order as it occurs in
     *      the model
     */
    public List<Leaf> getLeaves() {
        // Returns the internal list itself, so further visits on this instance show up in it.
        return collector;
    }

    /**
     * Collects a given leaf node, if limit is not specified or is not reached,
     * otherwise interrupts a traversal of the model hierarchy.
     * @param leaf actually visited leaf node from the model to collect
     */
    @Override
    public void visitLeaf(Leaf leaf) {        
        // A limit of zero never stops collection. Otherwise, the first leaf past the limit is
        // dropped and only raises the stop flag. For example, with limit 2, leaves one and two are
        // kept and the third just sets finished.
        if (counter >= limit && limit != 0) {
            finished = true;
            return;
        }
        collector.add(leaf);        
        counter++;
    }
    
    /**
     * Traverses a split node sub-tree collecting leaf nodes.
     * The traversal is interrupted when needed as the leaf nodes limit
     * is reached.
     * @param split split node to process a sub-tree traversal for
     */
    @Override
    public void visitSplit(Split split) {
        for (ModelNode modelNode : split.children()) {
            // Checked before each child, so once the limit is hit, the remaining siblings are
            // skipped. The enclosing splits skip their remaining children as well.
            if (!finished)
                modelNode.accept(this);
            else
                break;
        }
    }
}
