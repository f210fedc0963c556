/*
 * Builds a Swing view with a watch-list tree on the left, the heat map on the right and a legend
 * drop-down below. updateTree rebuilds the whole tree, and the map of watch list id to node,
 * whenever the watch lists, the current user or the GICS data change. WatchList messages change
 * single subtrees through the tree model, and record updates from HeatMapAgent are routed by id to
 * the matching node. The record subscription follows visibility: it covers every id in
 * watchListNodes while the panel is showing, and it falls back to an empty set after five minutes
 * hidden.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.WatchListMessage;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.centrals.heatmap.HeatMapAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.util.HeatMapMessage;
import com.fenvetro.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Container for Heat Map (Market Map) View.
 * Consists of the heat map diagram, the tree showing all the WatchLists to build
 * the map from and the legend drop-down panel.
 */
public class HeatMapContainer extends JPanel implements MessageListener, HierarchyListener, TreeSelectionListener,
    TreeWillExpandListener
{
    // ==================== private static final fields ====================

    private static final String HEATMAP_LEGEND_TITLE = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.HeatmapLegendTitle", "Heatmap Legend");
    private static final String ALL_WATCHLISTS = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.AllWatchlists", "All Watchlists");
    private static final String INDICES1 = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.Indices1", "Indices");
    private static final String PUBLIC = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.Public", "Public");
    private static final String PERSONAL = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.Personal", "Personal");
    private static final String DOW_JONES = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.DowJones", "Dow Jones");
    private static final String NASDAQ_100 = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.Nasdaq100", "NASDAQ 100");
    private static final String S_P_100 = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.SP100", "S&P 100");
    private static final String S_P_500 = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.SP500", "S&P 500");
    private static final String RUSSELL_2000 = LocalizerHook.getString_u(
        "userbase.productdepth.heatmap.HeatMapContainer.Russell2000", "Russell 2000");

    /**
     * Fixed watch list ids shown under the Indices group with localized names. isIndex uses the
     * same keys to keep these lists out of the Public and Personal groups.
     */
    private static final Map<Integer, String> INDICES;
    static {
        Map<Integer, String> indices =  new HashMap<>(5);
        indices.put(100, DOW_JONES);
        indices.put(101, NASDAQ_100);
        indices.put(102, S_P_100);
        indices.put(103, S_P_500);
        indices.put(105, RUSSELL_2000);
        INDICES = Collections.unmodifiableMap(indices);
    }

    /**
     * Orders labels without regard to case first, then breaks ties case-sensitively. For example,
     * "apple" comes before "Banana" because the case-insensitive compare is negative. "Apple" and
     * "apple" tie without case, and then compareTo gives 'A'(65) minus 'a'(97), which is negative,
     * so "Apple" comes first. Sibling lists must stay sorted by this comparator for binarySearch
     * in findPosition to work.
     */
    private static final Comparator<HeatMapNode> NODE_LABEL_COMPARATOR = (firstNode, secondNode) -> {
        String firstNodeLabel = firstNode.getLabel();
        String secondNodeLabel = secondNode.getLabel();
        int c;
        return (c = firstNodeLabel.compareToIgnoreCase(secondNodeLabel)) == 0 ?
            firstNodeLabel.compareTo(secondNodeLabel) : c;
    };

    // ==================== private instance fields ====================
    /**
     * cd holds user's context
     */
    private final ContextDescriptor cd;

    /**
     * Tree view to keep and display tree
     */
    private final JTree treeView;

    /**
     * HeatMap panel
     */
    private final HeatMap heatMap;

    /**
     * Supplies cached records per watch list and pushes updates to heatMapRecordsUpdated. The
     * subscription set passed to it decides which ids get updates.
     */
    private final HeatMapAgent heatMapAgent;
    /**
     * Its GICS util is passed to the controller each time records are turned into nodes.
     */
    private final GICSListAgent gicsAgent;

    /**
     * View Nodes to keep WatchLists and store mapping to repaint part of the view as requested
     */
    private final Map<Integer, HeatMapNode> watchListNodes = new HashMap<>();

    /**
     * Tree view processor, for every updated records creates view Tree
     */
    private HeatMapTreeController controller;
    /**
     * Replaced on each updateTree. Incremental inserts and removals in the message handlers go
     * through whichever model is current, so the JTree receives the change events.
     */
    private DefaultTreeModel model;
    /**
     * Category nodes assigned in updateTree; getCategory returns them to place lists that arrive
     * through later messages.
     */
    private HeatMapNode personalWatchLists;
    private HeatMapNode publicWatchLists;
    /**
     * True only while the panel is showing, or hidden for less than five minutes;
     * resubscribeIfNeeded reads it to choose between all tracked ids and none.
     */
    private boolean subscriptionNeeded;
    /**
     * Non-null only while a delayed clear is pending, so at most one timer is armed at a time.
     */
    private Timer clearSubscriptionTimer;

    // ==================== public constructors and instance methods ====================

    public HeatMapContainer(ContextDescriptor cd) {
        this.cd = cd;

        setLayout(new BorderLayout());

        HeatMapNode root;
        root = new HeatMapNode("");
        // The second argument makes leaf status depend on getAllowsChildren rather than on having
        // no children.
        model = new DefaultTreeModel(root, true);

        treeView = UIName.set(new JTree(), "HeatMapContainer.1");
        // Single selection ensures getLastSelectedPathComponent names the one node to zoom to.
        treeView.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeView.setModel(model);
        heatMap = UIName.set(new HeatMap(cd, root,
            UIName.set(new HeatMapToolTip(cd), "HeatMapContainer.7"), treeView), "HeatMapContainer.2").withLeftClickMenu();

        controller = new HeatMapTreeController(model);

        heatMapAgent = new HeatMapAgent(cd);
        // Record pushes for any subscribed watch list arrive here and are handled by id.
        heatMapAgent.setListener(this::heatMapRecordsUpdated);
        gicsAgent = new GICSListAgent(cd);

        JScrollPane sp = UIName.set(new JScrollPane(), "HeatMapContainer.8");
        JSplitPane splitPane = UIName.set(new JSplitPane(), "HeatMapContainer.5");
        splitPane.setLeftComponent(sp);
        splitPane.setRightComponent(heatMap);
        sp.getViewport().add(treeView);
        // Fixes the tree pane's preferred width at 140 pixels, leaving the rest of the split to
        // the map.
        sp.setPreferredSize(new Dimension(140, heatMap.getHeight()));


        treeView.addTreeSelectionListener(this);
        treeView.addTreeWillExpandListener(this);

        WatchListAgent wlAgent = new WatchListAgent(cd);

        // Any change to the watch lists rebuilds the whole tree.
        wlAgent.setAndFireListener(updated -> updateTree(cd));
        LegendPanel legendPanel = UIName.set(new LegendPanel(), "HeatMapContainer.9");
        DropDownPanel legend = UIName.set(new ConfigurableDropDownPanel(cd, HEATMAP_LEGEND_TITLE, null, legendPanel,
            "HEATMAP_LEGEND"), "HeatMapContainer.4");
        legend.setExpanded(true);

        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "HeatMapContainer.3");
        panel.add(splitPane, BorderLayout.CENTER);
        panel.add(legend, BorderLayout.SOUTH);

        add(UIName.set(new OnDemandDisabledWrapper(cd, panel), "HeatMapContainer.6"), BorderLayout.CENTER);
        addHierarchyListener(this);

        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);

        // Switching user rebuilds the tree, so the personal and public lists follow the new user.
        cd.addListener((PropertyKey) CurrentUserProperty.KEY, key -> updateTree(cd));

        // GICS data feeds record processing, so a change rebuilds every subtree with the new util.
        gicsAgent.setAndFireListener(agent -> updateTree(cd));
    }

    /**
     * A null node arrives when the selection is cleared, e.g. when setModel resets it; nothing is
     * redrawn then. The zoom runs later through Threads.invokeLater, after the tree repaint
     * request.
     */
    private void updateView(HeatMapNode displayedRoot) {
        if (displayedRoot == null) {
            return;
        }
        treeView.repaint();
        Threads.invokeLater(() -> {
            heatMap.zoom(displayedRoot);
            heatMap.repaint();
        });
    }

    /**
     * Clears watchListNodes first, so ids of lists that no longer qualify drop out of the next
     * subscription. Indices always get all five fixed ids. Public lists must be simple and not an
     * index. Personal lists must not be an index and must have symbols.
     */
    private void updateTree(ContextDescriptor cd) {
        HeatMapNode root;
        root = new HeatMapNode(ALL_WATCHLISTS);
        watchListNodes.clear();

        HeatMapNode indicesWLists = new HeatMapNode(INDICES1);
        publicWatchLists = new HeatMapNode(PUBLIC);
        personalWatchLists = new HeatMapNode(PERSONAL);

        root.add(indicesWLists);
        root.add(publicWatchLists);
        root.add(personalWatchLists);

        for (Map.Entry<Integer, String> entry : INDICES.entrySet()) {
            addWatchListTree(entry.getKey(), entry.getValue(), indicesWLists);
        }

        for (Map.Entry<Integer, WatchList> e : WatchListAgent.getPublicWatchLists(cd).entrySet()) {
            if (e.getValue().isSimple() && !isIndex(e.getValue())) {
                addWatchListTree(e.getKey(), e.getValue().getName(), publicWatchLists);
            }
        }

        for (Map.Entry<Integer, WatchList> e : WatchListAgent.getPersonalWatchLists(cd, true, true).entrySet()) {
            WatchList watchList = e.getValue();
            if (!isIndex(watchList) && !isEmptyWL(watchList)) {
                addWatchListTree(e.getKey(), watchList.getName(), personalWatchLists);
            }
        }

        // A new model and controller are created together because the controller is bound to the
        // model it was given.
        model = new DefaultTreeModel(root, true);
        controller = new HeatMapTreeController(model);

        treeView.setModel(model);
        // Row 0 is the new root; selecting it fires valueChanged, which zooms the map to all watch
        // lists.
        treeView.setSelectionRow(0);

        heatMap.setRoot(root);
        heatMap.repaint();

        // The node map has just been refilled, so the subscription is reissued to match it.
        resubscribeIfNeeded();
    }

    private void resubscribeIfNeeded() {
        // An empty set is sent while hidden, so no ids stay subscribed.
        heatMapAgent.setSubscription(subscriptionNeeded ? watchListNodes.keySet() : Collections.<Integer>emptySet());
    }

    /**
     * Used only while building a detached tree, so nodes are inserted directly without model
     * events.
     */
    private void addWatchListTree(int watchListId, String title, HeatMapNode parent) {
        HeatMapNode node = new HeatMapNode(title);
        buildTree(node, watchListId);
        insertSubTree(parent, node);
    }

    private static boolean isIndex(WatchList watchList) {
        return INDICES.containsKey(watchList.getWatchListId());
    }

    private boolean isEmptyWL(WatchList watchList) {
        // A missing result counts as empty, just like one with no symbols.
        WatchListResult wlResult = WatchListAgent.getWatchListResult(cd, watchList.getWatchListId(), true);
        return wlResult == null || Utilities.isEmpty(wlResult.getSymbols());
    }

    private void buildTree(HeatMapNode node, int watchListId) {
        // The node is registered before processing, so later record pushes for this id reach it;
        // an earlier node for the same id is replaced.
        watchListNodes.put(watchListId, node);
        // Fills the node from records HeatMapAgent already holds, so the map has content before
        // any push arrives.
        controller.processHeatMapRecords(watchListNodes.get(watchListId), HeatMapAgent.getRecords(cd, watchListId),
            gicsAgent.getGICSUtil());
    }

    private void heatMapRecordsUpdated(int watchListId, List<HeatMapMessage> records) {
        // Reuses the node registered in buildTree, so only that watch list's subtree is updated
        // before the repaint.
        controller.processHeatMapRecords(watchListNodes.get(watchListId), records, gicsAgent.getGICSUtil());
        heatMap.repaint(true);
    }

    /**
     * Returns the binarySearch result: the index of a child with an equal label, or minus the
     * insertion point minus one. A node without a child list gives -1, which means insert at 0.
     */
    private static int findPosition(HeatMapNode node, HeatMapNode child) {
        List<HeatMapNode> children = node.getChildren();
        return children != null ? Collections.binarySearch(children, child, NODE_LABEL_COMPARATOR) : -1;
    }

    /**
     * A child with an equal label is replaced in place; otherwise the node goes in at the
     * insertion point. For example, with children [A, C], inserting B searches to -2, and -(-2)-1
     * puts it at index 1, keeping the order sorted.
     */
    private static void insertSubTree(HeatMapNode parent, HeatMapNode node) {
        int index = findPosition(parent, node);
        if (index >= 0) {
            parent.remove(index);
            parent.insert(node, index);
        } else {
            parent.insert(node, -index - 1);
        }
    }

    /**
     * Same placement rule as the method above, but done through the model so the visible JTree
     * gets insert and remove events. Note that the parameter order differs: node comes first, then
     * parent.
     */
    private static void insertSubTree(HeatMapNode node, HeatMapNode parent, DefaultTreeModel model) {
        int index = findPosition(parent, node);
        if (index >= 0) {
            model.removeNodeFromParent((MutableTreeNode) parent.getChildAt(index));
            model.insertNodeInto(node, parent, index);
        } else {
            model.insertNodeInto(node, parent, -index - 1);
        }
    }

    /**
     * Personal is checked before public; an id in neither gives null, and the list is then not
     * added.
     */
    private HeatMapNode getCategory(int watchListId) {
        return WatchListAgent.isPersonalWatchList(cd, watchListId) ? personalWatchLists :
            WatchListAgent.isPublicWatchList(cd, watchListId) ? publicWatchLists : null;
    }

    private void addWatchListTree(WatchList watchList) {
        int watchListId = watchList.getWatchListId();
        HeatMapNode category = getCategory(watchListId);
        if (category != null) {
            HeatMapNode node = new HeatMapNode(watchList.getName());
            buildTree(node, watchListId);
            insertSubTree(node, category, model);
        }
    }

    /**
     * Removes from both the id map and the visible model. An untracked id is a no-op.
     */
    private void removeWatchListTree(WatchList watchList) {
        int watchListId = watchList.getWatchListId();
        HeatMapNode node = watchListNodes.get(watchListId);
        if (node != null) {
            watchListNodes.remove(watchListId);
            model.removeNodeFromParent(node);
        }
    }

    // ==================== listener methods ====================

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Any selection, including the row-0 selection done by updateTree, zooms the map to the
        // chosen node.
        updateView((HeatMapNode) treeView.getLastSelectedPathComponent());
    }

    @Override
    public void messageReceived(MessageBase message) {
        // CREATE messages and non-simple lists are ignored. A tracked list is removed and
        // re-added, unless it was deleted or is now empty, so a renamed list moves to its new
        // sorted position. An untracked list is added only if it has symbols.
        if (message instanceof WatchListMessage) {
            if (((WatchListMessage) message).getOperation() == Operation.CREATE) {
                return;
            }
            WatchList watchList = ((WatchListMessage) message).getWatchList();
            if (!watchList.isSimple()) {
                return;
            }
            HeatMapNode watchListRoot = watchListNodes.get(watchList.getWatchListId());
            if (watchListRoot != null) {
                removeWatchListTree(watchList);
                if (!watchList.isDeleted() && !isEmptyWL(watchList)) {
                    addWatchListTree(watchList);
                }
            } else if (!isEmptyWL(watchList)){
                addWatchListTree(watchList);
            }
            // The id set may have gained or lost an entry, so the subscription is reissued before
            // the repaint.
            resubscribeIfNeeded();

            heatMap.repaint(true);
        }
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // Becoming visible cancels any pending clear. It resubscribes only on the change from not
        // needed to needed, so repeated hierarchy events do not resend the same subscription.
        if (isShowing()) {
            if (clearSubscriptionTimer != null) {
                clearSubscriptionTimer.stop();
            }
            clearSubscriptionTimer = null;
            if (!subscriptionNeeded) {
                subscriptionNeeded = true;
                resubscribeIfNeeded();
            }
        } else {
            // clear subscription after 5 minutes of not being visible
            if (clearSubscriptionTimer == null) {
                // 5 * 60000 ms = 300000 ms, or five minutes; the null check keeps later hierarchy
                // events from starting a second timer.
                clearSubscriptionTimer = Threads.createTimer(5 * 60000, event -> clearSubscription());
                clearSubscriptionTimer.start();
            }
        }
    }

    /**
     * Runs when the hidden timer fires; the timer is stopped and dropped, then the subscription
     * shrinks to the empty set.
     */
    private void clearSubscription() {
        clearSubscriptionTimer.stop();
        clearSubscriptionTimer = null;
        subscriptionNeeded = false;
        resubscribeIfNeeded();
    }

    /**
     * Expansion is always allowed; only collapse is restricted.
     */
    @Override public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {}

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // A path of one element is the root, so vetoing it keeps the top level always expanded.
        if (event.getPath().getPathCount() == 1) {
            throw new ExpandVetoException(event);
        }
    }

    /**
     * Reselects the root, which through valueChanged zooms the map back to all watch lists.
     */
    protected void onLoadConfiguration() {
        treeView.setSelectionRow(0);
    }
}
