/*
 * Holds one node of an industry-weighting tree as a Swing tree node with a display name, color
 * codes, a running weight and the holdings attached directly to it. TreeBuilder creates the nodes
 * and adds holdings and weights to them. It then sorts holdings and children in place through the
 * live lists returned here. getHoldingsRecursivelyDown gathers a node's holdings and those of
 * every node beneath it in one depth-first pass.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.math.TosMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class IndustryNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 6622484299007937389L;

    private final String name;
    private final GICSColor.ColorCodes colorCodes;
    private double weight;

    private final List<EtfHolding> holdings = new ArrayList<>();

    public IndustryNode(String name, GICSColor.ColorCodes colorCodes) {
        this.name = name;
        this.colorCodes = colorCodes;
    }

    public String getName() {
        return name;
    }

    public void addHolding(EtfHolding holding) {
        this.holdings.add(holding);
    }

    public List<EtfHolding> getHoldings() {
        return holdings;
    }

    public double getWeight() {
        return weight;
    }

    public GICSColor.ColorCodes getColorCodes() {
        return colorCodes;
    }

    /**
     * Passes each new sum through TosMath.round6, so rounding happens after every addition rather
     * than once at the end.
     */
    public void accumulateWeight(double weight) {
        this.weight = TosMath.round6(this.weight + weight);
    }

    @Override
    public String toString() {
        return "IndustryNode{" +
               "name=" + name +
               ", holdings=" + holdings +
               '}';
    }

    public List<EtfHolding> getHoldingsRecursivelyDown() {
        List<EtfHolding> accumulator = new ArrayList<>();
        accumulateHoldings(accumulator);
        return accumulator;
    }

    /**
     * The node's own holdings are added before recursing, so a parent's holdings come ahead of its
     * children's, in child order. Every child must be an IndustryNode, or the cast fails.
     */
    private void accumulateHoldings(List<EtfHolding> accumulator) {
        accumulator.addAll(holdings);

        if(children != null) {
            for(Object child : children) {
                IndustryNode node = (IndustryNode) child;
                node.accumulateHoldings(accumulator);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<IndustryNode> getChildren() {
        // Returns a copy or an empty list, so callers can iterate it while nodes are added. The
        // copy never reflects later reordering.
        if(children == null || children.isEmpty()) {
            return Collections.emptyList();
        } else {
            return new ArrayList(children);
        }
    }

    /**
     * Exposes the live child vector, which is null until a first child is added. TreeBuilder sorts
     * this vector in place.
     */
    public Vector getChildrenVector() {
        return children;
    }
}
