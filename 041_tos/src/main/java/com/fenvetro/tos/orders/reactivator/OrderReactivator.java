package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.OrderValidationResultResolver;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.orders.LockedAccountsPositionProvider;
import com.fenvetro.tos.orders.marking.PositionEffectProcessor;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.PriceSteps;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main script that is used for order reactivation.
 *
 * The caller provides
 *   - the locked accounts with orders to be processed and additional {@link ReactivationHandler} to the class
 *   - dependency object to perform various actions (place the reactivated orders, etc.)
 *
 * Then main cycle is run: on each step each provided {@link ReactivationHandler} is called in order
 * (see {@link ReactivationHelper#createHandlers} for the ordered list) to process
 * active orders. Each handler may create some actions, and these actions may change {@link ReactivationContext#getLockedAccounts()}
 * making these orders processable on the next iteration step. So if any of the actions requires actual changes in the order states,
 * the handlers are called once again. Otherwise, finishing the main cycle.
 */
public class OrderReactivator {
    private static final Logging log = Logging.getLogging(OrderReactivator.class);

    /**
     * Every state change, placement and schedule goes through the helper. This class only decides
     * the order of the steps and what happens with their results.
     */
    private final ReactivationHelper helper;

    public OrderReactivator(ReactivationHelper helper) {
        this.helper = helper;
    }

    /**
     * Places orders under the context's locked accounts and action time. Each inserted order is
     * reported to context.onOrderInserted.
     */
    public void placeNewOrders(PlaceNewOrdersDependency placeNewOrdersDependency, List<OrderData> newOrders,
        ReactivationContext context, boolean pendingValidation)
    {
        helper.placeNewOrders(context.getLockedAccounts(), newOrders, context.getActionTime(), pendingValidation,
            context::onOrderInserted, placeNewOrdersDependency);
    }

    /**
     * Runs every handler in passes until one full pass reports no state change. There is no pass
     * limit, so the loop ends only when all handlers stop reporting changes. Scheduling runs once,
     * after the loop.
     */
    public void reactivateOrders(PlaceNewOrdersDependency placeNewOrdersDependency, OrderReactivatorConfig config,
        ILockedAccounts lockedAccounts, long actionTime, long realTime, ReactivationHelper.AfterCommitHandler afterCommitAction,
        ReactivationHandler... additionalHandlers)
    {
        // next activation times by account, used to schedule the next reactivation
        LongMap<Long> next_activation_orders_times = new LongHashMap<>();

        // Created once and cleared at the start of each pass, instead of being rebuilt every time.
        PositionEffectProcessor positionEffectProcessor = new PositionEffectProcessor(new LockedAccountsPositionProvider(lockedAccounts));

        // The handler list is built once, so every pass calls the handlers in the same order.
        final List<ReactivationHandler> reactivationHandlers = helper.createHandlers(config, additionalHandlers);

        for (;;) {
            // clear values on every iteration
            next_activation_orders_times.clear();

            // A new queue and context are built each pass from the current locked accounts. Order
            // ids and the order index then include what earlier passes changed or inserted.
            PendingOrdersValidatorQueue validatorQueue = helper.createOrderValidationQueue(lockedAccounts, actionTime);
            ReactivationContextImpl context = new ReactivationContextImpl(lockedAccounts, validatorQueue, actionTime, realTime);

            // clear and init instead of creating new objects
            positionEffectProcessor.clear();
            long[] allOrderIds = context.getAllOrderIds();
            // Position effects are recomputed before any handler runs, so every handler in this
            // pass sees the positions left by the previous pass.
            helper.computeAndSetPositionEffect(lockedAccounts, allOrderIds, context.getOrderIndex(), positionEffectProcessor);

            boolean changing = false;
            // Step 1: Process orders
            for (ReactivationHandler handler : reactivationHandlers) {
                ReactivationResult reactivationResult = handler.process(context);
                // The result's actions run before the next handler is called, so later handlers
                // see their effects.
                final boolean processResult = processResult(placeNewOrdersDependency, reactivationResult, next_activation_orders_times);
                if (processResult) {
                    changing = true;
                }
            }

            // Step 2: Process pending validation queue
            validatorQueue.validateAll();
            if (!changing) {
                break;
            }
        }

        helper.scheduleAllocationGroupsReactivation(lockedAccounts, afterCommitAction);
        helper.scheduleNextTimeReactivation(next_activation_orders_times);
    }

    /**
     * Process tif or other status changes.
     */
    public void changeStrategyStatus(long id, OrderStatus status, String comments, ReactivationContext context) {
        // The status is applied to the updated strategy held by the locked accounts.
        OrderStrategy updatedStrategy = context.getLockedAccounts().getUpdatedStrategy(id);
        helper.changeStrategyStatus(updatedStrategy, status, comments, context.getActionTime());
    }

    /**
     * Returns the order as returned by the helper after the status change.
     */
    public OrderData changeOrderStatus(ReactivationContext context, long orderId, OrderStatus status) {
        OrderData order = context.getLockedAccounts().getUpdatedOrder(orderId);
        return helper.changeOrderStatus(order, status, context.getActionTime());
    }

    /**
     * Returns whether executing the result changed order state. Per-account next activation times
     * are merged into the shared map through updateNextActivationTime.
     */
    private boolean processResult(PlaceNewOrdersDependency placeNewOrdersDependency, ReactivationResult result, LongMap<Long> nextActivationTimes) {
        boolean stateChanged = result.execute(placeNewOrdersDependency, this);
        for (Map.Entry<Integer, Long> e : result.getNextActivationTimeByAccountId().entrySet()) {
            int accountId = e.getKey();
            long nextActivationTime = e.getValue();
            ReactivationHelper.updateNextActivationTime(nextActivationTimes, accountId, nextActivationTime);
        }
        return stateChanged;
    }

    // ----------------------------------------------------------------------
    //   Implementation of the pieces of logic that will be available
    //   to any reactivation step
    // ----------------------------------------------------------------------

    protected boolean activateWaitCondOrder(OrderData order, ReactivationContext context) {
        Collection<AlertData> condition_alerts = order.getConditionAlerts();
        if (condition_alerts.isEmpty())
            return false;
        log.info("== Going to WAIT_COND " + order.toVerboseLogString());
        helper.updateOrderAlertsOnStatusChange(order, OrderStatus.WAIT_COND);
        order.setStatus(OrderStatus.WAIT_COND);
        if (order.isPendingValidation()) {
            context.getValidatorQueue().put(order);
        }
        return true;
    }

    /**
     * Returns true when the status changed, either to the wait-stop status or to REJECTED. Returns
     * false when the order is left for other steps, possibly with a newly computed stop price.
     */
    protected boolean activateWaitStopOrder(OrderData order, ReactivationContext context) {
        if (order.getLinkedQtyState() == LinkedQuantityState.ACTIVATED) {
            // quantity is going to be recalculated once again
            return false;
        }

        // Manual stop prices and trailing stops keep the stop price they already have.
        if (order.getStopPriceLink() != PriceLink.MAN && !order.getType().isTrailStop()) {
            // Before putting stop order into WAIT_STOP state we want to compute stop price based on contingent linking.
            long time = context.getActionTime();
            ILockedAccounts lockedAccounts = context.getLockedAccounts();
            try {
                Account account = lockedAccounts.getLockedAccount(order.getAccountId());
                double price = helper.computeStopPrice(account, order);
                log.info("== Linked stop price value is " +  SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(price) + " for " + order.toVerboseLogString());
                // NaN means quotes were missing. The rejection is itself a state change, so true
                // is returned.
                if (Double.isNaN(price)) {
                    rejectOrder(lockedAccounts, order, time, "Quotes are missing to compute linked stop price");
                    return true;
                }
                // verifyPrices runs only after the new stop price is set. An
                // InvalidStructureException from it or from the computation rejects the order with
                // that message.
                order.setStopPrice(price);
                order.verifyPrices();
            } catch (InvalidStructureException e) {
                rejectOrder(lockedAccounts, order, time, e.getMessage());
                return true;
            }
        }

        AlertData stop_alert = order.getStopAlert();
        // Without a stop alert the order does not move to the wait-stop status, even if a stop
        // price was just computed.
        if (stop_alert == null) {
            return false;
        }
        log.info("== Going to WAIT_STOP " + order.toVerboseLogString());
        // The target status comes from the order itself, and the same value is used for the alerts
        // and for the status.
        helper.updateOrderAlertsOnStatusChange(order, order.getWaitStopStatus());
        order.setStatus(order.getWaitStopStatus());
        if (order.isPendingValidation()) {
            context.getValidatorQueue().put(order);
        }
        return true;
    }

    /**
     * A cancel group id of 0 means the order is in no group, so false is returned. A cancel order
     * returns hasActiveOrSuccesfulCancel for its referenced order. Any other member returns true
     * while it must wait or after it is rejected.
     */
    protected boolean activateCancelGroupOrder(OrderData order, ReactivationContext context) {
        final ILockedAccounts locked_accounts = context.getLockedAccounts();
        if (order.getCancelGroupId() == 0) {
            return false;
        } else if (order.isCancel() ) {
            OrderData ref = locked_accounts.getUpdatedOrder(order.getRefOrderId());

            return context.getOrderIndex().hasActiveOrSuccesfulCancel(ref);
        } else {
            // The first cancel order in the group that is not final ends the loop with true.
            Set<Long> cancelOrders = context.getOrderIndex().getCancelGroup(order.getCancelGroupId());
            for (Long l : cancelOrders) {
                long cancelOrderId = l;
                OrderData cancelOrder = locked_accounts.getUpdatedOrder(cancelOrderId);
                // FlattenNow order doesn't have cancelled order, so we don't need to calculate cancel unit
                if (order.isFlatten()) {
                    if (!cancelOrder.isFinal()) {
                        return true;
                    }
                    continue;
                }

                OrderData cancelledOrder = locked_accounts.getUpdatedOrder(cancelOrder.getRefOrderId());

                if (!cancelOrder.isFinal()) {
                    return true;
                } else if (cancelOrder.isFinal() && (!cancelledOrder.isFinal() || cancelledOrder.getStatus() == OrderStatus.FILLED)) {
                    rejectOrder(locked_accounts, order, context.getActionTime(), "Related cancel order is rejecting");
                    return true;
                }
            }
            // Reached when the group is empty or every cancel order is final with a finished,
            // unfilled target.
            return false;
        }
    }

    /**
     * Activate order with linked quantity. That includes two actions:
     * <ol>
     * <li>Calculate linked quantity</li>
     * <li>Create new replacing order with calculated linked quantity</li>
     * </ol>
     *
     * @param placeNewOrdersDependency used to place the resulting order
     * @param context        reactivation context
     * @param sourceOrder    order with unresolved linked quantity to reactivate
     */
    private void activateLinkedQtyOrder(PlaceNewOrdersDependency placeNewOrdersDependency, ReactivationContext context, OrderData sourceOrder) {
        ILockedAccounts locked_accounts = context.getLockedAccounts();
        long time = context.getActionTime();

        try {
            final Account account = locked_accounts.getLockedAccount(sourceOrder.getAccountId());

            // Set before the computation so it holds even when an InvalidStructureException
            // rejects the order.
            sourceOrder.setLinkedQtyState(LinkedQuantityState.BASE_ACTIVATED); // Whether the quantity is calculated or not, the state must be changed to aviod recalculation next stage
            // Keep predicted side
            final OrderSide predictedSide = sourceOrder.getOrderSide();
            // Step 1: Linked quntity activation
            double quantity = helper.computeLinkQuantity(account, sourceOrder);

            log.info("== Calculated quantity value is " + CommonFormatters.formatQuantity(quantity) + " for " + sourceOrder.toVerboseLogString());

            // NaN and zero are both treated as no quantity. Flatten is checked first, then the
            // link type picks the reject reason.
            if (Double.isNaN(quantity) || TosMath.isZero(quantity)) {
                if (sourceOrder.isFlatten()) {
                    rejectOrder(locked_accounts, sourceOrder, time, "There is no position to close");
                } else if (sourceOrder.getQuantityLink() == QuantityLink.POSITION_PERCENT) {
                    rejectOrder(locked_accounts, sourceOrder, time, "Calculated percentage has 0 quantity");
                } else if (sourceOrder.getQuantityLink() == QuantityLink.AMOUNT) {
                    // Amount based quantity could be less than one
                    rejectOrder(locked_accounts, sourceOrder, time, "Calculated amount has 0 quantity");
                } else {
                    rejectOrder(locked_accounts, sourceOrder, time, "Calculated quantity is null");
                }
                return;
            }

            // The side implied by the sign of the computed quantity is compared with the side held
            // before activation. If they differ, the order is rejected.
            if (!sourceOrder.isFlatten()) { // flatten sourceOrder could be mixed
                // At this point side should be resolved
                if (predictedSide != OrderSide.getOrderSide(quantity)) {
                    // It has known side and this side has been changed during activation
                    rejectOrder(locked_accounts, sourceOrder, time, "predictedSide != activatedSide");
                    return;
                }
            }

            // The replacement carries the computed quantity and is placed with pendingValidation
            // true, so it is validated through the queue.
            final OrderData replacingOrder = helper.createReplacementOrder(sourceOrder, quantity);

            // Step 2: Activation of the resulting order
            placeNewOrders(placeNewOrdersDependency, Collections.singletonList(replacingOrder), context, true);
        } catch (InvalidStructureException e) {
            rejectOrder(locked_accounts, sourceOrder, time, e.getMessage());
        }
    }

    /**
     * Steps run in a fixed order: linked quantity, then cancel or replace, then linked price or
     * MPV rounding, then validation, then acceptance. Each reject or handled step returns early.
     */
    protected void activateAcceptedOrder(PlaceNewOrdersDependency placeNewOrdersDependency, OrderData order, ReactivationContext context) {
        // reactivation step order is important!
        if (order.isNeedActivatedLinkedQty()) { // check for linked qty must be done before "cancel"
            // Linked quantity needs to be activated first because when quantity is linked to position it may lead to
            // filled order with 0 quantity and reference it on cancel replace confuses the server
            activateLinkedQtyOrder(placeNewOrdersDependency, context, order);
            return;
        }

        final ILockedAccounts lockedAccounts = context.getLockedAccounts();
        long time = context.getActionTime();

        log.info("== Activating accepted " + order.toVerboseLogString());

        if (order.isCancel()) {
            if (helper.processCancelOrder(lockedAccounts, order, time)) {
                // order become cancelled so we cannot validate it later
                context.getValidatorQueue().remove(order.getRefOrderId());
                return;
            }
        } else if (order.isReplace()) {
            // When the helper reports the replace as handled, nothing else is done. Otherwise the
            // order goes on to pricing and acceptance.
            if (helper.processReplaceOrder(lockedAccounts, order, time))
                return;
        }

        final Account account = lockedAccounts.getLockedAccount(order.getAccountId());

        OrderType orderType = order.getType();

        // linked price
        if (order.getPriceLink() != PriceLink.MAN) {
            try {
                // A linked price is computed from the locked account. It then must pass the price
                // increment check and verifyPrices.
                double price = helper.computeLinkPrice(account, order);
                log.info(
                        "== Linked price value is " + SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(price) + " for " + order.toVerboseLogString());
                if (Double.isNaN(price)) {
                    rejectOrder(lockedAccounts, order, time, "Quotes are missing to compute linked price");
                    return;
                }
                order.setPrice(price);
                helper.verifyPriceIncrement(order);
                order.verifyPrices(); // no setX() after it
            } catch (InvalidStructureException e) {
                rejectOrder(lockedAccounts, order, time, e.getMessage());
                return;
            }
        } else if (order.getLegsCount() > 0 && order.getLeg(0).getInstrument().isEquity() && orderType != null && orderType.hasPrice()) {
            if (helper.isMpvRounding(order)) {
                // round price half up
                order.setPrice(PriceSteps.roundPriceHalfUp(order, order.getPrice()));
                if (log.debugEnabled()) {
                    log.debug("== Rounded price for " + order.toVerboseLogString());
                }
            }
        }

        if (order.isPendingValidation()) {
            // The callback runs when validateAll processes the queue, using the account and time
            // captured here. The pending flag is cleared first. An order that became final in the
            // meantime is left as it is. Otherwise an OK result accepts the order and any other
            // result rejects it with the resolved reason.
            context.getValidatorQueue().put(order, (validationResult, orderData) -> {
                orderData.setPendingValidation(false);
                if (order.isFinal()) {
                    if (log.debugEnabled()) {
                        log.debug("== Pending validation result is ignored because order already in final state " + order.toVerboseLogString());
                    }
                    return;
                }
                if (validationResult.getRejectCode() == RejectCode.OK) {
                    helper.tryAccept(lockedAccounts, account, order, time);
                } else {
                    String rejectReason = OrderValidationResultResolver.getRejectReason(validationResult);
                    rejectOrder(lockedAccounts, orderData, time, rejectReason);
                }
            });
        } else {
            // Without pending validation the order is accepted right away.
            helper.tryAccept(lockedAccounts, account, order, time);
        }
    }

    //-------------------------------------------------------
    //             Additional functions
    //-------------------------------------------------------

    private void rejectOrder(ILockedAccounts lockedAccounts, OrderData order, long time, String reason) {
        // The order is read again by id from the locked accounts. The reason is set on the order
        // that the helper returns.
        changeOrderStatus(lockedAccounts, order.getOrderId(), OrderStatus.REJECTED, time).setComments(reason);
    }

    private OrderData changeOrderStatus(ILockedAccounts lockedAccounts, long orderId, OrderStatus status, long time) {
        return helper.changeOrderStatus(lockedAccounts.getUpdatedOrder(orderId), status, time);
    }

    protected RouteDestination getRouteDestination(OrderData order, ReactivationContext context) {
        return helper.getRouteDestination(context.getLockedAccounts(), order);
    }

    /**
     * Applies destination route parameters to order.
     */
    protected void applyRouteDestination(OrderData order, RouteDestination destination, long time) {
        helper.applyRouteDestination(order, destination, time);
    }

    protected long getUniqueTicketId() {
        return helper.getUniqueTicketId();
    }

    protected ShortSellRouter createShortSellRouter(ILockedAccounts lockedAccounts, ClearingFirm clearingFirm) {
        return helper.createShortSellRouter(lockedAccounts, clearingFirm);
    }
}
