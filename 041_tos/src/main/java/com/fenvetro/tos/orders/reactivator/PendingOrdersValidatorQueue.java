/*
 * Holds orders waiting for validation, each paired with the action to run once its result is
 * known, and validates them in batches, one batch per account. validateAll groups the queued
 * orders by account id. For each queued order it also pulls in other orders from the locked
 * accounts that must be checked together with it. Each account's batch goes to OrdersValidator in
 * a single call, using the PM account cached in pmAccountCache. Every order in the batch,
 * including the pulled-in ones, then gets the same OrderValidationResult through its action.
 * validateAll does not empty the queue; entries leave only through remove.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.math.validation.OrderValidationResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PendingOrdersValidatorQueue {
    /**
     * Action given to pulled-in cancel orders, so they count toward validation but nothing is done
     * with the result for them.
     */
    private static final ValidatedOrderAction NONE_ACTION = (validationResult, order) -> {/*none*/};
    /**
     * Keyed by order id, in insertion order. Putting an id that is already queued replaces its
     * order and action but keeps its first position, because LinkedHashMap does not reorder on
     * re-put.
     */
    private final Map<Long, OrderForValidation> pendingValidationOrders;
    /**
     * PM accounts by account id, loaded on first use through getLockedPMAccount. Entries stay for
     * the life of the queue, so later validateAll calls reuse the same Account object.
     */
    private final Map<Integer, Account> pmAccountCache;
    private final OrdersValidator ordersValidator;
    private final ValidatedOrderAction defaultAction;
    private final ILockedAccounts lockedAccounts;

    public PendingOrdersValidatorQueue(ILockedAccounts lockedAccounts, OrdersValidator ordersValidator,
                                       ValidatedOrderAction defaultAction) {
        this.lockedAccounts = lockedAccounts;
        this.defaultAction = defaultAction;
        this.ordersValidator = ordersValidator;
        this.pendingValidationOrders = new LinkedHashMap<>();
        this.pmAccountCache = new HashMap<>();
    }

    public void put(OrderData order) {
        put(order, defaultAction);
    }

    public void put(OrderData order, ValidatedOrderAction action) {
        // A second put for the same order id overwrites the earlier order and action.
        pendingValidationOrders.put(order.getOrderId(), new OrderForValidation(order, action));
    }

    public void remove(long orderId) {
        pendingValidationOrders.remove(orderId);
    }

    public boolean isEmpty() {
        return pendingValidationOrders.isEmpty();
    }

    public void validateAll() {
        if (isEmpty()) {
            return;
        }
        // The per-account maps are LinkedHashMaps keyed by order id, so an order is sent to the
        // validator once even when it is related to several queued orders.
        Map<Integer, Map<Long, OrderForValidation>> accountToOrders = new HashMap<>();

        for (OrderForValidation orderForValidation : pendingValidationOrders.values()) {
            int accountId = orderForValidation.orderData.getAccountId();
            Map<Long, OrderForValidation> orders = accountToOrders.computeIfAbsent(accountId, id -> new LinkedHashMap<>());
            // Related orders are added before the queued order itself. fillRelatedOrdersToValidate
            // skips ids that are already queued, so a queued order always keeps its own action and
            // is never swapped for NONE_ACTION or defaultAction.
            fillRelatedOrdersToValidate(orders, orderForValidation);
            orders.put(orderForValidation.getOrderId(), orderForValidation);
        }

        for (Map.Entry<Integer, Map<Long, OrderForValidation>> entry : accountToOrders.entrySet()) {
            // Example: queued orders 7 and 9 on account 3, with an inserted order 12 on the same
            // account, become one validateOrders call over 12, 7, 9 for account 3.
            validateAccount(entry.getKey(), entry.getValue().values());
        }
    }

    private void fillRelatedOrdersToValidate(Map<Long, OrderForValidation> destination,
                                             OrderForValidation order) {
        // Scans every order id in the locked accounts once per queued order, so the work grows
        // with queued orders times all locked orders.
        for (long id: lockedAccounts.getAllOrderIds()) {
            OrderData anotherOrder = lockedAccounts.getUpdatedOrder(id);
            if (!pendingValidationOrders.containsKey(anotherOrder.getOrderId() )
             && isOrderForValidation(anotherOrder, order.orderData, lockedAccounts)) {
                // A pulled-in cancel order gets no action, while other pulled-in orders get
                // defaultAction and so react to the batch result.
                ValidatedOrderAction action = anotherOrder.isCancel() ? NONE_ACTION : defaultAction;
                destination.put(anotherOrder.getOrderId(), new OrderForValidation(anotherOrder, action));
            }
        }
    }

    private void validateAccount(int accountId, Collection<OrderForValidation> ordersForValidation) {
        List<OrderData> orders = ordersForValidation.stream()
            .map(OrderForValidation::getOrderData)
            .collect(Collectors.toList());
        // The batch result is passed to every order's action in batch order, so one failing order
        // affects how the whole account's batch is treated by the actions.
        Account account = pmAccountCache.computeIfAbsent(accountId, lockedAccounts::getLockedPMAccount);
        OrderValidationResult validationResult = ordersValidator.validateOrders(account, orders);
        for (OrderForValidation orderForValidation : ordersForValidation) {
            orderForValidation.executeAction(validationResult);
        }
    }

    private static boolean isOrderForValidation(OrderData anotherOrder, OrderData order,
                                                ILockedAccounts accounts) {
        // The order being validated is never counted as its own related order.
        if (anotherOrder.getOrderId() == order.getOrderId()) {
            return  false;
        }
        // A cancel order whose status is active or CANCEL_SUCCESS is included without any account
        // or group check.
        if (anotherOrder.isCancel() && (anotherOrder.getStatus().isActive()
            || anotherOrder.getStatus() == OrderStatus.CANCEL_SUCCESS)) {
            return true;
        }
        if (isSameGroupAndPendingValidation(anotherOrder, order)) {
            return true;
        }
        return isValidatedInSameTransaction(anotherOrder, order, accounts);
    }

    private static boolean isSameGroupAndPendingValidation(OrderData anotherOrder, OrderData order) {
        if (anotherOrder.getOrderGroupId() != order.getOrderGroupId()) {
            return false;
        }
        // Orders whose group id is 0 are never grouped with each other by this check.
        if (order.getOrderGroupId() == 0L) {
            return false;
        }
        return anotherOrder.isPendingValidation();
    }

    private static boolean isValidatedInSameTransaction(OrderData anotherOrder, OrderData order,
                                                        ILockedAccounts accounts) {
        // Orders still pending validation are picked up only through the same-group rule. This
        // rule takes orders already validated but inserted in the current locked-accounts session.
        if (anotherOrder.isPendingValidation()) {
            return false;
        }
        if (!accounts.isInsertedOrder(anotherOrder.getOrderId())) {
            return false;
        }
        // Inactive cancels are left out here, matching the cancel rule in isOrderForValidation.
        if (anotherOrder.isCancel() && !anotherOrder.getStatus().isActive()) {
            return false;
        }
        return anotherOrder.getAccountId() == order.getAccountId();
    }

    public interface ValidatedOrderAction {
        /**
         * Called once per order of an account batch with the result of validating that whole
         * batch.
         */
        void doAction(OrderValidationResult validationResult, OrderData order);
    }

    /**
     * Order plus the action to run on it. The constructor is private, so only the queue creates
     * these.
     */
    public static class OrderForValidation {
        private final OrderData orderData;
        private final ValidatedOrderAction validatedOrderAction;

        private OrderForValidation(OrderData orderData, ValidatedOrderAction validatedOrderAction) {
            this.orderData = orderData;
            this.validatedOrderAction = validatedOrderAction;
        }

        public OrderData getOrderData() {
            return orderData;
        }

        public void executeAction(OrderValidationResult validationResult) {
            validatedOrderAction.doAction(validationResult, orderData);
        }

        public long getOrderId() {
            return orderData.getOrderId();
        }
    }
}
