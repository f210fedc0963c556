/*
 * Static order helpers for the trade buttons. They select cancellable orders for an instrument,
 * detect open margin sellout orders and tagged reverse or flatten orders, and prepare a new
 * order's account, group marking and billing plan. Every lookup works on the orders of one
 * Account, and the caller supplies the instrument to match.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.BillingPlanHelper;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class TradeButtonsOrderUtil {

    private TradeButtonsOrderUtil() {
    }

    public static List<OrderData> listAllCancellableOrders(ContextDescriptor cd, OrderSide filter,
            Supplier<Instrument> symbolAndRef)
    {
        // Uses the current account and leaves out closing margin sellout orders.
        Account account = AccountAgent.getCurrentAccount(cd);
        return listAllCancellableOrders(cd, filter, symbolAndRef, account, false);
    }

    public static List<OrderData> listAllCancellableOrders(ContextDescriptor cd, OrderSide filter,
            Supplier<Instrument> symbolAndRef, Account account, boolean includeClosingMSO)
    {
        if (account == null)
            return Collections.emptyList();

        List<OrderData> result = new ArrayList<OrderData>();
        // Only valid order book entities that are OrderData are considered. Each one must pass
        // checkState and OrderAgent.canCancelOrder.
        for (OrderBookEntity e : account.getOrderBook().getValidEntities()) {
            if (!(e instanceof OrderData))
                continue;
            OrderData order = (OrderData)e;
            if (!checkState(order, symbolAndRef))
                continue;
            if (!OrderAgent.canCancelOrder(cd, order))
                continue;
            // A sellout order that cannot be cancelled is kept only when it is closing and
            // includeClosingMSO is true. Every other such order is skipped.
            if (OrderAgent.isSelloutNonCancellableOrder(cd, order)
                && (order.getPositionEffect() != PositionEffect.CLOSING
                || !includeClosingMSO))
                continue;
            // A null filter keeps orders of both sides.
            if (filter != null && order.getOrderSide() != filter)
                continue;
            result.add(order);
        }
        return result;
    }

    public static boolean checkState(OrderData order, Supplier<Instrument> instrumentSupplier) {
        if (order.getSpread() == Spread.CANCEL) {
            return false;
        }
        // The supplier is called once per checked order. A null instrument rejects the order, and
        // otherwise its symbol must equal the order's symbol exactly.
        Instrument instrument = instrumentSupplier.get();
        if (instrument == null || !instrument.getSymbol().equals(order.getSymbol())) {
            return false;
        }

        // Only orders whose status is active or waiting pass.
        if ((!order.getStatus().isActive()) && (!order.getStatus().isWaiting()))
            return false;

        // spread has to be single-leg, otherwise the workflow messes very hard
        if (order.getLegsCount() > 1)
            return false;

        return true;
    }

    public static boolean hasClosingMSOOrder(ContextDescriptor cd, Account account, Instrument instrument) {
        if (account == null)
            return false;
        // Any non-final order counts if its first leg is this instrument and it is a closing
        // sellout. Later legs are not checked, and a null account gives false.
        for (OrderData order : OrderAgent.getAllOrders(cd, account.getAccountId()).values()) {
            if (!order.getStatus().isFinal() && order.getLegsCount() > 0) {
                if (order.getLeg(0).getInstrument().equals(instrument) && order.isSellout() &&
                    order.getPositionEffect() == PositionEffect.CLOSING)
                    return true;
            }
        }
        return false;
    }

    public static boolean hasWorkingOrderWithTag(ContextDescriptor cd, Account account, Instrument instrument) {
        // The two reverse tags set by ReversePositionModel and the two flatten tags are checked in
        // turn. Each check rescans all of the account's orders, and the first match returns true.
        for (String tag : new String[] {OrderTag.AT_REV.getTagString(), OrderTag.AT_REV_N.getTagString(),
            OrderTag.TAG_FLATTEN.getTagString(), OrderTag.TAG_FLATTEN_NOW.getTagString()}){
            if (hasWorkingOrderWithTag(cd, account, instrument, tag))
                return true;
        }
        return false;
    }

    private static boolean hasWorkingOrderWithTag(ContextDescriptor cd, Account account,
                                                 Instrument instrument, String tag)
    {
        if (account == null)
            return false;

        for (OrderData order : OrderAgent.getAllOrders(cd, account.getAccountId()).values()) {
            // A working order here is any non-final one with exactly one leg on this instrument.
            // Calling equals on the tag also handles orders that have no tag.
            if (!order.getStatus().isFinal() && tag.equals(order.getTag())
                && order.getLegsCount() == 1 && order.getLeg(0).getInstrument().equals(instrument)) {
                return true;
            }
        }
        return false;
    }

    public static void setBillingPlan(ContextDescriptor cd, OrderData order) {
        // The user's default plan is kept only when BillingPlanHelper allows it for the account's
        // identity, its billing and this order. Otherwise REGULAR is set.
        BillingPlan defPlan = BillingPlan.lookup(UserProperties.get(cd, AccountUserProperty.BILLING_PLAN));
        // The order must already carry an account key that resolves to an account, as it does
        // after setAccountAndId.
        Account account = AccountAgent.getAccount(cd, order.getAccountKey());
        boolean isPlanAvailable = BillingPlanHelper.isPlanAvailable(defPlan, account.getIdentity(),
            account.getBilling(), order);
        order.setBillingPlan(isPlanAvailable ? defPlan :  BillingPlan.REGULAR);
    }

    public static void setAccountAndId(OrderData orderDataNode, AccountKey accountKey) {
        orderDataNode.setAccountKey(accountKey);
        // Marks the order as a group on its own, with ids taken from the default provider.
        OrderGroupMarker.ALONE.markOrders(Collections.singletonList(orderDataNode), OrderGroupIdProvider.DEFAULT);
    }
}
