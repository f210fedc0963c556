/*
 * Builds an OrderConfirmationInput from per-account order collections in three stages. First, each
 * account's orders are copied, stamped with the account key and increasing times, given
 * quantity-link values and position effects, and checked against day-trading rules. Next,
 * prepareStructures merges matching orders across accounts into combined totals and builds
 * per-account lists aligned with those totals. Last, the factory records whether any stock order
 * is present, re-keys the TDA commission data by order id and works out which billing plans at
 * least one account can use.
 */
package com.fenvetro.tos.util.orderconfirmation.context;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.BillingPlanHelper;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.DayTradingRules;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.PositionEffectCalculator;
import com.fenvetro.tos.orders.TDACommissionAndFee;
import com.fenvetro.tos.orders.marking.PositionEffectProcessor;
import com.fenvetro.tos.util.OrderEditingModelHelper;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderConfirmationInputFactory {

    public OrderConfirmationInput processInput(@NotNull TosMarginingContext marginingContext, @NotNull Map<Account, Collection<OrderData>> accountToOrders,
                                               @NotNull Map<Account, Collection<OrderData>> accountToOriginalNgOmsOrders, boolean checkBillingPlan,
                                               @Nullable Currency currency, @Nullable Currency fxCurrency,
                                               @Nullable Map<OrderData, TDACommissionAndFee> tdaCommissionAndFees) {

        OrderConfirmationInput input = new OrderConfirmationInput();
        // Becomes true if any single account's prepared orders violate day-trading restrictions.
        boolean needDayTradeCheck = false;
        final Map<Account, Collection<OrderData>> accountToOrdersCopy = new HashMap<>();
        for (Map.Entry<Account, Collection<OrderData>> entry : accountToOrders.entrySet()) {
            final List<OrderData> orders = getOrdersForConfirmation(marginingContext.getGlobalParameters(), entry.getKey(), entry.getValue());
            accountToOrdersCopy.put(entry.getKey(), orders);
            needDayTradeCheck |= DayTradingRules.isRestrictionsViolated(entry.getKey().getSummary(), orders);
            // A null currency is taken from the first account the iteration visits; with no
            // accounts it stays null and falls back below to USD and FX_USD.
            if (currency == null) currency = entry.getKey().getCurrency();
            if (fxCurrency == null) fxCurrency = entry.getKey().getSummary().getForexCurrency();
        }
        input.needDayTradeCheck = needDayTradeCheck;
        // Each account's original NgOms orders are copied into a new list rather than kept as the
        // caller's collection.
        input.accountToOriginalNgOmsOrders = accountToOriginalNgOmsOrders.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> new ArrayList<>(entry.getValue())));
        input.currency = currency != null ? currency : Currency.USD;
        input.fxCurrency = fxCurrency != null ? fxCurrency : Currency.FX_USD;
        input.totalOrders = new ArrayList<>();
        input.accountToOrders = new HashMap<>();

        // prepareStructures empties the lists it consumes, so it works on the lists built by
        // getOrdersForConfirmation rather than on the caller's collections.
        prepareStructures(input.totalOrders, accountToOrdersCopy, input.accountToOrders);

        input.hasStock = input.totalOrders.stream().anyMatch(order -> order.getSpread() == Spread.STOCK);

        input.commissionAndFees = Collections.emptyMap();
        if (tdaCommissionAndFees != null) {
            // Keys change from OrderData to order id; two orders sharing one id would make
            // Collectors.toMap throw IllegalStateException.
            input.commissionAndFees = tdaCommissionAndFees.entrySet().stream()
                    .collect(Collectors.toMap(entry -> entry.getKey().getOrderId(), Map.Entry::getValue));
        }
        input.availableBillingPlans = getAvailableBillingPlans(checkBillingPlan, input.accountToOrders);

        return input;
    }

    /**
     * For each order still left in an account, adds the order to that account's list and a copy to
     * totalOrders. It then searches every other account for an order that
     * OrderConfirmationUtil.isSame matches, removes the first match from its source, adds its leg
     * quantities into the copy, and appends the match or null to that account's list. Example: if
     * accounts A and B each hold a matching 100-share order, the result is one total of 200, and
     * both lists hold their own order at index 0.
     */
    private static void prepareStructures(List<OrderData> totalOrders,
                                          Map<Account, Collection<OrderData>> accountToOrdersCopy,
                                          Map<Account, List<OrderData>> newAccountToOrders) {
        for (Map.Entry<Account, Collection<OrderData>> entry : accountToOrdersCopy.entrySet()) {
            Account currentAccount = entry.getKey();
            final Collection<OrderData> currentOrders = entry.getValue();

            final List<OrderData> newOrders = newAccountToOrders.computeIfAbsent(currentAccount, k -> new ArrayList<>());
            for (Iterator<OrderData> it2 = currentOrders.iterator(); it2.hasNext(); ) {
                OrderData currentOrder = it2.next();
                // Consuming the order here keeps accounts processed later from matching it a
                // second time.
                it2.remove(); // remove order from source list
                // Quantities of matched orders are summed into this copy, while the account's own
                // list keeps currentOrder itself.
                final OrderData totalOrder = new OrderData(currentOrder);
                newOrders.add(currentOrder);
                totalOrders.add(totalOrder);
                for (Map.Entry<Account, Collection<OrderData>> entry3 : accountToOrdersCopy.entrySet()) {
                    Account account = entry3.getKey();
                    if (account == currentAccount) {
                        continue; // skip own order
                    }
                    OrderData similarOrder = null;
                    for (Iterator<OrderData> it4 = entry3.getValue().iterator(); it4.hasNext(); ) {
                        final OrderData order = it4.next();
                        if (OrderConfirmationUtil.isSame(totalOrder, order)) {
                            it4.remove(); //remove order from source list
                            similarOrder = order;
                            final int n = totalOrder.getLegsCount();
                            for (int i = 0; i < n; i++) {
                                // Legs are paired by index, so a matched order needs at least n
                                // legs.
                                totalOrder.getLeg(i).setQuantity(totalOrder.getLeg(i).getQuantity() + order.getLeg(i).getQuantity());
                            }
                            totalOrder.fillQuantity();
                            // Only the first match in each other account is merged.
                            break;
                        }
                    }

                    // Every other account gains exactly one entry per total order, which keeps all
                    // lists index-aligned with totalOrders.
                    final List<OrderData> orders = newAccountToOrders.computeIfAbsent(account, k -> new ArrayList<>());
                    orders.add(similarOrder); // null when the account has no matching order
                }
            }
        }
    }

    /**
     * Prepares one account's orders by copying each one, assigning the account key and a time, and
     * applying quantity links before the legs' position effects. Each copy is also queued for a
     * single batched position-effect pass that runs after all of the account's orders are queued.
     */
    private static List<OrderData> getOrdersForConfirmation(GlobalParameters gp, Account account, Collection<OrderData> newOrders) {
        final List<OrderData> result = new ArrayList<>(newOrders.size());
        // The provider lets the position-effect code read only this account's orders and
        // positions.
        final OrderConfirmationAccountDataProvider accountDataProvider = new OrderConfirmationAccountDataProvider(account);
        PositionEffectProcessor processor = new PositionEffectProcessor(accountDataProvider);

        boolean autoPositionEffect = gp.isAutoPositionEffectEnabled(account.getClearingFirm());
        // Each order gets its own, strictly increasing timing starting from the current trading time.
        long predictedTimingOrder = TradingTime.getMillis();
        for (OrderData order : newOrders) {
            final OrderData orderForConfirmation = new OrderData(order);
            orderForConfirmation.setAccountKey(account.getAccountKey());
            // Example: with a current time of 1000 ms, three orders get 1001, 1002 and 1003.
            orderForConfirmation.setTime(++predictedTimingOrder);
            //Quantity Link parameters are calculated before the position effect is computed.
            setQuantityLinkParameters(orderForConfirmation, account);
            PositionEffectCalculator.computeAndSetLegsPositionEffect(autoPositionEffect, orderForConfirmation, account, accountDataProvider);
            processor.addForPositionEffectMarking(orderForConfirmation, true);
            result.add(orderForConfirmation);
        }
        // Runs after the loop so that marking considers every queued order of the account
        // together.
        processor.computeAndSetPositionEffect();
        return result;
    }

    /**
     * Manual quantity links are left as entered. A non-NgOms order has its linked quantity
     * rescaled to the predicted value. An NgOms order with a position-percent link only gets a
     * position balance filled in when the stored balance is zero, and other NgOms links are left
     * unchanged.
     */
    private static void setQuantityLinkParameters(OrderData order, Account account) {
        final QuantityLink quantityLink = order.getQuantityLink();
        if (quantityLink == QuantityLink.MAN) {
            return;
        }
        if (!order.isNgOms()) {
            //Rescale linked quantity to the predicted value.
            double predictQty = OrderEditingModelHelper.predictQuantity(order, account, quantityLink, order.getQuantityOffset());
            order.scaleLinkedQuantity(predictQty);
        } else if (quantityLink == QuantityLink.POSITION_PERCENT) {
            if (TosMath.isZero(order.getPositionBalance())) {
                double positionBalance = OrderEditingModelHelper.getPositionBalance(order, account);
                order.setPositionBalance(positionBalance);
            }
        }
    }

    /**
     * Without the check, every plan is returned. Otherwise a plan is kept as soon as any one
     * account reports it available for its orders, so the list follows BillingPlan.values() order
     * without duplicates; an empty account map yields an empty list.
     */
    private static List<BillingPlan> getAvailableBillingPlans(boolean checkBillingPlan, Map<Account, List<OrderData>> accountToOrders) {
        if (!checkBillingPlan) {
            return Arrays.asList(BillingPlan.values());
        }
        final List<BillingPlan> plans = new ArrayList<>();
        for (BillingPlan plan : BillingPlan.values()) {
            for (Map.Entry<Account, List<OrderData>> entry : accountToOrders.entrySet()) {
                Account account = entry.getKey();
                final Collection<OrderData> orders = entry.getValue();
                final Billing billing = account.getSummary().getBilling();
                if (BillingPlanHelper.isPlanAvailable(plan, account.getIdentity(), billing, orders)) {
                    plans.add(plan);
                    break;
                }
            }
        }
        return plans;
    }
}
