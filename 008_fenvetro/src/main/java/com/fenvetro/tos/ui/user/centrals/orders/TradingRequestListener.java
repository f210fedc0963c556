/*
 * Base handler that keeps per-account order-book diff calculators, and a total calculator looked
 * up with account id -1, in step with trading requests. addNewEntities adds SUBMITTING copies of
 * new entities. setEntitiesIdAndUpdate replaces local entities with the versions the server
 * returned. processFailedEntities removes failed entities, then either marks them REJECTED with a
 * reason, or marks them NOT_SENT and reports the failure or shows a permission warning. Subclasses
 * decide how an entity is added to or removed from a calculator and how failures, cancels and
 * messages are reported.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.security.auth.InsufficientPermissionsException;
import com.fenvetro.tos.api.OrderRejectedException;
import com.fenvetro.tos.clientbase.util.ClientErrorHandler;
import com.fenvetro.tos.data.OrderBookDiffCalculator;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataUtil;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.data.TradingEntity;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.invoker.beans.TradingDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TradingRequestListener<T extends TradingEntity> implements ITradingRequestListener<T> {
    /**
     * Localized warning texts picked by showSecurityWarning: the first for PLACE_ORDERS, the
     * second for placing or cancelling strategies.
     */
    private static final String SECURITY_REASON = LocalizerHook.getString_u(
            "clientbase.centrals.orders.TradingRequestListener.SecurityReason",
            "You have no permission to trade on this account");
    private static final String STRATEGY_SECURITY_REASON = LocalizerHook.getString_u(
            "clientbase.centrals.orders.TradingRequestListener.StrategySecurityReason",
            "You have no permission to use strategies on this account");

    protected final ContextDescriptor cd;
    protected final OrderCentral orderCentral;

    protected TradingRequestListener(ContextDescriptor cd, OrderCentral orderCentral) {
        this.cd = cd;
        this.orderCentral = orderCentral;
    }

    protected boolean isSkipPositionEffect() {
        return OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(cd));
    }

    /**
     * Returns null when no calculator exists for the account, and every caller here checks for
     * that; -1 selects the total calculator.
     */
    protected OrderBookDiffCalculator findDiffCalculator(long accountId) {
        return orderCentral.findDiffCalculator(accountId);
    }

    @Override
    public Set<Integer> setEntitiesIdAndUpdate(Collection<T> entities, Collection<T> serverSideEntities) {
        // An empty server reply leaves the local entities untouched and reports no changed
        // accounts.
        if (serverSideEntities.isEmpty())
            return Collections.emptySet();

        Set<Integer> changedAccountIds = new HashSet<Integer>();
        // First pass: each local entity is removed from its account calculator and from the total
        // calculator. Its account id is recorded even when that account has no calculator.
        for (T entity : entities) {
            OrderBookDiffCalculator calculator = findDiffCalculator(entity.getAccountId());
            if (calculator != null) {
                removeEntity(entity.getOrderId(), calculator);
            }
            changedAccountIds.add(entity.getAccountId());
            removeFromTotalCalculator(entity.getOrderId(), changedAccountIds);
        }
        // Computed once, so every entity is checked by isEntityReportable against the same start
        // of the server day.
        long startOfDay = TimeDef.SERVER.today().day_start;
        // Second pass: entities whose account has no calculator are skipped entirely, the total
        // calculator included.
        for (T newEntity : serverSideEntities) {
            OrderBookDiffCalculator calculator = findDiffCalculator(newEntity.getAccountId());
            if (calculator != null) {
                changedAccountIds.add(newEntity.getAccountId());
                OrderStatus oldStatus = addEntity(newEntity, calculator);
                // A message is added only when the server status differs from the status addEntity
                // returns and the subclass finds the entity reportable; if addEntity returns the
                // same status the server reports, no message is added.
                if (newEntity.getStatus() != oldStatus && isEntityReportable(newEntity, startOfDay)) {
                    addEntityMessage(newEntity);
                }
                addFromTotalCalculator(newEntity, changedAccountIds);
                processEntityStateChange(newEntity, oldStatus);
            }
        }
        return changedAccountIds;
    }

    @Override
    public Set<Integer> processFailedEntities(Collection<T> failedEntities, Request request) {
        // An empty collection returns an empty set, so callers see no changed accounts.
        if (failedEntities.isEmpty())
            return Collections.emptySet();

        // The error type picks the path: OrderRejectedException leads to REJECTED with a message.
        // Any other error leads to NOT_SENT followed by either a failure event, or a warning when
        // the error is a security one or a permission error.
        boolean rejected = request.getError() instanceof OrderRejectedException;
        boolean isNotPermissioned = request.getError() instanceof InsufficientPermissionsException;
        // Set again for each failed entity whose account has a calculator, so it ends up holding
        // the result for the last such entity.
        boolean createProjectedStrategy = false;

        Set<Integer> accounts = new HashSet<Integer>();
        List<T> entities = new ArrayList<T>();
        for (T failedEntity : failedEntities) {
            OrderBookDiffCalculator calculator = findDiffCalculator(failedEntity.getAccountId());
            if (calculator == null)
                continue;

            createProjectedStrategy = calculator.removeProjectedStrategyOrder(failedEntity.getOrderId());

            T entity = removeEntity(failedEntity.getOrderId(), calculator);
            // always invoke remove from total calculator even if entity was already removed before
            removeFromTotalCalculator(failedEntity.getOrderId(), null);
            // An entity already gone from its account calculator is neither counted nor reported.
            if (entity == null)
                continue;

            accounts.add(entity.getAccountId());
            // This second call is the one that records -1 among the changed accounts, since the
            // first call passes null.
            removeFromTotalCalculator(failedEntity.getOrderId(), accounts);
            entities.add(entity);
            processCancelEntity(entity);

            if (rejected) {
                entity.setStatus(OrderStatus.REJECTED);

                // report the order rejection reason to the local messages
                ContextDescriptor requestContext = request.getContextDescriptor();
                // Schwab fractional orders and Schwab mutual fund orders get fixed texts in place
                // of the error message, and a null message becomes an empty string.
                String comments = (entity instanceof OrderData && isSchwabFractionalOrder(requestContext, (OrderData) entity))
                        ? OrderDataUtil.NO_SCHWAB_FRACTIONAL_ORDERS
                        : (entity instanceof OrderData && isSchwabMutualFundOrder(requestContext, (OrderData) entity))
                        ? OrderDataUtil.NO_SCHWAB_MUTUAL_FUND_ORDERS
                        : request.getError().getMessage();
                entity.setComments(comments != null ? comments : "");
                addEntityMessage(entity);
            } else {
                entity.setStatus(OrderStatus.NOT_SENT);
            }
        }

        if (!rejected) {
            if (request.getErrorCategory() != ErrorCategory.SECURITY && !isNotPermissioned) {
                boolean forced = false;
                Object[] params = request.getParams();
                // forced stays false unless the first request parameter is a PlaceOrdersRequest.
                if (params.length > 0 && params[0] instanceof PlaceOrdersRequest)
                    forced = ((PlaceOrdersRequest) params[0]).isForced();
                fireEntitiesFailed(entities, forced, createProjectedStrategy);
            } else {
                // display a warning
                showSecurityWarning(request);
            }
        }
        // Only accounts whose entities were actually removed are returned, plus -1 when the total
        // calculator exists.
        return accounts;
    }

    private static boolean isSchwabFractionalOrder(ContextDescriptor cd, OrderData order) {
        if (order == null)
            return false;
        // Only quantities above 1 are checked, so 0.5 is not treated as fractional while 2.5 is. A
        // whole number such as 3.0 equals its floor and fails the test.
        return isSchwab(cd)
                && order.getQuantity() > 1
                && order.getQuantity() != Math.floor(order.getQuantity());
    }

    private static boolean isSchwabMutualFundOrder(ContextDescriptor cd, OrderData order) {
        // A missing instrument or instrument type returns false before the platform is checked.
        if (order == null || order.getInstrument() == null || order.getInstrument().getType() == null)
            return false;
        return isSchwab(cd)
                && order.getInstrument().getType().isMutualFund();
    }

    private static boolean isSchwab(ContextDescriptor cd) {
        // Compares the platform data center in the context's global parameters with SCHW.
        return PlatformDcType.SCHW == GlobalParametersProperty.getGlobalParameters(cd).getPlatformDc();
    }

    protected void showSecurityWarning(Request request) {
        String message;
        // Requests with any other method show no warning.
        if (request.getMethod() == TradingDescriptor.PLACE_ORDERS)
            message = SECURITY_REASON;
        else if (request.getMethod() == TradingDescriptor.PLACE_STRATEGIES
                || request.getMethod() == TradingDescriptor.CANCEL_STRATEGIES)
            message = STRATEGY_SECURITY_REASON;
        else
            return;

        // The warning is posted through Threads.invokeLater rather than shown during this call.
        Threads.invokeLater(() -> ClientErrorHandler.getInstance().showWarning(message));
    }


    /**
     * Adds the TradingEntity to the total calculator.
     */
    protected void addFromTotalCalculator(T entity, Set<Integer> changedAccountIds) {
        // Does nothing when there is no total calculator, and in that case -1 is not recorded.
        OrderBookDiffCalculator calculator = findDiffCalculator(-1L);
        if (calculator == null)
            return;

        addEntity(entity, calculator);

        // Passing null updates the calculator without recording -1.
        if (changedAccountIds != null)
            changedAccountIds.add(-1);
    }

    /**
     * Deletes the TradingEntity from the total calculator.
     */
    protected void removeFromTotalCalculator(Long entityId, Set<Integer> changedAccountIds) {
        OrderBookDiffCalculator totalCalculator = findDiffCalculator(-1L);
        if (totalCalculator == null)
            return;

        removeEntity(entityId, totalCalculator);

        if (changedAccountIds != null)
            changedAccountIds.add(-1);
    }

    protected void removeCanceledEntity(int accountId, long entityId) {
        // The entity is removed from the total calculator only when its account has a calculator
        // of its own.
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        if (calculator != null) {
            removeEntity(entityId, calculator);
            // always invoke remove from total calculator even if entity was already removed before
            removeFromTotalCalculator(entityId, null);
        }
    }

    @Override
    public void addNewEntities(Collection<T> entities) {
        Set<Integer> changedAccountIds = new HashSet<Integer>();

        for (T entity : entities) {
            OrderBookDiffCalculator calculator = findDiffCalculator(entity.getAccountId());
            if (calculator == null)
                continue;

            // A copy is added, so the caller's entity keeps its own status while the copy is
            // marked SUBMITTING.
            entity = (T) entity.copy();
            entity.setStatus(OrderStatus.SUBMITTING);
            addEntity(entity, calculator);
            changedAccountIds.add(entity.getAccountId());

            addFromTotalCalculator(entity, changedAccountIds);
        }

        // Fired even when no entity's account had a calculator, in which case the set is empty.
        orderCentral.fireOrdersChanged(changedAccountIds);
    }

    /**
     * Subclass hooks. As used above, addEntity returns the status held before the add, and
     * removeEntity returns the removed entity or null when it was not present.
     */
    protected abstract void fireEntitiesFailed(List<T> entities, boolean forced, boolean createProjectedStrategy);
    protected abstract void processCancelEntity(T entity);
    protected abstract OrderStatus addEntity(T entity, OrderBookDiffCalculator calculator);
    protected abstract T removeEntity(Long entityId, OrderBookDiffCalculator calculator);
    protected abstract boolean isEntityReportable(T entity, long startOfDay);
    protected abstract void addEntityMessage(T entity);
}
