/*
 * Keeps one order book diff calculator per account and turns each account update into execution
 * and order messages, an optional chime, entity processing and an orders-changed event fired later
 * on the UI thread. The same calculators answer order lookups, cancel permission checks and
 * filtered cancel requests. Outgoing orders are checked, copied and put into a place-orders
 * request builder. Subclasses supply the actual transport through the abstract placement,
 * allocation and strategy methods. The account summary map property prunes calculators for
 * accounts that have left it.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookDiffCalculator;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderBookEntityInfo;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class OrderCentral extends BaseCentral<OrderAgent> implements PropertyListener, AccountListener {

    /**
     * Key under which this central is registered through the base constructor.
     */
    public static final PropertyKey<OrderCentral> KEY = new PropertyKey<>(OrderCentral.class, false);
    /**
     * Bound in the constructor so listeners can subscribe to user note updates.
     */
    public static final PropertyKey<Object> USER_NOTE_UPDATED_KEY = new AlwaysFirePropertyKey<>(false);
    /**
     * Set to null at the start of a send when the caller asks to hide the entry ticket, which
     * notifies its listeners.
     */
    public static final PropertyKey<Object> ORDER_SEND_KEY = new AlwaysFirePropertyKey<>(false);

    /**
     * Account id to diff calculator; an entry is created on the first update of an account and
     * removed only when the account drops out of the summary map.
     */
    protected final LongHashMap<OrderBookDiffCalculator> diffCalculators = new LongHashMap<>();

    // =============== private fields ===============

    private final SoundAgent soundAgent;
    private final OrderDataResponseProcessor orderProcessor;
    private final OrderStrategyResponseProcessor strategyProcessor;

    /**
     * The factory methods below are called from this constructor, so an override in a subclass
     * runs before that subclass's own fields are assigned.
     */
    protected OrderCentral(ContextDescriptor cd) {
        super(cd, KEY);
        // Registers this central for account change callbacks, which feed accountChanged.
        new AccountAgent(cd).setListener(this);
        soundAgent = new SoundAgent(cd);
        orderProcessor = createOrderDataResponseProcessor(cd);
        strategyProcessor = createOrderStrategyResponseProcessor(cd);
        cd.bind(ORDER_SEND_KEY);
        cd.bind(USER_NOTE_UPDATED_KEY);
        // Listening to the summary map lets propertyFired drop calculators for accounts that no
        // longer exist.
        cd.addListener(AccountSummaryMapProperty.KEY, this);
    }

    protected OrderDataResponseProcessor createOrderDataResponseProcessor(ContextDescriptor cd) {
        return new OrderDataResponseProcessor(cd, this);
    }

    protected OrderStrategyResponseProcessor createOrderStrategyResponseProcessor(ContextDescriptor cd) {
        return new OrderStrategyResponseProcessor(cd, this);
    }

    // =============== actions ===============

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // A first update only creates the calculator and sends no messages, yet it still marks
        // overnight cancels and fires the change event. A later update that leaves orders
        // unchanged, or any later update for account -1, only swaps the book reference and returns
        // without firing. Any other update builds messages from the diff against the old book, so
        // the new book is stored last.
        int accountId = account.getAccountId();
        OrderBook newOrderBook = account.getOrderBook();

        OrderBookDiffCalculator calculator = diffCalculators.get(accountId);

        if (calculator == null) {
            // The first book becomes the baseline for later diffs, so orders already present at
            // that point never produce messages.
            calculator = new OrderBookDiffCalculator(newOrderBook, GlobalTimingConfigurationProperty.getTimingContext(cd));
            diffCalculators.put(accountId, calculator);

        } else if (calculator.isOrderBookSame(newOrderBook) || (accountId == -1)) {
            // no order changed OR account id -1 -> update collection references.
            calculator.updateOrderBook(newOrderBook);
            return; // no need to continue, no changes in account
        } else {
            // Computed before entity processing and before updateOrderBook, because the diff needs
            // the previously stored book.
            List<MessageInfoLine> execMessages = extractMessageInfoLine(calculator.createExecutionMessages(newOrderBook));

            // Valid and virtual entities are merged and sorted into one list, and each entity goes
            // to both the order processor and the strategy processor.
            List<OrderBookEntity> entities = OrderBook.combineAndSortEntities(new List[] {newOrderBook.getValidEntities(), newOrderBook.getVirtualEntities()});
            for (OrderBookEntity entity : entities) {
                orderProcessor.processEntity(entity);
                strategyProcessor.processEntity(entity);
            }

            //create message after confirmation order!
            boolean skipPositionEffect = OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(cd));
            // Whether the platform is the SCHW data center changes how the calculator words order
            // and strategy messages.
            boolean isSchwab = PlatformDcType.SCHW == GlobalParametersProperty.getGlobalParameters(cd).getPlatformDc();
            List<MessageInfoLine> orderMessages = extractMessageInfoLine(calculator.createOrderAndStrategyMessages(newOrderBook, skipPositionEffect, isSchwab));

            // The chime plays only for executions; order-only changes add messages silently.
            if (!execMessages.isEmpty()) {
                playSound();
                addMessagesToMessageCenter(execMessages);
            }

            addMessagesToMessageCenter(orderMessages);

            // the new OrderBook is registered after sending messages.
            calculator.updateOrderBook(newOrderBook);
        }

        // new OrderBook is registered by the code (above) when we can mark the cancels.
        calculator.markOvernightCancels();

        // The listeners always get -1 as well as the account itself. The TreeSet drops the
        // duplicate when the account id is -1, so the set is then {-1}.
        final Set<Integer> changedAccountIds = new TreeSet<>(Arrays.asList(accountId, -1));
        // Deferred through Threads.invokeLater, so agents are notified after this method returns
        // and not in the caller's stack.
        Threads.invokeLater(() -> fireOrdersChanged(changedAccountIds));
    }

    /**
     * Overridable hook used only when execution messages exist.
     */
    protected void playSound() {
        soundAgent.playSound(DefaultSound.CHIMES);
    }

    protected void addMessagesToMessageCenter(List<MessageInfoLine> messages) {
        MessageCenter.addMessages(cd, messages);
    }

    /**
     * Wraps each calculator entity info into a MessageInfoLine, keeping order.
     */
    private static List<MessageInfoLine> extractMessageInfoLine(List<OrderBookEntityInfo> messages) {
        return messages.stream().map(MessageInfoLine::new).collect(Collectors.toList());
    }

    @Override
    public final void propertyFired(PropertyKey<?> key) {
        // Only summary map changes matter here. If every tracked account id is still in the new
        // summaries, nothing is removed; otherwise calculators for the missing ids are dropped.
        if (key == AccountSummaryMapProperty.KEY) {
            LongSet newKeys = AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().longKeySet();
            if (newKeys.containsAll(diffCalculators.longKeySet()))
                return;
            // retaining on the key set view drops the obsolete calculators as well
            diffCalculators.longKeySet().retainAll(newKeys);
        }
    }

    // =============== accessors ===============

    public OrderDataResponseProcessor getOrderProcessor() {
        return orderProcessor;
    }

    public OrderStrategyResponseProcessor getStrategyProcessor() {
        return strategyProcessor;
    }

    SoundAgent getSoundAgent() {
        return soundAgent;
    }

    /**
     * Returns null for an account that has not been updated yet or has been pruned.
     */
    public OrderBookDiffCalculator findDiffCalculator(long accountId) {
        return diffCalculators.get(accountId);
    }

    /**
     * Null when the account has no calculator or the id is not among its valid orders.
     */
    protected final OrderData getOrderForAccount(int accountId, long orderId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        return calculator == null ? null : calculator.getValidOrders().get(orderId);
    }

    /**
     * Falls back to an immutable empty map, so callers must not write to the result.
     */
    protected final Map<Long, OrderData> getValidOrders(int accountId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        return calculator == null ? Collections.emptyMap() : calculator.getValidOrders();
    }

    protected final Map<Long, OrderStrategy> getValidOrderStrategies(int accountId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        return calculator == null ? Collections.emptyMap() : calculator.getValidOrderStrategies();
    }

    protected List<OrderStrategy> getWorkingOrderStrategies(int accountId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        return calculator != null ? calculator.getWorkingOrderStrategies() : Collections.emptyList();
    }

    /**
     * Never null: an unknown account yields an empty map.
     */
    @NotNull
    public final Map<Long, OrderData> getPredictedOrders(int accountId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        return calculator == null ? Collections.emptyMap() : calculator.getPredictedOrders();
    }

    /**
     * Searches every account's valid orders in turn and returns the first match. Ids that
     * isValidOrderId rejects return null without a search.
     */
    protected final OrderData getOrder(long orderId) {
        if (!isValidOrderId(orderId))
            return null;
        for (OrderBookDiffCalculator calculator : diffCalculators.values()) {
            OrderData order = calculator.getValidOrders().get(orderId);
            if (order != null)
                return order;
        }
        return null;
    }

    /**
     * Linear scan over all valid orders of all accounts, comparing the reference order id. The
     * same id rules apply as for getOrder.
     */
    protected final OrderData getOrderByRefId(long refOrderId) {
        if (!isValidOrderId(refOrderId))
            return null;
        for (OrderBookDiffCalculator calculator : diffCalculators.values()) {
            for (OrderData order : calculator.getValidOrders().values()) {
                if (order.getRefOrderId() == refOrderId)
                    return order;
            }
        }
        return null;
    }

    /**
     * Positive ids are always accepted and zero never. A negative id passes only when the current
     * account is the total or green account.
     */
    private boolean isValidOrderId(long orderId) {
        if (orderId > 0)
            return true;
        // negative ids are accepted only for the total or green account
        if (orderId < 0)
            return Utils.isCurrentAccountTotal(cd) || Utils.isCurrentAccountGreen(cd);
        // should not be 0 in any case
        return false;
    }

    /**
     * Only zero is rejected here; negative external ids are searched like any other.
     */
    protected final OrderData getOrderByExternalOrderId(long orderId) {
        if (orderId == 0)
            return null;
        for (OrderBookDiffCalculator calculator : diffCalculators.values()) {
            for (OrderData order : calculator.getValidOrders().values()) {
                if (order.getExternalOrderId() == orderId)
                    return order;
            }
        }
        return null;
    }

    /**
     * Checks run in this order, and the first to fail returns false: the order's own cancel flag
     * and not being an allocation slave order, the auto-liquidation permission, the mutual fund
     * rule, presence among the stored valid orders, and no cancel already recorded by the
     * calculator. Passing an order that is not in the stored book returns false even if the order
     * itself allows cancelling.
     */
    protected final boolean canCancelOrder(OrderData orderData) {
        if (!orderData.canBeCancelled() || OrderData.isAllocationSlaveOrder(orderData))
            return false;

        // We need special permission to update order with Type auto-liquidation
        if (orderData.isAutoLiquidation()) {
            if (!UserPassportProperty.lookup(cd).isAllowed(StaffPermission.EDIT_AUTO_LIQUIDATION)) {
                return false;
            }
        }

        // Mutual Fund order cannot be cancelled
        if (orderData.getAccountCode().endsWith("SCHW") && orderData.getInstrument().getType().isMutualFund()) {
            return false;
        }

        // Looks up the stored copy by account and order id, so an order object that is stale or
        // built elsewhere is judged against the current book.
        OrderData order = getOrderForAccount(orderData.getAccountId(), orderData.getOrderId());
        if (order == null)
            return false;

        OrderBookDiffCalculator calculator = findDiffCalculator(order.getAccountId());
        return calculator == null || !(calculator.isOrderCancelled(order.getOrderId()));
    }

    /**
     * Replacing needs both the order's replace flag and every cancel condition.
     */
    protected final boolean canReplaceOrder(OrderData orderData) {
        return orderData.canBeReplaced() && canCancelOrder(orderData);
    }

    protected final boolean canCancelStrategy(OrderStrategy strategy) {
        if (!strategy.canBeCancelled())
            return false;
        OrderBookDiffCalculator calculator = findDiffCalculator(strategy.getAccountId());
        return calculator == null || !(calculator.isCanceledStrategy(strategy.getStrategyId()));
    }

    /**
     * A sellout order is non-cancellable only for users without the margin sellout permission.
     */
    protected final boolean isSelloutNonCancellableOrder(OrderData orderData) {
        return orderData.isSellout() && !UserPassportProperty.lookup(cd).isAllowed(StaffPermission.MARGIN_SELLOUT_ORDER);
    }

    // =============== cancelling ===============

    protected final Collection<OrderData> getFilteredOrders(int accountId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        if (calculator == null)
            return Collections.emptyList();
        return getOrders(calculator);
    }

    protected final Collection<OrderData> getFilteredOrders(int accountId, Set<OrderTTL> ttlSubset) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        if (calculator == null)
            return Collections.emptyList();
        return getOrders(calculator, ttlSubset);
    }

    protected final Collection<OrderData> getFilteredOrders(int accountId, boolean isSell) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        return calculator == null ? Collections.emptyList() : getOrders(calculator, isSell);
    }

    /**
     * All four getOrders variants keep only orders that pass canCancelOrder and are not
     * non-cancellable sellouts, then apply their own filter.
     */
    private Collection<OrderData> getOrders(OrderBookDiffCalculator calculator) {
        List<OrderData> result = new ArrayList<>();
        for (OrderData order : calculator.getValidOrders().values()) {
            if (canCancelOrder(order) && !isSelloutNonCancellableOrder(order)) {
                result.add(order);
            }
        }
        return result;
    }

    private Collection<OrderData> getOrders(OrderBookDiffCalculator calculator, Set<OrderTTL> ttlSubset) {
        List<OrderData> result = new ArrayList<>();
        for (OrderData order : calculator.getValidOrders().values()) {
            if (canCancelOrder(order) && !isSelloutNonCancellableOrder(order) && ttlSubset.contains(order.getTTL())) {
                result.add(order);
            }
        }
        return result;
    }

    private Collection<OrderData> getOrders(OrderBookDiffCalculator calculator, boolean isSell) {
        List<OrderData> result = new ArrayList<>();
        for (OrderData order : calculator.getValidOrders().values()) {
            if (canCancelOrder(order) && !isSelloutNonCancellableOrder(order)) {
                // Side comes from the sign of the quantity. For example -100 counts as a sell and
                // 100 as a buy. An order with quantity 0 matches neither side.
                if ((isSell && order.getQuantity() < 0) || (!isSell && order.getQuantity() > 0)) {
                    result.add(order);
                }
            }
        }
        return result;
    }

    private Collection<OrderData> getOrders(OrderBookDiffCalculator calculator, String symbol) {
        List<OrderData> result = new ArrayList<>();
        for (OrderData order : calculator.getValidOrders().values()) {
            if (canCancelOrder(order) && !isSelloutNonCancellableOrder(order)) {
                // Compares the underlying symbol exactly, so options match on their underlying.
                if (order.getUnderlyingSymbol().equals(symbol)) {
                    result.add(order);
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when the account has no calculator.
     */
    protected void removeProjectedStrategyOrder(int accountId, long orderId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        if (calculator != null) {
            calculator.removeProjectedStrategyOrder(orderId);
        }
    }

    protected Set<Long> getProjectedStrategyOrders(int accountId) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        return calculator != null ? calculator.getProjectedStrategyOrders() : Collections.emptySet();
    }

    /**
     * The three cancelFiltered overloads pick orders the same way getFilteredOrders does and pass
     * them to cancelOrders. An unknown account sends nothing.
     */
    protected final void cancelFiltered(int accountId, Set<OrderTTL> ttlSubset, boolean fireHideOET) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        if (calculator == null) {
            return;
        }
        cancelOrders(getOrders(calculator, ttlSubset), fireHideOET);
    }

    protected final void cancelFiltered(int accountId, boolean isSell, boolean fireHideOET) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        if (calculator == null) {
            return;
        }
        cancelOrders(getOrders(calculator, isSell), fireHideOET);
    }

    protected final void cancelFiltered(int accountId, String symbol, boolean fireHideOET) {
        OrderBookDiffCalculator calculator = findDiffCalculator(accountId);
        if (calculator == null) {
            return;
        }
        cancelOrders(getOrders(calculator, symbol), fireHideOET);
    }

    /**
     * canCancelOrder is checked again for each order. The sellout check is not repeated here, so
     * callers that pass orders directly decide that themselves.
     */
    protected final void cancelOrders(Collection<? extends OrderData> orders, boolean fireHideOET) {
        if (orders.isEmpty()) {
            return;
        }
        List<OrderData> tosCancelOrders = new ArrayList<>();
        List<OrderData> ngOmsCancelOrders = new ArrayList<>();
        for (OrderData order : orders) {
            if (canCancelOrder(order)) {
                // Every cancel gets Routing.DEFAULT, so a batch of cancels always passes the
                // same-routing check in preprocessOrders.
                OrderData cancelOrder = OrderDataFactory.createCancelOrder(order);
                cancelOrder.setAccountKey(order.getAccountKey());
                cancelOrder.setRouting(Routing.DEFAULT);
                OrderGroupMarker.ALONE.markOrders(Collections.singletonList(cancelOrder));
                // NG-OMS orders are split off from the others. The others go out as one request,
                // and the NG-OMS ones go out as one request per order.
                if (order.isNgOms()) {
                    ngOmsCancelOrders.add(cancelOrder);
                } else {
                    tosCancelOrders.add(cancelOrder);
                }
            }
        }
        if (!tosCancelOrders.isEmpty()) {
            sendOrders(tosCancelOrders, null, null, false, fireHideOET);
        }
        if (!ngOmsCancelOrders.isEmpty()) {
            // NG-OMS cancels are sent one by one
            sendOrdersOneByOne(ngOmsCancelOrders, fireHideOET);
        }
    }

    private void sendOrdersOneByOne(List<OrderData> orders, boolean fireHideOET) {
        for (OrderData order : orders) {
            sendOrders(Collections.singletonList(order), null, null, false, fireHideOET);
        }
    }

    // =============== sending orders ===============

    private static List<? extends OrderData> preprocessOrders(List<? extends OrderData> orders, ForceOrderData forceData) {
        if (forceData != null) {
            for (OrderData order : orders) {
                if (order.isCancel())
                    throw new IllegalArgumentException("Force order is not supported for cancel");
            }
        }

        List<OrderData> ordersToSend = new ArrayList<>();
        Routing routing = orders.get(0).getRouting();
        for (OrderData order : orders) {
            if (routing != order.getRouting()) {
                throw new InvalidUsageException("Orders group must contain orders for same routing.");
            }

            // Changes below touch only the copy, never the caller's order.
            OrderData od = new OrderData(order); // mutable copy of the order
            // linked quantity is scaled by the order side and marked as pending
            if (od.getQuantityLink() != QuantityLink.MAN) {
                // Scales by the sign of the quantity: -1 for a sell, 1 for a buy and 0 for a zero
                // quantity. A manual link (MAN) is left untouched.
                od.scaleLinkedQuantity(Math.signum(od.getQuantity()));
                od.setLinkedQtyState(LinkedQuantityState.PENDING);
            }

            ordersToSend.add(od);
        }

        return ordersToSend;
    }

    /**
     * The builder must be non-null here. The other overloads create one from the note and
     * subgroup. An empty list returns before any event is fired.
     */
    protected void sendOrders(List<? extends OrderData> orders, PlaceOrdersRequest.Builder requestBuilder,
                              boolean createStrategy, ForceOrderData forceData, ShareOrderRequest shareOrderRequest,
                              boolean fireHideOET) {
        if (orders.isEmpty()) {
            return;
        }

        if (fireHideOET) {
            // Set before preprocessing, so listeners are notified even if validation then throws.
            ORDER_SEND_KEY.setValue(cd, null);
        }

        final List<? extends OrderData> preprocessedOrders = preprocessOrders(orders, forceData);
        // The request carries the preprocessed copies and not the caller's orders.
        requestBuilder.setOrders(preprocessedOrders);
        placeOrders(requestBuilder, createStrategy, forceData, shareOrderRequest);
    }

    protected void sendOrders(List<? extends OrderData> orders, ForceOrderData forceData, String userNote,
                              boolean createStrategy, final PositionsSubgroup subgroup, ShareOrderRequest shareOrderRequest,
                              boolean fireHideOET) {
        PlaceOrdersRequest.Builder requestBuilder = new PlaceOrdersRequest.Builder()
                .setUserNoteText(userNote)
                .setSubgroup(subgroup);

        sendOrders(orders, requestBuilder, createStrategy, forceData, shareOrderRequest, fireHideOET);
    }

    /**
     * Convenience form used by cancels, with no subgroup and no share request.
     */
    protected void sendOrders(List<? extends OrderData> orders, ForceOrderData forceData, final String userNote,
                              boolean createStrategy, boolean fireHideOET) {
        sendOrders(orders, forceData, userNote, createStrategy, null, null, fireHideOET);
    }

    protected void sendOrderStrategies(List<? extends OrderStrategy> orderStrategies) {
        placeOrderStrategiesImpl(copyStrategies(orderStrategies));
    }

    protected void cancelOrderStrategies(List<? extends OrderStrategy> orderStrategies) {
        cancelOrderStrategiesImpl(copyStrategies(orderStrategies));
    }

    /**
     * Each strategy is copied, so the implementation methods never receive the caller's instances.
     */
    protected List<OrderStrategy> copyStrategies(List<? extends OrderStrategy> orderStrategies) {
        List<OrderStrategy> strategiesToSend = new ArrayList<>();
        for (OrderStrategy os : orderStrategies) {
            strategiesToSend.add(os.copy());
        }
        return strategiesToSend;
    }

    /**
     * Transport hook; the builder already holds the preprocessed orders.
     */
    protected abstract void placeOrders(PlaceOrdersRequest.Builder requestBuilder, boolean createStrategy,
                                        ForceOrderData forceData, ShareOrderRequest shareOrderRequest);

    protected abstract void allocateTrades(Collection<? extends ExecutionData> trades, Map<AccountKey, Number> toAccounts);

    protected abstract void placeOrderStrategiesImpl(Collection<OrderStrategy> orderStrategies);

    protected abstract void cancelOrderStrategiesImpl(Collection<OrderStrategy> orderStrategies);

    // =============== order event firing ===============

    protected final void fireOrdersChanged(final Set<Integer> affectedAccountIds) {
        // Every order event method below forwards to each registered agent in the base class's
        // agent order.
        for (OrderAgent agent : agents) {
            agent.fireOrdersChanged(affectedAccountIds);
        }
    }

    protected final void fireTDAOrdersPreviewFailure(Throwable throwable) {
        for (OrderAgent agent : agents) {
            agent.fireTDAOrdersPreviewFailed(throwable);
        }
    }

    protected final void fireTDAOrdersPreviewLoaded(TDAOrdersPreview tdaOrdersPreview) {
        for (OrderAgent agent : agents) {
            agent.fireTDAOrdersPreviewLoaded(tdaOrdersPreview);
        }
    }

    protected final void fireOrdersFailed(List<OrderData> orders, boolean forced, boolean createProjectedStrategy) {
        for (OrderAgent agent : agents) {
            agent.fireOrdersFailed(orders, forced, createProjectedStrategy);
        }
    }

    protected void fireStrategiesFailed(final List<OrderStrategy> strategies, final boolean forced) {
        for (OrderAgent agent : agents) {
            agent.fireStrategiesFailed(strategies, forced);
        }
    }

    protected void fireCancelStrategiesFailed(final List<OrderStrategy> strategies) {
        for (OrderAgent agent : agents) {
            agent.fireCancelStrategiesFailed(strategies);
        }
    }
}
