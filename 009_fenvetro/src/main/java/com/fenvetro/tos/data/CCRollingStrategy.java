/*
 * Models a covered call rolling strategy: a negative quantity of a rolled option instrument plus
 * settings for rolling it. The settings cover strike choice by strike or delta, expiration steps,
 * days before rolling, an active time window, an order price percentage and a move-to-market time.
 * Times are millisecond offsets from today's day start as given by Timing.CST, and buildTimeDate
 * turns them into Dates. A value of zero or NaN means auto mode, in which the getters substitute
 * class defaults. createNewStrategy fills in defaults, verify checks structure, and partial fills
 * are tracked as a rolling instrument paired with a filled quantity.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderStrategyType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.util.Timing;

import java.util.Date;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class CCRollingStrategy extends OrderStrategy {
    private static final long serialVersionUID = 4850412794536542078L;

    /**
     * Initial rolling strike number used by createNewStrategy.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Default days before rolling are 2 for weekly rolled instruments and 6 for all others.
     */
    public static final int TIMEFRAME_TO_ROLL_DEFAULT_VALUE_WEEKLYS = 2;
    public static final int TIMEFRAME_TO_ROLL_DEFAULT_VALUE = 6;

    // move to market values              11:00                      14:45
    public static final long MOVE_TO_MARKET_START_DEFAULT_TIME = (long) 11 * 60 * 60 * 1000, // 11:00
            MOVE_TO_MARKET_STOP_DEFAULT_TIME                   = (long) (14.75 * 60 * 60 * 1000); // 14:45

    // active end/start time values:           8:45                          15:00
    public static final long ACTIVE_TIME_START_DEFAULT_VALUE = (long)(8.75 * 60 * 60 * 1000),
            ACTIVE_TIME_STOP_DEFAULT_VALUE = (long) 15 * 60 * 60 * 1000;

    public static final int MOVE_TO_MARKET_DEFAULT_OFFS = 150;

    /**
     * While status equals this value, canBeReplaced is false; if projected is also set,
     * isWaitProjectedOrder is true.
     */
    public static final OrderStatus WAIT_PROJECTED_ORDER = OrderStatus.PENDING;

    /**
     * Must be negative, because createNewStrategy and verify both reject zero and positive values.
     */
    private double quantity;

    private Instrument rolledInstrument; // it shouldn't be null
    private RollingStrikePriceType rollingStrikePriceType; // S(STRIKE)/D(DELTA)
    private int rollingStrikeNumber;
    /**
     * verify rejects 0 for this field and for timeframeToRollDays.
     */
    private int rollToExpirationSteps;
    private int timeframeToRollDays;

    // if active times = 0, then should be used auto mode
    private long startActiveTime;
    /**
     * Read only when startActiveTime is nonzero, since auto mode is decided by startActiveTime
     * alone.
     */
    private long stopActiveTime;

    /**
     * NaN selects auto pricing; see isOrderPriceAutoMode.
     */
    private double orderPricePercentage;

    // move to market time = 0, then should be used auto mode
    private long moveToMarketTime = 0;

    // partial fill values
    private Instrument rollingInstrument; // full or partial filled rolling instrument
    /**
     * Paired with rollingInstrument, and verify requires both to be set or both unset. NaN also
     * makes getUnfilledQuantity return the whole quantity.
     */
    private double filledQuantity = Double.NaN; // Double.NaN - not partially filled

    private boolean isWeekly;

    private boolean projected;

    // value is initialized on getting. Based on move to market time values and active time values
    private Long randomMoveToMarketTime;

    /**
     * Fields keep their Java defaults or initializers, so filledQuantity starts as NaN and
     * moveToMarketTime as 0.
     */
    public CCRollingStrategy() {
    }

    /**
     * Copies settings and partial-fill state but not randomMoveToMarketTime, so the copy draws its
     * own random time on first request. Instruments are shared by reference.
     */
    public CCRollingStrategy(CCRollingStrategy copy) {
        super(copy);
        this.quantity = copy.quantity;
        this.rolledInstrument = copy.rolledInstrument;
        this.rollingStrikePriceType = copy.rollingStrikePriceType;
        this.rollingStrikeNumber = copy.rollingStrikeNumber;
        this.rollToExpirationSteps = copy.rollToExpirationSteps;
        this.timeframeToRollDays = copy.timeframeToRollDays;
        this.startActiveTime = copy.startActiveTime;
        this.stopActiveTime = copy.stopActiveTime;
        this.orderPricePercentage = copy.orderPricePercentage;
        this.moveToMarketTime = copy.moveToMarketTime;

        this.rollingInstrument = copy.getRollingInstrument();
        this.filledQuantity = copy.getFilledQuantity();
        this.isWeekly = copy.isWeeklyRolledStrategy();
        this.projected = copy.isProjected();
    }

    /**
     * Creates new covered call rolling strategy with default settings.
     * @param rolledInstrument rolled instrument
     * @param quantity quantity
     */
    public static CCRollingStrategy createNewStrategy(Instrument rolledInstrument, double quantity) {
        // Both checks throw NullPointerException. The second one fires whenever TosMath.isNegative
        // rejects the quantity, so only negative quantities pass.
        if (rolledInstrument == null)
            throw new NullPointerException("rolled instrument is null");
        if (!TosMath.isNegative(quantity))
            throw new NullPointerException("quantity is not eligible");

        CCRollingStrategy os = new CCRollingStrategy();

        os.setQuantity(quantity);
        // New strategies start in SUBMITTING status.
        os.setStatus(OrderStatus.SUBMITTING);

        os.setRolledInstrument(rolledInstrument);

        // default values
        os.setRollingStrikePriceType(RollingStrikePriceType.STRIKE); // S
        os.setRollingStrikeNumber(DEFAULT_VALUE);
        os.setRollToExpirationSteps(1);
        boolean isWeekly = rolledInstrument.isWeekly();
        // Weekly instruments get the weekly default, all others the standard default.
        os.setTimeframeToRollDays(isWeekly ? TIMEFRAME_TO_ROLL_DEFAULT_VALUE_WEEKLYS : TIMEFRAME_TO_ROLL_DEFAULT_VALUE);
        // The weekly flag is read from the instrument once and stored, so it does not follow later
        // changes to the rolled instrument.
        os.isWeeklyRolledStrategy(isWeekly);
        // Zero active times and zero move-to-market time select auto mode, so the getters report
        // 8:45, 15:00 and 11:00.
        os.setAutoActiveTime();
        os.setOrderPricePercentage(Double.NaN); // NaN - auto mode
        os.setMoveToMarketAutoMode();

        return os;
    }


    //calculate the possible time offset when order can be displayed to market
    // in the range between the later of 11:00 and active time start, and the earlier of 14:45 and active time end
    public static long calculateMaxSubmissionTimeOffset(final CCRollingStrategy os) {
        // In auto mode, start = max(39,600,000, 31,500,000) = 39,600,000, which is 11:00. End =
        // min(53,100,000, 54,000,000) = 53,100,000, which is 14:45. The result is 13,500,000 ms,
        // or 3h45m. A window ending before 11:00 or starting after 14:45 gives zero or a negative
        // value.
        long start = Math.max(MOVE_TO_MARKET_START_DEFAULT_TIME, os.getActiveTimeStartMillisOffset());
        long end = Math.min(MOVE_TO_MARKET_STOP_DEFAULT_TIME, os.getActiveTimeEndMillisOffset());
        return end - start;
    }


    // returns the minimum possible submission time
    public static long calculateMinimumSubmissionTime(final CCRollingStrategy os) {
        // Adds the later of 11:00 and the active start to today's day start, so the result is
        // absolute epoch milliseconds rather than an offset.
        long todayDayStart = com.fenvetro.util.Timing.CST.today().day_start;
        long minTime = todayDayStart + Math.max(MOVE_TO_MARKET_START_DEFAULT_TIME, os.getActiveTimeStartMillisOffset());
        return minTime;
    }

    /**
     * Returns the randomized submission time for move to market for this strategy.
     * @return the long
     */
    public long getRandomMoveToMarketTime() {
        // The value is drawn on the first call and then cached, so later changes to active times
        // do not move it.
        if (randomMoveToMarketTime == null)
            randomMoveToMarketTime = generateRandomMoveToMarketTime(this);
        return randomMoveToMarketTime;
    }

    /**
     * Generates a random submission time for the specified strategy taking into account both the actual move to market time
     * and active time start/end.
     */
    public static long generateRandomMoveToMarketTime(final CCRollingStrategy strategy) {
        // Math.random lies in [0, 1), so the result runs from the minimum up to but not including
        // minimum plus offset. In auto mode that is from 11:00 to just before 14:45 today; a
        // negative offset puts it before the minimum.
        double random = Math.random();
        long minTime = calculateMinimumSubmissionTime(strategy);
        long maxOffset = calculateMaxSubmissionTimeOffset(strategy);
        return (long) (minTime + (maxOffset * random));
    }

    public OrderStrategyType getStrategyType() {
        return OrderStrategyType.COVERED_CALL_ROLLING;
    }

    public String getGUIDescription(boolean skipPositionEffect) {
        // skipPositionEffect does not change the text.
        return DataFormatters.DEFAULT.appendRollingStrategyDescription(new StringBuilder(), this).toString();
    }

    public String getLocalizedGUIDescription(boolean skipPositionEffect) {
        return DataFormatters.LOCALIZED.appendRollingStrategyDescription(new StringBuilder(), this).toString();
    }

    public OrderStrategy copy() {
        return new CCRollingStrategy(this);
    }

    public void verify() throws InvalidStructureException {
        super.verify();
        // The sign rule here matches the one applied in createNewStrategy.
        if (!TosMath.isNegative(quantity))
            throw new InvalidStructureException("The quantity of a covered call rolling strategy may not be positive or zero");

        // The instrument must exist, have an underlying instrument, and be a mini, weekly or
        // standard option.
        if (rolledInstrument == null || rolledInstrument.getUnderlyingInstrument() == null  ||
                (!rolledInstrument.isMiniOption() && !rolledInstrument.isWeekly() && !rolledInstrument.isStandardOption()))
            throw new InvalidStructureException("Covered call rolling strategy must have valid rolled instrument");
        // Only zero is rejected here and on the next check, so negative values pass.
        if (rollToExpirationSteps == 0)
            throw new InvalidStructureException("Expiration steps invalid");
        if (timeframeToRollDays == 0)
            throw new InvalidStructureException("Timeframe invalid");
        // The XOR fails when exactly one partial-fill value is set. filledQuantity 3 with a null
        // rollingInstrument fails, as does NaN with a rolling instrument present.
        if (Double.isNaN(filledQuantity) ^ rollingInstrument == null)
            throw new InvalidStructureException("Partial-fill parameters invalid");
    }

    public boolean canBeReplaced() {
        // A PENDING strategy cannot be replaced even when the superclass would allow it.
        return super.canBeReplaced() && getStatus() != WAIT_PROJECTED_ORDER;
    }

//--------------------------------------------------- getters and setters ---------------------------------------------

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public Instrument getRolledInstrument() {
        return rolledInstrument;
    }

    public void setRolledInstrument(Instrument rolledInstrument) {
        this.rolledInstrument = rolledInstrument;
    }

    public RollingStrikePriceType getRollingStrikePriceType() {
        return rollingStrikePriceType;
    }

    /**
     * A null strike price type counts as not by delta.
     */
    public boolean isStrikeByDelta() {
        return rollingStrikePriceType == RollingStrikePriceType.DELTA;
    }

    public void setRollingStrikePriceType(RollingStrikePriceType rollingStrikePriceType) {
        this.rollingStrikePriceType = rollingStrikePriceType;
    }

    public int getRollingStrikeNumber() {
        return rollingStrikeNumber;
    }

    public void setRollingStrikeNumber(int rollingStrikeNumber) {
        this.rollingStrikeNumber = rollingStrikeNumber;
    }

    public int getRollToExpirationSteps() {
        return rollToExpirationSteps;
    }

    public void setRollToExpirationSteps(int rollToExpirationSteps) {
        this.rollToExpirationSteps = rollToExpirationSteps;
    }

    public int getTimeframeToRollDays() {
        return timeframeToRollDays;
    }

    public void setTimeframeToRollDays(int timeframeToRollDays) {
        this.timeframeToRollDays = timeframeToRollDays;
    }

    public double getOrderPricePercentage() {
        return orderPricePercentage;
    }

    public boolean isOrderPriceAutoMode() {
        return Double.isNaN(orderPricePercentage);
    }

    public void setOrderPricePercentage(double orderPricePercentage) {
        this.orderPricePercentage = orderPricePercentage;
    }

    public long getActiveTimeStartMillisOffset() {
        // Auto mode returns 8:45, which is 31,500,000 ms.
        return isAutoActiveTime() ? ACTIVE_TIME_START_DEFAULT_VALUE : startActiveTime;
    }

    public Date getActiveTimeStartDate() {
        return buildTimeDate(getActiveTimeStartMillisOffset());
    }

    public Date getSubmissionIntervalEndDate() {
        // Adds 900,000 ms to the active start, so in auto mode 8:45 becomes 9:00 today.
        return buildTimeDate(getActiveTimeStartMillisOffset() + 900000); // 15 minutes interval
    }

    public void setStartActiveTime(long startActiveTime) {
        this.startActiveTime = startActiveTime;
    }

    public long getActiveTimeEndMillisOffset() {
        // Auto mode returns 15:00, which is 54,000,000 ms. A stored stopActiveTime is ignored
        // whenever startActiveTime is zero.
        return isAutoActiveTime() ? ACTIVE_TIME_STOP_DEFAULT_VALUE : stopActiveTime;
    }

    public Date getActiveTimeEndDate() {
        return buildTimeDate(getActiveTimeEndMillisOffset());
    }

    public static Date buildTimeDate(long dayOffset) {
        // Anchors an offset to today's day start, so the Date depends on the day it is built.
        return new Date(Timing.CST.today().day_start + dayOffset);
    }

    public void setStopActiveTime(long stopActiveTime) {
        this.stopActiveTime = stopActiveTime;
    }

    public long getMoveToMarketTime() {
        // Auto mode returns 11:00. The random submission time is computed from the default window
        // and the active times, not from this value.
        return isMoveToMarketAutoMode() ? MOVE_TO_MARKET_START_DEFAULT_TIME : moveToMarketTime;
    }

    public void setMoveToMarketTime(long moveToMarketTime) {
        this.moveToMarketTime = moveToMarketTime;
    }

    /** @return today date with time of move to market time. It isn't date on submission*/
    public Date getMoveToMarketTimeDate() {
        return buildTimeDate(getMoveToMarketTime());
    }

    public boolean isMoveToMarketAutoMode() {
        // Zero doubles as the auto marker, so a stored offset of 0 (midnight) reads back as auto
        // mode.
        return moveToMarketTime == 0;
    }

    public void setMoveToMarketAutoMode() {
        moveToMarketTime = 0;
    }

    public Instrument getRollingInstrument() {
        return rollingInstrument;
    }

    public double getFilledQuantity() {
        return filledQuantity;
    }

    public void setRollingInstrument(@Nullable Instrument rollingInstrument) {
        this.rollingInstrument = rollingInstrument;
    }

    public void setFilledQuantity(double filledQuantity) {
        this.filledQuantity = filledQuantity;
    }

    public boolean isAutoActiveTime() {
        // Only startActiveTime is checked.
        return startActiveTime == 0;
    }

    public void setAutoActiveTime() {
        // Clears both ends so that a later custom start does not pick up an old stop time.
        startActiveTime = stopActiveTime = 0;
    }

    public double getUnfilledQuantity() {
        // With quantity -10 and filledQuantity -4 the result is -6; when filledQuantity is NaN the
        // full quantity is returned.
        if (!Double.isNaN(getFilledQuantity()))
            return getQuantity() - getFilledQuantity();
        return getQuantity();
    }

    public @NonNls String toFullString() {
        String s = super.toFullString();
        // Prints raw stored fields, so auto modes show as 0 or NaN rather than the substituted
        // defaults. The random time, weekly flag and projected flag are left out.
        return s + " quantity: " + quantity +
                " rolledInstrument: " + rolledInstrument +
                " rollingInstrument: " + rollingInstrument +
                " filledQuantity: " + filledQuantity +

                " rollingStrikePriceType: " + rollingStrikePriceType +
                " rollingStrikeNumber: " + rollingStrikeNumber +
                " rollToExpirationSteps: " + rollToExpirationSteps +
                " timeframeToRollDays: " + timeframeToRollDays +
                " startActiveTime: " + startActiveTime +
                " stopActiveTime: " + stopActiveTime +
                " orderPricePercentage: " + orderPricePercentage +
                " moveToMarketTime: " + moveToMarketTime;
    }

    public boolean isWeeklyRolledStrategy() {
        return isWeekly;
    }

    public void isWeeklyRolledStrategy(boolean weekly) {
        isWeekly = weekly;
    }

    public boolean isProjected() {
        return projected;
    }

    public void setProjected(boolean projected) {
        this.projected = projected;
    }

    public boolean isWaitProjectedOrder() {
        // Needs both the projected flag and PENDING status.
        return projected && getStatus() == WAIT_PROJECTED_ORDER;
    }


    public static enum RollingStrikePriceType implements KeyId<String> {
        STRIKE("S"),
        DELTA("D");
        private final String id;

        private RollingStrikePriceType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public static RollingStrikePriceType findByKey(String key, RollingStrikePriceType defValue) {
            // Linear search by id. An unknown or null key returns defValue, since String.equals
            // returns false for null.
            for (RollingStrikePriceType ql : values())
                if (ql.getId().equals(key))
                    return ql;
            return defValue;
        }
    }

    public boolean isPartiallyFilled() {
        // NaN marks a strategy with no partial fill.
        return !Double.isNaN(filledQuantity);
    }
}
