/*
 * A configurable tab that hosts a grid of chart gadgets through a sidebar grid allocator. It
 * registers chart-related symbol and order actions and saves and restores the grid layout. The
 * constructor binds the empty-state and symbol-namespace properties on the tab's own context and
 * builds the allocator. It then registers the price slices and TOS charts actions at a bind point:
 * the detached context anchor on the desktop, the parent context otherwise. Configuration,
 * detaching, reset and the menu button all work through the same allocator.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.SymbolAnalysisActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.qsheet.LevelIISymbolActionItem;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.AlertDuplicateActionItem;
import com.fenvetro.tos.ui.user.util.ChartGadgetEmptyStatePanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.EmptyStatePanelProvider;
import com.fenvetro.tos.ui.user.util.GridContainer;
import com.fenvetro.tos.ui.user.util.GridMenuHelper;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.OrderCopyActionItem;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SidebarGridPanelAllocator;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.dnd.DefaultDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class ChartLayout extends ConfigurableTab implements DetachableComponent, GridContainer, Resettable
{
    public static final String LAYOUT_GUI_NAME =
        LocalizerHook.getString_u("userbase.techchart.ChartLayout.LayoutGuiName", "TOS Charts");

    @NonNls
    private static final String TOS_CHARTS = "TOS_CHARTS";

    private final ContextDescriptor cd;
    private GridPanelAllocator allocator;
    /**
     * Used by reset: a 1x1 grid with an empty name in which every cell, and the default gadget
     * type, is a chart.
     */
    private final GridPanelAllocator.Initializer initializer = new GridPanelAllocator.Initializer("", 1, 1) {
        @Override
        public GadgetType getDefaultGadType() { return GadgetType.CHART; }

        @Override
        public GadgetType getType(int index) { return GadgetType.CHART; }
    };

    /**
     * cd is the tab's own context returned by getContextDescriptor after super, not parentCD. The
     * empty-state provider is bound before createTosContent, so the allocator is created in a
     * context that already has it.
     */
    public ChartLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.CHARTS, isLazy);

        cd = getContextDescriptor();
        setLayout(new BorderLayout());
        cd.bind(EmptyStatePanelProvider.EMPTY_STATE_PANEL_PROVIDER);
        // Given as a constructor reference, so every request for an empty state builds a new
        // ChartGadgetEmptyStatePanel.
        EmptyStatePanelProvider.EMPTY_STATE_PANEL_PROVIDER.setValue(cd, ChartGadgetEmptyStatePanel::new);

        createTosContent();

        ContextDescriptor bindPointCD = DesktopUtils.isDesktop(cd) ? DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd) : parentCD;
        // Menu items are relocated in the tab's own context, while the two symbol actions below go
        // to the bind point.
        relocateMenuItems(cd);
        ActionRegistry.registerAction(bindPointCD, SymbolActionItem.TOS_CHARTS_SLICES, new PriceSlicesActionItem(getGrid()));
        // Same as the base Level II action, but when a menu item is produced it also gets the
        // charts layout icon; a null item is passed through unchanged.
        ActionRegistry.registerAction(bindPointCD, SymbolActionItem.TOS_CHARTS, new LevelIISymbolActionItem(LAYOUT_GUI_NAME, getGrid()) {
            @Override
            public JMenuItem createActionMenu(ActionContext actionContext) {
                JMenuItem menu = super.createActionMenu(actionContext);
                if (menu != null) {
                    menu.setIcon(LayoutType.CHARTS.getIcon());
                }
                return menu;
            }
        });
    }

    private void createTosContent() {
        cd.bind(CompositeGadget.SYMBOL_SELECTOR_NAMESPACE);
        // Set before the allocator is created, so its symbol selectors accept instruments of any
        // namespace.
        CompositeGadget.SYMBOL_SELECTOR_NAMESPACE.setValue(cd, InstrumentNamespace.ANY);

        // Starts as a 1x1 grid of chart gadgets with an empty grid name and the default trade
        // gadget config.
        allocator = new SidebarGridPanelAllocator(cd, GadgetType.CHART, "", 1, 1, TradeGadgetConfig.DEFAULT_CONFIG);

        add(allocator.getGridContent(), BorderLayout.CENTER);
    }

    /**
     * Public and static so other contexts can apply the same action setup. Each item is registered
     * before it is relocated: ask/bid analysis become the shortened buy/sell items at positions
     * 248 and 249 of the LOCAL group, and copy, edit notes and regional quotes go to positions
     * 100, 199 and 200 of the ORDER group. Allocate trade is hidden.
     */
    public static void relocateMenuItems(ContextDescriptor cd) {
        ActionRegistry.registerAction(cd, SymbolActionItem.ANALYZE_ASK, SymbolAnalysisActionItem.BUY_SHORTEN);
        ActionRegistry.registerAction(cd, SymbolActionItem.ANALYZE_BID, SymbolAnalysisActionItem.SELL_SHORTEN);

        ActionRegistry.relocateAction(cd, SymbolActionItem.ANALYZE_ASK, ActionGroup.LOCAL, 248);
        ActionRegistry.relocateAction(cd, SymbolActionItem.ANALYZE_BID, ActionGroup.LOCAL, 249);

        // Alerts
        ActionRegistry.registerAction(cd, AlertActionItem.COMPOSE_ALERT, new AlertDuplicateActionItem());

        // Order actions
        ActionRegistry.registerAction(cd, OrderActionItem.COPY, new OrderCopyActionItem());
        ActionRegistry.relocateAction(cd, OrderActionItem.COPY, ActionGroup.ORDER, 100);
        ActionRegistry.relocateAction(cd, OrderActionItem.EDIT_NOTES, ActionGroup.ORDER, 199);
        ActionRegistry.relocateAction(cd, OrderActionItem.REGIONAL_QUOTES, ActionGroup.ORDER, 200);
        ActionRegistry.hideAction(cd, OrderActionItem.ALLOCATE_TRADE);
    }

    @Override
    public GridPanelAllocator getGrid() {
        return allocator;
    }

    @Override
    public void updateDetachedTitle() {
        allocator.updateDetachedTitle();
    }

    @Override
    public ChartLayout detachComponent(ContextDescriptor cd) {
        // The detached copy is built in the new context with lazy loading off, takes this grid's
        // configuration, and then updates its panel layout key.
        ChartLayout layout = UIName.set(new ChartLayout(cd, false), "ChartLayout.1");
        layout.allocator.importConfiguration(allocator);
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public boolean needShowAccountInTitle() {
        return true;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        allocator.storeConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);

        // An empty node means there is no saved layout, so the first cell is put in the RED_KEY
        // symbol group; otherwise the grid is configured from the node with 1 and 1 as the
        // defaults.
        if (node.isEmpty())
            allocator.getCellPanel(0).setGroup(SymbolProperty.RED_KEY);
        else
            allocator.configure(1, 1, node);
    }

    @Override
    public DraggableConfigProvider createDraggableConfigProvider() {
        return new DefaultDragableConfigProvider(cd);
    }

    @Override
    public void reset() {
        // Loaded grid names are cleared before the grid is rebuilt as a single chart from the
        // initializer, and then the detached title is refreshed.
        allocator.clearLoadedGridNames();
        allocator.init(initializer);

        updateDetachedTitle();
    }

    @Override
    public OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.JUMP_ALWAYS_RESIZE);
    }

    @Override
    protected JComponent[] createManageComponents() {
        return new JComponent[] { allocator.getGridName(), allocator.getGridControl() };
    }

    /**
     * Reset and detach have no title-bar buttons here; both are offered as items in the menu
     * button instead.
     */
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
    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "ChartLayout.2");
        // The menu items are built by the provider each time it is asked. Groups come in this
        // order: gadget menu, symbol items, reset, detach, then every print/export group.
        menuButton.setProvider(new MenuItemsProvider() {
            @Override
            public List<List<JMenuItem>> getMenuItems() {
                List<List<JMenuItem>> items = new LinkedList<List<JMenuItem>>();
                items.add(Collections.singletonList(allocator.getGadgetMenu()));
                items.add(GridMenuHelper.createSymbolsMenuItems(cd, allocator, menuButton));
                items.add(Arrays.asList(TitlePanel.createResetMenuItem(ChartLayout.this, menuButton)));
                items.add(Arrays.asList(TitlePanel.createDetachMenuItem(detachActionListener)));
                items.addAll(new PrintExport(cd, ChartLayout.this, menuButton, TOS_CHARTS).getAllMenuItemGroups());
                return items;
            }
        });
        return menuButton;
    }

}
