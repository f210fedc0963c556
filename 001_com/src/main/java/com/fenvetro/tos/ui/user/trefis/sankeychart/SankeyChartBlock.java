/*
 * Each SankeyChartBlock is one node of a Sankey chart, and the constructor builds the whole
 * subtree by creating a child block for every child node. Each block adds its own block, label,
 * widening and leaf panels directly to the shared chart panel, and positions them with explicit
 * bounds. Layout flows downward: setBounds places this block's panels, then updateChildrenBounds
 * stacks the children to its right and asks the parent to redraw the widening panel that joins
 * them. Clicking a block expands it and collapses its siblings. Values, formatters and colour
 * schemes are pushed recursively from a block to all its descendants.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.MoneyValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisUtils;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;
import com.insightguru.ameritrade.Identifier;
import com.insightguru.ameritrade.SankeyNode;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("unchecked")
public class SankeyChartBlock extends CustomPanel {

    /**
     * Used for selected or hovered blocks and for every block below the root's direct children.
     */
    public static final ResourceGetter<ComponentColorScheme> BLOCK_SELECTED_COLOR_GETTER =
        (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_111, ColorKey.B_211);

    private static final ResourceGetter<ComponentColorScheme> BLOCK_COLOR_GETTER =
        (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_110, ColorKey.B_234);

    private static final ResourceGetter<ComponentColorScheme> NET_DEBT_BLOCK_COLOR_GETTER =
        (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_149, ColorKey.B_223);

    private static final Comparator<SankeyNode> NODE_COMPARATOR = new SankeyNodeDescComparator();

    /**
     * Compares the blocks' nodes, passing null for a null block so the node comparator decides
     * where nulls go.
     */
    private static final Comparator<SankeyChartBlock> BLOCK_COMPARATOR = (firstBlock, secondBlock) -> {
        SankeyNode firstNode = firstBlock != null ? firstBlock.node : null;
        SankeyNode secondNode = secondBlock != null ? secondBlock.node : null;
        return NODE_COMPARATOR.compare(firstNode, secondNode);
    };

    /**
     * The %s placeholder receives the node text; this template is used for blocks without
     * children.
     */
    public static final String CLICK_TO_VIEW_FORECASTS_TEMPLATE = LocalizerHook.getString_u(
        "userbase.trefis.sankeychart.SankeyChartBlock.ClickToViewForecastsTemplate", "Click to view forecasts for %s");
    public static final String CLICK_TO_VIEW_SUBDIVISIONS_TEMPLATE = LocalizerHook.getString_u(
        "userbase.trefis.sankeychart.SankeyChartBlock.ClickToViewSubdivisionsTemplate",
        "Click to view subdivisions for %s");

    /**
     * Null for the top of the tree; isRootBlock is a separate flag set by whoever creates the
     * block, and children always get false.
     */
    private final SankeyChartBlock parent;
    private final SankeyNode node;
    private final TrefisModel model;
    private final SankeyChartParams params;
    private final SankeyChartPanel sankeyChartPanel;
    private final boolean isRootBlock;
    private final String companyOverviewLink;
    /**
     * One block per child node, in node order until updateValue re-sorts them; the first and last
     * entries act as the top and bottom edges for layout.
     */
    private final List<SankeyChartBlock> children = new ArrayList<>();
    /**
     * Label panels found under this block when it was shown; they stay hidden while it is visible
     * and are shown again when it hides.
     */
    private final Set<BlockLabelPanel> conflicts = new HashSet<>();

    private final SankeyChartBlockPanel blockPanel;
    private final BlockLabelPanel labelPanel;
    private final WideningPanel wideningPanel;

    private final boolean hasDebt;
    private final MouseListener mouseListener;

    /**
     * Created only for nodes without children; it stays null otherwise, so callers must check
     * before using it.
     */
    private LeafPanel leafPanel;

    private boolean isSelected;
    private boolean isExpanded;
    private boolean isHovered;

    public SankeyChartBlock(SankeyChartBlock parent, SankeyNode node, TrefisModel model, SankeyChartParams params,
                            SankeyChartPanel sankeyChartPanel, boolean isRootBlock, String companyOverviewLink) {
        this.parent = parent;
        this.node = node;
        this.model = model;
        this.params = params;
        this.sankeyChartPanel = sankeyChartPanel;
        this.isRootBlock = isRootBlock;
        this.companyOverviewLink = companyOverviewLink;

        hasDebt = hasDebtNodeInChildren(node.getChildren());

        blockPanel = UIName.set(new SankeyChartBlockPanel(model, node, new HoverMouseListener()),
            "SankeyChartBlock.2");
        labelPanel = UIName.set(new BlockLabelPanel(params, node.getText(), node.isDebt()),
            "SankeyChartBlock.4");
        wideningPanel = UIName.set(new WideningPanel(), "SankeyChartBlock.5");

        setBlockToolTip();

        sankeyChartPanel.add(blockPanel);
        sankeyChartPanel.add(labelPanel);
        sankeyChartPanel.add(this);

        // Only a block with both a parent and children gets a widening panel in the chart panel;
        // the top block never adds one.
        if (parent != null && !children.isEmpty()) {
            sankeyChartPanel.add(wideningPanel);
        }
        wideningPanel.setVisible(false);

        if (children.isEmpty()) {
            leafPanel = UIName.set(new LeafPanel(params, node.getText(), node.isDebt()), "SankeyChartBlock.1");
            leafPanel.setVisible(false);
            sankeyChartPanel.add(leafPanel);
        }

        // Cash and debt blocks are not clickable and get a fixed money formatter that
        // updateFormatter later leaves alone.
        if (!(node.isCash() || node.isDebt())) {
            mouseListener = new BlockMouseListener();
            blockPanel.addMouseListener(mouseListener);
            labelPanel.addMouseListener(mouseListener);
            wideningPanel.addMouseListener(mouseListener);
            if (leafPanel != null) {
                leafPanel.addMouseListener(mouseListener);
            }
        } else {
            ValueFormatter formatter = new MoneyValueFormatter("$", 0);
            labelPanel.setFormatter(formatter);
            leafPanel.setFormatter(formatter);
            mouseListener = null;
        }

        setOpaque(false);
        // Blocks start hidden; they appear when their parent expands.
        setVisible(false);
        updateColorScheme();
    }

    private boolean hasDebtNodeInChildren(List<SankeyNode> nodeChildren) {
        boolean hasDebt = false;
        for (SankeyNode childNode : nodeChildren) {
            children.add(UIName.set(
                new SankeyChartBlock(this, childNode, model, params, sankeyChartPanel, false, companyOverviewLink),
                "SankeyChartBlock.3"));
            if (childNode.isDebt()) {
                hasDebt = true;
            }
        }
        return hasDebt;
    }

    public boolean hasDebt() {
        return hasDebt;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void setBounds(Rectangle bounds) {
        int x = bounds.x;
        int y = bounds.y;
        int height = bounds.height;

        // label is centered vertically against the block
        int labelPanelHeight = (int) (params.getEmSize() * 1.5);
        Rectangle blockPanelBounds = new Rectangle(x, y, bounds.width, height);
        blockPanel.setBounds(blockPanelBounds);
        // The label sits one gap to the right of the block, vertically centred: with emSize 10 the
        // label is 15 high, so a block at y 100 with height 40 puts it at 100 + 20 - 7 = 113.
        labelPanel.setBounds(x + blockPanelBounds.width + params.getGap(),
            blockPanelBounds.y + blockPanelBounds.height / 2 - labelPanelHeight / 2, params.getLabelWidth(),
            labelPanelHeight);
        super.setBounds(bounds);
        // Moving a child changes the span of its siblings, so the parent must recompute the
        // widening panel that fans out to them.
        if (parent != null) {
            parent.updateWideningPanelBounds();
        }
        if (leafPanel != null) {
            // The leaf panel runs from the block's right edge to the right edge of the chart
            // panel, at the block's height.
            int leafPanelX = blockPanel.getX() + blockPanel.getWidth();
            int leafPanelY = blockPanel.getY();

            leafPanel.setBounds(leafPanelX, leafPanelY, sankeyChartPanel.getWidth() - leafPanelX, height);
        }
        updateChildrenBounds(bounds);
    }

    @Override
    public void setVisible(boolean visible) {
        // Probes each pixel row down the block's left column, from the bottom up, for a label
        // panel that this block would overlap.
        if (visible) {
            int x = getX();
            int y = getY();

            for (int i = getHeight(); i >= 0; i--) {
                Component possibleConflict = sankeyChartPanel.findComponentAt(x, y + i);

                // findComponentAt returns the deepest component, which is the JLabel inside a
                // BlockLabelPanel, so the check climbs one level to the panel.
                if (possibleConflict instanceof JLabel) {
                    possibleConflict = possibleConflict.getParent();
                    if (possibleConflict instanceof BlockLabelPanel) {
                        conflicts.add((BlockLabelPanel) possibleConflict);
                    }
                }
            }
        }
        // Shows are hidden labels when this block becomes visible and restored when it hides.
        for (BlockLabelPanel conflict : conflicts) {
            conflict.setVisible(!visible);
        }
        // Cleared only on hide, so the next show re-scans against the layout at that time.
        if (!visible) {
            conflicts.clear();
        }
        blockPanel.setVisible(visible);
        labelPanel.setVisible(visible);
        super.setVisible(visible);
    }

    /**
     * Clickable blocks get a hint; leaf nodes offer forecasts and inner nodes offer subdivisions.
     */
    private void setBlockToolTip() {
        if (node.isCash() || node.isDebt()) {
            return;
        }
        String template;
        if (children.isEmpty()) {
            template = CLICK_TO_VIEW_FORECASTS_TEMPLATE;
        } else {
            template = CLICK_TO_VIEW_SUBDIVISIONS_TEMPLATE;
        }
        String toolTip = String.format(template, node.getText());
        blockPanel.setToolTipText(toolTip);
    }

    public void updateValue() {
        if (node.isCash() || node.isDebt()) {
            // cash and debt values are shown without sign
            double userValue = Math.abs(node.getUserValue());
            labelPanel.setValue(userValue);
            leafPanel.setValue(userValue);
            return;
        }
        // With the percent formatter the value is the node's share of the root node; otherwise it
        // is the raw user value.
        double value = model.getFormatter() == TrefisUtils.SANKEY_PERCENT_VALUE_FORMATTER ?
            SankeyChartParams.getUserPercentValue(sankeyChartPanel.getRootNode(), node) :
            node.getUserValue();
        labelPanel.setValue(value);
        if (leafPanel != null) {
            leafPanel.setValue(value);
        }
        blockPanel.update();
        for (SankeyChartBlock child : children) {
            child.updateValue();
        }
        // sort children blocks
        Collections.sort(children, BLOCK_COMPARATOR);
    }

    public void updateFormatter() {
        if (node.isCash() || node.isDebt()) {
            return;
        }
        ValueFormatter formatter = model.getFormatter();
        labelPanel.setFormatter(formatter);
        if (leafPanel != null) {
            leafPanel.setFormatter(formatter);
        }
        for (SankeyChartBlock child : children) {
            child.updateFormatter();
        }
    }

    /**
     * Called by a child after it moves; it assumes at least one child. The left edge matches this
     * block's height and the right edge spans from the top of the first child to the bottom of the
     * last.
     */
    private void updateWideningPanelBounds() {
        Rectangle blockPanelBounds = blockPanel.getBounds();
        Rectangle topMostChildBounds = children.get(0).getBounds();
        Rectangle bottomMostChildBounds = children.get(children.size() - 1).getBounds();
        int rightHeight = bottomMostChildBounds.y + bottomMostChildBounds.height - topMostChildBounds.y;
        wideningPanel.setLeftHeight(blockPanelBounds.height);
        wideningPanel.setRightHeight(rightHeight);
        wideningPanel.setLeftY(blockPanelBounds.y);
        wideningPanel.setBounds(blockPanelBounds.x + blockPanelBounds.width, topMostChildBounds.y,
            params.getWideningPanelWidth(), rightHeight);
    }

    /**
     * Stacks the children to the right of parentBounds, each with a height derived from its node's
     * share of the root. If their total exceeds the parent, the stack is centred on it by shifting
     * it up half the excess. Example: parent height 100, children 70 and 50, emSize 12, not root:
     * the excess is 20, so the shift is 10. The first child lands at y - 10 with height 69, and
     * the second at y + 60 with height 49 (one pixel is kept as a gap below each).
     */
    public void updateChildrenBounds(Rectangle parentBounds) {
        int y = parentBounds.y;

        int childrenHeightSum = 0;
        List<Integer> childrenHeights = new ArrayList<>(children.size());
        for (SankeyChartBlock child : children) {
            int height = params.factorizeHeight(
                params.getChartBlockHeight(sankeyChartPanel.getRootNode(), child.node));
            childrenHeightSum += height;
            childrenHeights.add(height);
        }
        int extraHeight = childrenHeightSum - parentBounds.height;

        // The root, or an excess smaller than one em, is not centred; instead the first child
        // gives up a pixel.
        boolean extraTopPixel = isRootBlock || extraHeight > 0 && extraHeight < params.getEmSize();
        int shift = extraTopPixel ? 0 : Math.max(0, extraHeight / 2);
        // Children of the root touch it; deeper children leave room for the widening panel.
        int gap = isRootBlock ? 0 : params.getWideningPanelWidth();
        int i = 0;
        for (SankeyChartBlock child : children) {
            Integer nextChildHeight = childrenHeights.get(i++);
            // A debt child is pushed down by the separator height, taken out of its own height, so
            // the total span is unchanged.
            if (child.node.isDebt()) {
                int netDebtSeparatorHeight = params.factorizeHeight(params.getNetDebtSeparatorHeight());
                y += netDebtSeparatorHeight;
                nextChildHeight -= netDebtSeparatorHeight;
            }
            // Every child keeps a 1-pixel bottom gap, except the last one when the excess is at
            // most one pixel.
            int extraBottomPixel = i >= children.size() && extraHeight <= 1 ? 0 : 1;
            if (extraTopPixel && i == 1) {
                nextChildHeight--;
            }
            Rectangle newBounds = new Rectangle(parentBounds.x + parentBounds.width + gap, y - shift,
                params.getBlockWidth(), nextChildHeight - extraBottomPixel);
            child.setBounds(newBounds);
            child.updateChildrenBounds(newBounds);
            y += nextChildHeight;
        }
    }

    /**
     * Clearing the hint comes first. Collapsing every sibling (this block included, which is a
     * no-op while unselected) ensures only one path through the tree is open at a time.
     */
    public void expand() {
        sankeyChartPanel.clearHint();
        if (parent != null) {
            for (SankeyChartBlock brother : parent.children) {
                brother.collapse();
            }
        }
        for (SankeyChartBlock childBlock : children) {
            childBlock.setVisible(true);
        }
        // A leaf has no children to show, so it reveals its leaf panel and publishes the node's
        // top drivers instead.
        if (children.isEmpty()) {
            leafPanel.setVisible(true);
            model.fireTopDriversSelected(node.getTopDrivers());
        }
        if (node.isDivision()) {
            model.fireOverviewLinkChanged(node.getDivisionOverviewLink(), OverviewType.DIVISION);
        } else {
            model.fireOverviewLinkChanged(companyOverviewLink, OverviewType.COMPANY);
        }
        // The label is hidden because the children or the leaf panel now show this node's detail.
        labelPanel.setVisible(false);
        wideningPanel.setVisible(true);
        isSelected = true;
        updateColorScheme();
        // Raises the level of the labels along the selected path; collapse lowers it by the same
        // amount.
        highlightText(1);
        isExpanded = true;
        blockPanel.setToolTipText(null);
    }

    public void collapse() {
        if (!isSelected) {
            return;
        }
        // Collapses depth-first, so any open descendant resets its label levels and colours before
        // it is hidden.
        for (SankeyChartBlock childBlock : children) {
            childBlock.collapse();
            childBlock.setVisible(false);
        }
        labelPanel.setVisible(true);
        wideningPanel.setVisible(false);
        // Only a leaf clears the top drivers and returns the overview link to the company.
        if (leafPanel != null) {
            leafPanel.setVisible(false);
            model.fireTopDriversSelected(null);
            model.fireOverviewLinkChanged(companyOverviewLink, OverviewType.COMPANY);
        }
        isSelected = false;
        updateColorScheme();
        highlightText(-1);
        isExpanded = false;
        setBlockToolTip();
    }

    /**
     * Adjusts the level of this block's label and its siblings' labels, then repeats for each
     * ancestor's generation up to the root's children.
     */
    private void highlightText(int inc) {
        if (parent == null) {
            return;
        }
        for (SankeyChartBlock brother : parent.children) {
            brother.labelPanel.incLevel(inc);
        }
        parent.highlightText(inc);
    }

    private void updateColorScheme() {
        // Debt always uses the net-debt colours. Otherwise the selected colours apply when the
        // block is selected, hovered, or at least two levels below the root block.
        ResourceGetter<ComponentColorScheme> colorSchemeGetter = node.isDebt() ? NET_DEBT_BLOCK_COLOR_GETTER :
            (isSelected || isHovered || parent != null && !parent.isRootBlock) ? BLOCK_SELECTED_COLOR_GETTER :
                BLOCK_COLOR_GETTER;
        blockPanel.setColorSchemeGetter(colorSchemeGetter);
        wideningPanel.setColorSchemeGetter(colorSchemeGetter);
        for (SankeyChartBlock child : children) {
            child.updateColorScheme();
        }

        // Runs after the children update, so the cover panels repaint with the new colours of the
        // edge blocks.
        sankeyChartPanel.repaintTopAndBottom();
    }

    public Identifier getNodeIdentifier() {
        return node.getNodeIdentifier();
    }

    public JPanel getBlockPanel() {
        return blockPanel;
    }

    public List<SankeyChartBlock> getChildren() {
        return children;
    }

    /**
     * Null for cash and debt blocks.
     */
    public MouseListener getMouseListener() {
        return mouseListener;
    }

    /**
     * Also handed to the block panel for its cancel button, so hovering that button keeps the
     * block highlighted.
     */
    private class HoverMouseListener extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent e) {
            isHovered = true;
            updateColorScheme();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            isHovered = false;
            updateColorScheme();
        }
    }

    private class BlockMouseListener extends HoverMouseListener {
        private BlockMouseListener() {}

        @Override
        public void mouseClicked(MouseEvent e) {
            // Marks that the user clicked a block before expanding; a second click on a selected
            // block collapses it.
            if (!isSelected) {
                sankeyChartPanel.setUserClickedSankeyChartBlock();
                expand();
            } else {
                collapse();
            }
        }
    }
}
