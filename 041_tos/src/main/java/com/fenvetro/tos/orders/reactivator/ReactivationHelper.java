/*
 * Holds the shared steps used while reactivating and placing orders on a set of locked accounts.
 * Callers pass an ILockedAccounts, and most steps read or change orders through it with
 * getUpdatedOrder. placeNewOrders shows the main flow: sortByAccount gives every new order a
 * negative fake id, and a ticket is created. Then, for each account, resolveReplaceTriggerOrders,
 * createAdditionalCancelOrders and assignRealIdentifiers run in that order, each order is stamped
 * and inserted, and the batch is handed to PlaceNewOrdersDependency. The other methods cover
 * validation queues, position effect, trade restrictions, status changes, replace and cancel
 * preprocessing, short-sell routers, link prices and building the handler list.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.accounts.AccountTradeRestrictionApplier;
import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.accounts.LockedAccountsOrderProvider;
import com.fenvetro.tos.allocation.OrderAllocationUtil;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.InvalidPriceIncrementException;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.restriction.CitiTradeRestriction;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.math.validation.OrderValidationResultResolver;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.orders.CalculateQuantityStrategy;
import com.fenvetro.tos.orders.CancelStrategy;
import com.fenvetro.tos.orders.LockedAccountsPositionProvider;
import com.fenvetro.tos.orders.OrderUtil;
import com.fenvetro.tos.orders.PositionEffectCalculator;
import com.fenvetro.tos.orders.UniqueIdProvider;
import com.fenvetro.tos.orders.marking.PositionEffectProcessor;
import com.fenvetro.tos.orders.reactivator.handlers.CheckAllocationGroupsHandler;
import com.fenvetro.tos.orders.reactivator.handlers.CheckCancelOrderHandler;
import com.fenvetro.tos.orders.reactivator.handlers.CheckPairOrdersHandler;
import com.fenvetro.tos.orders.reactivator.handlers.ChecksQueuedOrderHandler;
import com.fenvetro.tos.orders.reactivator.handlers.ExpireDayOrdersHandler;
import com.fenvetro.tos.orders.reactivator.handlers.ExpireOrdersHandler;
import com.fenvetro.tos.orders.reactivator.handlers.ExpireWaitingOrderHandler;
import com.fenvetro.tos.orders.reactivator.handlers.GtcFx360tReshipHandler;
import com.fenvetro.tos.orders.reactivator.handlers.IllegalReplaceRejectionHandler;
import com.fenvetro.tos.orders.reactivator.handlers.ProcessWaitTrgOrderHandler;
import com.fenvetro.tos.orders.reactivator.handlers.RerouteOrderHandler;
import com.fenvetro.tos.orders.reactivator.handlers.StrategyCancelHandler;
import com.fenvetro.tos.orders.reactivator.handlers.StrategyReplaceHandler;
import com.fenvetro.tos.orders.reactivator.handlers.oco.RebalancingOCOGroupHandler;
import com.fenvetro.tos.orders.reactivator.handlers.rolling.AutoCancellationHandler;
import com.fenvetro.tos.orders.reactivator.handlers.rolling.CCRollingStrategyHandler;
import com.fenvetro.tos.orders.reactivator.handlers.rolling.ProjectedStrategyHandler;
import com.fenvetro.tos.orders.reactivator.impl.OrderIndex;
import com.fenvetro.tos.orders.strategy.roller.Comment;
import com.fenvetro.tos.util.FakeIdProvider;
import com.fenvetro.tos.utilities.TrueCancelReplaceConfig;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongIterator;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The ReactivationHelper is util class for order reactivation
 */
public class ReactivationHelper {
    private static final Logging log = Logging.getLogging(OrderReactivator.class);

    // used only as storage for a temporal ID (old - present to the client, new - actually used by the core)
    public static final UniqueIdProvider FAKE_ID_PROVIDER = new FakeIdProvider(0); // negative ids

    /**
     * Supplies ticket creation, unique ids, reactivation times, referencing-order lookup, route
     * resolution, approved quantities, cancel/replace config and rolling settings. Status changes
     * and alert updates also go through it.
     */
    private final ReactivatorDependency dep;
    /**
     * Provides Citi trade restrictions, instrument pricing, the margining context with its timing
     * context, and the instrument class provider. It is also used to build ordersValidator.
     */
    private final OrdersValidatorDependency ordersValidatorDependency;
    /**
     * Global parameters are fetched on each use rather than cached here. verifyPriceIncrement also
     * tolerates a null result.
     */
    private final GlobalParametersProvider globalSettingsProvider;

    /**
     * Built once in the constructor and shared by computeLinkPrice, computeStopPrice and
     * isMpvRounding.
     */
    private final LinkPriceCalculator linkPriceCalculator;

    /**
     * Built once in the constructor and shared by the validation queue, validateOrder,
     * validateOrdersWithoutLogging and logValidation.
     */
    private final OrdersValidator ordersValidator;

    /**
     * Only stores the dependencies and builds the price calculator and validator from them; no
     * other setup is done here.
     */
    public ReactivationHelper(
        ReactivatorDependency dep,
        OrdersValidatorDependency ordersValidatorDependency,
        LinkPriceCalculatorDependency linkPriceCalculatorDependency,
        GlobalParametersProvider globalSettingsProvider
    ) {
        this.dep = dep;

        this.ordersValidatorDependency = ordersValidatorDependency;
        this.globalSettingsProvider = globalSettingsProvider;

        linkPriceCalculator = new LinkPriceCalculator(linkPriceCalculatorDependency, globalSettingsProvider);

        this.ordersValidator = new OrdersValidator(ordersValidatorDependency);
    }

    /**
     * The queue's default action clears the pending flag on every validated order and rejects
     * those whose result is not OK, using the resolver's text as the reason. lockedAccounts and
     * actionTime are captured, so every rejection from this queue uses the same locked accounts
     * and the same time.
     */
    PendingOrdersValidatorQueue createOrderValidationQueue(final ILockedAccounts lockedAccounts, long actionTime) {

        //add callback for update rejected order
        PendingOrdersValidatorQueue.ValidatedOrderAction defaultValidatedOrderAction = (validationResult, order) -> {
            // unblock pending orders
            order.setPendingValidation(false);
            // The pending flag is cleared before this check, so both accepted and rejected orders
            // stop blocking other pending orders.
            if (validationResult.getRejectCode() != RejectCode.OK) {
                String rejectReason = OrderValidationResultResolver.getRejectReason(validationResult);
                rejectOrder(lockedAccounts, order, actionTime, rejectReason);
            }
        };

        return new PendingOrdersValidatorQueue(lockedAccounts, ordersValidator, defaultValidatedOrderAction);
    }

    /**
     * Pushes each account's earliest next activation time to the dependency. For example, the map
     * {7: 1500} leads to setAccountReactivationTime(7, 1500).
     */
    void scheduleNextTimeReactivation(LongMap<Long> nextActivationOrdersTimes) {
        LongIterator it = nextActivationOrdersTimes.longKeySet().longIterator();
        while (it.hasNext()) {
            // Keys are account ids stored as long by updateNextActivationTime, so narrowing to int
            // gives back the original account id.
            int accountId = (int) it.nextLong();
            long nextTime = nextActivationOrdersTimes.get(accountId);
            dep.setAccountReactivationTime(accountId, nextTime);
        }
    }

    /**
     * Runs in two stages. First, legs get their position effect for each order. Then each order is
     * queued for marking unless the index shows a working plain cancel for it. The processor
     * computes once, after all orders are queued. Each id must resolve to an updated order and its
     * account in lockedAccounts, because the results are used directly.
     */
    void computeAndSetPositionEffect(
        ILockedAccounts lockedAccounts,
        final long[] orderIds,
        final OrderIndex index,
        final PositionEffectProcessor positionEffectProcessor
    ) {
        LockedAccountsOrderProvider orderProvider = new LockedAccountsOrderProvider(lockedAccounts);

        for (long orderId : orderIds) {
            OrderData order = lockedAccounts.getUpdatedOrder(orderId);
            Account account = lockedAccounts.getLockedAccount(order.getAccountId());
            initializePositionEffect(order, account, orderProvider);

            // Orders with a working plain cancel are being cancelled, so they get leg position
            // effects but are not queued for marking.
            if (!index.hasWorkingPlainCancel(orderId)) {
                positionEffectProcessor.addForPositionEffectMarking(order,
                    lockedAccounts.isInsertedOrder(orderId));
            }
        }

        // Computed once for the whole batch, so the processor sees every queued order together
        // instead of one at a time.
        positionEffectProcessor.computeAndSetPositionEffect();
    }

    /**
     * Indexes every locked order and sets position effects for the given ids first. It then
     * applies restrictions order by order, so the restriction step sees the computed effects. Any
     * rejection uses the given time.
     */
    public void applyTradeRestrictions(ILockedAccounts lockedAccounts, final Collection<Long> orderIds, final long time) {
        final LockedAccountsPositionProvider positionProvider = new LockedAccountsPositionProvider(lockedAccounts);
        final PositionEffectProcessor positionEffectProcessor = new PositionEffectProcessor(positionProvider);

        // The position effect step takes a primitive array, while the restriction loop below
        // iterates the original collection in the same order.
        long[] orderIdsArray = orderIds.stream().mapToLong(id -> id).toArray();
        final OrderIndex index = new OrderIndex();
        index.indexAll(lockedAccounts);
        computeAndSetPositionEffect(lockedAccounts, orderIdsArray, index, positionEffectProcessor);

        for (long orderId : orderIds) {
            OrderData order = lockedAccounts.getUpdatedOrder(orderId);
            applyTradeRestrictions(lockedAccounts, order, time);
        }
    }

    /**
     * Copies routing and exchange from the destination and changes status through the shared
     * status path. The destination's reason is written to comments only for a rejection or a trade
     * desk operated route; otherwise existing comments stay as they are.
     */
    protected void applyRouteDestination(
        OrderData order,
        RouteDestination routeDestination,
        long time
    ) {
        order.setRouting(routeDestination.getRouting());
        order.setExchange(routeDestination.getExchange());
        changeOrderStatus(order, routeDestination.getStatus(), time);
        if (routeDestination.getStatus() == OrderStatus.REJECTED || routeDestination.getRouting().isTradeDeskOperated()) {
            order.setComments(routeDestination.getReason());
        }

        log.info("== Routed by rules " + toVerboseLogString(order));
    }

    /**
     * Whether leg position effects are computed automatically depends on the account's clearing
     * firm, as read from the current global parameters.
     */
    private void initializePositionEffect(OrderData order, Account account, LockedAccountsOrderProvider orderProvider) {
        GlobalParameters gp = globalSettingsProvider.getGlobalParameters();
        boolean autoPositionEffect = gp.isAutoPositionEffectEnabled(account.getClearingFirm());
        PositionEffectCalculator.computeAndSetLegsPositionEffect(autoPositionEffect, order, account, orderProvider);
    }

    /**
     * For each allocation master order, compares the slave order status derived from the updated
     * copy with the one from the locked copy. Only masters where these differ are collected. The
     * handler is called even when the list is empty.
     */
    void scheduleAllocationGroupsReactivation(ILockedAccounts lockedAccounts, AfterCommitHandler afterCommitHandler) {
        long[] orderIds = lockedAccounts.getAllOrderIds();
        List<OrderData> updatedOrders = new ArrayList<>();
        for (long orderId : orderIds) {
            OrderData order = lockedAccounts.getUpdatedOrder(orderId);
            if (OrderData.isAllocationMasterOrder(order)) {
                OrderData lockedOrder = lockedAccounts.getLockedOrder(order.getOrderId());
                if (OrderAllocationUtil.getSlaveOrderStatus(order) != OrderAllocationUtil.getSlaveOrderStatus(lockedOrder)) {
                    updatedOrders.add(order);
                }
            }
        }
        afterCommitHandler.scheduleAfterCommitHandler(updatedOrders);
    }

    /**
     * Keeps the earliest time per account. With 1000 stored, time 900 replaces it while 1200
     * leaves 1000. An account with no entry simply stores the given time.
     */
    static void updateNextActivationTime(LongMap<Long> nextActivationTimes, int accountId, long time) {
        Long nextActivationTime = nextActivationTimes.get(accountId);
        if (nextActivationTime == null || time < nextActivationTime) {
            nextActivationTimes.put(accountId, time);
        }
    }

    /**
     * Asks the clearing firm's short-sell router where the untriggered order should go. If the
     * destination differs from the order, the route, exchange and status are applied. Otherwise
     * the order becomes ACCEPTED, with alerts updated while it still carries its previous status.
     */
    void tryAccept(ILockedAccounts lockedAccounts, Account account, OrderData order, long time) {
        ShortSellRouter router = createShortSellRouter(lockedAccounts, account.getClearingFirm());

        RouteDestination destination = router.tryRouteUntriggeredOrder(order, time);
        if (destination.isChanged(order)) {
            applyRouteDestination(order, destination, time);

        } else {
            updateOrderAlertsOnStatusChange(order, OrderStatus.ACCEPTED);
            order.setStatus(OrderStatus.ACCEPTED);
        }
    }

    /**
     * Returns true when the replace has been fully handled by rejecting it, and false when later
     * processing should go on. The chain is the non-cancel orders that reference the effective
     * replace id, each taken in its latest updated version.
     */
    boolean processReplaceOrder(ILockedAccounts lockedAccounts, OrderData replace, long time) {
        double quantity = replace.getQuantity();
        List<OrderData> refered = collectReferedOrders(lockedAccounts, replace.getEffectiveReplaceOrderId());

        boolean chainFilled = false;
        // Stops at the first filled order, so chainFilled is true exactly when some order in the
        // chain is filled.
        for (OrderData orderData : refered) {
            chainFilled = orderData.isFilled();
            if (chainFilled) {
                break;
            }
        }

        double working = OrderUtil.calculateReplaceWorkingQuantity(replace, refered);
        // Zero counts as matching either sign, so a working quantity of 0 always rejects. For
        // example, quantity 100 with working 0 rejects, 100 with 40 passes, and -100 with -40
        // passes.
        if (chainFilled || hasDifferentQuantitySign(quantity, working)) {
            log.info("== Rejecting replace, because it is already filled for the requested quantity " +
                toVerboseLogString(replace));
            rejectOrder(lockedAccounts, replace, time, "Replaced order was already filled for the requested quantity");
            return true; // could process
        }

        // Working quantity is set only after both rejection checks have passed.
        replace.setWorkingQuantity(working);
        // A native replace takes its routing from the order it replaces.
        if (replace.isNativeReplace()) {
            // so that it can be easily routed (because routing of strategies is delegated to children)
            OrderData ref = lockedAccounts.getUpdatedOrder(replace.getReplaceOrderId());
            replace.setRouting(ref.getRouting());
            // When the replaced order can be cancelled right away, it is cancelled now.
            // replaceOrderId is then cleared, so later steps do not try to replace an order that
            // is already closed.
            if (ref.isImmediatelyCancellable()) {
                log.info("== Immediately cancelling [cause - cancel/replace order] " + toVerboseLogString(ref));
                changeOrderStatus(lockedAccounts, ref.getOrderId(), OrderStatus.CANCELED, time);
                replace.setReplaceOrderId(0); // do not process replacement already canceled order
            }
        }

        return false;
    }

    /**
     * Returns true when the referenced order was cancelled immediately and this cancel was closed
     * as CANCEL_SUCCESS, so nothing more should be done with it. Otherwise it copies routing and
     * returns false.
     */
    boolean processCancelOrder(ILockedAccounts lockedAccounts, OrderData order, long time) {
        OrderData ref = lockedAccounts.getUpdatedOrder(order.getRefOrderId());
        if (ref.isImmediatelyCancellable()) {
            log.info("== Immediately cancelling [cause - cancel order] " + toVerboseLogString(ref));
            changeOrderStatus(lockedAccounts, ref.getOrderId(), OrderStatus.CANCELED, time);
            changeOrderStatus(lockedAccounts, order.getOrderId(), OrderStatus.CANCEL_SUCCESS, time);
            return true; // do not process this already closed Cancel order
        }

        // The cancel keeps its own routing only when it is an auto-liquidation routed to
        // FOREX_LIQ; in every other case it takes the referenced order's routing.
        if (!order.isAutoLiquidation() || order.getRouting() != Routing.FOREX_LIQ) {
            order.setRouting(ref.getRouting());
        }

        return false;
    }

    /**
     * Applies only to orders the applier accepts. It combines the account's open trade
     * restrictions with any Citi restrictions for the order's underlying symbol. Every restriction
     * that rejects the order does so through rejectOrder at the given time.
     */
    private void applyTradeRestrictions(final ILockedAccounts lockedAccounts, final OrderData order, final long time) {
        if (AccountTradeRestrictionApplier.isOrderApplicable(order)) {
            final Account account = lockedAccounts.getLockedAccount(order.getAccountId());
            final Map<AccountRestriction, Long> accountNotes = account.getOpenRestrictions();

            final List<AccountTradeRestriction> openTradeRestrictions = account.getOpenTradeRestrictions();

            final Map<String, Set<CitiTradeRestriction>> citiRestrictions =
                ordersValidatorDependency.getCitiTradeRestrictionsProvider().getCitiTradeRestrictionsBySymbol();
            final Set<CitiTradeRestriction> citiRestrictionsForOrder = citiRestrictions.get(order.getUnderlyingSymbol());

            List<AccountTradeRestriction> restrictionsToApply;
            // A new list is built when Citi restrictions exist, so the list returned by the
            // account is never appended to. With no Citi restrictions, the account list is passed
            // as it is.
            if (citiRestrictionsForOrder != null && !citiRestrictionsForOrder.isEmpty()) {
                restrictionsToApply = new ArrayList<>();
                restrictionsToApply.addAll(openTradeRestrictions);
                restrictionsToApply.addAll(citiRestrictionsForOrder);
            } else {
                restrictionsToApply = openTradeRestrictions;
            }

            AccountTradeRestrictionApplier.applyToOrder(restrictionsToApply, accountNotes, order,
                (restriction, orderInternal, reason) -> rejectOrder(lockedAccounts, orderInternal, time, reason)
            );
        }
    }

    /**
     * Looks up the updated copy by id and returns it, so callers such as rejectOrder can chain
     * further setters on the changed order.
     */
    private OrderData changeOrderStatus(ILockedAccounts lockedAccounts, long orderId, OrderStatus status, long time) {
        return changeOrderStatus(lockedAccounts.getUpdatedOrder(orderId), status, time);
    }

    /**
     * All order status changes here go through ReactivationStrategy with the shared dependency, so
     * it handles any other effects of the change.
     */
    public OrderData changeOrderStatus(OrderData order, OrderStatus status, long time) {
        return ReactivationStrategy.changeOrderStatus(order, status, time, dep);
    }

    /**
     * A null comment keeps the strategy's current comment. A transition that
     * canChangeStrategyStatusTo does not allow (a non-null result) is logged and replaced by
     * REJECTED with the standard new-status comment. A close time is set whenever the status
     * actually applied is final.
     */
    public void changeStrategyStatus(
        OrderStrategy strategy,
        OrderStatus status,
        String comments,
        long time
    ) {
        OrderStatus currentStatus = strategy.getStatus();
        if (comments == null) {
            comments = strategy.getComments();
        }
        if (currentStatus.canChangeStrategyStatusTo(status) != null) {
            log.error("Ignored incorrect attempt to change status for " + getStrategyLogString(strategy) + ": " +
                currentStatus.canChangeTo(status));
            status = OrderStatus.REJECTED;
            comments = Comment.NEW_STATUS.getString();
        }
        strategy.setStatus(status);
        strategy.setComments(comments);

        if (log.debugEnabled()) {
            log.debug(getStrategyLogString(strategy) + " changed status to " + status + " with comment " + comments);
        }

        if (status.isFinal()) {
            strategy.setCloseTime(time);
        }
    }

    private static String getStrategyLogString(OrderStrategy strategy) {
        return "Strategy #" + strategy.getStrategyId();
    }

    /**
     * Looks the order up again by id, so the status change and comment land on the updated copy
     * held by lockedAccounts. The reason is written after the status change.
     */
    private void rejectOrder(ILockedAccounts lockedAccounts, OrderData order, long time, String reason) {
        changeOrderStatus(lockedAccounts, order.getOrderId(), OrderStatus.REJECTED, time).setComments(reason);
    }

    /**
     * Delegates to ReactivationStrategy with the shared dependency.
     */
    public void updateOrderAlertsOnStatusChange(OrderData order, OrderStatus newStatus) {
        ReactivationStrategy.updateOrderAlertsOnStatusChange(order, newStatus, dep);
    }

    /**
     * Uses the FINAL quantity strategy with the order's quantity link and offset and current
     * instrument pricing. An InvalidStructureException from the strategy is passed to the caller.
     */
    double computeLinkQuantity(Account account, OrderData order) throws InvalidStructureException {
        // todo Does CalculateQuantityStrategy.FINAL is good option here?
        return CalculateQuantityStrategy.FINAL.calculateQuantity(
            order, account, order.getQuantityLink(), order.getQuantityOffset(), ordersValidatorDependency.getInstrumentPricing()
        );
    }

    /**
     * True when the signs differ or either value is zero. For example, (5, -3), (5, 0) and (0, 0)
     * give true, while (5, 3) and (-5, -3) give false.
     */
    private static boolean hasDifferentQuantitySign(double q1, double q2) {
        return q1 >= 0 && q2 <= 0 || q1 <= 0 && q2 >= 0;
    }

    /**
     * Returns the non-cancel orders that reference refOrderId, keeping the lookup order. Each is
     * swapped for its updated version from lockedAccounts when one exists, and otherwise kept as
     * found.
     */
    private List<OrderData> collectReferedOrders(ILockedAccounts lockedAccounts, long refOrderId) {
        // Use latest updated versions of orders
        List<OrderData> referenced = dep.findReferencingForOrder(refOrderId);
        List<OrderData> refered = new ArrayList<>(referenced.size());
        int n = referenced.size();
        for (int i = 0; i < n; i++) {
            OrderData order = referenced.get(i);
            if (order.isCancel()) {
                continue;
            }
            OrderData updatedOrder = lockedAccounts.getUpdatedOrder(order.getOrderId());
            if (updatedOrder != null) {
                order = updatedOrder;
            }
            refered.add(order);
        }
        return refered;
    }

    static String toVerboseLogString(OrderData order) {
        return order.toVerboseLogString();
    }

    /**
     * Uses the dependency's true cancel/replace configuration for the static overload.
     */
    public void createAdditionalCancelOrders(ILockedAccounts lockedAccounts, List<OrderData> orders,
        Account account, boolean canCancelSellout)
    {
        createAdditionalCancelOrders(lockedAccounts, orders, account, dep.getCancelReplaceConfig(), canCancelSellout);
    }

    /*
     * This method expects newOrders to have fake ids and refId added (no wait_trg saved yet).
     */
    public static void createAdditionalCancelOrders(ILockedAccounts lockedAccounts, List<OrderData> orders,
        Account account, TrueCancelReplaceConfig tcrConfig, boolean canCancelSellout)
    {
        // we may not check if order is EDIT as fakeID is already replaced with real one and
        // order does not have refOrder property already (Simply because it is this cancel one)
        LongSet plainCancels = new LongHashSet();
        // The list grows while it is walked. For a plain cancel, the cancel is inserted at i and i
        // and n are raised, so [R] becomes [C, R] with i still on R. For expiry or condition
        // cancels, i is raised first and the cancel is inserted after the order, so [A] becomes
        // [A, C] and the next pass starts past C.
        for (int i = 0, n = orders.size(); i < n; i++) {
            OrderData order = orders.get(i);
            // create plain cancels for some replace orders
            if (order.isReplace()) {
                // Working orders that replace the same referenced order are searched in both the
                // account's order book and the updated locked orders.
                List<OrderData> workingOrders = OrderBook.getWorkingReplacingOrders(order.getRefOrderId(),
                    new Collection[] { account.getOrderBook().getAllOrders(), lockedAccounts.getUpdatedOrders() });
                // AUTOMATIC, DEFAULT and MANUAL are generic routings. When working orders exist,
                // the first one's routing is used instead, so the true cancel/replace config is
                // checked against a concrete route.
                Routing routing = order.getRouting();
                // take routing from the replaced order or use inherited routing
                if ((routing == Routing.AUTOMATIC || routing == Routing.DEFAULT || routing == Routing.MANUAL) &&
                    !workingOrders.isEmpty())
                {
                    routing = workingOrders.get(0).getRouting();
                }
                // Without true cancel/replace, each working order gets its own plain cancel. It is
                // skipped if this call already made one for that order, or if a working plain
                // cancel already exists in the book, the updated orders or this list.
                if (!useTrueCancelReplace(tcrConfig, routing, account.getAccountKey(), order, workingOrders)) {
                    // not use true cancel/replace
                    for (int j = 0, m = workingOrders.size(); j < m; j++) {
                        OrderData workingOrder = workingOrders.get(j);
                        long orderId = workingOrder.getOrderId();
                        if (plainCancels.contains(orderId) ||
                            OrderBook.hasPlainWorkingCancelFor(orderId,
                                new Collection[] { account.getOrderBook().getAllOrders(),
                                lockedAccounts.getUpdatedOrders(), orders }))
                        {
                            continue;
                        }
                        plainCancels.add(orderId);
                        // The plain cancel is built from the working order's id and the account
                        // key only.
                        OrderData cancelOrder = new OrderData(orderId);
                        cancelOrder.setAccountKey(account.getAccountKey());
                        orders.add(i, cancelOrder); // mind the sort to be before replace order
                        // Raising both counters keeps i on the replace order after the insert
                        // before it, and extends the loop bound.
                        i++;
                        n++;
                    }
                }
            }
            // create cancels for all orders with set expiration or cancel conditions
            if (order.getCancelTime() != 0 && !order.isExternal() && !OrderData.isAllocationSlaveOrder(order)) {
                // Orders with a cancel time, other than external and allocation slave orders, get
                // a cancel that carries the same time as its trigger time.
                OrderData cancelOrder = new OrderData(order.getOrderId());
                cancelOrder.setAccountKey(account.getAccountKey());
                cancelOrder.setTriggerTime(order.getCancelTime()); // keep trigger time
                // i is raised before the insert, so the cancel lands right after its order and the
                // loop does not visit it.
                i++;
                n++;
                orders.add(i, cancelOrder);
            }
            if (!order.getCancelConditions().isEmpty() && !order.isExternal() &&
                !OrderData.isAllocationSlaveOrder(order))
            {
                // Cancel conditions are handled the same way as a cancel time. An order with both
                // gets two separate cancels, with the condition cancel placed after the time
                // cancel.
                OrderData cancelOrder = new OrderData(order.getOrderId());
                cancelOrder.setAccountKey(account.getAccountKey());
                cancelOrder.setConditions(order.getCancelConditions()); // keep cancel condition
                i++;
                n++;
                orders.add(i, cancelOrder);
            }
            // cancel orders linked to same instrument
            if (order.isFlatten() && order.isNeedActivatedLinkedQty()) {
                // A flatten order that needs activated linked quantity cancels the other
                // not-yet-cancelled orders on the same symbol, looking at working orders, updated
                // orders and this list.
                Collection<OrderData> workingOrders = CancelStrategy.DEFAULT_STRATEGY.getNotCanceledOrdersByInstument(
                    order.getSymbol(), order.getCancelGroupId(),
                    account.getOrderBook().getWorkingOrders(),
                    lockedAccounts.getUpdatedOrders(), orders);

                for (OrderData workingOrder : workingOrders) {
                    // The flatten order itself is skipped. A sellout is skipped when sellouts may
                    // not be cancelled and its position effect is not CLOSING.
                    if (workingOrder.getOrderId() == order.getOrderId() || (workingOrder.isSellout() &&
                        !canCancelSellout && workingOrder.getPositionEffect() != PositionEffect.CLOSING))
                    {
                        continue;
                    }

                    OrderData cancelOrder = CancelStrategy.DEFAULT_STRATEGY.buildCancelOrder(workingOrder.getOrderId(),
                        order.getCancelGroupId(), account, null);

                    // These cancels are inserted before the flatten order, and i moves forward to
                    // stay on it.
                    orders.add(i, cancelOrder);
                    i++;
                    n++;
                }
            }
        }
    }

    /**
     * Returns true only when three checks pass: the config allows the account on this routing, a
     * working order other than the replace itself exists, and the config allows switching from
     * that order's type to the replace's type. Only on success does the replace get that working
     * order as its replaceOrderId.
     */
    private static boolean useTrueCancelReplace(TrueCancelReplaceConfig tcrConfig, Routing routing,
        AccountKey accountKey, OrderData replaceOrder, List<OrderData> workingOrders)
    {
        // check the configuration
        if (!tcrConfig.isAccountAllowed(routing, accountKey.getAccountCode())) {
            return false;
        }

        // check the orders
        Optional<OrderData> orderToReplace = workingOrders.stream().filter(
                working_order -> working_order.getOrderId() != replaceOrder.getOrderId()).findFirst();
        if (!orderToReplace.isPresent()) {
            return false;
        }

        if (!tcrConfig.isTypeSwitchAllowed(routing, orderToReplace.get().getType(), replaceOrder.getType())) {
            return false;
        }

        // if all checks passed, then do true cancel-replace
        replaceOrder.setReplaceOrderId(orderToReplace.get().getOrderId());
        return true;
    }

    /**
     * Resolves fake ids through the shared fakedToId map, so the same fake id gets the same real
     * id across every order and field, and across calls that share the map. An order id of 0 gets
     * a fresh id. Pair trading partner ids are remapped in a second pass, once every order in the
     * batch has its id.
     */
    public static void assignRealIdentifiers(
        boolean useTicketId,
        Collection<OrderData> orders,
        long ticketId,
        AccountKey accountKey,
        LongMap<Long> fakedToId,
        UniqueIdProvider idProvider
    ) {
        // With a ticket, orders must be non-empty, because the first element is read directly.
        if (useTicketId) {
            // we assume here, that there are only orders from one group in this ticket
            OrderData first = orders.iterator().next();
            // try to convert group id first
            if (first.partOfGroup() && (first.getOrderGroupId() < 0)) {
                // For example, if the first order has group id -3, fakedToId gets -3 → ticketId.
                // Every order in group -3 then receives the ticket id as its group id.
                fakedToId.put(first.getOrderGroupId(), (Long) ticketId);

            } else {
                // This mapping only takes effect when the first order id is negative, because
                // getValidId returns non-negative ids unchanged.
                fakedToId.put(first.getOrderId(), (Long) ticketId);
            }
        }

        for (OrderData order : orders) {
            // we cannot use OrderData.getEffectiveRefOrderId() here as refOrderId
            // is a different field for replace orders than for other orders
            long refOrderId = getValidId(fakedToId, order.getRefOrderId(), idProvider);
            long triggerOrderId = getValidId(fakedToId, order.getTriggerOrderId(), idProvider);

            long orderGroupId = getValidId(fakedToId, order.getOrderGroupId(), idProvider);
            long cancelGroupId = getValidId(fakedToId, order.getCancelGroupId(), idProvider);

            long allocOrderId = getValidId(fakedToId, order.getAllocOrderId(), idProvider);

            long orderId;
            // An id of 0 means no id was given, so a new unique one is drawn instead of a mapping.
            if (order.getOrderId() != 0) {
                orderId = getValidId(fakedToId, order.getOrderId(), idProvider);

            } else {
                orderId = idProvider.getUniqueId();
            }

            order.setOrderId(orderId);
            order.setOrderGroupId(orderGroupId);
            order.setCancelGroupId(cancelGroupId);
            order.setTriggerOrderId(triggerOrderId);
            order.setRefOrderId(refOrderId);
            order.setAllocOrderId(allocOrderId);
            order.setTicketId(ticketId);
            order.setAccountKey(accountKey);
        }

        // Done in a separate pass because a partner order may appear later in the collection. By
        // now, every fake order id in this batch is in the map.
        for (OrderData order : orders) {
            // modify pair trading orders
            PairTradingCondition ptc = order.getPairTradingCondition();
            if (ptc != null && ptc.getFirstOrderID() < 0) {
                ptc.setFirstOrderID(fakedToId.get(ptc.getFirstOrderID()));
                ptc.setSecondOrderID(fakedToId.get(ptc.getSecondOrderID()));
            }
        }
    }

    // gets the "real" delocalized id based on the list that contain old id - new id pairs
    // a fake id that is not in the list yet gets a new unique id
    public static long getValidId(LongMap<Long> map, long testId, UniqueIdProvider idProvider) {
        // Non-negative ids, including 0, come back unchanged. With map {-5: 1001}, -5 gives 1001,
        // -7 gets a new id that is stored, and 42 stays 42.
        if (!isFakeId(testId)) {
            return testId;
        }
        // computeIfAbsent keeps the first real id given to a fake id, so later fields that refer
        // to it resolve the same way.
        return map.computeIfAbsent(testId, k -> idProvider.getUniqueId());
    }

    /**
     * Negative ids are fake, matching the negative ids handed out by FAKE_ID_PROVIDER.
     */
    public static boolean isFakeId(long testId) {
        return testId < 0;
    }

    /**
     * The ticket is created before ids are assigned, and a positive ticket id ties the first
     * order's id or group id to it. NG OMS accounts skip id assignment and insertion, yet their
     * orders are still stamped and passed on in the final batch.
     */
    public void placeNewOrders(
        ILockedAccounts lockedAccounts,
        List<OrderData> newOrders,
        long actionTime,
        boolean pendingValidation,
        Consumer<OrderData> handler,
        PlaceNewOrdersDependency placeNewOrdersDependency
    ) {
        List<OrderData> processedOrders = new ArrayList<>();

        // sortByAccount overwrites every incoming order id with a fake one, so later lookups of
        // fake ids cover the whole batch.
        IntMap<List<OrderData>> ordersByAccount = sortByAccount(newOrders);
        long ticketId = dep.createTicket(newOrders, false);
        boolean useTicketId = ticketId > 0;
        LongMap<Long> fakedToId = new LongHashMap<>();

        for (Map.Entry<Integer, List<OrderData>> entry : ordersByAccount.entrySet()) {
            Account account = lockedAccounts.getLockedAccount(entry.getKey());
            List<OrderData> ordersList = entry.getValue();

            resolveReplaceTriggerOrders(lockedAccounts, ordersList, account);
            // handle cancel on pending replace - grouping is not needed here
            createAdditionalCancelOrders(lockedAccounts, ordersList, account, true);

            // NG OMS order will be inserted in central od
            if (!account.isNgOmsAccount()) {
                assignRealIdentifiers(useTicketId, ordersList, ticketId, account.getAccountKey(), fakedToId,
                    dep::getUniqueTicketId);
            }

            // This covers generated cancels and inherited triggered replacements too. Each gets
            // the action time, zero filled quantity and the pending flag.
            for (OrderData order : ordersList) {
                order.setTime(actionTime);
                order.setFilledQuantity(0);
                order.setPendingValidation(pendingValidation);

                // A null from canChangeTo means the move is allowed; orders whose status cannot
                // move to WAIT_TRG keep their current status.
                if (order.getStatus().canChangeTo(OrderStatus.WAIT_TRG) == null) {
                    order.setStatus(OrderStatus.WAIT_TRG);
                }

                // RCA strategies
                if (order.getRefOrderId() > 0) {
                    OrderData refOrder = lockedAccounts.getUpdatedOrder(order.getRefOrderId());
                    if (refOrder.getStrategyId() > 0) {
                        order.setStrategyId(refOrder.getStrategyId());
                    }
                }

                // NG OMS order will be inserted in central od
                if (!account.isNgOmsAccount()) {
                    lockedAccounts.insertOrder(order);
                }

                processedOrders.add(order);
            }
        }

        // All accounts' processed orders are handed over together as a single batch.
        placeNewOrdersDependency.placeNewOrders(lockedAccounts, processedOrders, handler);
    }

    /**
     * Groups orders by account id, keeping input order within each account. Each order gets a new
     * fake id in input order while it is grouped.
     */
    private static IntMap<List<OrderData>> sortByAccount(List<OrderData> newOrders) {
        IntMap<List<OrderData>> ordersByAccount = new IntHashMap<>();
        for (OrderData order : newOrders) {
            List<OrderData> ordersList = ordersByAccount.computeIfAbsent(order.getAccountId(),
                k -> new ArrayList<>());
            order.setOrderId(FAKE_ID_PROVIDER.getUniqueId());
            ordersList.add(order);
        }
        return ordersByAccount;
    }

    /**
     * The loop reads orders.size() on every pass, so appended copies are visited too and can add
     * their own triggered orders. Only orders present at the start get the trigger update in step
     * one.
     */
    public static void resolveReplaceTriggerOrders(ILockedAccounts lockedAccounts, List<OrderData> orders,
        Account account)
    {
        // original order and all orders that may occur from split
        int originalSize = orders.size();
        for (int i = 0; i < orders.size(); i++) {
            OrderData order = orders.get(i);
            if (!order.isReplace()) {
                continue; // not replace order
            }
            // first, update replaces of this replaced order to look at triggers of the replaced order
            if (i < originalSize) {
                // A replace with a trigger takes the trigger of the first working order replacing
                // the same order. If it is not waiting for a trigger or condition, it is marked
                // for pending validation.
                if (order.getTriggerOrderId() != 0) {
                    List<OrderData> working = OrderBook.getWorkingReplacingOrders(order.getRefOrderId(),
                        new Collection[] { account.getOrderBook().getAllOrders(), lockedAccounts.getUpdatedOrders() });
                    if (!working.isEmpty()) {
                        order.setTriggerOrderId(working.get(0).getTriggerOrderId());
                        if (order.getStatus() != OrderStatus.WAIT_TRG && order.getStatus() != OrderStatus.WAIT_COND) {
                            order.setPendingValidation(true);
                        }
                    }
                }
            }
            // second, inherit triggers and allocation splits
            List<OrderData> triggeredOrders = OrderBook.getWorkingOrdersTriggeredBy(order.getRefOrderId(),
                new Collection[] { account.getOrderBook().getAllOrders(), lockedAccounts.getUpdatedOrders() });
            // Each order triggered by the replaced order, except allocation orders, is copied. The
            // copy gets a fake id, points at that order's root, is triggered by this replace, has
            // its tag cleared, is pending validation, and is appended to the list.
            for (int j = 0; j < triggeredOrders.size(); j++) {
                OrderData triggeredOrder = triggeredOrders.get(j);
                if (OrderData.isAllocationOrder(triggeredOrder)) {
                    continue; // allocation is processed separately
                }
                OrderData replaceOrder = new OrderData(triggeredOrder);
                replaceOrder.setOrderId(FAKE_ID_PROVIDER.getUniqueId());
                replaceOrder.setRefOrderId(triggeredOrder.getRootOrderId());
                replaceOrder.setTriggerOrderId(order.getOrderId());
                replaceOrder.setTag(null);
                replaceOrder.setPendingValidation(true);
                orders.add(replaceOrder);
            }
        }
    }

    protected long getUniqueTicketId() {
        return dep.getUniqueTicketId();
    }

    /**
     * TDA and TDW get routers that use approved quantities, and TDA also uses the margining
     * context. Every other clearing firm gets a router that builds a destination from the order
     * itself and returns any given destination unchanged.
     */
    protected ShortSellRouter createShortSellRouter(ILockedAccounts lockedAccounts, ClearingFirm clearingFirm) {
        if (clearingFirm == ClearingFirm.TDA) {
            return new TDAShortSellRouter(
                ordersValidatorDependency.getMarginingContext(),
                lockedAccounts,
                dep::getApprovedQuantity
            );

        } else if (clearingFirm == ClearingFirm.TDW) {
            return new TDWShortSellRouter(lockedAccounts, dep::getApprovedQuantity);

        } else {
            return new ShortSellRouter() {

                @Override
                public RouteDestination tryRouteUntriggeredOrder(OrderData order, long time) {
                    return new RouteDestination(order);
                }

                @Override
                public RouteDestination tryRouteOrder(OrderData order, RouteDestination destination, long time) {
                    return destination;
                }
            };
        }
    }

    /**
     * Builds the fixed handlers in the order shown, with the timing-aware ones sharing one
     * TimingContext from the margining context. Extra handlers passed in are appended last.
     */
    List<ReactivationHandler> createHandlers(OrderReactivatorConfig config, ReactivationHandler... others) {
        TimingContext timingContext = ordersValidatorDependency.getMarginingContext().getTimingContext();

        List<ReactivationHandler> reactivationHandlers = new ArrayList<>();
        reactivationHandlers.add(new CheckAllocationGroupsHandler());
        reactivationHandlers.add(new CheckCancelOrderHandler());
        reactivationHandlers.add(new CheckPairOrdersHandler());
        reactivationHandlers.add(new ExpireWaitingOrderHandler(timingContext));
        reactivationHandlers.add(new ExpireDayOrdersHandler(config, timingContext));
        reactivationHandlers.add(new ExpireOrdersHandler(timingContext));
        reactivationHandlers.add(new ChecksQueuedOrderHandler());
        reactivationHandlers.add(new ProcessWaitTrgOrderHandler());
        reactivationHandlers.add(new RerouteOrderHandler(timingContext));
        reactivationHandlers.add(new IllegalReplaceRejectionHandler());
        reactivationHandlers.add(new StrategyReplaceHandler());
        reactivationHandlers.add(new StrategyCancelHandler());
        reactivationHandlers.add(new RebalancingOCOGroupHandler());
        reactivationHandlers.add(new ProjectedStrategyHandler());
        reactivationHandlers.add(new AutoCancellationHandler());

        CCRollingStrategyHandler ccrHandler = new CCRollingStrategyHandler(
            ordersValidatorDependency.getInstrumentClassProvider(),
            dep.getRollingActivator(),
            dep.getRollingConfiguration()
        );

        reactivationHandlers.add(ccrHandler);
        reactivationHandlers.add(new GtcFx360tReshipHandler(timingContext));

        reactivationHandlers.addAll(Arrays.asList(others));

        return reactivationHandlers;
    }

    /**
     * Copies group, group type, trigger, tag and sender from the source. Linked quantity is set as
     * activated, with a manual link of the given quantity. The order is marked pending validation.
     * verify may throw InvalidStructureException, in which case no order is returned.
     */
    OrderData createReplacementOrder(
        OrderData sourceOrder,
        double quantity
    ) throws InvalidStructureException {
        OrderData replacingOrder = OrderDataFactory.createReplaceOrder(sourceOrder);
        replacingOrder.setOrderGroupId(sourceOrder.getOrderGroupId());
        replacingOrder.setOrderGroupType(sourceOrder.getOrderGroupType());
        replacingOrder.setTriggerOrderId(sourceOrder.getTriggerOrderId());
        replacingOrder.setTag(sourceOrder.getTag());
        replacingOrder.setLinkedQtyState(LinkedQuantityState.ACTIVATED); // replace is never in waiting
        replacingOrder.scaleLinkedQuantity(quantity, QuantityLink.MAN, quantity);
        replacingOrder.setSenderUserKey(sourceOrder.getSenderUserKey()); // copy trader

        // to reuse the same mechanism (for margin, counters, etc. calculations)
        // block pending orders unblock during editing
        replacingOrder.setPendingValidation(true);

        // check legal quantity, or verify all attributes (edit/replace)
        replacingOrder.verify(
            ordersValidatorDependency.getMarginingContext().getTimingContext(),
            globalSettingsProvider.getGlobalParameters().getMPVValidateEquity()
        );

        return replacingOrder;
    }

    /**
     * Only orders on equity underlyings are checked. With no global parameters, the MPV equity
     * check is off.
     */
    void verifyPriceIncrement(OrderData order) throws InvalidPriceIncrementException {
        if (order.getUnderlyingInstrument().isEquity()) {
            GlobalParameters params = globalSettingsProvider.getGlobalParameters();
            order.verifyPriceIncrement(params == null ? false : params.getMPVValidateEquity());
        }
    }

    /**
     * Delegates to the dependency's resolver with the same locked accounts and order.
     */
    RouteDestination getRouteDestination(ILockedAccounts lockedAccounts, OrderData order) {
        return dep.getRouteDestinationResolver().findRouteDestination(lockedAccounts, order);
    }

    /**
     * Wraps the single order in a list and uses the same validator as batch validation.
     */
    public OrderValidationResult validateOrder(Account account, OrderData order) {
        return ordersValidator.validateOrders(account, Collections.singletonList(order));
    }

    public OrderValidationResult validateOrdersWithoutLogging(Account account, Collection<OrderData> orders) {
        return ordersValidator.validateOrdersWithoutLogging(account, orders);
    }

    public void logValidation(Account account, Collection<OrderData> validatedOrders,
        OrderValidationResult validationResult)
    {
        ordersValidator.logValidation(account, validatedOrders, validationResult);
    }

    /**
     * Uses the order's price link and offset.
     */
    public double computeLinkPrice(Account account, OrderData order) throws InvalidStructureException {
        return linkPriceCalculator.computeLinkPrice(account, order, order.getPriceLink(), order.getPriceOffset());
    }

    /**
     * Uses the stop price link and offset, and passes true as the calculator's extra flag, which
     * the plain link price call does not do.
     */
    public double computeStopPrice(Account account, OrderData order) throws InvalidStructureException {
        return linkPriceCalculator.computeLinkPrice(account, order, order.getStopPriceLink(),
            order.getStopPriceOffset(), true
        );
    }

    public boolean isMpvRounding(OrderData order) {
        return linkPriceCalculator.isMpvRounding(order);
    }

    /**
     * Receives the allocation master orders whose derived slave order status changed, as collected
     * by scheduleAllocationGroupsReactivation.
     */
    public interface AfterCommitHandler {
        void scheduleAfterCommitHandler(List<OrderData> orders);
    }
}
