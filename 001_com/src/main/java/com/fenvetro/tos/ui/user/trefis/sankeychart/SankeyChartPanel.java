/*
 * Shows a module's tree data as a Sankey chart, laid out by hand as a tree of blocks, or a
 * centered "no data" label when the module has no tree. Module changes from TrefisModel arrive in
 * moduleUpdated, which either refreshes values in place for the same module or rebuilds the tree;
 * setBounds then lays the blocks out through SankeyChartParams. Expanded blocks are saved to
 * preferences as comma-joined node identifiers and expanded again after each rebuild. A hint label
 * is recreated on every layout until setUserClickedSankeyChartBlock is called.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisUtils;
import com.fenvetro.tos.ui.user.trefis.model.ModuleListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.model.ValueFormatterListener;
import com.fenvetro.tos.ui.user.util.Util;
import com.insightguru.ameritrade.Identifier;
import com.insightguru.ameritrade.SankeyNode;
import com.insightguru.ameritrade.TrefisModule;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

public final class SankeyChartPanel extends CustomPanel implements Configurable, ModuleListener, ValueFormatterListener {

    @NonNls
    private static final String SANKEY_CHART_KEY = "SANKEY_CHART";

    @NonNls
    private static final String EXPANDED_NODES_KEY = "SANKEY_CHART_NODE";

    /**
     * The same pattern splits the stored list and, through toString, supplies the comma appended
     * when storing.
     */
    private static final Pattern EXPANDED_BLOCKS_SEPARATOR = Pattern.compile(",");

    public static final String NO_DATA_AVAILABLE = LocalizerHook.getString_u(
        "userbase.trefis.sankeychart.SankeyChartPanel.NoDataAvailable", "No data available");
    /**
     * One label is shared by every panel; a Swing component has a single parent, so adding it here
     * removes it from any other panel.
     */
    private static final JLabel NO_DATA_AVAILABLE_LABEL = UIName.set(new JLabel(NO_DATA_AVAILABLE),
        "SankeyChartPanel.1");

    private final TrefisModel model;
    private final SankeyChartParams params;
    /**
     * Scratch list filled by collapseTree and drained by expandTree, holding blocks parent before
     * child.
     */
    private final List<SankeyChartBlock> expandedBlocks = new ArrayList<SankeyChartBlock>();
    private SankeyChartBlock rootBlock;
    private SankeyChartCoverPanel topCover;
    private SankeyChartCoverPanel bottomCover;
    private JLabel sankeyChartHint;
    private SankeyNode rootNode;
    private TrefisModule trefisModule;
    private boolean userClickedSankeyChartBlock;
    /**
     * Set by loadConfiguration and reused after every rebuild, as nothing here clears it.
     */
    private String[] loadedSerializedBlocks;

    public SankeyChartPanel(TrefisModel model, SankeyChartParams params) {
        setLayout(null);
        this.model = model;
        this.params = params;
        model.addAndFireModuleListener(this);
    }

    @Override
    public void moduleUpdated(TrefisModule trefisModule) {
        // Same module instance: the existing blocks stay, and only values and geometry are
        // refreshed.
        if (this.trefisModule != null && this.trefisModule == trefisModule) {
            rootBlock.updateValue();
            layoutTree(getWidth(), getHeight());
            // Collapsing and expanding the recorded path again makes expanded blocks rebuild
            // against the new values, with the model told not to fire top-driver selection
            // meanwhile.
            model.setShouldFireTopDriversSelected(false);
            collapseTree(rootBlock);
            expandTree();
            model.setShouldFireTopDriversSelected(true);
        } else {
            if (rootBlock != null) {
                rootBlock.collapse();
            }
            removeAll();
            // Removed here and added again only when a tree is built, since updateFormatter
            // dereferences rootBlock.
            model.removeFormatterListener(this);
            if (trefisModule == null || trefisModule.getTreeData() == null) {
                this.trefisModule = null;
                add(NO_DATA_AVAILABLE_LABEL);
            } else {
                this.trefisModule = trefisModule;
                buildTree();
                model.addAndFireFormatterListener(this);
            }
            // Saved expansions are applied again after each rebuild; identifiers not found in the
            // new tree are skipped.
            if (loadedSerializedBlocks != null) {
                expandLoadedSerializedBlocks();
            }
            Util.trueRepaint(this);
        }
    }

    public void reset() {
        if (rootBlock != null) {
            collapseTree(rootBlock);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // The label having this panel as parent marks the no-data state. With width 400 and a 100
        // px label, x is 150.
        if (NO_DATA_AVAILABLE_LABEL.getParent() == this) {
            int labelWidth = NO_DATA_AVAILABLE_LABEL.getPreferredSize().width;
            int labelHeight = NO_DATA_AVAILABLE_LABEL.getPreferredSize().height;

            NO_DATA_AVAILABLE_LABEL.setBounds((width - labelWidth) / 2, (height - labelHeight) / 2,
                labelWidth, labelHeight);
        } else {
            layoutTree(width, height);
        }
    }

    @Override
    public void updateFormatter(ValueFormatter formatter) {
        // Reached only while a tree exists, because the formatter listener is registered just
        // after buildTree.
        rootBlock.updateFormatter();
        rootBlock.updateValue();
    }

    public ValueFormatter getFormatter() {
        return model.getFormatter();
    }

    public void setUserClickedSankeyChartBlock() {
        userClickedSankeyChartBlock = true;
    }

    private void buildTree() {
        rootNode = trefisModule.getTreeData();
        // The root block is expanded at once so its children form the first visible level.
        rootBlock = UIName.set(new SankeyChartBlock(null, rootNode, model, params, this, true,
                trefisModule.getCompanyOverviewLink()), "SankeyChartPanel.2");
        rootBlock.expand();
        topCover = UIName.set(new SankeyChartCoverPanel(true, rootBlock), "SankeyChartPanel.4");
        bottomCover = UIName.set(new SankeyChartCoverPanel(false, rootBlock), "SankeyChartPanel.3");
        add(topCover);
        // The bottom cover is added only when the root block reports debt, but layoutTree still
        // sets its bounds either way.
        if (rootBlock.hasDebt()) {
            add(bottomCover);
        }
    }

    public void repaintTopAndBottom() {
        if (topCover != null) {
            topCover.repaint();
        }
        if (bottomCover != null) {
            bottomCover.repaint();
        }
    }

    public SankeyNode getRootNode() {
        return rootNode;
    }

    /**
     * Params must be updated before the blocks because block bounds use them; returns early until
     * a tree is built. Needs the root to have at least one child, since the first and last
     * children are read directly.
     */
    private void layoutTree(int width,int height) {
        if (rootNode == null) {
            return;
        }

        // update params
        params.updateParams(rootNode, width, height);

        // update blocks' geometry
        rootBlock.updateChildrenBounds(new Rectangle(params.getEmSize(),
            params.getEmSize(), 0, 0));

        Rectangle topMostChildBounds =
            rootBlock.getChildren().get(0).getBounds();
        Rectangle bottomMostChildBounds =
            rootBlock.getChildren().get(rootBlock.getChildren().size() - 1).
                getBounds();
        // Covers sit just outside the first and last child: with em 20 and the first child at y
        // 20, the top cover spans y 0 to 20, and the bottom cover starts at the last child's
        // bottom edge.
        topCover.setBounds(topMostChildBounds.x,
            topMostChildBounds.y - params.getCoverHeight(),
            topMostChildBounds.width,
            params.getCoverHeight());
        bottomCover.setBounds(bottomMostChildBounds.x,
            bottomMostChildBounds.y + bottomMostChildBounds.height,
            bottomMostChildBounds.width,
            params.getCoverHeight());
        // The hint is rebuilt on each layout and placed one em to the right of the first child,
        // aligned with its top.
        if (!userClickedSankeyChartBlock) {
            if (sankeyChartHint != null) {
                remove(sankeyChartHint);
            }
            sankeyChartHint = UIName.set(new SankeyChartHint(), "SankeyChartPanel.5");
            add(sankeyChartHint);
            sankeyChartHint.setBounds(
                    topMostChildBounds.x + topMostChildBounds.width + params.getEmSize(),
                    topMostChildBounds.y,
                    sankeyChartHint.getMinimumSize().width, sankeyChartHint.getMinimumSize().height);
        }
        topCover.updateBlock();
        bottomCover.updateBlock();
    }

    public void clearHint() {
        if (sankeyChartHint != null) {
            remove(sankeyChartHint);
            sankeyChartHint = null;
            repaint();
        }
    }

    /* Prepares this tree to painting (collapse all blocks except root level).  */
    private void collapseTree(SankeyChartBlock root) {
        for (SankeyChartBlock child : root.getChildren()) {
            if (child.isExpanded()) {
                // store and collapse the expanded child and its expanded descendants
                expandedBlocks.add(child);
                collapseTree(child);
                child.collapse();
                return;
            }
        }
    }

    /* Expands previously collapsed blocks of chart. */
    private void expandTree() {
        // Reopens blocks in recorded order, parents before children, then clears the list for the
        // next refresh.
        for (SankeyChartBlock expandedBlock : expandedBlocks) {
            expandedBlock.expand();
        }
        expandedBlocks.clear();
    }

    @Override
    public void loadConfiguration(Preferences node) {
        Preferences config = node.node(SANKEY_CHART_KEY);
        // A missing key defaults to an empty string; each entry is one block identifier.
        loadedSerializedBlocks = EXPANDED_BLOCKS_SEPARATOR.split(config.get(EXPANDED_NODES_KEY, ""));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        Preferences config = node.node(SANKEY_CHART_KEY);

        StringBuilder sb = new StringBuilder();
        // Every expanded block, root included, is followed by a comma, as in "A,B,"; split drops
        // the trailing empty entry and gives [A, B]. With no tree the stored value is empty.
        serializeExpandedBlocks(rootBlock, sb);
        config.put(EXPANDED_NODES_KEY, sb.toString());
    }

    /**
     * Depth-first and parent before children; the first block whose identifier string matches
     * wins, so duplicates resolve to the earliest in that order.
     */
    private static SankeyChartBlock findBlock(SankeyChartBlock root, String serializedBlock) {
        if (root == null) {
            return null;
        }

        if (serializeBlock(root).equals(serializedBlock)) {
            return root;
        }

        for (SankeyChartBlock child : root.getChildren()) {
            SankeyChartBlock result = findBlock(child, serializedBlock);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Same pre-order walk, so stored identifiers list parents before their children.
     */
    private static void serializeExpandedBlocks(SankeyChartBlock root, StringBuilder sb) {
        if (root == null) {
            return;
        }

        if (root.isExpanded()) {
            sb.append(serializeBlock(root)).append(EXPANDED_BLOCKS_SEPARATOR.toString());
        }

        for (SankeyChartBlock child : root.getChildren()) {
            serializeExpandedBlocks(child, sb);
        }
    }


    private void expandLoadedSerializedBlocks() {
        for (String serializedExpandedBlock : loadedSerializedBlocks) {
            SankeyChartBlock expandedBlock = findBlock(rootBlock, serializedExpandedBlock);
            if (expandedBlock != null) {
                expandedBlock.expand();
            }
        }
    }

    private static String serializeBlock(SankeyChartBlock block) {
        Identifier nodeIdentifier = block.getNodeIdentifier();
        return TrefisUtils.identifierToString(nodeIdentifier);
    }
}
