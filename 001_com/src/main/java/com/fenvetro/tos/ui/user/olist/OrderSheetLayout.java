/*
 * Tab that hosts an order sheet panel inside an on-demand wrapper, using IseSpreadsPanel when
 * iseOnly is set, and adjusts the order actions registered for its context. Its menu button
 * gathers reset, detach and print/export items, while the separate detach and reset buttons are
 * switched off. Symbol group settings are saved to and restored from preferences after the base
 * tab configuration. Reset and detach both work through SymbolProperty on the context.
 */
package com.fenvetro.tos.ui.user.olist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.OrderCopyActionItem;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * {@link OrderSheetPanel} wrapper: provides a menu button with reset, detach,
 * print and export items.
 */
public class OrderSheetLayout extends ConfigurableTab implements DetachableComponent, Resettable {
    /**
     * Label of the copy item registered for the COPY action in the constructor.
     */
    private static final String COPY_SPREAD_ACTION =
        LocalizerHook.getString_u("userbase.olist.OrderSheetLayout.CopySpreadAction",
            "Copy spread");
    private final ContextDescriptor cd;
    private final boolean iseOnly;
    private final OrderSheetPanel orderPanel;

    public OrderSheetLayout(ContextDescriptor cd, LayoutType type, boolean isLazy) {
        this(cd, type, false, isLazy);
    }

    public OrderSheetLayout(ContextDescriptor cd, LayoutType type, boolean iseOnly, boolean isLazy) {
        super(cd, type, isLazy);
        this.cd = cd;
        this.iseOnly = iseOnly;

        // The symbol key and group are bound on the context first, before any panel is created on
        // it.
        SymbolProperty.bindKeyAndGroup(cd);

        this.orderPanel = iseOnly ? (OrderSheetPanel) UIName.set(new IseSpreadsPanel(cd), "OrderSheetLayout.1") :
            UIName.set(new OrderSheetPanel(cd), "OrderSheetLayout.3");

        setLayout(new BorderLayout());
        add(UIName.set(new OnDemandDisabledWrapper(cd, orderPanel), "OrderSheetLayout.2"), BorderLayout.CENTER);

        // Per-context action changes: allocate-trade is hidden, COPY gets the spread copy item,
        // and compose-alert is moved into the ORDER group at the given position.
        ActionRegistry.hideAction(cd, OrderActionItem.ALLOCATE_TRADE);
        ActionRegistry.registerAction(cd, OrderActionItem.COPY,
            new OrderCopyActionItem(COPY_SPREAD_ACTION));
        ActionRegistry.relocateAction(cd, AlertActionItem.COMPOSE_ALERT, ActionGroup.ORDER, 518);
    }

    @Override
    public OrderSheetLayout detachComponent(ContextDescriptor cd) {
        OrderSheetLayout layout = UIName.set(
            new OrderSheetLayout(cd, type, iseOnly, false), "OrderSheetLayout.5");
        layout.orderPanel.setViewFilter(orderPanel.getViewFilter());
        SymbolProperty.KEY.setValue(cd, SymbolProperty.KEY.getValue(this.cd));
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        SymbolSelector.restoreGroup(cd, node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        SymbolSelector.storeGroup(cd, node);
    }

    /**
     * Detach and reset are reached through the menu built in createMenuButton rather than through
     * separate buttons.
     */
    @Override
    public boolean isShowDetachButton() { return false; }

    @Override
    public boolean isShowResetButton() { return false; }

    @Override
    public boolean isShowMenuButton() { return true; }

    @Override
    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        MenuButton menuButton = UIName.set(new MenuButton(), "OrderSheetLayout.4");
        menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton))
            .addGroup(TitlePanel.createDetachMenuItem(detachActionListener))
            .addAllGroups(new PrintExport(cd, orderPanel, menuButton, orderPanel).getAllMenuItemGroups());
        return menuButton;
    }

    @Override
    public boolean isSymbolDropTarget() { return true; }

    @Override
    public void reset() {
        orderPanel.reset();

        SymbolProperty.KEY.setValue(cd, null);
        SymbolGroupProperty.KEY.setSymbolGroupKey(cd, SymbolProperty.KEY);
    }
}
