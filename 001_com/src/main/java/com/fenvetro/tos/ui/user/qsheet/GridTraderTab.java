/*
 * Base tab that hosts a grid of trade gadgets above an acceptor panel. The constructor builds the
 * grid allocator through the overridable createGrid and keeps its control and name components for
 * subclasses, then defers the layout to delayTillShown. Saved preferences flow into the allocator
 * on load and back out on store. Reset reinitialises the grid from the initializer, and the menu
 * button builds its item groups lazily from the allocator. Subclasses must supply detaching.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ButtonKey;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.GridContainer;
import com.fenvetro.tos.ui.user.util.GridMenuHelper;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SidebarGridPanelAllocator;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.ui.user.util.dnd.DefaultDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * UI component that displays GridPanels
 */
public abstract class GridTraderTab extends ConfigurableTab implements DetachableComponent, GridContainer, Resettable {
    /**
     * Button set shared by every grid trader tab's gadgets, serialised once into the config string
     * used by TRADE_GADGET_CONFIG.
     */
    private static final String CONFIG = ListConfigurator.write(
        ButtonKey.POSITION, ButtonKey.WORKING_ORDERS, ButtonKey.SECOND_LINE, ButtonKey.ORDER_TEMPLATE,
        ButtonKey.ORDER_SETUP);

    protected static final TradeGadgetConfig TRADE_GADGET_CONFIG =
        new TradeGadgetConfig(CONFIG, true, false, true);

    protected final ContextDescriptor cd;
    protected final GridPanelAllocator.Initializer initializer;
    protected final GridPanelAllocator allocator;
    protected final JComponent gridControl;
    protected final JComponent shownGridName;
    protected final Function<ContextDescriptor, Component> acceptorPanelProvider;

    /**
     * Controls whether getMenuItems adds the symbols group; subclasses switch it off through
     * setAllowSymbolsMenu.
     */
    private boolean allowSymbolsMenu = true;

    protected GridTraderTab(ContextDescriptor parentCD, LayoutType type,
        Function<ContextDescriptor, Component> acceptorPanelProvider,
        GridPanelAllocator.Initializer initializer,
        boolean islazy)
    {
        super(parentCD, type, islazy);
        // Taken from the superclass after its constructor runs; the allocator and every later call
        // use this descriptor.
        this.cd = getContextDescriptor();
        this.acceptorPanelProvider = acceptorPanelProvider;
        this.initializer = initializer;
        VisibilityTracker.hookOneTimeTracker(cd, this);
        // createGrid is called from this constructor, so an override runs before the subclass's
        // own fields are set; the default reads only the initializer, which must therefore be
        // assigned above.
        allocator = createGrid();
        gridControl = allocator.getGridControl();
        shownGridName = allocator.getGridName();
        // init is passed to delayTillShown rather than called here, so the grid content and
        // acceptor panel are added only when that helper runs it.
        delayTillShown(this::init);
    }

    private void init() {
        Component acceptorPanel = UIName.set(createAcceptorPanel(), "GridTraderTab.2");

        setLayout(new BorderLayout());
        add(allocator.getGridContent(), BorderLayout.CENTER);
        add(acceptorPanel, BorderLayout.SOUTH);
    }

    protected Component createAcceptorPanel() {
        return acceptorPanelProvider.apply(cd);
    }

    protected void setAllowSymbolsMenu(boolean value) {
        this.allowSymbolsMenu = value;
    }

    @Override
    public GridPanelAllocator getGrid() {
        return allocator;
    }

    protected GridPanelAllocator createGrid() {
        return new SidebarGridPanelAllocator(cd, initializer.getDefaultGadType(), "",
            initializer.getRows(), initializer.getColumns(), TRADE_GADGET_CONFIG);
    }

    @Override
    public void updateDetachedTitle() {
        allocator.updateDetachedTitle();
    }

    @Override
    public void reset() {
        // Reinitialisation is posted through Threads.invokeLater, so the grid keeps its old
        // contents until that task runs.
        Threads.invokeLater(() -> allocator.init(initializer));
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // An empty node is filled from the descriptor's ConfigurationPoint value instead of
        // configuring the grid; a non-empty node rebuilds the grid with the initializer's row and
        // column counts.
        if (node.isEmpty())
            ConfigurationPoint.KEY.getValue(cd).storeConfiguration(node);
        else
            allocator.configure(initializer.getRows(), initializer.getColumns(), node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        allocator.storeConfiguration(node);
    }

    @Override
    public abstract GridTraderTab detachComponent(ContextDescriptor cd);

    @Override
    public boolean needShowAccountInTitle() {
        return true;
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.JUMP);
    }

    @Override
    public DraggableConfigProvider createDraggableConfigProvider() {
        return new DefaultDragableConfigProvider(cd);
    }

    @Override
    public JComponent createMenuButton(DetachActionListener detachActionListener) {
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "GridTraderTab.1");
        // The button keeps this provider, so the items reflect the allocator and allowSymbolsMenu
        // at the moment the provider is called, not when the button is created.
        menuButton.setProvider(() -> getMenuItems(menuButton, detachActionListener));
        return menuButton;
    }

    protected List<List<JMenuItem>> getMenuItems(LazyMenuButton menuButton,
        DetachActionListener detachActionListener)
    {
        // Groups in order: gadget menu, symbols items when allowed, reset, detach.
        List<List<JMenuItem>> items = new LinkedList<>();
        items.add(Collections.singletonList(allocator.getGadgetMenu()));
        if (allowSymbolsMenu)
            items.add(GridMenuHelper.createSymbolsMenuItems(cd, allocator, menuButton));
        items.add(Arrays.asList(new JMenuItem[] {TitlePanel.createResetMenuItem(this, menuButton)}));
        items.add(Arrays.asList(new JMenuItem[] {TitlePanel.createDetachMenuItem(detachActionListener)}));
        return items;
    }
}
