/*
 * Grid trader tab preset for futures. The public constructor supplies the futures layout type and
 * a default initializer with a fixed symbol list, and the private constructor also serves
 * detaching. Its manage area holds only the grid name and grid control, with the menu button shown
 * and the reset and detach buttons hidden.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JComponent;

/**
 * UI component that displays futures trading panels list
 */
public class FuturesTraderTab extends GridTraderTab {

    public FuturesTraderTab(ContextDescriptor parentCD,
        Function<ContextDescriptor, Component> acceptorPanelProvider,
        boolean isLazy)
    {
        this(parentCD, LayoutType.FUTURES_TRADER, acceptorPanelProvider,
            new GridPanelAllocator.Initializer("/ES,/NQ,/YM,/TF,/QM,/YG,/ES,/NQ,/YM,/TF,/QM,/YG", 4, 3), isLazy);
    }

    private FuturesTraderTab(ContextDescriptor parentCD, LayoutType type,
        Function<ContextDescriptor, Component> acceptorPanelProvider,
        GridPanelAllocator.Initializer initializer,
        boolean isLazy)
    {
        super(parentCD, type, acceptorPanelProvider, initializer, isLazy);
        // Runs after the superclass constructor has set cd, so the origin branch is saved under
        // this tab's own context.
        OrderOriginPathManager.saveOriginBranch(cd, "futures_trader");
    }

    @Override
    protected JComponent[] createManageComponents() {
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

    @Override
    public GridTraderTab detachComponent(ContextDescriptor cd) {
        // The copy is built non-lazily and then imports this tab's allocator configuration, so the
        // detached tab starts with the same grid; its layout key is refreshed only after that
        // import.
        FuturesTraderTab layout = UIName.set(new FuturesTraderTab(cd, type, acceptorPanelProvider, initializer, false),
            "FuturesTraderTab.1");
        layout.allocator.importConfiguration(allocator);
        layout.updatePanelLayoutKey();
        return layout;
    }

}
