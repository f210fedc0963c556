/*
 * Moves one rolling strategy through its lifecycle on each reactivation pass. processWaitTrg
 * decides whether the roll window has opened. processWorking looks at the strategy's indexed
 * orders and then cancels stale orders, records a fill, expires the strategy, or places a new
 * market or limit order. Nothing is sent directly: each decision is added to the shared
 * ReactivationResult as an activity, or as a next activation time for the account. All time checks
 * use the one action time captured at construction and its CST day, so answers stay consistent
 * within a pass. A RollingConfiguration that contains the strategy's account overrides the
 * strategy's own window offsets and timeframe days, and it also turns off the holiday check.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationActivity;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StrategyStateMachine implements IStrategyStateMachine {

    private final ReactivationContext context;
    private final ReactivationResult result;
    private final RollingConfiguration rollingConfiguration;
    /**
     * Fixed at construction from the context's action time, so every comparison in this pass uses
     * the same instant.
     */
    private final long currentTime;
    private final OrderCreator orderCreator;
    private final StrategyIndex index;
    /**
     * CST day of currentTime; its day_start is the base that all millisecond window offsets are
     * added to.
     */
    private final Timing.Day today;

    public StrategyStateMachine(final OrderCreator orderCreator,
            final StrategyIndex index, final ReactivationResult result,
            final RollingConfiguration rollingConfiguration,
            final ReactivationContext context) {
        this.orderCreator = orderCreator;
        this.index = index;
        this.result = result;
        this.rollingConfiguration = rollingConfiguration;
        this.context = context;
        currentTime = context.getActionTime();
        today = Timing.CST.getByTime(currentTime);
    }

    @Override
    public void processWaitTrg(final CCRollingStrategy rolling) {
        // True only from the first roll day through the rolled instrument's last trading day, and
        // not on a holiday. Otherwise a wake-up is set for the window start.
        boolean activateNow = isTimeframeToRoll(rolling);
        if (activateNow) {
            updateStatus(rolling, OrderStatus.WORKING);
        } else {
            scheduleStrategyActivation(rolling);
        }
    }

    @Override
    public void processWorking(final CCRollingStrategy rolling) {
        // Live orders are checked first, so a strategy with a working order never gets a second
        // order or a fill-driven replacement in the same pass.
        if (hasNonFinalOrder(rolling)) {
            // If every live order already has a pending cancel, nothing is done and the pass waits
            // for those cancels to finish.
            if (hasNonFinalWithoutCancel(rolling)) {
                // Cancel when the window end has passed, when a live order is from an earlier day
                // or is a limit order during move-to-market time, or when the expiration day has
                // been reached. Otherwise wake up again at the window end.
                if (isCancelTime(rolling) || isOrderInvalid(rolling) || isStrategyExpired(rolling)) {
                    cancelOrderAndItsReplaceChain(rolling);
                } else {
                    scheduleCancelTimeReactivation(rolling);
                }
            }
            return;
        }
        // A fill ends this strategy: a replacement strategy is placed on the instrument taken from
        // the fill, and this one is marked FILLED.
        OrderData filledOrder = lookupFilledOrder(rolling);
        if (filledOrder != null) {
            createNewStrategy(filledOrder, rolling);
            updateStatus(rolling, OrderStatus.FILLED);
            return;
        }

        // When the index reports an ngOms order for this strategy, the pass stops here, so no new
        // order is placed beside it.
        if (index.hasNgOmsOrder(rolling)) {
            return;
        }

        // Expiry is checked only after fills, so a fill found on the expiration day still produces
        // a replacement strategy.
        if (isStrategyExpired(rolling)) {
            updateStatus(rolling, OrderStatus.EXPIRED);
            return;
        }

        if (isSubmissionTime(rolling)) {
            if (canCreateOrder(rolling)) {
                // An order rejected today blocks any new attempt in this branch, and no wake-up is
                // scheduled. The order-phase comment is cleared only after an order has actually
                // been handed off.
                if (!isOrderRejectedToday(rolling) && placeOrder(rolling)) {
                    removeOrderPhaseComment(rolling);
                }
            } else {
                // A missing instrument or instrument class only sets a comment, and the next retry
                // slot is scheduled.
                scheduleNextActivationAttempt(rolling);
            }
            return;
        }

        // After the window end, or on a holiday after the window start, no wake-up is set here.
        if (isBeforeSubmissionTime(rolling)) {
            scheduleStrategyActivation(rolling);
        }
    }

    /**
     * Clears the comment only when it begins with one of the order-phase comment strings. It does
     * this by re-sending the current status with an empty comment, and the break limits it to one
     * activity.
     */
    private void removeOrderPhaseComment(final CCRollingStrategy rolling) {
        if (rolling.getComments() != null) {
            List<Comment> orderPhaseComments = Comment.getOrderPhaseComments();
            for (Comment comment : orderPhaseComments) {
                if (rolling.getComments().startsWith(comment.getString())) {
                    result.addActivity(createDecommentActivity(rolling));
                    break;
                }
            }
        }
    }

    private ReactivationActivity createDecommentActivity(final CCRollingStrategy rolling) {
        return context.changeStrategyStatus(rolling.getStrategyId(), rolling.getStatus(), "");
    }

    private boolean isOrderRejectedToday(final CCRollingStrategy rolling) {
        return index.hasTodayRejectedOrder(rolling);
    }

    /**
     * Compares milliseconds since the CST day start with the window start offset.
     */
    private boolean isBeforeSubmissionTime(final CCRollingStrategy rolling) {
        long timeOffset = getTimeOffset();
        return timeOffset < getActiveTimeStartMillisOffset(rollingConfiguration, rolling);
    }

    /**
     * Wakes the strategy at today's window end, which is the moment isCancelTime turns true.
     */
    private void scheduleCancelTimeReactivation(final CCRollingStrategy rolling) {
        long dayStart = getToday().day_start;
        long nextActivationTime = dayStart + getActiveTimeEndMillisOffset(rollingConfiguration, rolling);
        result.setNextActivationTime(rolling.getAccountId(), nextActivationTime);
    }

    private boolean isMoveToMarketDay(final CCRollingStrategy rolling) {
        // The last trading day is taken as the day before the strategy's expiration day id.
        // Move-to-market applies only on that day.
        int lastTradingDayId = StrategyUtil.calculateStrategyExpirationDayId(rolling.getRolledInstrument()) - 1;
        return lastTradingDayId == getToday().day_id;
    }

    private boolean isMoveToMarketTime(final CCRollingStrategy rolling) {
        if (!isMoveToMarketDay(rolling)) {
            return false;
        }
        long time;
        // In auto mode the strategy holds an absolute time. In manual mode it holds an offset from
        // the day start.
        if (rolling.isMoveToMarketAutoMode()) {
            time = rolling.getRandomMoveToMarketTime();
        } else {
            time = getToday().day_start + rolling.getMoveToMarketTime();
        }
        return getCurrentTime() >= time;
    }

    private long getCurrentTime() {
        return currentTime;
    }

    /**
     * Returns true only when an order was produced and handed off. A null from the creator sets
     * the QUOTE comment and schedules a retry instead.
     */
    private boolean placeOrder(final CCRollingStrategy rolling) {
        OrderData newOrder;
        if (isMoveToMarketTime(rolling)) {
            newOrder = createMarketOrder(rolling);
        } else {
            newOrder = createLimitOrder(rolling);
        }
        if (newOrder == null) {
            tryChangeComment(rolling, Comment.QUOTE);
            scheduleNextActivationAttempt(rolling);
            return false;
        } else {
            result.addActivity(context.placeNewOrders(newOrder));
            return true;
        }
    }

    /**
     * Retry delays in minutes after the window start. For example, a window opening at 9:00 gives
     * retries at 9:10, 9:30, 10:00, 11:00, 12:00, 14:00 and 17:00.
     */
    private static final long[] ATTEMPT_TIME_MINUTE_OFFSETS = {10, 30, 60, 2 * 60, 3 * 60, 5 * 60, 8 * 60};

    /**
     * Schedules the first retry strictly after now, and stops without scheduling once a candidate
     * reaches the window end. With start 9:00 and end 12:00: at 10:15 it schedules 11:00, and at
     * 11:30 the next candidate, 12:00, equals the end, so nothing is set.
     */
    private void scheduleNextActivationAttempt(final CCRollingStrategy rolling) {
        long currentTime = getCurrentTime();
        long dayStart = getToday().day_start;
        long cancelTimeStart = dayStart + getActiveTimeEndMillisOffset(rollingConfiguration, rolling);
        for (int i = 0; i < ATTEMPT_TIME_MINUTE_OFFSETS.length; i++) {
            long offset = ATTEMPT_TIME_MINUTE_OFFSETS[i];
            // Candidates are measured from the window start, not from now, so the same fixed slots
            // apply every day.
            long activationTime = dayStart + getActiveTimeStartMillisOffset(rollingConfiguration, rolling)
                    + offset * 60 * 1000L;
            if (activationTime >= cancelTimeStart) {
                return;
            }
            if (activationTime > currentTime) {
                result.setNextActivationTime(rolling.getAccountId(), activationTime);
                break;
            }
        }
    }

    /**
     * The configured offset wins over the strategy's own offset only when the configuration
     * contains the strategy's account.
     */
    private static long getActiveTimeEndMillisOffset(final RollingConfiguration rollingConfiguration,
            final CCRollingStrategy rolling) {
        long activeTimeEndMillisOffset = rolling.getActiveTimeEndMillisOffset();
        if (isRollingConfigurationDefined(rollingConfiguration, rolling)) {
            activeTimeEndMillisOffset = rollingConfiguration.getEndMillisOffset();
        }
        return activeTimeEndMillisOffset;
    }

    private OrderData createMarketOrder(final CCRollingStrategy rolling) {
        return orderCreator.createMarketOrder(rolling);
    }

    private OrderData createLimitOrder(final CCRollingStrategy rolling) {
        return orderCreator.createLimitOrder(rolling, currentTime);
    }

    /**
     * The instrument is checked before the instrument class, so only the first failing reason is
     * written as the comment.
     */
    private boolean canCreateOrder(final CCRollingStrategy rolling) {
        if (!isInstrumentsAvailable(rolling)) {
            tryChangeComment(rolling, Comment.INSTRUMENT);
        } else if (!isInstrumentListAvailable(rolling)) {
            tryChangeComment(rolling, Comment.INSTRUMENT_LIST);
        } else {
            return true;
        }
        return false;
    }

    private void tryChangeComment(final CCRollingStrategy rolling, final Comment comment) {
        if (isCommentChangeValid(rolling, comment)) {
            updateStrategyWithComment(rolling, comment.getString());
        }
    }

    /**
     * A comment is written only when it differs from the current one, so repeated passes do not
     * emit identical activities.
     */
    private static boolean isCommentChangeValid(final CCRollingStrategy rolling, final Comment comment) {
        return rolling.getComments() == null || !comment.getString().equals(rolling.getComments());
    }

    private boolean isInstrumentListAvailable(final CCRollingStrategy rolling) {
        return orderCreator.getInstrumentClass(rolling) != null;
    }

    /**
     * The status is re-sent unchanged, so only the comment changes.
     */
    private void updateStrategyWithComment(final CCRollingStrategy rolling, final String comment) {
        OrderStatus status = rolling.getStatus();
        result.addActivity(context.changeStrategyStatus(rolling.getStrategyId(), status, comment));
    }

    private boolean isInstrumentsAvailable(final CCRollingStrategy rolling) {
        return orderCreator.findRollingInstrument(rolling) != null;
    }

    private boolean isSubmissionTime(final CCRollingStrategy rolling) {
        boolean holiday = isHoliday(rolling);
        long activeTimeStartMillisOffset = getActiveTimeStartMillisOffset(rollingConfiguration, rolling);
        long activeTimeEndMillisOffset = getActiveTimeEndMillisOffset(rollingConfiguration, rolling);
        long withinDayTime = getTimeOffset();
        // The window is half-open. For example, with start 32,400,000 ms and end 43,200,000 ms,
        // the instant at the end offset is outside the window, which is exactly when isCancelTime
        // becomes true.
        return (!holiday) && (withinDayTime >= activeTimeStartMillisOffset) && (withinDayTime < activeTimeEndMillisOffset);
    }

    private static long getActiveTimeStartMillisOffset(final RollingConfiguration rollingConfiguration,
            final CCRollingStrategy rolling) {
        long  activeTimeStartMillisOffset = rolling.getActiveTimeStartMillisOffset();
        if (isRollingConfigurationDefined(rollingConfiguration, rolling)) {
            activeTimeStartMillisOffset = rollingConfiguration.getStartMillisOffset();
        }
        return activeTimeStartMillisOffset;
    }

    private static boolean isRollingConfigurationDefined(final RollingConfiguration rollingConfiguration,
            final CCRollingStrategy rolling) {
        // A null configuration, or one without the account, means the strategy's own settings
        // apply.
        return rollingConfiguration != null && rollingConfiguration.containsAccount(rolling.getAccountId());
    }

    /**
     * Milliseconds since today's CST day start, on the same scale as the window offsets.
     */
    private long getTimeOffset() {
        long time = getCurrentTime();
        return time - getToday().day_start;
    }

    /**
     * The status is also set on the in-memory strategy, so later checks in the same pass see it. A
     * null comment is passed through as is.
     */
    @Override
    public void updateStatus(final CCRollingStrategy rolling, final OrderStatus status, @Nullable String comment) {
        rolling.setStatus(status);
        result.addActivity(context.changeStrategyStatus(rolling.getStrategyId(), status, comment));
    }

    public void updateStatus(final CCRollingStrategy rolling, final OrderStatus status) {
        updateStatus(rolling, status, null);
    }

    private void createNewStrategy(final OrderData filledOrder, final CCRollingStrategy rolling) {
        // If no instrument can be taken from the fill, no replacement is placed, but
        // processWorking still marks this strategy FILLED.
        Instrument rolledInstrument = StrategyUtil.takeRolling(filledOrder, rolling);
        if (rolledInstrument == null) {
            return;
        }
        CCRollingStrategy newStrategy = (CCRollingStrategy) OrderStrategy
                .createReplaceStrategy(rolling);
        newStrategy.setRolledInstrument(rolledInstrument);
        // Filled quantity, rolling instrument and the projected flag are reset, so the replacement
        // carries over only what createReplaceStrategy copies plus the new rolled instrument.
        newStrategy.setFilledQuantity(Double.NaN);
        newStrategy.setRollingInstrument(null);
        newStrategy.setProjected(false);
        result.addActivity(context.placeNewStrategy(newStrategy));
    }

    private OrderData lookupFilledOrder(final CCRollingStrategy rolling) {
        // The ngOms order is checked first. When it is filled, its external id is also written
        // into the strategy's comments as a side effect. Otherwise the first FILLED order among
        // the updated orders is used.
        OrderData ngOmsOrder = index.getUpdatedOrderforStrategy(rolling);
        if (ngOmsOrder != null && ngOmsOrder.isFilled()) {
            long ngOmsOrderId = ngOmsOrder.getExternalOrderId();
            rolling.setComments("Order Filled. ngOms OrderId: " + ngOmsOrderId);
            return ngOmsOrder;
        }
        for (OrderData order : index.getUpdatedOrders(rolling)) {
            if (order.getStatus() == OrderStatus.FILLED) {
                return order;
            }
        }
        return null;
    }

    private void cancelOrderAndItsReplaceChain(final CCRollingStrategy rolling) {
        for (OrderData updatedOrder : index.getUpdatedOrders(rolling)) {
            // Orders that already have a pending cancel are skipped, so repeated passes do not
            // send duplicate cancels.
            if (!updatedOrder.isCancel() && !updatedOrder.isFinal() && !index.hasCancelForOrder(rolling, updatedOrder)) {
                OrderData cancelOrder = OrderDataFactory.createCancelOrder(updatedOrder);
                result.addActivity(context.placeNewOrders(cancelOrder));
            }
        }
    }

    private boolean isStrategyExpired(final CCRollingStrategy rolling) {
        // The strategy counts as expired on and after its expiration day id.
        return StrategyUtil.calculateStrategyExpirationDayId(rolling.getRolledInstrument()) <= getTodayDayId();
    }

    private boolean isOrderInvalid(final CCRollingStrategy rolling) {
        return isPreviousDayOrder(rolling) || isLimitOrderInMoveToMarketTime(rolling);
    }

    private boolean isLimitOrderInMoveToMarketTime(final CCRollingStrategy rolling) {
        if (!isMoveToMarketTime(rolling)) {
            return false;
        }
        for (OrderData updatedOrder : index.getUpdatedOrders(rolling)) {
            if (!updatedOrder.isCancel() && !updatedOrder.isFinal() && updatedOrder.isLimit()) {
                return true;
            }
        }
        return false;
    }

    private boolean isPreviousDayOrder(final CCRollingStrategy rolling) {
        for (OrderData updatedOrder : index.getUpdatedOrders(rolling)) {
            if (!updatedOrder.isCancel() && !updatedOrder.isFinal()) {
                // Each live order's day is taken from its time in CST. Any live order from another
                // day makes the whole set invalid.
                int orderDayId = Timing.CST.getByTime(updatedOrder.getTime()).day_id;
                if (orderDayId != getTodayDayId()) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getTodayDayId() {
        return today.day_id;
    }

    private boolean isCancelTime(final CCRollingStrategy rolling) {
        long activeTimeEndMillisOffset = getActiveTimeEndMillisOffset(rollingConfiguration, rolling);
        long cancelTime = getToday().day_start + activeTimeEndMillisOffset;
        return getCurrentTime() >= cancelTime;
    }

    /**
     * Unlike hasNonFinalOrder, live orders that already have a pending cancel do not count here.
     */
    private boolean hasNonFinalWithoutCancel(final CCRollingStrategy rolling) {
        for (OrderData order : index.getUpdatedOrders(rolling)) {
            if (!order.isCancel() && !order.isFinal() && !index.hasCancelForOrder(rolling, order)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasNonFinalOrder(final CCRollingStrategy rolling) {
        for (OrderData updatedOrder : index.getUpdatedOrders(rolling)) {
            if (!updatedOrder.isFinal() && !updatedOrder.isCancel()) {
                return true;
            }
        }
        return false;
    }

    private boolean isTimeframeToRoll(final CCRollingStrategy rolling) {
        int todayId = getTodayDayId();
        boolean crossedLowerBound = isTimeframeStartPassed(rolling, todayId);
        // Rolling is allowed from the first roll day through the rolled instrument's last trading
        // day, with both ends included.
        boolean inTimeframe = crossedLowerBound && todayId <= rolling.getRolledInstrument().getLastTradingDayId();
        return inTimeframe && !isHoliday(rolling);
    }

    private boolean isHoliday(final CCRollingStrategy rolling) {
        // Holidays are ignored whenever a configuration covers the account.
        return (!isRollingConfigurationDefined(rollingConfiguration, rolling)) && (StrategyUtil.isHoliday(getToday()));
    }

    private boolean isTimeframeStartPassed(final CCRollingStrategy rolling, final int todayId) {
        int timeframeToRollDays = getTimeframeToRollDays(rollingConfiguration, rolling);
        Instrument rolledInstrument = rolling.getRolledInstrument();
        // The first day is derived from the timeframe days and the rolled instrument.
        int firstDayId = StrategyUtil.calculateFirstDayId(timeframeToRollDays, rolledInstrument);
        return todayId >= firstDayId;
    }

    public static int getTimeframeToRollDays(final RollingConfiguration rollingConfiguration,
        final CCRollingStrategy rolling)
    {
        int timeframeToRollDays = rolling.getTimeframeToRollDays();
        if (isRollingConfigurationDefined(rollingConfiguration, rolling)) {
            timeframeToRollDays = rollingConfiguration.getTimeframeDays();
        }
        return timeframeToRollDays;
    }

    /**
     * Only a future time is scheduled. If today's window start has already passed, nothing is set.
     */
    private void scheduleStrategyActivation(final CCRollingStrategy rolling) {
        long activationTime = calculateActivationTime(rolling);
        if (activationTime > currentTime) {
            result.setNextActivationTime(rolling.getAccountId(), activationTime);
        }
    }

    private long calculateActivationTime(final CCRollingStrategy rolling) {
        int timeframeToRollDays = getTimeframeToRollDays(rollingConfiguration, rolling);
        Instrument rolledInstrument = rolling.getRolledInstrument();
        // The activation day is never earlier than today.
        int activationDayId = Math.max(getToday().day_id,
                StrategyUtil.calculateFirstDayId(timeframeToRollDays, rolledInstrument));
        Timing.Day firstDay = Timing.CST.getById(activationDayId);
        return firstDay.day_start + getActiveTimeStartMillisOffset(rollingConfiguration, rolling);
    }

    private Timing.Day getToday() {
        return today;
    }

    /**
     * Keeps the input order; the validator uses the result in its error messages.
     */
    static List<Long> extractOrderIds(final List<OrderData> orders) {
        List<Long> integers = new ArrayList<>(orders.size());
        for (OrderData order : orders) {
            integers.add(order.getOrderId());
        }
        return integers;
    }

    static List<Long> extractStrategyIds(final List<? extends OrderStrategy> strategies) {
        List<Long> longs = new ArrayList<>(strategies.size());
        for (OrderStrategy strategy : strategies) {
            longs.add(strategy.getStrategyId());
        }
        return longs;
    }

}
