/*
 * Shows the industry-weighting tree in a single-selection Swing tree and rebuilds it each time
 * holdings arrive through dataAvailable. The panel starts with an empty placeholder root and
 * listens to the context's root property. On disconnect it strips every selection listener and
 * detaches the model. Other components follow the selection through addTreeSelectionListener,
 * getCurrentPath and getCurrentNode.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTree;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeViewPanel extends CustomPanel implements PropertyListener, TreeWillExpandListener {
    private static final SimpleLayoutSizeSchemeGetter LAYOUT_SIZE_SCHEME_GETTER = new SimpleLayoutSizeSchemeGetter(27f, null);

    private final ContextDescriptor cd;

    private CustomTree tree;
    private DefaultTreeModel treeModel;

    public TreeViewPanel(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;

        add(createTree(), BorderLayout.CENTER);

        setLayoutSizeSchemeGetter(LAYOUT_SIZE_SCHEME_GETTER);

        setBorder(new SeahorseEmptyBorder(0.1f, 0.0f, 0.0f, 0.0f));
        cd.addListener(SystemContext.ROOT, this);
    }

    private Component createTree() {
        treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(""));
        tree = UIName.set(new CustomTree(treeModel), "TreeViewPanel.1");

        tree.setOverriddenScrollableTracksViewportWidth(true);
        tree.setCellRenderer(new IndustryCellRenderer());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeWillExpandListener(this);
        // Swing trees show renderer tooltips only after they are registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(tree);
        // Repaints the whole tree on each selection change, so cells drawn differently when
        // selected are refreshed.
        tree.addTreeSelectionListener(e -> tree.repaint());
        return tree;
    }

    /**
     * Nothing is vetoed on expansion. The method exists only to satisfy TreeWillExpandListener.
     */
    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // the root node cannot be collapsed
        if(event.getPath().getPathCount() == 1) {
            throw new ExpandVetoException(event);
        }
    }

    public void dataAvailable(List<EtfHolding> holdings) {
        // A new builder is made on each call from the current GICS industry list, so the next
        // rebuild picks up any change in that list.
        TreeBuilder builder = new TreeBuilder(GICSListAgent.getGICSUtil(cd).getAllIndustry());
        IndustryNode root = builder.build(holdings);
        treeModel.setRoot(root);
        // Row 0 is the new root, so selection listeners receive a node as soon as data is set.
        tree.setSelectionRow(0);
    }

    public void addTreeSelectionListener(TreeSelectionListener tsl) {
        tree.addTreeSelectionListener(tsl);
    }

    public TreePath getCurrentPath() {
        return tree.getSelectionPath();
    }

    public IndustryNode getCurrentNode() {
        TreePath path = getCurrentPath();
        // Returns null when nothing is selected. Otherwise it casts the last component to
        // IndustryNode, as found in any tree built by dataAvailable.
        return path != null ? (IndustryNode) path.getLastPathComponent() : null;
    }

    public TreeSelectionModel getSelectionModel() {
        return tree.getSelectionModel();
    }

    public TreeModel getTreeModel() {
        return tree.getModel();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if(key == SystemContext.ROOT) {
            if(!SystemContext.ROOT.isConnected(cd)) {
                // Removes every listener, including the repaint listener from createTree and any
                // added by callers, before the model is cleared.
                for (TreeSelectionListener listener : tree.getTreeSelectionListeners()) {
                    tree.removeTreeSelectionListener(listener);
                }
                tree.setModel(null);
            }
        }
    }
}
