/*
 * Connects the chart's order-and-alert interface to the client's order, alert and account stores.
 * It supplies the alerts and predicted orders to draw, previews an item's text at a dragged price,
 * and turns deletes and drags into cancel, replace or confirmation actions. Every method resolves
 * charted ids through OrderAgent or AlertCentral using the shared context descriptor. An id that
 * no longer resolves is skipped, or is answered with false or the chart's own description.
 * updateChartedOrders runs the alert pass before the order pass, and the order pass ends by
 * scheduling a chart refresh through Threads.invokeLater.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderAdjust;
import com.fenvetro.tos.ui.user.acttrader.OrderSetupPanel;
import com.fenvetro.tos.ui.user.alert.AlertReplaceActionItem;
import com.fenvetro.tos.ui.user.alert.AlertReplaceDialog;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.UserNoteCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.MSOMessageManager;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderReplaceActionItem;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.PriceSteps;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.OrderAlertService;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class TosChartOrderAlertService implements OrderAlertService {

    /**
     * Context descriptor used for every agent, central and property lookup in this class.
     */
    private final ContextDescriptor cd;
    private final ChartGadget panel;
    private final AlertAgent alertAgent;
    private final AccountAgent accountAgent;

    TosChartOrderAlertService(ContextDescriptor cd, ChartGadget panel, AlertAgent alertAgent) {
        this.cd = cd;
        this.panel = panel;
        this.alertAgent = alertAgent;
        // Built from the same context and used only by getDescription; getChartedOrders uses the
        // static current-account lookup instead.
        this.accountAgent = new AccountAgent(cd);
    }

    /**
     * Returns true only after cancellation is submitted. It returns false if the order is unknown
     * or cannot be cancelled, or if its pair partner is unknown or cannot be cancelled. It also
     * returns false for a sellout non-cancellable order, after showing a message at the mouse
     * event.
     */
    @Override
    public boolean deleteOrder(long chartedOrderId, MouseEvent me) {
        OrderData order = OrderAgent.getOrder(cd, chartedOrderId);
        if (order == null || !OrderAgent.canCancelOrder(cd, order)) {
            return false;
        }
        if (OrderAgent.isSelloutNonCancellableOrder(cd, order)) {
            MSOMessageManager.showMessage(me);
            return false;
        }
        List<OrderData> orders = new ArrayList<>(2);
        orders.add(order);
        // Both legs of a pair are cancelled in one call, and if the other leg cannot be cancelled,
        // nothing is cancelled.
        if (order.getOrderGroupType() == OrderGroupType.PAIR) {
            OrderData other = OrderAgent.getOrder(cd, order.getPairTradingCondition().getOtherOrderId(order));
            if (other == null || !OrderAgent.canCancelOrder(cd, other)) {
                return false;
            }
            orders.add(other);
        }

        OrderAgent.cancelOrders(cd, orders, true);
        return true;
    }

    /**
     * Returns false when the context has no AlertCentral, the alert is unknown, or it may not be
     * cancelled; otherwise it cancels the alert and returns true.
     */
    @Override
    public boolean deleteAlert(long chartedAlertId) {
        AlertCentral ac = AlertCentral.lookup(cd);
        if (ac == null) {
            return false;
        }
        AlertData alert = ac.getAlert(chartedAlertId);
        if (alert == null || !ac.isCanCancelAlert(chartedAlertId)) {
            return false;
        }
        ac.cancelAlert(alert);
        return true;
    }

    /**
     * Every charted item goes through both passes: ids that resolve to an alert are replaced as
     * alerts, ids that resolve to an order are replaced as orders, and ids that resolve to neither
     * are skipped by each pass.
     */
    @Override
    public void updateChartedOrders(Collection<ChartedOrder> collection, MouseEvent me) {
        updateAlerts(collection);
        updateOrders(collection, me);
    }

    /**
     * Previews the text an item would have at the price it was dragged to, without changing the
     * live order or alert. The preview price is set on a new OrderData or AlertData built from the
     * current one, after rounding to that item's price rules. Falls back to the chart's own
     * description when the account, order book, order or alert is missing, for pair orders, and
     * for any other type.
     */
    @Override
    public String getDescription(ChartedOrder co) {
        Account account = this.accountAgent.getAccount(CurrentAccountProperty.KEY.getAccountId(this.cd));
        switch(co.getType()) {
            case ORDER:
                OrderBook ob = account == null ? null : account.getOrderBook();
                if (ob == null) {
                    return co.getDescription();
                }
                OrderData order = ob.getOrder(co.getChartedOrderId());
                if (order == null) {
                    return co.getDescription();
                }
                // Pair orders keep the chart's description instead of a repriced preview.
                if (order.getOrderGroupType() == OrderGroupType.PAIR) {
                    return co.getDescription();
                }
                OrderData cloned = new OrderData(order);
                OrderReplaceActionItem.setOrderPrice(cloned, PriceSteps.roundPrice(cloned, co.getChartPrice()));
                // Whether the position effect appears in the text is decided by
                // OrderConfirmationUtil from the user's passport.
                String text = cloned.getGUIDescription(OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.KEY.getValue(cd)));
                return text;
            case ALERT:
                AlertCentral ac = AlertCentral.lookup(cd);
                AlertData alert = ac.getAlert(co.getChartedOrderId());
                if (alert == null) {
                    return co.getDescription();
                }
                // The rounded chart price is applied to a new AlertData built from the stored
                // alert, and that copy's string form is returned.
                AlertData clonedAlert = new AlertData(alert);
                clonedAlert.setPrice(FullQuoteCentral.roundChartedAlertPrice(clonedAlert, co.getChartPrice()));
                return clonedAlert.toString();
            default:
        }
        return co.getDescription();
    }

    /**
     * Returns an empty list when there is no current account. Otherwise it returns all alerts,
     * followed by the account's predicted orders. Items that either converter returns null for are
     * left out.
     */
    @Override
    public Collection<ChartedOrder> getChartedOrders(String symbol) {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return Collections.emptyList();
        }
        List<ChartedOrder> result = new ArrayList<ChartedOrder>();

        for (AlertData alert : alertAgent.getAlerts()) {
            ChartedOrder co = TosChartUtils.alertDataAsChartedOrder(cd, alert);
            if (co != null) {
                result.add(co);
            }
        }

        for (OrderData order : OrderAgent.getPredictedOrders(cd, account.getAccountId()).values()) {
            // order is allocation slave:
            if (OrderData.isAllocationSlaveOrder(order)) {
                OrderData masterOrder = account.getOrderBook().getOrder(order.getAllocOrderId());
                // and master is visible
                if (masterOrder != null) {
                    // The slave is left out whenever its master is in the order book, so only a
                    // slave without a visible master is drawn.
                    continue;
                }
            }
            ChartedOrder co = TosChartUtils.convertToChartedOrder(cd, order);
            if (co != null) {
                result.add(co);
            }
        }

        return result;
    }

    @Override
    public void onOrderDragStarted(long orderId) {
        // no operations
    }

    @Override
    public void onAlertDragStarted(long alertId) {
        // no operations
    }

    @Override
    public void onOrderDragCanceled(long orderId) {
        // no operations
    }

    @Override
    public void onAlertDragCanceled(long alertId) {
        // no operations
    }

    @Override
    public void showCancelOrdersPopup(MouseEvent me, Collection<Long> orderIds) {
        // Ids that no longer resolve are dropped without notice, and the menu is still shown if
        // the list ends up empty.
        List<OrderData> orders = new ArrayList<>();
        for (long id : orderIds) {
            OrderData order = OrderAgent.getOrder(cd, id);
            if (order != null) {
                orders.add(order);
            }
        }

        ActiveTraderAdjust.showCancelOrdersMenu(cd, me, orders, "");
    }

    @Override
    public void showCancelAlertsPopup(MouseEvent me, Collection<Long> alertIds) {
        // Looks up the central by its KEY rather than lookup, and shows no menu when there is
        // none.
        AlertCentral central = AlertCentral.KEY.getValue(cd);
        if (central == null) {
            return;
        }
        List<AlertData> alerts = new ArrayList<>();
        for (long id : alertIds) {
            AlertData alert = central.getAlert(id);
            if (alert != null) {
                alerts.add(alert);
            }
        }

        ActiveTraderAdjust.showCancelAlertsMenu(cd, me, alerts, "");
    }

    /**
     * Each charted id that resolves to an alert gets a replacement built from the old alert,
     * carrying the old alert's user key and the chart price rounded by FullQuoteCentral. Every
     * alert has its own confirmation dialog. Only a confirmed replacement is created, and the old
     * alert's note text goes with it, or null when it has no note.
     */
    private void updateAlerts(Collection<ChartedOrder> collection) {
        AlertCentral ac = AlertCentral.lookup(cd);
        if (ac == null) {
            return;
        }
        for (ChartedOrder co : collection) {
            AlertData oldAlert = ac.getAlert(co.getChartedOrderId());
            if (oldAlert == null) {
                continue;
            }
            double newPrice = co.getChartPrice();
            AlertData newAlert = AlertReplaceActionItem.createReplacingAlert(OrderDataNode.valueOf(oldAlert)).convertAsAlert();
            newAlert.setUserKey(oldAlert.getUserKey());
            newPrice = FullQuoteCentral.roundChartedAlertPrice(newAlert, newPrice);

            newAlert.setPrice(newPrice);
            if (AlertReplaceDialog.confirm(DetachedFrame.lookup(cd), this.panel.getContent(), oldAlert, newAlert)) {
                UserNote note = UserNoteCentral.KEY.getValue(cd).getNoteByReference(oldAlert);
                ac.createAlert(newAlert, note == null ? null : note.getText());
            }
        }
    }

    /**
     * Builds replacement orders for every resolvable order and either sends them at once or routes
     * them through the confirm-and-send action. Sellout non-cancellable orders show a message and
     * are skipped. isPair becomes true once any pair is seen, and that decides the group marker.
     */
    private void updateOrders(Collection<ChartedOrder> collection, MouseEvent me) {
        ArrayList<OrderDataNode> newOrders = new ArrayList<>();
        boolean isPair = false;

        for (ChartedOrder co : collection) {
            OrderData order = OrderAgent.getOrder(cd, co.getChartedOrderId());
            if (order == null) {
                continue;
            }

            if (OrderAgent.isSelloutNonCancellableOrder(cd, order)) {
                MSOMessageManager.showMessage(me);
                continue;
            }

            // Both legs are rebuilt as replace orders from the pair condition's first and second
            // order ids, and they share one new condition that points at the replacements' ids and
            // carries the new pair price.
            if (order.isPair()) {
                isPair = true;
                List<OrderDataNode> replacements = new ArrayList<>(2);
                PairTradingCondition ptc = order.getPairTradingCondition();
                OrderDataNode buyOrder = new OrderDataNode(OrderDataFactory.createReplaceOrder(OrderAgent.getOrder(cd, ptc.getFirstOrderID())));
                OrderDataNode sellOrder = new OrderDataNode(OrderDataFactory.createReplaceOrder(OrderAgent.getOrder(cd, ptc.getSecondOrderID())));
                replacements.add(buyOrder);
                replacements.add(sellOrder);

                CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(SymbolProperty.KEY.getValue(cd));
                assert (compositeSymbol != null);
                // The chart price is divided by the pair ratio for the chart's normalized symbol,
                // then rounded to the first leg's price steps. For example, a chart price of 50
                // with a ratio of 2 gives a pair price of 25 before rounding.
                double price = co.getChartPrice() / ptc.getRatio(compositeSymbol.getNormalized());
                price = PriceSteps.roundPrice(buyOrder, price);
                ptc = new PairTradingCondition(
                            ptc.getFirstInstrument(),
                            ptc.getSecondInstrument(),
                            ptc.getFirstQuantity(),
                            ptc.getSecondQuantity(),
                            buyOrder.getOrderId(),
                            sellOrder.getOrderId(),
                            price,
                            ptc.getCondition());
                buyOrder.setPairTradingCondition(ptc);
                sellOrder.setPairTradingCondition(ptc);

                // Marks both replacements as one PAIR group before they join the combined list.
                OrderGroupMarker.PAIR.markOrders(replacements);
                newOrders.addAll(replacements);
            } else {
                //here we have one order, so we should round price to the leg's rules
                double roundedPrice = PriceSteps.roundPrice(order, co.getChartPrice());
                OrderDataNode replaceOrder = OrderReplaceActionItem.getReplacingOrder(cd, roundedPrice, order);
                if (replaceOrder != null) {
                    newOrders.add(replaceOrder);
                }
            }

        }

        // The anonymous adapter needs an effectively final copy of the flag.
        final boolean finalIsPair = isPair;
        // With auto-send on, the replacements are sent directly, and the adapter below is used
        // only on the confirmation path.
        if (OrderSetupPanel.isAutoSend(cd)) {
            OrderAgent.sendOrders(cd, newOrders, true);
        } else {
            ActionRegistry.executeAction(cd, OrderActionItem.CONFIRM_AND_SEND, newOrders,
                    new OrderEditorAdapter() {
                        @Override
                        public OrderGroupMarker getGroupMarker() {
                            // Any pair gives PAIR. Otherwise, with several orders the marker of
                            // the first order's group type is used, so two single orders take the
                            // first one's marker, and with one order, or none, it is ALONE.
                            if (finalIsPair) {
                                return OrderGroupMarker.PAIR;
                            }
                            if (newOrders.size() > 1) {
                                return newOrders.get(0).getOrderGroupType().getMarker();
                            } else {
                                return OrderGroupMarker.ALONE;
                            }
                        }

                        @Override
                        public OrderGroupEntity getOrderGroup(boolean stopEditingFirst) {
                            return new OrderGroupEntity(getGroupMarker(), newOrders);
                        }
                    });
        }

        // The chart refresh is scheduled whether the orders were sent, queued for confirmation, or
        // there were none.
        Threads.invokeLater(() -> panel.getCharting().chartedOrdersChanged());
    }
}
