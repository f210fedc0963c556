/*
 * Lists the pill icons that mark whether working orders buy, sell or both, and builds the action
 * context opened from such an icon. Each constant looks up its SVG resource when constructed and
 * creates its icon on first getIcon. The static getNullIcon overloads turn buy/sell flags, or an
 * account's working orders for an option series, into one of these icons, with null for no side.
 * getActionContext first asks TradingIconsCentral whether an icon exists, then collects balances,
 * orders and subgroups as the context data.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.kitfox.svg.SVGDiagram;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum OrderSideIcon {
    BUY_ICON("icon_pill_buy"),
    SELL_ICON("icon_pill_sell"),
    BUY_SELL_ICON("icon_pill_bs"),
    NONE_ICON("icon_zero_order");

    private final ResourceGetter<SVGDiagram> svgGetter;
    /**
     * The icon is cached after the first getIcon call, and each constant keeps its own instance.
     */
    private Icon icon;

    OrderSideIcon(String name) {
        svgGetter = TosResourceGetterProvider.SVG.get(name, true, true);
    }

    public Icon getIcon() {
        if (icon == null) {
            icon = new SeahorseSVGIcon(svgGetter, 10.f, 1.f);
        }
        return icon;
    }

    /**
     * Both flags give BUY_SELL_ICON, one flag gives BUY_ICON or SELL_ICON, and neither gives null.
     */
    public static Icon getNullIcon(boolean hasBuySide, boolean hasSellSide) {
        if (hasBuySide) {
            return hasSellSide ? BUY_SELL_ICON.getIcon() : BUY_ICON.getIcon();
        }
        return hasSellSide ? SELL_ICON.getIcon() : null;
    }

    public static Icon getIcon(boolean hasBuySide, boolean hasSellSide) {
        Icon icon = getNullIcon(hasBuySide, hasSellSide);
        // Here the no-side case maps to NONE_ICON instead of null, so the result is never null.
        return icon == null ? NONE_ICON.getIcon() : icon;
    }

    public static Icon getNullIcon(Account account, OptionSeries series) {
        // A null account or series gives null, the same as finding no matching orders.
        if (account == null || series == null)
            return null;
        boolean hasBuySide = false;
        boolean hasSellSide = false;
        for (OrderData order : account.getOrderBook().getWorkingOrders()) {
            // Orders match first on underlying, then leg by leg with relatesTo. The side comes
            // from the sign of the whole order's quantity, not the leg's.
            if (order.getUnderlyingInstrument().equals(series.getUnderlyingInstrument())) {
                List<OrderLeg> legs = order.getLegs();
                for (OrderLeg leg : legs) {
                    if (series.relatesTo(leg.getInstrument())) {
                        hasBuySide |= order.getQuantity() > 0;
                        hasSellSide |= order.getQuantity() < 0;
                        // Once both sides are seen, no later order can change the answer, so the
                        // loop exits early with BUY_SELL_ICON.
                        if (hasBuySide && hasSellSide)
                            return OrderSideIcon.getNullIcon(hasBuySide, hasSellSide);
                    }
                }
            }
        }
        return OrderSideIcon.getNullIcon(hasBuySide, hasSellSide);
    }

    public static ActionContext getActionContext(MouseEvent me, ContextDescriptor cd, int accountId, EntityList<BalanceEntity> balanceModelEntityList) {
        // If there is no icon for these balances, no context is built and null is returned.
        if (!hasOrderSideIcon(cd, accountId, balanceModelEntityList))
            return null;

        List<Object> data = createActionContextData(cd, accountId, balanceModelEntityList);
        return new ActionContext(cd, ActionGroup.ORDER, PositionActionItem.VIEW_ORDERS,
                data, null, me);
    }

    private static boolean hasOrderSideIcon(ContextDescriptor cd, int accountId, EntityList<BalanceEntity> list) {
        // Balances from every entity are pooled, so the icon lookup sees the whole list for the
        // account.
        List<Balance> allBalances = new ArrayList<>();
        for (BalanceEntity entity : list) {
            allBalances.addAll(entity.getBalances());
        }
        return TradingIconsCentral.lookup(cd).getOrderSideIcon(allBalances, accountId) != null;
    }

    private static List<Object> createActionContextData(ContextDescriptor cd, int accountId, EntityList<BalanceEntity> list) {
        List<PositionsSubgroup> subgroups = new ArrayList<>();
        List<Balance> balanceList = new ArrayList<>();
        List<OrderData> orderList = new ArrayList<>();
        // The first entity's symbol filters the orders, so list.get(0) needs a non-empty list, and
        // orders for a different symbol in later entities are not collected.
        String symbol = list.get(0).getSymbol();

        for (BalanceEntity entity : list) {
            List<Balance> balances = getBalancesWithWorkingOrders(entity);
            // An entity adds its subgroup only when at least one of its balances has working
            // orders.
            if (!balances.isEmpty()) {
                balanceList.addAll(balances);
                subgroups.add(entity.getPositionsSubgroup());
            }
        }
        Account account = AccountAgent.getAccount(cd, accountId);
        if (account != null) {
            for (OrderData order : account.getOrderBook().getWorkingOrders()) {
                // Orders match on underlying symbol, and an account that cannot be found leaves
                // the order list empty.
                if (order.getUnderlyingSymbol().equals(symbol)) {
                    orderList.add(order);
                }
            }
        }
        // The data always comes in this order: balances first, then orders, then subgroups.
        List<Object> result = new ArrayList<>();
        result.addAll(balanceList);
        result.addAll(orderList);
        result.addAll(subgroups);
        return result;
    }

    private static List<Balance> getBalancesWithWorkingOrders(BalanceEntity entity) {
        // Keeps the entity's balances whose hasWorkingOrders is true, in their original order.
        List<Balance> balances = entity.getBalances();
        List<Balance> balanceList = new ArrayList<>();

        for (Balance balance : balances) {
            if (balance.hasWorkingOrders()) {
                balanceList.add(balance);
            }
        }
        return balanceList;
    }

}
