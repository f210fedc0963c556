/*
 * Hosts a tab whose content is a flexible grid of gadget cells: a DynamicFlexGridPane lays out
 * components by the leaf names of a model tree made of Split, Leaf and Divider nodes. The
 * constructor binds the tab's context properties, seeds a single chart leaf, and builds the manage
 * buttons and a grid menu helper that imports and exports named grid configurations.
 * loadConfiguration and storeConfiguration go through ModelReader and ModelWriter, and reset
 * builds a fixed four-cell model. Maximizing a cell swaps the pane out of this tab's BorderLayout
 * for that cell's component, and the scroll buttons step the maximized cell through the leaves.
 * The active-cell property drives the tab's symbol property.
 */
package com.fenvetro.tos.ui.user.flex;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.sharedconfiguration.GridUserStudiesChecker;
import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.user.centrals.SingleUserConfigurationListener;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.SelfConfigurable;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolverImpl;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutConsumer;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.CellPanelController;
import com.fenvetro.tos.ui.user.util.CellPanelsContainer;
import com.fenvetro.tos.ui.user.util.ChartGadgetEmptyStatePanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.CustomizationItemGridMenuHelper;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.EmptyStatePanelProvider;
import com.fenvetro.tos.ui.user.util.GridMenuHelper;
import com.fenvetro.tos.ui.user.util.GridScrollButtonPanel;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SymbolsContainer;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.DefaultDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.flexgrid.ComponentFactory;
import com.fenvetro.tos.ui.user.util.flexgrid.Divider;
import com.fenvetro.tos.ui.user.util.flexgrid.DynamicFlexGridPane;
import com.fenvetro.tos.ui.user.util.flexgrid.FlexGridLayout;
import com.fenvetro.tos.ui.user.util.flexgrid.Leaf;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelNode;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelReader;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelVisitor;
import com.fenvetro.tos.ui.user.util.flexgrid.ModelWriter;
import com.fenvetro.tos.ui.user.util.flexgrid.Split;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.util.FrameTitleModifier;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;

public class FlexLayout extends ConfigurableTab implements PropertyListener, SelfConfigurable, CellPanelController,
        CellPanelsContainer, DetachableComponent, Resettable, SymbolsContainer, ComponentFactory {

    private static final String GRID_SETTINGS_BTN_TOOLTIP = LocalizerHook.getString_u("userbase.flex.FlexLayout.GridSettingsBtnTooltip", "Show grid actions");  //$NON-NLS-1$//$NON-NLS-2$
    /**
     * Serves both as the name of the initial leaf and as the key under which the first chart
     * component is added to the pane.
     */
    private static final String LEAF_NAME = LocalizerHook.getString_u("userbase.flex.FlexLayout.LeafName", "one");  //$NON-NLS-1$//$NON-NLS-2$
    @NonNls
    private static final String NAME_SUFFIX = "FLEXIBLE_GRID";
    private static final String REMOVE = LocalizerHook.getString_u("userbase.flex.FlexLayout.Remove", "Remove");  //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Public, static and mutable, so one value is shared by every instance; while it is true,
     * detachComponent gives the new layout its defaults instead of copying this layout's
     * configuration.
     */
    public static boolean INITIALIZATION = true;

    /**
     * Assigned in a field initializer, so it already holds the inherited context when the
     * constructor body starts binding keys on it.
     */
    private final ContextDescriptor cd = getContextDescriptor();
    private final GridMenuHelper gridMenuHelper;

    private final DynamicFlexGridPane flex;

    private final SymbolsContainer.WatchListLoader wll;

    private final JPanel buttonPanel;

    private final FlatDropDownButton gridSettingsButton;

    /**
     * Null while the whole grid is shown; otherwise this cell's component sits directly in the tab
     * in place of the pane.
     */
    private CellPanel maximizedCell;
    /**
     * Leaf name recorded when the cell was maximized, used to put its component back into the pane
     * under the same key and written out by storeConfiguration.
     */
    private String maximizedCellName;

    /**
     * Order matters: flex must exist before createComponent, because each cell panel receives it,
     * and buttonPanel must exist before setMaximized(null), which sets its visibility;
     * gridMenuHelper is only read by the settings button's action, so assigning it later is fine.
     */
    public FlexLayout(ContextDescriptor parentCD, boolean islazy) {
        super(parentCD, LayoutType.FLEXIBLE_GRID, islazy);

        cd.bind(SymbolProperty.KEY);
        cd.bind (Util.CUSTOMIZATION_MODE_KEY);
        Util.CUSTOMIZATION_MODE_KEY.setValue(cd, false);
        cd.bind(CellPanel.ACTIVE_CELL_KEY);
        cd.bind(CellPanel.GRID_TAG);
        // Makes a per-instance tag from the class name and hash code, e.g. hash code 12345 gives
        // "FlexLayout12345", so cells can tell which grid they belong to.
        CellPanel.GRID_TAG.setValue(cd, FlexLayout.class.getSimpleName() + Integer.toString(hashCode()));
        cd.bind(EmptyStatePanelProvider.EMPTY_STATE_PANEL_PROVIDER);
        // Cells that need an empty-state view get a new chart empty-state panel built for their
        // own widget context.
        EmptyStatePanelProvider.EMPTY_STATE_PANEL_PROVIDER.setValue(cd,
                (EmptyStatePanelProvider) widgetContext -> new ChartGadgetEmptyStatePanel(widgetContext));

        flex = UIName.set(new DynamicFlexGridPane(true), "FlexLayout.6"); //$NON-NLS-1$
        flex.setComponentFactory(this);
        flex.setContinuousLayout(false);
        flex.setDividerSize(5);

        // A new layout starts as a single leaf holding one chart cell until a configuration is
        // loaded or reset is called.
        ModelNode model = new Leaf(LEAF_NAME);
        flex.setModel(model);

        flex.add(createComponent(GadgetType.CHART), LEAF_NAME);

        wll = new WatchListLoader(cd);

        setLayout(new BorderLayout());
        add(flex, BorderLayout.CENTER);

        // The popup is rebuilt on every press, so the grid menu always reflects the current grid
        // names and state.
        gridSettingsButton = new FlatDropDownButton(TosIconFactory.getPresetsIcon()) {
            
            @Override
            protected void beforeAction() {
                JPopupMenu menu = UIName.set(new JPopupMenu(), "FlexLayout.4"); //$NON-NLS-1$
                gridMenuHelper.fillGridMenu(menu);
                gridSettingsButton.setPopupMenu(menu);
            }
        };
        gridSettingsButton.setToolTipText (GRID_SETTINGS_BTN_TOOLTIP);
        buttonPanel = UIName.set(new GridScrollButtonPanel(createButtonListener()), "FlexLayout.2"); //$NON-NLS-1$

        ScreenshotBuilder sharedGridScreenshotBuilder = new ScreenshotBuilder(this);
        UserStudiesChecker userStudiesChecker = new GridUserStudiesChecker(this);
        // Ties named FLEX_GRID_SET configurations to this layout: choosing one imports and applies
        // it, and saving one asks for a snapshot of the current layout.
        gridMenuHelper = new CustomizationItemGridMenuHelper(cd, UserConfigurationType.FLEX_GRID_SET, new SingleUserConfigurationListener() {

                @Override
                public void onUserConfiguration(UserConfigurationType configurationType, String configurationKey, String configuration) {
                    // A null configuration leaves the layout unchanged.
                    if (configuration == null) {
                        return;
                    }
                    try {
                        Preferences prefs = new LayoutPreferences();
                        // If importing the string throws IOException, nothing below runs, so the
                        // layout and the current grid name stay as they were.
                        LayoutPreferences.importNode(prefs, new StringReader(configuration), true);
                        // The drawings migration runs before configure, and its callback writes
                        // migrated preferences back under the same configuration key.
                        TosDrawingsMigrator.startFlexGridDrawingsMigration(prefs, cd, configurationKey, preferences -> gridMenuHelper.updateGridConfiguration(configurationKey, preferences));
                        // Only this layout's own sub-node of the imported tree is applied.
                        configure(prefs.node(getLayoutName()));
                        gridMenuHelper.setCurrentGridName(configurationKey);
                    } catch (IOException e) {
                    }
                }

                @Override
                public Preferences getConfiguration() {
                    // Writes the current state into a fresh preferences tree, so the snapshot
                    // shares nothing with stored preferences.
                    Preferences node = new LayoutPreferences().node(getLayoutName());
                    storeConfiguration(node);
                    return node;
                }

            }, sharedGridScreenshotBuilder, userStudiesChecker);

        cd.addListener(Util.CUSTOMIZATION_MODE_KEY, this);
        // Starts in grid mode, which also hides the scroll buttons.
        setMaximized(null);
        // Fires at once, so the first cell becomes active and its symbol is published during
        // construction.
        cd.addAndFireListener(CellPanel.ACTIVE_CELL_KEY, this);
    }

    /**
     * Maps the scroll panel's buttons to stepping backwards, stepping forwards, and leaving
     * maximized mode.
     */
    private GridScrollButtonPanel.GridScrollButtonListener createButtonListener() {
        return new GridScrollButtonPanel.GridScrollButtonListener() {
            @Override
            public void previous() {
                scroll(-1);
            }

            @Override
            public void next() {
                scroll(1);
            }

            @Override
            public void restore() {
                setMaximized(null);
            }
        };
    }

    public GridMenuHelper getGridMenuHelper(){
        return gridMenuHelper;
    }
    
    /**
     * Maximizes next cell. Navigation direction is determined by the <tt>inc</tt> parameter. -1 moves backwards and 1
     * forward through the list of all cells, wrapping around at both ends.
     *
     * @param inc specifies traversal direction (-1 and 1 are allowed values).
     */
    private void scroll(int inc) {
        // Trace with leaves A, B and C: if C is maximized and inc is 1, index becomes 3 and wraps
        // to 0, giving A; if A is maximized and inc is -1, index -1 wraps to 2, giving C. If no
        // leaf matches maximizedCellName, index stays 0 and the first leaf is chosen whatever inc
        // is.
        List<Leaf> leaves = Collections.unmodifiableList(ModelLeafCollector.collect(flex.getModel()));
        FlexGridLayout mgr = flex.getLayout();
        int index = 0;
        for (int i = 0; i < leaves.size(); i++) {
            Leaf leaf = leaves.get(i);
            if (leaf.getName().equals(maximizedCellName)) {
                index = i + inc;
                break;
            }
        }
        if (index < 0) {
            index = leaves.size() - 1;
        }
        if (index > leaves.size() - 1) {
            index = 0;
        }
        Component c = mgr.getComponent(leaves.get(index).getName());
        if (c instanceof CellPanel.CellComponent) {
            CellPanel.CellComponent cellComponent = (CellPanel.CellComponent) c;
            setMaximized(cellComponent.getCellPanel());
            CellPanel.ACTIVE_CELL_KEY.setValue(cd, cellComponent.getCellPanel());
        } else {
            // A leaf without a cell component ends maximized mode instead.
            setMaximized(null);
        }
    }

    @Override
    public OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.JUMP);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // The grid name is taken from the node before the superclass reads the rest of it.
        gridMenuHelper.setGridNameFromConfiguration(node);
        super.loadConfiguration(node);

        // The reader builds both the model tree and the cell components keyed by leaf name; a null
        // model means the node held no grid, and the layout is reset to the default four cells.
        ModelReader reader = ModelReader.readModel(node, this);
        // load model
        ModelNode model = reader.getModel();
        if (model != null) {
            // clear all cells
            setMaximized(null);
            for (Component oldComponent : flex.getComponents()) {
                // Destroys each old gadget and detaches its context before the components are
                // dropped, so old cells do not outlive the new model.
                removeComponent(oldComponent);
            }
            flex.setModel(model);
            // delete all components of old model
            flex.removeAll();
            // add components to flex
            for (Map.Entry<String, CellPanel.CellComponent> entry : reader.getComponents().entrySet()) {
                flex.add(entry.getValue(), entry.getKey());
            }
            Util.trueRepaint(flex);
            updateDetachedTitle();
        } else {
            reset();
        }
        // Whichever branch ran, the first leaf's cell becomes the active cell.
        CellPanel.ACTIVE_CELL_KEY.setValue(cd, findFirstCell());
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        gridMenuHelper.saveGridNameForConfiguration(node);
        // The maximized component and its leaf name are passed so a maximized state is saved along
        // with the tree.
        ModelVisitor modelWriter = new ModelWriter(node, flex, getComponentOrNull(maximizedCell), maximizedCellName,
                true);
        flex.getModel().accept(modelWriter);
    }

    @Override
    public FlexLayout detachComponent(ContextDescriptor cd) {
        // The copy is created non-lazy with the caller's context.
        FlexLayout flexLayout = UIName.set(new FlexLayout(cd, false), "FlexLayout.7"); //$NON-NLS-1$
        // Copies the state by a round trip through a temporary preferences tree, storing this
        // layout and loading the copy.
        if (!INITIALIZATION) {
            Preferences pref = new LayoutPreferences();
            storeConfiguration(pref);
            flexLayout.loadConfiguration(pref);
        }
        flexLayout.updatePanelLayoutKey();
        return flexLayout;
    }

    @Override
    public void updateDetachedTitle() {
        List<String> symbols  = new LinkedList<>();
        for(CellPanel panel : getCellPanels()) {
            String symbol = panel.getSymbol();
            if(symbol != null){
                symbols.add(symbol);
            }
        }
        FrameTitleModifier.Helper.updateDetachedTitle(cd, symbols);
    }

    @Override
    public Collection<CellPanel> getCellPanels() {
        List<CellPanel> panels = new LinkedList<>();
        List<Leaf> leaves = ModelLeafCollector.collect(flex.getModel());
        FlexGridLayout mgr = flex.getLayout();
        for (Leaf leaf : leaves) {
            Component c = mgr.getComponent(leaf.getName());
            if (c instanceof CellPanel.CellComponent) {
                panels.add(((CellPanel.CellComponent) c).getCellPanel());
            }
        }
        return panels;
    }

    @Override
    public void symbolUpdated(CellPanel panel) {
        // Whichever cell reports a symbol change becomes the tab's published symbol.
        SymbolProperty.KEY.setValue(cd, panel.getSymbol());
    }

    @Override
    protected JComponent[] createManageComponents() {
        // The grid name field, the scroll buttons, then the settings drop-down.
        return new JComponent[]{gridMenuHelper.getNamedField(), buttonPanel, gridSettingsButton};
    }
    
    @Override
    public boolean isShowResetButton() {
        return false;
    }
    
    @Override
    public boolean isShowDetachButton() {
        return false;
    }
    
    @Override
    public boolean isShowMenuButton() {
        return true;
    }
    
    @Override
    protected JComponent createMenuButton (DetachActionListener detachActionListener) {
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "FlexLayout.3"); //$NON-NLS-1$
        menuButton.setProvider(() -> {
            List<List<JMenuItem>> items = new LinkedList<>();
            items.add(GridMenuHelper.createSymbolsMenuItems(cd, this, menuButton));
            items.add(Collections.singletonList(TitlePanel.createResetMenuItem(this, menuButton)));
            items.add(Collections.singletonList(TitlePanel.createDetachMenuItem(detachActionListener)));
            items.addAll(new PrintExport(cd, this, menuButton, NAME_SUFFIX).getAllMenuItemGroups());
            return items;
        });
        return menuButton;
    }

    @Override
    public CellPanel.CellComponent createComponent(GadgetType type) {
        // Each cell gets its own child ContextDescriptor of this tab's context.
        return new FlexCellPanel(new ContextDescriptor(cd), flex, this, type).getComponent();
    }

    @Override
    public void removeComponent(Component component) {
        // The component must be a CellComponent, or the cast throws ClassCastException.
        CellPanel cellPanel = ((CellPanel.CellComponent) component).getCellPanel();
        cellPanel.destroyGadget(false);        
        // Detaching the cell's context after destroying its gadget cuts it off from the tab's
        // properties.
        cellPanel.getPanelContext().detachFromParent();
        updateDetachedTitle();
    }

    @Override
    public JPopupMenu createActionMenu(ActionListener addAction, ActionListener removeAction) {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "FlexLayout.5"); //$NON-NLS-1$

        // Only gadget types the resolver permits in this context get an add item.
        GadgetTypePermissionResolver permissionResolver = GadgetTypePermissionResolverImpl.KEY.getValue(cd);
        // fill menu with adding items
        for (GadgetType type : GadgetType.AVALAIBLE_TYPES) {

            if (!permissionResolver.isPermitted(cd, type)) continue;

            JMenuItem mi = UIName.set(new JMenuItem(type.getVisibleName()), "FlexLayout.1"); //$NON-NLS-1$
            // The enum name goes into the action command, so addAction can tell which gadget type
            // to create.
            mi.setActionCommand(type.name());
            mi.addActionListener(addAction);
            menu.add(mi);
        }

        // add "Remove" menu item
        JMenuItem mi = UIName.set(new JMenuItem(REMOVE), "FlexLayout.8"); //$NON-NLS-1$
        mi.addActionListener(removeAction);
        menu.addSeparator();
        menu.add(mi);
        return menu;
    }

    @Override
    public void reset() {
        if (isMaximized()) {
            setMaximized(null);
        }

        //clear everything
        Leaf[] newLeaves = new Leaf[4];
        for (int i = 0; i < newLeaves.length; i++)
            newLeaves[i] = new Leaf(String.valueOf(System.currentTimeMillis() + i));

        Split bottom = new Split(true);
        bottom.setChildren(Arrays.asList(newLeaves[1], new Divider(), newLeaves[2], new Divider(), newLeaves[3]));
        Split newModel = new Split();
        newModel.setChildren(Arrays.asList(newLeaves[0], new Divider(), bottom));
        flex.setModel(newModel);

        Collection<String> newLeafNames = new ArrayList<>();
        for (Leaf leaf : newLeaves){
            newLeafNames.add(leaf.getName());
            Component c = flex.getLayout().getComponent(leaf.getName());
            if (c instanceof Resettable) {
                ((Resettable) c).reset();
            }
        }

        // Turns on customization mode before the pane fills the new leaves with chart cells
        // through this factory.
        Util.CUSTOMIZATION_MODE_KEY.setValue(cd, true);
        flex.updateComponents(newLeafNames, this, GadgetType.CHART);

        //clear grid names
        gridMenuHelper.clearNames();
        Util.trueRepaint(flex);

        updateDetachedTitle();
    }

    @Override
    public void loadSymbols(List<String> symbols) {
        List<Leaf> leaves = ModelLeafCollector.collect(flex.getModel());
        mapLeavesToSymbols(leaves, symbols);
    }

    @Override
    public void loadSymbolsFromWatchList(int watchListId) {
        wll.loadWatchList(this, watchListId);
        updateDetachedTitle();
    }

    @Override
    public void clearSymbols() {
        List<Leaf> leaves = ModelLeafCollector.collect(flex.getModel());
        // One null per leaf, so every cell has its symbol cleared.
        mapLeavesToSymbols(leaves, Collections.nCopies(leaves.size(), (String) null));
    }

    @Override
    public void sortAlphabetically(){
        // Moves cells rather than symbols: each cell is placed into the slot, parent, bounds and
        // weight of the leaf that held that rank before sorting.
        List<Leaf> allLeaves = Collections.unmodifiableList(ModelLeafCollector.collect(flex.getModel()));
        List<Leaf> leafs = new ArrayList<>(allLeaves.size());
        List<Split> splits = new ArrayList<>(allLeaves.size());
        FlexGridLayout mgr = flex.getLayout();
        Map<Leaf, String> symbolMap = new HashMap<>(allLeaves.size());
        for (Leaf leaf : allLeaves) {
            Component c = mgr.getComponent(leaf.getName());
            if (c instanceof CellPanel.CellComponent) {
                CellPanel cell = ((CellPanel.CellComponent) c).getCellPanel();
                leafs.add(leaf);
                // splits and leafs stay parallel: entry i of splits is the parent of oldLeafs
                // entry i.
                splits.add(leaf.getParent());
                symbolMap.put(leaf, cell.getSymbol());
            }
        }

        // Sort
        List<Leaf> oldLeafs = new ArrayList<>(leafs);
        Collections.sort(leafs, (l1, l2) -> {
            String s1 = symbolMap.get(l1);
            String s2 = symbolMap.get(l2);
            // Cells without a symbol sort after those with one; e.g. "MSFT", null, "AAPL" becomes
            // "AAPL", "MSFT", null.
            return s1 == null ? 1 : (s2 == null ? -1 : s1.compareTo(s2));
        });

        // Apply in the same split
        applyOrder(splits, oldLeafs, leafs);

        Util.trueRepaint(flex);
        updateDetachedTitle();
    }

    /**
     * Precondition: splits.get(i) is the parent of oldLeafs.get(i), and leafs holds the same
     * leaves in the new order; with fewer than two leaves nothing changes.
     */
    private static void applyOrder(List<Split> splits, List<Leaf> oldLeafs, List<Leaf> leafs) {
        if (oldLeafs.size() > 1) {
            // Extract old data
            Rectangle[] oldBound = new Rectangle[oldLeafs.size()];
            double[] oldWeights = new double[oldLeafs.size()];
            int[] oldIndex = new int[oldLeafs.size()];
            // Keyed by split, so a parent shared by several leaves maps to one children list that
            // collects all of their swaps.
            Map<Split, List<ModelNode>> childrens = new HashMap<>(oldLeafs.size());
            for (int i=0; i<oldLeafs.size(); i++) {
                Leaf leaf = oldLeafs.get(i);
                oldBound[i] = leaf.getBounds();
                oldWeights[i] = leaf.getWeight();
                // Records each slot's position in its parent before any list is changed.
                oldIndex[i] = splits.get(i).getChildren().indexOf(leaf);
                childrens.put(splits.get(i), splits.get(i).getChildren());
            }
            // Swap leafs and indices for all parents
            for (int i=0; i<leafs.size(); i++) {
                Split split = splits.get(i);
                Leaf leaf = leafs.get(i);
                leaf.setParent(split);
                List<ModelNode> children = childrens.get(split);
                // Sorted leaf i takes the slot of old leaf i; e.g. old X at index 0 and Y at index
                // 2 of one split, sorted as Y, X, puts Y at 0 and X at 2.
                children.set(oldIndex[i], leaf);
            }
            // Update parents
            for (Map.Entry<Split, List<ModelNode>> entry : childrens.entrySet()) {
                // Each modified list is set back on its own split through setChildren.
                entry.getKey().setChildren(entry.getValue());
            }
            // Apply bounds/weights for all leafs
            for (int i=0; i<leafs.size(); i++) {
                Leaf leaf = leafs.get(i);
                // Sizes belong to the slot, not the cell, so the on-screen geometry stays as it
                // was while the cells move.
                leaf.setBounds(oldBound[i]);
                leaf.setWeight(oldWeights[i]);
            }
        }
    }

    private void mapLeavesToSymbols(List<Leaf> leaves, List<String> symbols) {
        // Leaves without a cell component do not use up a symbol.
        Iterator<String> symbolsIterator = symbols.iterator();
        FlexGridLayout mgr = flex.getLayout();
        for (Leaf leaf : leaves) {
            Component c = mgr.getComponent(leaf.getName());
            if (c instanceof CellPanel.CellComponent && symbolsIterator.hasNext()) {
                CellPanel cell = ((CellPanel.CellComponent) c).getCellPanel();
                cell.setSymbol(symbolsIterator.next());
            }
        }
        updateDetachedTitle();
    }

    @Override
    public boolean canMaximize() {
        // When a cell is maximized, its component is out of flex, so this counts one fewer.
        return flex.getComponentCount() > 1;
    }

    @Override
    public boolean isMaximized() {
        return maximizedCell != null;
    }

    @Override
    public void setMaximized(CellPanel panel) {
        boolean showButtonPanel = panel != null;
        // Scroll buttons are shown only in maximized mode, and this runs even when the panel is
        // unchanged.
        buttonPanel.setVisible(showButtonPanel);

        if (maximizedCell == panel) {
            return;
        }
        // Empties the tab itself, removing whichever of flex or the maximized component it held.
        removeAll();
        FlexGridLayout layout = flex.getLayout();
        if (maximizedCell != null) {
            // Puts the previously maximized component back into the pane under its saved leaf
            // name.
            flex.add(maximizedCell.getComponent(), maximizedCellName);
            maximizedCell.syncSize();
        }
        maximizedCell = panel;
        maximizedCellName = null;
        if (maximizedCell != null) {
            // The name is looked up while the cell's component is still inside flex; adding it to
            // the tab just after takes it out of the pane.
            maximizedCellName = layout.getNameByCell(maximizedCell);
            add(maximizedCell.getComponent(), BorderLayout.CENTER);
        } else {
            add(flex, BorderLayout.CENTER);
        }
        Util.trueRepaint(this);
    }

    // from PropertyListener
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only a switch into customization mode ends maximized mode; a switch out of it is
        // ignored.
        if(Util.CUSTOMIZATION_MODE_KEY == key && Util.CUSTOMIZATION_MODE_KEY.getValue(cd)) {
            setMaximized(null);
            return;
        }
        if(CellPanel.ACTIVE_CELL_KEY == key){    
            ShortcutConsumer shortcutConsumer = CellPanel.ACTIVE_CELL_KEY.getValue(cd);
            if(shortcutConsumer == null){
                // A null active cell is replaced with the first cell, so some cell stays active
                // while the grid has one.
                shortcutConsumer = findFirstCell();
                CellPanel.ACTIVE_CELL_KEY.setValue(cd, shortcutConsumer);
            }
            
            if(shortcutConsumer != null){               
                // The active cell's symbol, or null, becomes the tab's symbol.
                SymbolProperty.KEY.setValue(cd, ((CellPanel)shortcutConsumer).getSymbol());                                
            }
        }
    }
    
    @Override
    protected DraggableConfigProvider createDraggableConfigProvider() {
        return new DefaultDragableConfigProvider(cd);
    }

    private CellPanel findFirstCell() {
        // Walks the model depth first and picks the first leaf met; returns null when that leaf's
        // component is not a cell.
        FirstLeafFinder finder = new FirstLeafFinder();
        flex.getModel().accept(finder);
        Component component = finder.leaf.getComponent(flex.getLayout());
        if (component instanceof CellPanel.CellComponent) {
            return ((CellPanel.CellComponent) component).getCellPanel();
        }
        return null;
    }

    /**
     * Keeps only the first leaf visited; visitSplit stops walking children once one is found, and
     * dividers are skipped.
     */
    private static class FirstLeafFinder implements ModelVisitor {
        private Leaf leaf;

        @Override
        public void visitLeaf(Leaf leaf) {
            if (this.leaf == null) {
                this.leaf = leaf;
            }
        }

        @Override
        public void visitSplit(Split split) {
            for (ModelNode node : split.getChildren()) {
                if (leaf != null) {
                    break;
                }
                node.accept(this);
            }
        }

        @Override
        public void visitDivider(Divider divider) {
        }
    }

    /**
     * Lets storeConfiguration pass a null component when nothing is maximized.
     */
    private static CellPanel.CellComponent getComponentOrNull(CellPanel cellPanel){
        return cellPanel == null ? null : cellPanel.getComponent();
    }

}
