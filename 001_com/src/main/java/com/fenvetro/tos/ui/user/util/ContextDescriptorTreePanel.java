/*
 * Shows a Swing inspector for a hierarchy of ContextDescriptor objects: a tree on the left,
 * rebuilt on demand by ContextDescriptorTreeModelBuilder, and a detail pane on the right listing
 * the selected descriptor's name, id, bound properties and property listeners. The tree starts
 * with no model, and the Refresh button or a status-bar click builds one. In the main view it is
 * rooted at the system root descriptor; in the orphans view it is built from null. Selecting a
 * node, by click or through the id search field, fills the detail tables, and right-clicks print
 * stored stack traces to standard output. The last expanded or collapsed path is kept across
 * rebuilds and set aside while the orphans view is shown.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.user.SystemContext;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Panel which allows user to explore entire tree of context descriptors.
 * Under the hood it builds and displays {@code JTree} of all existing context descriptors.
 * <p/>
 * Each {@code JTree} element is a {@code DefaultMutableTreeNode} which has user object
 * of type {@code ContextDescriptor} stored in it.
 * <p/>
 * Other added features:
 * <ul>
 *     <li>Prints birth point stack trace to console with right click on any tree node</li>
 *     <li>Shows CD name and id</li>
 *     <li>Shows bind points of bound properties and subscription points of property listeners
 *     in current context descriptor</li>
 *     <li>Collects garbage on button click</li>
 *     <li>Provides possibility to find required context descriptor with appropriate id in tree</li>
 *     <li>Possibility to detach panel</li>
 *     <li>Displays numbers of added, removed and orphan context descriptors</li>
 *     <li>Able to switch from main tree view that starts from root context descriptor into
 *     orphan context descriptors view, and vice versa</li>
 *     <li>Provides tooltips with hints</li>
 * </ul>
 */
public final class ContextDescriptorTreePanel extends ConfigurableTab implements DetachableComponent, TreeExpansionListener {
    private static final String ID_LABEL_PREFIX = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.IdLabelPrefix", "id = ");
    private static final String NAME_LABEL_PREFIX = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.NameLabelPrefix", "name = ");
    private static final String PRINT_STACK_TRACE_ACTION_TOOLTIP_TEXT = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.PrintStackTraceActionTooltipText", "right click to print stack trace to console");
    private static final String STATUSBAR_ACTION_TOOLTIP_TEXT = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.StatusbarActionTooltipText", "click to view orphan descriptors");
    private static final String BACK_TO_MAIN_TREE_VIEW_LABEL = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.BackToMainTreeViewLabel", "Back to main tree view");
    private static final String CRAWLER_MESSAGE_INTRODUCTION = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.CrawlerMessageIntroduction", "Enter Context Descriptor id");
    /**
     * Formatted with the raw text the user typed, not the parsed number.
     */
    private static final String CRAWLER_MESSAGE_NOT_FOUND = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.CrawlerMessageNotFound", "Context Descriptor with id=%s does not exist");
    private static final String CRAWLER_MESSAGE_NULL_MODEL = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.CrawlerMessageNullModel", "Refresh tree at first!");
    private static final String CRAWLER_MESSAGE_WRONG_NUMBER_FORMAT = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.CrawlerMessageWrongNumberFormat", "Context Descriptor id must be positive integer!");
    private static final String STACK_TRACE_TITLE_BIRTH_POINT = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.StackTraceTitleBirthPoint", "Birth Point Stack Trace:");
    private static final String STACK_TRACE_TITLE_BIND_POINT = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.StackTraceTitleBindPoint", "Bind Point Stack Trace:");
    private static final String STACK_TRACE_TITLE_SUBSCRIPTION_POINT = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.StackTraceTitleSubscriptionPoint", "Subcription Point Stack Trace:");
    /**
     * Three-slot HTML template for the status bar: green, red, orange. updateStatusBar fills all
     * three, for example "+3", "-1", "orphans 2", while switchView fills only the orange slot with
     * the back label.
     */
    private static final String HTML_GREEN_RED_ORANGE_TEXT_TEMPLATE = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.HtmlGreenRedOrangeTextTemplate", "<html><font color='#00ff00'>%s</font> <font color='#ff0000'>%s</font> <font color='#ff8040'>%s</font></html>");
    private static final String COLLECT_GARBAGE = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.CollectGarbage", "Collect Garbage");
    private static final String BOUND_PROPERTIES = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.BoundProperties", "Bound Properties");
    private static final String PROPRETY_LISTENERS = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.PropretyListeners", "Proprety Listeners");
    private static final String CONTEXT = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.Context", "Context");
    private static final String ORPHANS_MSG = LocalizerHook.getString_u("userbase.util.ContextDescriptorTreePanel.OrphansMsg", "orphans %d");
    /**
     * Shown instead of the name when the descriptor's name contains its id digits; see
     * valueChanged.
     */
    private static final String NO_NAME = LocalizerHook.getString_u("userbase.util.MyTreeSelectionListener.NoName", "no name");

    /**
     * The tooltip appears only while the mouse is over a node row and is empty elsewhere. The
     * anonymous subclass refers to the tree field itself, which is assigned by the time Swing asks
     * for a tooltip.
     */
    private final JTree tree = UIName.set(new JTree() {
        @Override
        public String getToolTipText(MouseEvent event) {
            return tree.getPathForLocation(event.getX(), event.getY()) != null ? PRINT_STACK_TRACE_ACTION_TOOLTIP_TEXT : "";
        }
    }, "ContextDescriptorTreePanel.17");
    /**
     * Root of the main tree view, looked up once from the parent descriptor in the constructor.
     */
    private final ContextDescriptor rootCD;
    /**
     * One crawler is reused for every search, and its found flag carries the result of the last
     * search.
     */
    private final TreeCrawler treeCrawler = new TreeCrawler();
    private final JButton refreshTreeButton = UIName.set(new JButton(new RefreshTreeButtonAction()), "ContextDescriptorTreePanel.10");
    private final JButton collectGarbageButton = UIName.set(new JButton(COLLECT_GARBAGE), "ContextDescriptorTreePanel.8");
    private final MultilineLabel cdNameTextArea = UIName.set(new MultilineLabel(NAME_LABEL_PREFIX, true), "ContextDescriptorTreePanel.1");
    private final MultilineLabel cdIdTextArea = UIName.set(new MultilineLabel(ID_LABEL_PREFIX, true), "ContextDescriptorTreePanel.3");
    private final JTextField crawlerInputField = UIName.set(new JTextField(CRAWLER_MESSAGE_INTRODUCTION), "ContextDescriptorTreePanel.7");
    private final JLabel treeStatusBar = UIName.set(new JLabel(), "ContextDescriptorTreePanel.19");
    private final JTable propertiesTable;
    private final JTable listenersTable;
    private final JLabel propertiesLabel = UIName.set(new JLabel(), "ContextDescriptorTreePanel.20");
    private final JLabel listenersLabel = UIName.set(new JLabel(), "ContextDescriptorTreePanel.21");
    /**
     * Assigned in initializeUI and expanded by the selection listener, so details are visible as
     * soon as a node is picked.
     */
    private DropDownPanel contextPanel;
    /**
     * Last path reported by an expand or collapse event; refreshTree expands it again after each
     * model rebuild.
     */
    private TreePath treeExpansionPath;
    /**
     * Holds the main-view path while the orphans view is shown, so switching back restores it.
     */
    private TreePath treeExpansionPathKeeper;
    /**
     * Decides which model refreshTree builds and whether the counts are shown.
     */
    private boolean mainTreeViewIsOn = true;

    public ContextDescriptorTreePanel(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.CD_TREE, isLazy);
        rootCD = SystemContext.ROOT.get(parentCD);
        // The tables must be set before initializeUI, which adds them to scroll panes and attaches
        // mouse listeners to them.
        propertiesTable = UIName.set(new CustomTableImpl(), "ContextDescriptorTreePanel.26");
        listenersTable = UIName.set(new CustomTableImpl(), "ContextDescriptorTreePanel.27");
        initializeUI();
    }

    @Override
    public Container detachComponent(ContextDescriptor cd) {
        // A detached copy is a new, non-lazy panel built for the given descriptor. It shares no
        // tree, selection or expansion state with this one.
        ContextDescriptorTreePanel layout = UIName.set(new ContextDescriptorTreePanel(cd, false), "ContextDescriptorTreePanel.11");
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // Expansion and collapse both just record the path, and refreshTree later calls expandPath
        // on whichever came last.
        treeExpansionPath = event.getPath();
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        treeExpansionPath = event.getPath();
    }

    private void initializeUI() {
        tree.addTreeSelectionListener(new MyTreeSelectionListener());
        // The tree has no model until the first refresh; the search action checks for this and
        // asks the user to refresh.
        tree.setModel(null);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the node under the cursor counts, not the current selection. A click on
                // empty space, or on a node without a descriptor, prints nothing.
                if (SwingUtilities.isRightMouseButton(e)) {
                    TreePath selectionPath = tree.getPathForLocation(e.getX(), e.getY());
                    if (selectionPath == null) {
                        return;
                    }
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
                    ContextDescriptor selectedCD = (ContextDescriptor) selectedNode.getUserObject();
                    if (selectedCD == null) {
                        return;
                    }
                    // Output goes to standard output with the ContextDescriptor frames removed;
                    // see decorateStackTrace.
                    System.out.println(decorateStackTrace(selectedCD.getBirthStackTrace(), STACK_TRACE_TITLE_BIRTH_POINT));
                }
            }
        });
        tree.addTreeExpansionListener(this);
        tree.setToolTipText(PRINT_STACK_TRACE_ACTION_TOOLTIP_TEXT);
        JScrollPane treeScrollPane = UIName.set(new JScrollPane(), "ContextDescriptorTreePanel.14");
        treeScrollPane.getViewport().add(tree);

        // The action fires when Enter is pressed in the field.
        crawlerInputField.setAction(new TreeCrawlerAction());

        JPanel treeRefreshPanel = UIName.set(new JPanel(new MigLayout("gap 5, ins 0")), "ContextDescriptorTreePanel.4");
        treeRefreshPanel.add(treeStatusBar, "left");
        treeRefreshPanel.add(refreshTreeButton, "push, right");

        treeStatusBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Each click toggles between the main and orphans view and rebuilds the tree.
                switchView();
            }
        });
        treeStatusBar.setToolTipText(STATUSBAR_ACTION_TOOLTIP_TEXT);

        JPanel treeControlPanel = UIName.set(new JPanel(new MigLayout("flowy, gap 5, ins 0")), "ContextDescriptorTreePanel.12");
        treeControlPanel.add(treeRefreshPanel, "growx");
        treeControlPanel.add(crawlerInputField, "push, growx");

        JPanel namePanel = UIName.set(new JPanel(new MigLayout("gap 5, ins 0")), "ContextDescriptorTreePanel.5");
        namePanel.add(cdNameTextArea, "left");

        JPanel idPanel = UIName.set(new JPanel(new MigLayout("gap 5, ins 0")), "ContextDescriptorTreePanel.6");
        idPanel.add(cdIdTextArea);

        // The button listener gets the debugger looked up from this panel's own context
        // descriptor.
        collectGarbageButton.addActionListener(new CollectGarbageActionListener(Debugger.lookup(getContextDescriptor())));

        JScrollPane propertiesTableScrollPane = UIName.set(new JScrollPane(), "ContextDescriptorTreePanel.15");
        propertiesTableScrollPane.getViewport().add(propertiesTable);
        JScrollPane listenersTableScrollPane = UIName.set(new JScrollPane(), "ContextDescriptorTreePanel.16");
        listenersTableScrollPane.getViewport().add(listenersTable);

        DropDownPanel propertiesPanel = UIName.set(new DropDownPanel(BOUND_PROPERTIES, propertiesLabel, propertiesTableScrollPane), "ContextDescriptorTreePanel.25");
        DropDownPanel listenersPanel = UIName.set(new DropDownPanel(PROPRETY_LISTENERS, listenersLabel, listenersTableScrollPane), "ContextDescriptorTreePanel.9");

        propertiesTable.setToolTipText(PRINT_STACK_TRACE_ACTION_TOOLTIP_TEXT);
        // Each table gets its own adapter instance. The adapter reads the table from the event
        // source, so one class serves both tables.
        propertiesTable.addMouseListener(new TableMouseAdapter());
        listenersTable.setToolTipText(PRINT_STACK_TRACE_ACTION_TOOLTIP_TEXT);
        listenersTable.addMouseListener(new TableMouseAdapter());

        JPanel contextContentPanel = UIName.set(new JPanel(new MigLayout("flowy, gap 5, ins 0")), "ContextDescriptorTreePanel.13");
        contextContentPanel.add(namePanel, "shrinky, growx");
        contextContentPanel.add(idPanel, "shrinky, growx");
        contextContentPanel.add(propertiesPanel, "shrinky, growx, pushx");
        contextContentPanel.add(listenersPanel, "shrinky, growx, pushx");
        // Wrapping all the details in one drop-down lets the selection listener open the whole
        // detail section at once.
        contextPanel = UIName.set(new DropDownPanel(CONTEXT, UIName.set(new JLabel(), "ContextDescriptorTreePanel.22"), contextContentPanel), "ContextDescriptorTreePanel.18");

        JPanel leftPanel = UIName.set(new JPanel(new MigLayout("flowy, fill, gap 5, ins 0")), "ContextDescriptorTreePanel.23");
        JPanel rightPanel = UIName.set(new JPanel(new MigLayout("flowy, fill, gap 5, ins 0")), "ContextDescriptorTreePanel.24");
        JSplitPane splitPane = UIName.set(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPanel, rightPanel), "ContextDescriptorTreePanel.2");
        // The tree side starts 250 pixels wide, with a 3-pixel divider.
        splitPane.setDividerLocation(250);
        splitPane.setDividerSize(3);

        leftPanel.add(treeControlPanel, "growx");
        leftPanel.add(treeScrollPane, "grow, push");
        rightPanel.add(collectGarbageButton, "right");
        rightPanel.add(contextPanel, "grow, push");

        setLayout(new MigLayout("fill"));
        add(splitPane, "grow");
    }

    /**
     * The selection listener fills both vectors in pairs, so row i of the key column matches row i
     * of the value column. Cells hold ContextElement objects: the table shows them through
     * toString, and the mouse adapter casts them back to read the trace.
     */
    private TableModel initializeContextTable(Vector<ContextElement> keys, @NonNls String keysColumnName,
                                              Vector<ContextElement> values, @NonNls String valuesColumnName) {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn(keysColumnName, keys);
        model.addColumn(valuesColumnName, values);
        return model;
    }

    /**
     * Stack trace has default exception specific stack trace format.
     * This method replaces it with user specific title and removes marks of {@code ContextDescriptor.java} file
     */
    private String decorateStackTrace(@NonNls String stackTrace, String title) {
        // Example: "java.lang.Exception\n\tat
        // p.ContextDescriptor.<init>(ContextDescriptor.java:40)\n\tat p.Foo.run(Foo.java:12)"
        // becomes "Birth Point Stack Trace:\n\n\tat p.Foo.run(Foo.java:12)". The regex dot does
        // not match line breaks, so each matching line is blanked while its line break stays, and
        // trim strips only the ends.
        return stackTrace.replace("java.lang.Exception", title).replaceAll(".*ContextDescriptor.java:.*", "").trim();
    }

    private void switchView() {
        // Entering the orphans view: the status bar shows only the orange back label, its tooltip
        // is removed, and the main-view expansion path is parked so the orphan tree does not try
        // to expand it.
        if (mainTreeViewIsOn) { // come to orphans
            treeStatusBar.setText(String.format(HTML_GREEN_RED_ORANGE_TEXT_TEMPLATE,
                    "",
                    "",
                    BACK_TO_MAIN_TREE_VIEW_LABEL));
            treeStatusBar.setToolTipText(null);
            treeExpansionPathKeeper = treeExpansionPath;
            treeExpansionPath = null;
        } else {
            treeStatusBar.setToolTipText(STATUSBAR_ACTION_TOOLTIP_TEXT);
            treeExpansionPath = treeExpansionPathKeeper;
            treeExpansionPathKeeper = null;
        }
        // The flag must flip before the refresh so the rebuild uses the new view.
        mainTreeViewIsOn = !mainTreeViewIsOn;
        ((RefreshTreeButtonAction) refreshTreeButton.getAction()).refreshTree();
    }

    private final class RefreshTreeButtonAction extends AbstractAction {
        private static final long serialVersionUID = 7285155975171002273L;

        private RefreshTreeButtonAction() {
            super("Refresh Tree");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            refreshTree();
        }

        private void refreshTree() {
            // A null root asks the builder for the orphans model. The model is replaced as a
            // whole, and only the recorded path is expanded again.
            tree.setModel(ContextDescriptorTreeModelBuilder.buildModel(mainTreeViewIsOn ? rootCD : null));
            tree.expandPath(treeExpansionPath);
            if (mainTreeViewIsOn) {
                // Counts come from static getters on the builder, read right after buildModel. In
                // the orphans view the back label is left in place.
                updateStatusBar();
            }
        }

        private void updateStatusBar() {
            // Example: builder counts of 3 added, 1 removed and 2 orphans give "+3", "-1" and
            // "orphans 2".
            String addedNodesString = "+" + ContextDescriptorTreeModelBuilder.getAddedNodesCount();
            String removedNodesString = "-" + ContextDescriptorTreeModelBuilder.getRemovedNodesCount();
            String orphansString = String.format(ORPHANS_MSG, ContextDescriptorTreeModelBuilder.getOrphansCount());
            treeStatusBar.setText(String.format(HTML_GREEN_RED_ORANGE_TEXT_TEMPLATE, addedNodesString, removedNodesString, orphansString));
        }
    }

    private final class TreeCrawlerAction extends AbstractAction {
        private static final long serialVersionUID = -3620189144965152739L;

        @Override
        public void actionPerformed(ActionEvent e) {
            String input = crawlerInputField.getText();
            // Empty input is ignored without a message.
            if (input == null || input.length() <= 0) {
                return;
            }
            int cdId;
            try {
                // Parsing comes before the model check, so text such as the prompt itself, or a
                // number with spaces around it, gets the format message even before any refresh.
                // Integer.valueOf accepts a leading minus sign, so negative ids are caught by the
                // separate check below.
                cdId = Integer.valueOf(input);
            } catch (NumberFormatException ex) {
                crawlerInputField.setText(CRAWLER_MESSAGE_WRONG_NUMBER_FORMAT);
                return;
            }
            if (tree.getModel() == null) {
                crawlerInputField.setText(CRAWLER_MESSAGE_NULL_MODEL);
                return;
            }
            // Zero passes. The crawler uses -1 for nodes without a descriptor, so a non-negative
            // id never matches such a node.
            if (cdId < 0) {
                crawlerInputField.setText(CRAWLER_MESSAGE_WRONG_NUMBER_FORMAT);
                return;
            }
            // The search starts at the model root and stops at the first depth-first match.
            // Selecting that node also fires the selection listener, which fills the detail pane.
            treeCrawler.findAndExpandNode(cdId, (TreeNode) tree.getModel().getRoot());

            // On success the input stays as typed.
            if (!treeCrawler.nodeWasFound) {
                crawlerInputField.setText(String.format(CRAWLER_MESSAGE_NOT_FOUND, input));
            }
        }
    }

    private final class MyTreeSelectionListener implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // Takes the node at the end of the event's path. Nodes without a descriptor leave the
            // detail pane as it was.
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
            ContextDescriptor cd = (ContextDescriptor) selectedNode.getUserObject();

            if (cd == null) {
                return;
            }

            // Key and value vectors are filled in pairs so each table row lines up; only key cells
            // carry a stack trace.
            Vector<ContextElement> boundPropertyKeys = new Vector<>();
            Vector<ContextElement> propertyValues = new Vector<>();
            Vector<ContextElement> unboundPropertyKeys = new Vector<>();
            Vector<ContextElement> listenerValues = new Vector<>();
            int listenersCount = 0;
            int boundPropertiesCount = 0;

            Map<PropertyKey<?>, ContextDescriptor.PropertyDescriptor> context = cd.getContext();
            for (Map.Entry<PropertyKey<?>, ContextDescriptor.PropertyDescriptor> entry : context.entrySet()) {
                PropertyKey<?> pk = entry.getKey();
                ContextDescriptor.PropertyDescriptor pd = entry.getValue();
                // Only bound properties go into the properties table, but listeners are listed for
                // every property, bound or not. A key appears once for each listener subscribed to
                // it.
                if (pd.isBound()) {
                    boundPropertyKeys.add(new ContextElement(
                        getPropertyKeyAsString(pk), decorateStackTrace(pd.getBindPointStackTrace(), STACK_TRACE_TITLE_BIND_POINT)));
                    propertyValues.add(new ContextElement(getPropertyValueAsString(pk, cd)));
                    boundPropertiesCount++;
                }
                Map<PropertyListener, String> listeners = pd.getListeners();
                for (Map.Entry<PropertyListener, String> listenersEntry : listeners.entrySet()) {
                    unboundPropertyKeys.add(new ContextElement(
                        getPropertyKeyAsString(pk), decorateStackTrace(listenersEntry.getValue(), STACK_TRACE_TITLE_SUBSCRIPTION_POINT)));
                    listenerValues.add(new ContextElement(getPropertyListenerValueAsString(listenersEntry.getKey())));
                    listenersCount++;
                }
            }

            String idString = String.valueOf(cd.getId());
            cdIdTextArea.setText(ID_LABEL_PREFIX + idString);

            String nameString = cd.getName();
            // The check is a substring test: with id 42, a name such as "CD 42" or "x420" is shown
            // as "no name".
            cdNameTextArea.setText(NAME_LABEL_PREFIX + (nameString.contains(idString) ? NO_NAME : nameString));

            // Counts appear in parentheses on the drop-down headers, for example "(3)".
            propertiesLabel.setText("(" + boundPropertiesCount + ")");
            listenersLabel.setText("(" + listenersCount + ")");

            // Fresh models replace the old ones on every selection, so rows never carry over from
            // one node to the next.
            propertiesTable.setModel(initializeContextTable(boundPropertyKeys, "KEYS", propertyValues, "VALUES"));
            listenersTable.setModel(initializeContextTable(unboundPropertyKeys, "KEYS", listenerValues, "LISTENERS"));

            // Opens the whole detail section even if the user had collapsed it.
            contextPanel.setExpanded(true);
        }

        private String getPropertyKeyAsString(PropertyKey<?> pk) {
            String className = pk.getClass().getSimpleName();
            // getSimpleName is empty for anonymous classes, so those keys show as
            // "AnonymousClass". Different keys of the same class show the same name.
            return className.length() == 0 ? "AnonymousClass" : className;

        }

        private String getPropertyValueAsString(PropertyKey<?> pk, ContextDescriptor cd) {
            // The value is read from the selected descriptor through the key, and null is shown as
            // the text "null".
            Object value = pk.getValue(cd);
            return value == null ? "null" : value.toString();
        }

        private String getPropertyListenerValueAsString(PropertyListener listener) {
            String className = listener.getClass().getSimpleName();
            return className.length() == 0 ? "AnonymousClass" : className;
        }
    }

    private static final class TableMouseAdapter extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // Uses the table's currently selected row, not the row under the cursor; nothing
            // prints when no row is selected.
            if (SwingUtilities.isRightMouseButton(e)) {
                JTable sourceTable = (JTable) e.getSource();
                int selectedRow = sourceTable.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                }
                // Column 0 holds the key element, which carries the bind or subscription trace;
                // value cells are built without one.
                System.out.println(((ContextElement) sourceTable.getValueAt(selectedRow, 0)).getStackTrace());
            }
        }
    }

    /**
     * Table cell value: the display text plus an optional stack trace that is printed on
     * right-click.
     */
    private static final class ContextElement {
        private final String stringValue;
        private String stackTrace;

        private ContextElement(String stringValue, String stackTrace) {
            this.stringValue = stringValue;
            this.stackTrace = stackTrace;
        }

        private ContextElement(String stringValue) {
            this(stringValue, null);
        }

        @Override
        public String toString() {
            return stringValue;
        }

        public String getStackTrace() {
            return stackTrace;
        }
    }

    private final class TreeCrawler {
        /**
         * Set on every visited node, so after a search it is true only if the last visited node
         * matched. The loop guard makes that happen exactly when a match exists.
         */
        private boolean nodeWasFound = false;

        /**
         * Preorder depth-first search. Once a node matches, the loop guard stops every pending
         * sibling loop up the recursion, so the first match wins and is not overwritten.
         */
        private void findAndExpandNode(int cdId, TreeNode node) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) node;
            ContextDescriptor foundCD = (ContextDescriptor) dmtn.getUserObject();
            int foundId = foundCD == null ? -1 : foundCD.getId();
            nodeWasFound = foundId == cdId;
            if (nodeWasFound) {
                TreePath pathToNode = new TreePath(dmtn.getPath());
                // scrollPathToVisible also expands the ancestors so the found node is shown.
                tree.setSelectionPath(pathToNode);
                tree.scrollPathToVisible(pathToNode);
            } else {
                int childCount = dmtn.getChildCount();
                for (int i = 0; i < childCount && !nodeWasFound; i++) {
                    findAndExpandNode(cdId, dmtn.getChildAt(i));
                }
            }
        }
    }
}
