/*
 * Configures a grid trader tab for pairs trading. Every gadget slot is of the pairs trading type,
 * and the default layout is a 1-row by 2-column grid seeded with a fixed symbol string. The grid
 * allocator shows a notice about Market Price, and the acceptor panel rebuilds whenever the
 * context's current symbols change. Detaching builds a new, non-lazy instance on a given context,
 * copying the pairs trading state and the stored layout configuration into it. The tab hides its
 * reset and detach buttons and shows its menu button.
 */
package com.fenvetro.tos.ui.user.pairstrading;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pstate.grouping.GridTraderPositionAcceptor;
import com.fenvetro.tos.ui.user.qsheet.GridTraderTab;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.GridPanelAllocatorWithWarningPanel;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class PairsTraderGrid extends GridTraderTab {

    public PairsTraderGrid(ContextDescriptor parentCD,
        Function<ContextDescriptor, Component> acceptorPanelProvider, boolean isLazy)
    {
        // The default initializer fixes the grid at 1 row and 2 columns.
        this(parentCD, LayoutType.PAIR_TRADER, acceptorPanelProvider,
            new PairsTradingInitializer(DEFAULT_SYMBOL, 1, 2),
            isLazy);
    }

    public PairsTraderGrid(ContextDescriptor parentCD, LayoutType type,
        Function<ContextDescriptor, Component> acceptorPanelProvider,
        GridPanelAllocator.Initializer initializer, boolean isLazy)
    {
        super(parentCD, type, acceptorPanelProvider, initializer, isLazy);
        // The symbols menu is turned off for this tab.
        setAllowSymbolsMenu(false);
    }

    @Override
    protected Component createAcceptorPanel() {
        Component acceptorPanel = super.createAcceptorPanel();
        // The cast requires the panel returned by the superclass to be a
        // GridTraderPositionAcceptor. Each change of CURRENT_SYMBOLS on this tab's context
        // triggers a rebuild.
        cd.addListener(GridPanelAllocator.CURRENT_SYMBOLS, k -> ((GridTraderPositionAcceptor) acceptorPanel).rebuild());
        return acceptorPanel;
    }

    @Override
    protected GridPanelAllocator createGrid() {
        // Grid type, rows and columns come from the initializer, and the allocator also gets the
        // trade gadget config and the Market Price message to display.
        return new GridPanelAllocatorWithWarningPanel(
            cd,
            initializer.getDefaultGadType(),
            initializer.getRows(),
            initializer.getColumns(),
            TRADE_GADGET_CONFIG,
            PAIR_TRADING_MESSAGE);
    }

    private static final String PAIR_TRADING_MESSAGE = LocalizerHook.getString_u(
        "userbase.pairstrading.PairsTraderGrid.PairTradingMessage",
        "Please note that Pairs Trader displays and operates with Market Price.");

    /**
     * Passed unchanged as the symbols argument of the default initializer.
     */
    private static final @NonNls String DEFAULT_SYMBOL = "/ES-/NQ,SPY-QQQ";

    private static class PairsTradingInitializer extends GridPanelAllocator.Initializer {

        public PairsTradingInitializer(String symbols, int rows, int columns) {
            super(symbols, rows, columns);
        }

        /**
         * Every index gets the same gadget type, so a grid of any size holds only pairs trading
         * gadgets.
         */
        @Override
        public GadgetType getType(int index) {
            return GadgetType.PAIRS_TRADING;
        }

        @Override
        public GadgetType getDefaultGadType() {
            return GadgetType.PAIRS_TRADING;
        }
    }

    @Override
    public GridTraderTab detachComponent(ContextDescriptor cd) {
        // The pairs trading state key is bound on the target context and given this tab's value
        // before the new grid is constructed.
        cd.bind(PairsTradingState.KEY);
        PairsTradingState.KEY.setValue(cd, PairsTradingState.KEY.getValue(this.cd));
        PairsTraderGrid layout = UIName.set(new PairsTraderGrid(cd, type, acceptorPanelProvider, initializer, false), "PairsTraderGrid.1");
        // The current configuration is stored into a fresh preferences node and loaded into the
        // new layout's configuration point, which copies settings across. After that the panel
        // layout key is updated.
        Preferences node = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(node);
        ConfigurationPoint.KEY.getValue(layout.getContextDescriptor()).loadConfiguration(node);
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    protected JComponent[] createManageComponents() {
        // Only the grid name and grid control are offered as management components.
        return new JComponent[] {shownGridName, gridControl};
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
}
