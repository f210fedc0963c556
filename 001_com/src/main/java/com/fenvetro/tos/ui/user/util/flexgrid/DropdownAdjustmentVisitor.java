package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.gui.widgets.DropDownPanel;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Adjusts the layout of a FlexGridModel, redistributing height between nodes when their drop-downs are collapsed or expanded
 */
public class DropdownAdjustmentVisitor extends LayoutVisitorBase {

    @Override
    public void layoutSplit(Split split, FlexGridPane container, Rectangle bounds) {
        // A split with no height has nothing to redistribute.
        if (bounds.height <= 0) return;

        int h = 0;
        for(ModelNode node : split.children()) {
            h += node.getBounds().height;
        }
        if (h <= bounds.height) { // before freaking out, make sure that all node sit in their place
            split.tryFixModel(container);
        }

        //we change the way the height distributed among children only when all of them have weight > 0 -
        //that means we don't touch layout where some gadgets have height set explicitly and others divide remainder
        for (ModelNode node : split.children()) {
            // Dividers are skipped here, whatever their weight.
            if (node.getWeight() == 0 && ! (node instanceof Divider)) return;
        }

        for (ModelNode node : split.children()) {
            final DropDownPanel dd = retrieveDropDown(node, container);
            if (dd != null) {

                // Height left for cells after the dividers. For example, 500 - 4*5 = 480 with five
                // dividers of size 4.
                final int netHeight = bounds.height - container.getDividerSize()*split.getDividersCount();
                // A collapsed drop-down counts as just closed if its weight was never saved, or if
                // its weighted height still differs from its preferred height.
                boolean recentlyClosed = !dd.isExpanded() &&
                        (split.getRealWeight(node) == null
                        || (int)Math.round(node.getWeight()*netHeight) != node.preferredSize(container).height);
                if (recentlyClosed) {
                    //we are going to adjust (increase) height of neighbour

                    //first we find expanded neighbour with biggest height (there may be none)
                    ModelNode heightAcceptor = getHeightExchangePartner(node, container);

                    // The pre-collapse weight is saved only once, so later passes keep the
                    // original weight for restoring on expand.
                    if (split.getRealWeight(node) == null) {
                        split.setRealWeight(node, node.getWeight());
                    }
                    // For example, weight 0.25 of 480 is 120. With a preferred height of 20, the
                    // partner gains 100.
                    int heightDiff = (int)Math.round(node.getWeight()*netHeight) - node.preferredSize(container).height;

                    // With no expanded neighbour the layout is left as is, but the saved weight
                    // stays.
                    if (heightAcceptor != null)
                        shift(split, node, heightAcceptor, heightDiff, container);
                } else if (dd.isExpanded() && split.getRealWeight(node) != null) {
                    //we are gonna expand this node - get it from someone
                    ModelNode heightDonor = getHeightExchangePartner(node, container);

                    if (heightDonor !=null) {
                        // removeRealWeight clears the saved weight, so the restore happens once.
                        // The difference is the height the node lacks.
                        int heightDiff = (int)Math.round(split.removeRealWeight(node)*netHeight) -
                                node.getBounds().height;
                        // Capped by what the donor can spare above its minimum, then negated
                        // because shift grows the node for a negative diff. For example, lacking
                        // 100 with 60 spare gives -60.
                        heightDiff =
                                - Math.min(heightDiff, heightDonor.getBounds().height - heightDonor.minimumSize(container).height);

                        shift(split, node, heightDonor, heightDiff, container);
                    }
                }
            }
        }
    }

    /**
     * Adjusts layout so that the heights of <code>node</code> and <code>heightExchangePartner</code> are changed by
     * <code>heightDiff</code> in opposite directions, shifting the nodes in between
     * @param split - the one being manipulated
     */
    private void shift(Split split, ModelNode node, ModelNode heightExchangePartner, int heightDiff, FlexGridPane container) {
        Boolean shift_up = null; //whether node comes before its partner, so that nodes in between shift up
        boolean running = false;

        // No adjustment while the split is shorter than the container's inner height.
        if (split.getBounds().height <
                (container.getBounds().height - container.getInsets().top - container.getInsets().bottom)) return;

        final int cleanHeightSummary = split.getBounds().height - split.getDividersCount() * container.getDividerSize();
        double total_weight = 0;
        for (ModelNode n : split.children()) {
            // Work starts at whichever of the pair comes first, and running turns off at the
            // second.
            if (n == heightExchangePartner || n == node) {
                running = !running;
                if (shift_up == null) shift_up = (n == node);
            }

            if (shift_up == null) continue;

            // The outer edges of the pair stay fixed. The first of the two changes only its
            // height, the second moves its top, and nodes between move with the shared edge.
            Rectangle r = n.getBounds();
            if (!( n == heightExchangePartner || n == node)) {//any other node in between just shifts by heightDiff
                //and it's height stays the same
                r.y += heightDiff*(shift_up ? -1 : 1);
            } else if (n == heightExchangePartner) {
                if (shift_up) r.y -= heightDiff;
                r.height += heightDiff;
            } else if (n == node) {
                if (! shift_up) {
                    r.y += heightDiff;
                }
                r.height -= heightDiff;
            }

            // Clamped so a large diff never gives a negative size.
            r.height = Math.max(0, r.height);
            r.width = Math.max(0, r.width);

            n.setBounds(r);
            if (!(n instanceof Divider)) {
                // Height over the net split height, clamped to 0..1. For example, 120 of 480 gives
                // 0.25.
                final double w = Math.max(0, Math.min(1, r.getHeight() / cleanHeightSummary));
                total_weight += w;
                n.setWeight(w);
            }

            // Nodes after the second of the pair are left untouched.
            if (!running) break;
        }

        // Only a sum above 1 triggers scaling. Every cell's weight is then divided by the sum of
        // the weights just set.
        if (total_weight > 1) { // so as to normalize weights
            for (ModelNode n : split.children()) {
                if (!(n instanceof Divider)) {
                    n.setWeight(n.getWeight() / total_weight);
                }
            }
        }
    }

    /**
     * Returns the node with an expanded drop-down which has the biggest height among the next siblings of <code>node</code>;
     * if there is none, the biggest such one among the previous siblings is returned, or null
     */
    private static ModelNode getHeightExchangePartner(ModelNode node, FlexGridPane container) {
        ModelNode n = node.nextSibling();
        ModelNode candidate = null;
        int h = 0;
        while(n != null) {
            // Dividers are never partners.
            if (!(n instanceof Divider)) {
                final DropDownPanel ddp = retrieveDropDown(n, container);
                if (ddp != null && ddp.isExpanded() && n.getBounds().height > h) {
                    candidate = n;
                    h = n.getBounds().height;
                }
            }
            n = n.nextSibling();
        }
        if (candidate == null) {
            h = 0;
            n = node.previousSibling();

            while(n != null) {
                if (!(n instanceof Divider)) {
                    final DropDownPanel ddp = retrieveDropDown(n, container);
                    if (ddp != null && ddp.isExpanded() && n.getBounds().height > h) {
                        candidate = n;
                        h = n.getBounds().height;
                    }
                }
                n = n.previousSibling();
            }
        }
        return candidate;
    }

    /**
     * Returns DropDownPanel shown in the <code>node</code>.
     * Returns null if <code>node</code> has zero height or its component is not a DropDownPanel
     */
    static DropDownPanel retrieveDropDown(ModelNode node, FlexGridPane container) {
        if (node.getBounds().height == 0) {
            return null;
        }
        final Component component = node.getComponent(container.getLayout());
        return (component instanceof  DropDownPanel) ?  ((DropDownPanel)component) : null;
    }
}
