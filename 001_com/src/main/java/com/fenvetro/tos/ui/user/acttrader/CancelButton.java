/*
 * Builds the cancel controls of the trading panel: three actions (cancel all, cancel buy side,
 * cancel sell side) and a multi-cancel button whose popup offers the same three choices. Every
 * control ends in cancelAllOrders. That method lists the cancellable orders for the side and the
 * resolved instrument, asks for confirmation unless auto-send is on, and hands the orders to
 * OrderAgent. Order updates, instrument changes and current-account changes all rerun
 * updateButtonState, which enables each control only when it has orders to cancel and a symbol is
 * set.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import static javax.swing.JOptionPane.YES_NO_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;

public class CancelButton {
    private CancelButton() {
        // no instances, utility class
    }

    /**
     * Returns without a dialog when no orders match. The cancel-all listeners pass a null
     * orderSide. With auto-send on, the || short-circuits and no dialog is shown; otherwise only
     * an explicit YES cancels, and NO or closing the dialog does nothing.
     */
    private static void cancelAllOrders(OrderSide orderSide, InstrumentResolver symbolAndRef,
            ContextDescriptor cd)
    {
        List<OrderData> orders = TradeButtonsOrderUtil.listAllCancellableOrders(cd, orderSide, symbolAndRef::getInstrument);

        if (!orders.isEmpty()) {
            // The summary is formatted with the user passport from the context, and it is built
            // even when auto-send will skip the dialog.
            String list = ActiveTraderUtil.listOrders(
                    orders,
                    UserPassportProperty.lookup(cd));
            if (OrderSetupPanel.isAutoSend(cd) ||
                    Dialogs.showConfirm(
                            DetachedFrame.lookup(cd),
                            String.format(
                                    CANCEL_ORDER_WARNING_FORMAT_STRING, orders.size(),
                                    list),
                            Dialogs.CONFIRM_TITLE, YES_NO_OPTION) == YES_OPTION)
            {
                OrderAgent.cancelOrders(cd, orders, true);
            }
        }
    }

    /**
     * Each label is looked up through the localizer by key; the second argument is the English
     * text given for that key.
     */
    public static final String CANCEL_ALL = LocalizerHook.getString_u(
            "userbase.acttrader.CancelButton.CancelAll", "Cancel All");

    public static final String CANCEL_ALL_BUY = LocalizerHook.getString_u(
            "userbase.acttrader.CancelButton.CancelAllBuy", "Cancel All BUY");

    public static final String CANCEL_ALL_SELL = LocalizerHook.getString_u(
            "userbase.acttrader.CancelButton.CancelAllSell", "Cancel All SELL");

    public static final String CANCEL = LocalizerHook.getString_u(
            "userbase.acttrader.CancelButton.Cancel", "Cancel... ");

    public static final String CANCEL_ALL2 = LocalizerHook.getString_u(
            "userbase.acttrader.CancelButton.CancelAll1", "Cancel all");

    /**
     * Argument 1 is the order count and argument 2 the formatted list, so with three orders the
     * first line reads "...will cancel 3 order(s):".
     */
    public static final String CANCEL_ORDER_WARNING_FORMAT_STRING = LocalizerHook.getString_u(
            "userbase.acttrader.CancelButton.CancelOrderWarningFormatString",
            "Are you sure? This will cancel %1$d order(s):\n%2$s");

    /**
     * The event is ignored, so callers such as the shortcut actions may pass null, and the orders
     * are read afresh on every call.
     */
    static ActionListener createListener(ContextDescriptor cd, OrderSide orderSide,
            InstrumentResolver sar)
    {
        return e -> CancelButton.cancelAllOrders(orderSide, sar, cd);
    }

    /**
     * One InstrumentResolver and one set of three listeners are shared by the toolbar actions, the
     * shortcut path and the multi-cancel popup. The result is an unmodifiable EnumMap keyed by
     * ButtonKey.
     */
    static Map<ButtonKey, JComponent> createCancelButtons(ContextDescriptor cd)
    {
        Map<ButtonKey, JComponent> buttonByKey = new EnumMap<>(ButtonKey.class);
        InstrumentResolver sar = new GuiInstrumentResolver(cd);
        ActionListener cancelAllAction = createListener(cd, null, sar);
        ActionListener cancelBuyAction = createListener(cd, OrderSide.BUY, sar);
        ActionListener cancelSellAction = createListener(cd, OrderSide.SELL, sar);

        TradeActionImpl cancelAll =
                (TradeActionImpl) UIName.set(new TradeActionImpl(ButtonKey.CANCEL_ALL.getGuiName()) {
                    // The keyboard-shortcut route calls the same listener as a click, passing a
                    // null event that cancelAllOrders never reads.
                    @Override
                    public void tradeAction(ShortcutKey shortcutKey) {
                        cancelAllAction.actionPerformed(null);
                    }
                }, "CancelButton.2");

        TradeActionImpl cancelBuy =
                (TradeActionImpl) UIName.set(new TradeActionImpl(ButtonKey.CANCEL_BUY.getGuiName()) {
                    @Override
                    public void tradeAction(ShortcutKey shortcutKey) {
                        cancelBuyAction.actionPerformed(null);
                    }
                }, "CancelButton.6");

        TradeActionImpl cancelSell =
                (TradeActionImpl) UIName.set(new TradeActionImpl(ButtonKey.CANCEL_SELL.getGuiName()) {
                    @Override
                    public void tradeAction(ShortcutKey shortcutKey) {
                        cancelSellAction.actionPerformed(null);
                    }
                }, "CancelButton.7");

        ShiftableButton multiCancel =
                createCancelButton(cd, cancelAllAction, cancelBuyAction, cancelSellAction, sar);

        // Three sources refresh the enabled state: order updates from OrderAgent, a change of
        // resolved instrument and a change of current account. Each refresh rescans the orders.
        new OrderAgent(cd)
                .setUpdateListener(accountIds -> {
                    updateButtonState(cd, sar, cancelBuy, cancelSell, cancelAll, multiCancel);
                });
        sar.setListener(instrument -> {
            updateButtonState(cd, sar, cancelBuy, cancelSell, cancelAll, multiCancel);
        });
        cd.addListener(CurrentAccountProperty.KEY, key -> {
            updateButtonState(cd, sar, cancelBuy, cancelSell, cancelAll, multiCancel);
        });

        cancelAll.addActionListener(cancelAllAction);
        cancelBuy.addActionListener(cancelBuyAction);
        cancelSell.addActionListener(cancelSellAction);

        buttonByKey.put(ButtonKey.MULTI_CANCEL, multiCancel.getButton());
        buttonByKey.put(ButtonKey.CANCEL_ALL, cancelAll);
        buttonByKey.put(ButtonKey.CANCEL_BUY, cancelBuy);
        buttonByKey.put(ButtonKey.CANCEL_SELL, cancelSell);

        return Collections.unmodifiableMap(buttonByKey);
    }

    /**
     * Scans the cancellable orders once per side, and a symbol must be set for anything to be
     * enabled. Example: two BUY orders, no SELL orders and a symbol set enable cancel-buy,
     * cancel-all and multi-cancel, while cancel-sell stays disabled. With no symbol set, all four
     * are disabled.
     */
    private static void updateButtonState(ContextDescriptor cd, InstrumentResolver sar,
            TradeActionImpl cancelBuy, TradeActionImpl cancelSell, TradeActionImpl cancelAll,
            ShiftableButton multiCancel)
    {
        boolean buyOrders = !TradeButtonsOrderUtil
                .listAllCancellableOrders(cd, OrderSide.BUY, sar::getInstrument).isEmpty();
        boolean sellOrders = !TradeButtonsOrderUtil
                .listAllCancellableOrders(cd, OrderSide.SELL, sar::getInstrument).isEmpty();
        boolean hasSymbol = SymbolProperty.KEY.getValue(cd) != null;
        cancelBuy.setEnabled(buyOrders && hasSymbol);
        cancelSell.setEnabled(sellOrders && hasSymbol);
        cancelAll.setEnabled((buyOrders || sellOrders) && hasSymbol);
        multiCancel.getButton().setEnabled((buyOrders || sellOrders) && hasSymbol);
    }

    static ShiftableButton createCancelButton(ContextDescriptor cd,
            ActionListener cancelAllAction, ActionListener cancelBuyAction,
            ActionListener cancelSellAction, InstrumentResolver sar)
    {
        // The popup and its three items are rebuilt on every click and wired to the shared
        // listeners. The second listener given to ShiftableButton is a new cancel-all listener for
        // the same context and resolver.
        ActionListener cancelByType = e -> {
            JPopupMenu menu = UIName.set(new JPopupMenu(), "CancelButton.3");

            JMenuItem cancelAll = UIName.set(new JMenuItem(CANCEL_ALL), "CancelButton.1");
            cancelAll.addActionListener(cancelAllAction);

            JMenuItem cancellBuy = UIName.set(new JMenuItem(CANCEL_ALL_BUY), "CancelButton.4");
            cancellBuy.addActionListener(cancelBuyAction);

            JMenuItem cancelSell = UIName.set(new JMenuItem(CANCEL_ALL_SELL), "CancelButton.5");
            cancelSell.addActionListener(cancelSellAction);

            menu.add(cancelAll);
            menu.add(cancellBuy);
            menu.add(cancelSell);

            showByMouseInfo(menu, (Component) e.getSource());
        };

        return new ShiftableButton(cd, CANCEL, CANCEL_ALL2, cancelByType,
                createListener(cd, null, sar));
    }

    /**
     * Turns the screen pointer location into the invoker window's coordinates by subtracting the
     * window's position. Example: a pointer at (500, 300) and a window at (100, 50) show the menu
     * at (400, 250) in that window. A null menu throws NullPointerException with the message
     * "menu".
     */
    public static void showByMouseInfo(JPopupMenu menu, Component invoker) {
        if (menu == null) {
            throw new NullPointerException("menu");
        }
        Point mousePosition = MouseInfo.getPointerInfo().getLocation();
        assert mousePosition != null : "mousePosition";
        Window invokerWindow = SwingUtilities.getWindowAncestor(invoker);
        menu.show(
                invokerWindow,
                mousePosition.x - invokerWindow.getX(),
                mousePosition.y - invokerWindow.getY());
    }

}
