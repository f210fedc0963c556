/*
 * Represents one position in a single instrument. It holds the signed quantity, today's cost, the
 * quantity held yesterday, time-ordered balance adjustments and conversion adjustments, and
 * gainskeeper quantity and price. Instances are assembled through the nested Builder, which checks
 * the instrument and cost method and can merge several balances into one. The derived figures all
 * work from the adjustment list, usually walking it from the newest entry back. These figures are
 * open lots, open cost through a CostCalculator, market value and P/L through InstrumentPricing
 * times the instrument's DV, futures session cash values, scaled greeks and a gainskeeper average
 * price. A few results are cached lazily in fields that are filled on first use.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.dependency.management.DetachedAssociationException;
import com.fenvetro.tos.enums.CostCalcMethod;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.ExtendedPricingHelper;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.opencost.AvgCostCalculator;
import com.fenvetro.tos.math.opencost.CostCalculator;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Ordering compares the attached instruments with the root-attribute comparator. The instrument
 * may be detached (null), in which case only the stored instrument id is kept.
 */
public class Balance implements AbstractBalance<BalanceAdjustment>, SupportsDetachableInstrument, MulticurrencyEntity,
                                Serializable, Comparable<Balance> {
    private static final long serialVersionUID = 20100207L;
    /**
     * Orders adjustments by time only. Builder.addAdjustment binary-searches with it, so the list
     * must already be sorted by time.
     */
    private static final Comparator<BalanceAdjustment> TIME_COMPARATOR =
        Comparator.comparingLong(BalanceAdjustment::getTime);

    /**
     * Null means the instrument is detached. getInstrument then throws, and most value, P/L and
     * greek methods fail with it.
     */
    private final Instrument instrument;
    /**
     * Only read while the instrument is detached; getInstrumentId prefers the attached
     * instrument's own id.
     */
    private final int instrumentId;

    /**
     * Signed quantity: positive is long, negative is short, as the sign tests in isOpening and the
     * walks below assume.
     */
    private final double balance;
    private final double todayCost;
    private final int version;
    private final double yesterdayBalance;

    private final double gainskeeperBalance;
    private final double gainskeeperPrice;

    /**
     * Oldest first: index 0 is the first adjustment, and the backward loops treat the last element
     * as the newest. It is null rather than empty when there are none, which isEmpty and isHidden
     * depend on.
     */
    private final BalanceAdjustment[] adjustments;
    private final BalanceAdjustment[] cnvAdjustments;
    private final BalanceInitialValues initialValues;
    private final CostCalcMethod costCalcMethod;
    private final boolean boxed;
    private final boolean forex;

    /**
     * The only non-final data field; setHasWorkingOrders changes it after construction, which also
     * changes isEmpty and isHidden.
     */
    private boolean hasWorkingOrders;

    /**
     * Lazy caches that are not serialized. After deserialization they are null and
     * amountExpiration is 0, so the getters rebuild them on first call.
     */
    private transient Double averagePrice;
    private transient Double buyAmount;
    private transient Double sellAmount;
    private transient long amountExpiration;

    /**
     * Tri-state cache for isGainskeeperApplicable: null until the first call, then fixed for the
     * life of the object.
     */
    private Boolean gainskeeperApplicable;

    /**
     * Mutable accumulator for a Balance. Setters and add/addAll can be chained, and build() runs
     * validate() before constructing.
     */
    public static class Builder {
        private Instrument instrument;
        private int instrumentId = 0;

        private double balance;
        private double todayCost;
        private int version;
        private double yesterdayBalance;

        private double gainskeeperBalance;
        private double gainskeeperPrice;

        private List<BalanceAdjustment> adjustments;
        private List<BalanceAdjustment> cnvAdjustments;
        private boolean hasWorkingOrders;
        private boolean boxed;
        private boolean forex;
        private BalanceInitialValues initialValues;
        private CostCalcMethod costCalcMethod;

        public Builder() {
            // Other fields keep Java defaults: zeros, false and null lists. The cost method stays
            // null until validate picks a default.
            initialValues = BalanceInitialValues.EMPTY;
        }

        /**
         * Copies the source's adjustment arrays into new ArrayLists, so addAdjustment and
         * removeAdjustment edit the copy and not the source balance. Cached values and the
         * gainskeeper-applicable flag are not carried over.
         */
        public Builder(Balance balance) {
            this.instrument = balance.instrument;
            this.instrumentId = balance.instrumentId;
            this.balance = balance.balance;
            this.todayCost = balance.todayCost;
            this.version = balance.version;
            this.yesterdayBalance = balance.yesterdayBalance;

            this.gainskeeperBalance = balance.gainskeeperBalance;
            this.gainskeeperPrice = balance.gainskeeperPrice;

            if (balance.adjustments != null)
                this.adjustments = new ArrayList<>(Arrays.asList(balance.adjustments));


            this.hasWorkingOrders = balance.hasWorkingOrders;
            if (balance.cnvAdjustments != null)
                this.cnvAdjustments = new ArrayList<>(Arrays.asList(balance.cnvAdjustments));
            this.costCalcMethod = balance.costCalcMethod;
            this.initialValues = BalanceInitialValues.newBuilder().add(balance.initialValues).build();
            this.boxed = balance.boxed;
            this.forex = balance.forex;
        }

        /**
         * A non-null instrument also overwrites forex and instrumentId from the instrument itself.
         * Null leaves both unchanged, so an id set earlier survives a detached copy.
         */
        public Builder setInstrument(Instrument instrument) {
            this.instrument = instrument;
            if (instrument != null) {
                this.forex = instrument.isForex();
                this.instrumentId = instrument.getInstrumentId();
            }
            return this;
        }

        /**
         * Calling this after setInstrument overrides the forex flag taken from the instrument.
         */
        public Builder setForex(boolean forex) {
            this.forex = forex;
            return this;
        }

        public Builder setBalance(double balance) {
            this.balance = balance;
            return this;
        }

        public Builder setInstrumentId(int instrumentId) {
            this.instrumentId = instrumentId;
            return this;
        }

        public Builder setTodayCost(double todayCost) {
            this.todayCost = todayCost;
            return this;
        }

        /**
         * Zero is allowed; only negative versions are rejected.
         */
        public Builder setVersion(int version) {
            if (version < 0) {
                throw new IllegalArgumentException("version cannot be negative: " + version);
            }
            this.version = version;
            return this;
        }

        public Builder setYesterdayBalance(double yesterdayBalance) {
            this.yesterdayBalance = yesterdayBalance;
            return this;
        }

        public Builder setGainskeeperBalance(double gainskeeperBalance) {
            this.gainskeeperBalance = gainskeeperBalance;
            return this;
        }

        public Builder setGainskeeperPrice(double gainskeeperPrice) {
            this.gainskeeperPrice = gainskeeperPrice;
            return this;
        }

        /**
         * The list is kept as given, not copied, so later changes to it before build() are seen.
         */
        public Builder setAdjustments(List<BalanceAdjustment> adjustments) {
            this.adjustments = adjustments;
            return this;
        }

        public Builder setAdjustments(BalanceAdjustment... adjustments) {
            // Wraps the array in a fixed-size list backed by it. Calling with no arguments yields
            // an empty list, which build turns into null.
            this.adjustments = adjustments != null ? Arrays.asList(adjustments) : null;
            return this;
        }

        public Builder setCnvAdjustments(List<BalanceAdjustment> cnvAdjustments) {
            this.cnvAdjustments = cnvAdjustments;
            return this;
        }

        public Builder setHasWorkingOrders(boolean hasWorkingOrders) {
            this.hasWorkingOrders = hasWorkingOrders;
            return this;
        }

        public Builder setInitialValues(BalanceInitialValues initialValues) {
            this.initialValues = initialValues;
            return this;
        }

        public Builder setCostCalcMethod(CostCalcMethod costCalcMethod) {
            this.costCalcMethod = costCalcMethod;
            return this;
        }

        public Builder setBoxed(boolean boxed) {
            this.boxed = boxed;
            return this;
        }

        /**
         * Needs an attached instrument or a non-zero id. It fills in a missing cost method from
         * the forex flag: AVERAGE for forex and FIFO otherwise. An explicit AVERAGE on a non-forex
         * balance is refused.
         */
        protected void validate() {
            if (instrument == null && instrumentId == 0) {
                throw new IllegalStateException("Cannot build balance with unknown instrument");
            }
            if (costCalcMethod == null) {
                costCalcMethod = getDefaultCostCalcMethod();
            }

            if (costCalcMethod == CostCalcMethod.AVERAGE && !forex) {
                throw new IllegalStateException("Average cost calculation method is supported only for forex balances");
            }
        }

        public Balance build() {
            validate();
            return new Balance(this);
        }

        /**
         * Changes only the quantity; cost, adjustments and yesterday balance stay as they were.
         */
        public void addBalance(double amount) {
            this.balance += amount;
        }

        public void removeAdjustment(long transferId) {
            // Drops every adjustment with that transfer id, not just the first. The adjustments
            // list must be non-null and modifiable.
            adjustments.removeIf(adj -> adj.getTransferId() == transferId);
        }

        public void addAdjustment(BalanceAdjustment balanceAdjustment) {
            // Keeps the list ordered by time. On a miss, binarySearch returns -(insertion point) -
            // 1, so -3 becomes index 2. On a hit, the new entry goes in at the index of a matching
            // entry with an equal time, ahead of it.
            int i = Collections.binarySearch(adjustments, balanceAdjustment, TIME_COMPARATOR);
            if (i == adjustments.size()) {
                adjustments.add(balanceAdjustment);
            } else {
                if (i < 0) {
                    // not found => return (-(insertion point) - 1).
                    i = -(i + 1);
                }
                adjustments.add(i, balanceAdjustment);
            }
        }

        private CostCalcMethod getDefaultCostCalcMethod() {
            return forex ? CostCalcMethod.AVERAGE : CostCalcMethod.FIFO;
        }

        /**
         * Merges another balance into this builder. The cost method must match one already set.
         * Id, forex flag and method are taken from the added balance, and so is the instrument
         * unless the added balance is detached. Quantities, today cost, yesterday balance and
         * gainskeeper balance are summed; for example, 100 plus -40 gives 60. The version is the
         * larger of the two and the gainskeeper price is the last one added. Adjustments are
         * appended without re-sorting, and working orders are OR-ed.
         */
        public Builder add(@NotNull Balance balanceToAdd) {
            if (costCalcMethod != null && costCalcMethod != balanceToAdd.getCostCalcMethod()) {
                throw new IllegalArgumentException("added balances must have the same cost calculation method");
            }
            if (!balanceToAdd.isInstrumentDetached()) {
                this.instrument = balanceToAdd.getInstrument();
            }
            this.instrumentId = balanceToAdd.getInstrumentId();
            this.forex = balanceToAdd.isForex();
            this.costCalcMethod = balanceToAdd.costCalcMethod;

            balance += balanceToAdd.balance;
            todayCost += balanceToAdd.todayCost;

            version = Math.max(version, balanceToAdd.version);
            yesterdayBalance += balanceToAdd.yesterdayBalance;

            initialValues = BalanceInitialValues.newBuilder().add(initialValues).add(balanceToAdd.initialValues).build();

            if (balanceToAdd.getAdjustments() != null) {
                if (adjustments == null)
                    adjustments = new ArrayList<>();

                adjustments.addAll(balanceToAdd.getAdjustments());
            }
            if (balanceToAdd.getCnvAdjustments() != null) {
                if (cnvAdjustments == null)
                    cnvAdjustments = new ArrayList<>();

                cnvAdjustments.addAll(balanceToAdd.getCnvAdjustments());
            }

            hasWorkingOrders |= balanceToAdd.hasWorkingOrders();

            gainskeeperBalance += balanceToAdd.gainskeeperBalance;
            gainskeeperPrice = balanceToAdd.gainskeeperPrice;

            return this;
        }

        /**
         * A null or empty collection leaves the builder unchanged. Otherwise balances are merged
         * in iteration order, so the last one decides the instrument and gainskeeper price.
         */
        public Builder addAll(Collection<Balance> balanceToAdd) {
            if (balanceToAdd != null && !balanceToAdd.isEmpty())
                balanceToAdd.forEach(this::add);
            return this;
        }
    }

    /**
     * Rejects balance-running-values adjustments; packAdjustments runs it on both adjustment lists
     * before they are stored.
     */
    private static void checkAdjustments(List<BalanceAdjustment> adjustments) throws IllegalArgumentException {
        for (BalanceAdjustment adjustment : adjustments) {
            if (adjustment.getType() == TransferType.BALANCE_RUNNING_VALUES_ADJUST) {
                throw new IllegalArgumentException("BRVA Adjustments are not allowed in balances");
            }
        }
    }

    /**
     * Builder lists are copied into arrays here, so editing the builder afterwards does not affect
     * this balance. initialValues is kept by reference.
     */
    protected Balance(Builder builder) {
        this.instrument = builder.instrument;
        this.instrumentId = builder.instrumentId;
        this.balance = builder.balance;
        this.todayCost = builder.todayCost;
        this.version = builder.version;
        this.yesterdayBalance = builder.yesterdayBalance;
        this.gainskeeperBalance = builder.gainskeeperBalance;
        this.gainskeeperPrice = builder.gainskeeperPrice;
        this.adjustments = packAdjustments(builder.adjustments);
        this.cnvAdjustments = packAdjustments(builder.cnvAdjustments);
        this.hasWorkingOrders = builder.hasWorkingOrders;
        this.initialValues = builder.initialValues;
        this.costCalcMethod = builder.costCalcMethod;
        this.boxed = builder.boxed;
        this.forex = builder.forex;
    }

    /**
     * Null or empty input becomes null, so an empty list and no list are stored the same way.
     * Otherwise the entries are checked and copied into a new array.
     */
    protected static BalanceAdjustment[] packAdjustments(List<BalanceAdjustment> adjustments) {
        if (adjustments != null && !adjustments.isEmpty()) {
            checkAdjustments(adjustments);
            return adjustments.toArray(new BalanceAdjustment[adjustments.size()]);
        }
        return null;
    }

    @Deprecated
    public Balance(Balance balance) {
        this.instrument = balance.instrument;
        this.instrumentId = balance.instrumentId;
        this.balance = balance.balance;
        this.todayCost = balance.todayCost;
        this.version = balance.version;
        this.yesterdayBalance = balance.yesterdayBalance;
        this.gainskeeperBalance = balance.gainskeeperBalance;
        this.gainskeeperPrice = balance.gainskeeperPrice;
        this.adjustments = balance.adjustments;
        this.cnvAdjustments = balance.cnvAdjustments;
        this.hasWorkingOrders = balance.hasWorkingOrders;
        this.initialValues = balance.initialValues;
        this.costCalcMethod = balance.costCalcMethod;
        this.boxed = balance.boxed;
        this.forex = balance.forex;
    }

    /**
     * Goes through the Builder, so the copy is re-validated. Passing null keeps the old id and
     * forex flag but detaches the instrument.
     */
    public Balance createNew(Instrument newInstrument) {
        return new Builder(this).setInstrument(newInstrument).build();
    }

    public Balance.Builder createBuilderWithPrevDayPrice() {
        return new Balance.Builder();
    }

    /**
     * True only when quantity, today cost, version and yesterday balance are all zero, there are
     * no adjustments and no working orders. Gainskeeper fields and initial values are ignored.
     */
    public boolean isEmpty() {
        return balance == 0 && todayCost == 0 && version == 0 && yesterdayBalance == 0
            && adjustments == null && cnvAdjustments == null && !hasWorkingOrders;
    }

    public boolean isZero() {
        return TosMath.isZero(balance);
    }

    public boolean isBoxed() {
        return boxed;
    }

    public boolean isForex() {
        return forex;
    }

    /**
     * Hidden covers flat positions with no adjustments and no working orders, even if today cost,
     * version or yesterday balance are non-zero.
     */
    public boolean isHidden() {
        if (isEmpty())
            return true;
        return balance == 0 && adjustments == null && cnvAdjustments == null && !hasWorkingOrders;
    }

    /**
     * Every getter that needs symbol, currency, price or DV goes through here. They therefore
     * throw on a detached balance instead of returning a default.
     */
    public Instrument getInstrument() {
        if (instrument == null)
            throw new DetachedAssociationException("Instrument association is detached.");

        return instrument;
    }

    public boolean isInstrumentDetached() {
        return instrument == null;
    }

    public int getInstrumentId() {
        return instrument == null ? instrumentId : instrument.getInstrumentId();
    }

    public String getSymbol() {
        return getInstrument().getSymbol();
    }

    public String getCusip() {
        return getInstrument().getCusip();
    }

    @Override
    public Currency getCurrency() {
        return getInstrument().getCurrency();
    }

    @Override
    public double getBalance() {
        return balance;
    }

    public double getTodayCost() {
        return todayCost;
    }

    public int getVersion() {
        return version;
    }

    public double getYesterdayBalance() {
        return yesterdayBalance;
    }

    public double getYesterdayValue() {
        return getYesterdayValue(InstrumentPricing.DEFAULT);
    }

    /**
     * Zero when nothing was held yesterday or the underlying is delisted. Otherwise it is
     * yesterday's quantity times yesterday's price times DV; for example, 10 × 5.0 × 100 gives
     * 5000.
     */
    public double getYesterdayValue(InstrumentPricing pricing) {
        if (yesterdayBalance == 0 || getInstrument().getUnderlyingInstrument().isDelisted())
            return 0;
        return yesterdayBalance * getYesterdayPrice(pricing) * getInstrument().getDV();
    }

    public double getYesterdayPrice() {
        return getYesterdayPrice(InstrumentPricing.DEFAULT);
    }

    protected double getYesterdayPrice(InstrumentPricing pricing) {
        return pricing.getYesterdayPrice(instrument);
    }

    /**
     * Applies only when both gainskeeper fields are non-zero and the start-of-day quantity matches
     * the gainskeeper quantity. That quantity is the balance minus today's non-correcting amounts.
     * For example, a balance of 150 with a 50 bought today gives 100, which matches a gainskeeper
     * balance of 100.
     */
    private boolean evaluateIfGainskeeperApplicable() {
        if (TosMath.isZero(gainskeeperBalance) || TosMath.isZero(gainskeeperPrice)) {
            return false;
        }
        double dayStartQuantity = countYesterdayEndBalance();
        return !TosMath.isZero(dayStartQuantity) && TosMath.equals(dayStartQuantity, gainskeeperBalance);
    }

    /**
     * Computed once and cached. All inputs are final, so the cached answer cannot go stale.
     */
    public boolean isGainskeeperApplicable() {
        if (gainskeeperApplicable == null) {
            gainskeeperApplicable = evaluateIfGainskeeperApplicable();
        }
        return gainskeeperApplicable;
    }

    public double getGainskeeperBalance() {
        return gainskeeperBalance;
    }

    public double getGainskeeperPrice() {
        return gainskeeperPrice;
    }

    /**
     * Today's adjustments are valued at their own trade price; older ones at the stored
     * gainskeeper price.
     */
    public double calculateGainskeeperPrice(BalanceAdjustment adjustment) {
        return adjustment.isToday() ? adjustment.calculateTradePrice(instrument) : gainskeeperPrice;
    }

    /**
     * Rolls the gainskeeper start-of-day price forward through today's trades. Each step that
     * keeps the running position on the same side (isOpening) blends in that step's cost. A step
     * that starts from zero or crosses sides resets the average to that trade's price. The result
     * falls back to getOpenPrice when gainskeeper data does not apply. Example: 100 held at 10,
     * then a buy of 50 costing 600 with DV 1, gives (100 × 10 + 600) / 150 ≈ 10.67.
     */
    public double calculateGainskeeperAvgPrice() {
        if (isZero()) {
            return 0;
        }
        if (!isGainskeeperApplicable()) {
            return getOpenPrice();
        }

        // sodBalance sums only the non-today adjustments. intradayClosedBalance sums today's
        // amounts whose sign is opposite to the final balance.
        double intradayClosedBalance = 0.0, sodBalance = 0.0;
        List<BalanceAdjustment> todayAdjustments = new ArrayList<>();
        for (BalanceAdjustment ba : getAdjustments()) {
            if (ba.isCorrecting()) {
                continue;
            }
            if (ba.isToday()) {
                todayAdjustments.add(ba);
                if (!isOpeningAdjustment(ba)) {
                    intradayClosedBalance += ba.getAmount();
                }
            } else {
                sodBalance += ba.getAmount();
            }
        }

        // With no trades today, the start-of-day gainskeeper price is the answer.
        if (todayAdjustments.isEmpty()) {
            return gainskeeperPrice;
        }

        // Lots making up the position net of today's closing amounts, newest at the head. The tail
        // is the oldest lot, which calculateClosingAdjCost consumes first.
        Deque<BalanceAdjustment> openingAdjustments =
            new ArrayDeque<>(getOpeningAdjustmentsByTimeDesc(balance - intradayClosedBalance));

        double currentBalance = sodBalance, avgPrice = gainskeeperPrice;
        for (BalanceAdjustment ba : todayAdjustments) {
            double newBalance = currentBalance + ba.getAmount();
            if (isOpening(currentBalance, newBalance)) {
                // An adjustment on the same side as the final balance uses its own cost. One on
                // the opposite side is costed against the oldest remaining opening lots.
                double cost = isOpeningAdjustment(ba) ? ba.getCost() : calculateClosingAdjCost(ba, openingAdjustments);
                // Clamped at zero so a large negative cost cannot produce a negative average
                // price.
                avgPrice = Math.max(0, (currentBalance * avgPrice +
                    cost / getInstrument().getDV()) / newBalance);
            } else {
                avgPrice = ba.calculateTradePrice(instrument);
            }
            currentBalance = newBalance;
        }

        return avgPrice;
    }

    /**
     * Matches a reducing adjustment against opening lots from the oldest, mutating the shared
     * deque so later closings continue where this one stopped. Whole lots smaller than what is
     * left are used up at their own cost. The rest is priced at the next lot's trade price, and
     * that lot's remainder goes back on the tail. Example with DV 1: lots 30 costing 300, then 50
     * at 11; closing -40 gives -300, then -10 × 11 = -110, for -410, leaving 40 of the second lot.
     */
    private double calculateClosingAdjCost(BalanceAdjustment closing, Deque<BalanceAdjustment> openingAdjustments) {
        double cost = 0.0;

        // Strictly greater, so a closing equal to a lot falls through to the pricing path below.
        // That path leaves a zero remainder, which is not pushed back.
        while (!openingAdjustments.isEmpty() && isFirstAmountGreater(closing, openingAdjustments.peekLast())) {
            BalanceAdjustment earliestOpening = openingAdjustments.removeLast();
            cost -= earliestOpening.getCost();
            // Amounts have opposite signs, so the sum shrinks the closing magnitude; -40 against a
            // lot of 30 becomes -10.
            closing = closing.scaleTo(closing.getAmount() + earliestOpening.getAmount());
        }

        if (openingAdjustments.isEmpty()) {
            return cost;
        }

        BalanceAdjustment lastOpening = openingAdjustments.removeLast();
        cost += closing.getAmount() * lastOpening.calculateTradePrice(getInstrument()) * getInstrument().getDV();

        double openingAmountLeft = lastOpening.getAmount() + closing.getAmount();
        if (!TosMath.isZero(openingAmountLeft)) {
            openingAdjustments.addLast(lastOpening.scaleTo(openingAmountLeft));
        }

        return cost;
    }

    private static boolean isFirstAmountGreater(BalanceAdjustment first, BalanceAdjustment second) {
        return Math.abs(first.getAmount()) > Math.abs(second.getAmount());
    }

    /**
     * Compares against the final total balance, not the running balance at the time of the trade.
     */
    private boolean isOpeningAdjustment(BalanceAdjustment ba) {
        return isOpening(balance, ba.getAmount());
    }

    public double countYesterdayEndBalance() {
        // Returns 0, not the balance, when there are no adjustments at all.
        return adjustments == null ? 0 : countYesterdayEndBalance(Arrays.stream(adjustments));
    }

    /**
     * Consumes the stream. The result is the balance minus the amounts of today's non-correcting
     * adjustments.
     */
    public double countYesterdayEndBalance(Stream<BalanceAdjustment> adjustmentStream) {
        double todaySum;
        todaySum = adjustmentStream
            .filter(BalanceAdjustment::isTodayNotCorrecting)
            .mapToDouble(BalanceAdjustment::getAmount)
            .sum();

        return balance - todaySum;
    }

    public BalanceInitialValues getInitialValues() {
        return initialValues;
    }

    public CostCalcMethod getCostCalcMethod() {
        return costCalcMethod;
    }

    public double getValue() {
        return getValue(InstrumentPricing.DEFAULT);
    }

    @Deprecated
    public double getInstrumentPrice(InstrumentPricing pricing) {
        // Forex prices come from the extended helper, chosen by the side of the position (balance
        // above zero). This branch reads the instrument field directly.
        if (forex)
            return ExtendedPricingHelper.getInstrumentPrice(pricing, instrument, balance > 0D, true);
        else
            return pricing.getPrice(getInstrument());
    }

    /**
     * Zero for a flat position or a delisted underlying; otherwise quantity times price times DV.
     */
    public double getValue(InstrumentPricing pricing) {
        if (getBalance() == 0 || getInstrument().getUnderlyingInstrument().isDelisted())
            return 0;
        return getBalance() * getInstrumentPrice(pricing) * getInstrument().getDV();
    }

    public boolean hasWorkingOrders() {
        return hasWorkingOrders;
    }

    public void setHasWorkingOrders(boolean hasWorkingOrders) {
        this.hasWorkingOrders = hasWorkingOrders;
    }

    @Override
    public int getAdjustmentCount() {
        return adjustments == null ? 0 : adjustments.length;
    }

    @Override
    public BalanceAdjustment getAdjustment(int index) {
        return adjustments[index];
    }

    @Override
    public List<BalanceAdjustment> getAdjustments() {
        // Returns a fixed-size list backed by the internal array, not a copy.
        return adjustments == null ? Collections.emptyList() : Arrays.asList(adjustments);
    }

    public int getCnvAdjustmentCount() {
        return cnvAdjustments == null ? 0 : cnvAdjustments.length;
    }

    public List<BalanceAdjustment> getCnvAdjustments() {
        return cnvAdjustments == null ? Collections.emptyList() : Arrays.asList(cnvAdjustments);
    }

    /**
     * True when the position moves from flat or the other side onto a non-zero side. For example,
     * -5 to 3 is true, while 2 to 5 is false.
     */
    public static boolean isOpenTrade(double previousBalance, double bal) {
        return (TosMath.isPositive(bal) && !TosMath.isPositive(previousBalance)) ||
            (TosMath.isNegative(bal) && !TosMath.isNegative(previousBalance));
    }

    /**
     * Works backwards from the current balance, rebuilding the quantity before each adjustment. It
     * returns the newest adjustment that opened the current side. Example: balance 5 with +3 then
     * +2; the +2 went from 3 to 5, but the +3 went from 0 to 3 and is returned. A flat balance
     * never qualifies, so null is returned.
     */
    public BalanceAdjustment getLastOpenAdjustment() {
        double bal = balance;
        int i = getAdjustmentCount();
        while (--i >= 0) {
            BalanceAdjustment balanceAdjustment = getAdjustment(i);
            double amount = balanceAdjustment.getAmount();
            double previousBalance = bal - amount;
            if (Balance.isOpenTrade(previousBalance, bal))
                return balanceAdjustment;
            bal -= amount;
        }
        return null;
    }

    public long getLastOpenAdjustmentTime() {
        BalanceAdjustment lastAdjustment = getLastOpenAdjustment();
        // Long.MAX_VALUE marks "no opening adjustment", placing such balances last in ascending
        // time order.
        return lastAdjustment == null ? Long.MAX_VALUE : lastAdjustment.getTime();
    }

    public long getFirstAdjustmentTime() {
        return getAdjustmentCount() == 0 ? Long.MAX_VALUE : getAdjustment(0).getTime();
    }

    public long getFirstAdjustmentTransferId() {
        return getAdjustmentCount() == 0 ? 0 : getAdjustment(0).getTransferId();
    }

    public long getFirstGroupingOrderId() {
        return getAdjustmentCount() == 0 ? 0 : getAdjustment(0).getGroupingOrderId();
    }

    /**
     * Average-cost forex uses the average calculator. Other balances return the lots that make up
     * the current position, oldest first.
     */
    public List<BalanceAdjustment> getOpenAdjustments() {
        if (forex && costCalcMethod == CostCalcMethod.AVERAGE) {
            return getAverageCostOpenAdjustments();
        }
        List<BalanceAdjustment> result = getOpeningAdjustmentsByTimeDesc(balance);
        Collections.reverse(result);
        return result;
    }

    /**
     * The parameter shadows the field and counts down the quantity still to be explained. Walking
     * newest to oldest, it skips reducing adjustments and takes adding ones. The one that
     * overshoots is scaled to the remainder, and the walk stops once the remainder reaches or
     * passes zero. Example: balance 100 with +80, -30, +50 gives [50, 50 of the 80]. A zero
     * balance returns an empty list.
     */
    private List<BalanceAdjustment> getOpeningAdjustmentsByTimeDesc(double balance) {
        List<BalanceAdjustment> result = new ArrayList<>();
        int i = getAdjustmentCount();
        while (--i >= 0) {
            BalanceAdjustment ba = getAdjustment(i);
            double amount = ba.getAmount();
            if (!isOpening(balance, amount)) {
                continue;
            }
            BalanceAdjustment toAdd = Math.abs(amount) > Math.abs(balance) ? ba.scaleTo(balance) : ba;
            result.add(toAdd);
            balance -= amount;
            if (balance <= 0 && amount > 0 || balance >= 0 && amount < 0)
                break;
        }
        return result;
    }

    /**
     * With two or more lots, the first composite (the oldest lot) gets subadjustments: its own
     * adjustment plus every adjustment that is not an opening lot.
     */
    public List<BalanceAdjustmentComposite> getAccumulatedOpenAdjustments() {
        if (forex && costCalcMethod == CostCalcMethod.AVERAGE) {
            return BalanceAdjustmentComposite.toComposite(getAverageCostOpenAdjustments());
        }
        List<BalanceAdjustment> openAdjustments = getOpenAdjustments();
        if (openAdjustments.isEmpty()) {
            return Collections.emptyList();
        }
        if (openAdjustments.size() == 1) {
            return BalanceAdjustmentComposite.toComposite(openAdjustments);
        }
        List<BalanceAdjustment> oppositeAdjustments = collectOppositeAdjustments(openAdjustments);
        List<BalanceAdjustmentComposite> composites = BalanceAdjustmentComposite.toComposite(openAdjustments);
        composites.get(0).setSubadjustments(oppositeAdjustments);
        return composites;
    }

    /**
     * Matching is by transfer id only. The entries added are the unscaled originals from the
     * array, in stored order.
     */
    private List<BalanceAdjustment> collectOppositeAdjustments(List<BalanceAdjustment> openAdjustments) {
        BalanceAdjustment firstOpen = openAdjustments.get(0);
        Set<Long> openingTransferIds = openAdjustments.stream()
            .map(BalanceAdjustment::getTransferId)
            .collect(Collectors.toSet());
        List<BalanceAdjustment> opposites = new ArrayList<>();
        for (BalanceAdjustment adjustment : adjustments) {
            if (adjustment.getTransferId() == firstOpen.getTransferId() ||
                !openingTransferIds.contains(adjustment.getTransferId())) {
                opposites.add(adjustment);
            }
        }
        return opposites;
    }

    /**
     * Unlike getOpenAdjustments, this keeps closing trades too. It walks back until the quantity
     * before an adjustment is flat or on the other side. Example: balance 100 with +80, -30, +50;
     * the quantities before each are 50, 80 and 0, so all three are returned, oldest first. If
     * that point is never reached, every adjustment is returned.
     */
    public List<BalanceAdjustment> getAllAdjustmentsSinceOpening() {
        if (forex && costCalcMethod == CostCalcMethod.AVERAGE) {
            return getAverageCostOpenAdjustments();
        }
        if (TosMath.isZero(balance)) return Collections.emptyList();
        List<BalanceAdjustment> result = new ArrayList<BalanceAdjustment>();
        double bal = balance;
        int i = getAdjustmentCount();
        while (--i >= 0) {
            double amount = getAdjustment(i).getAmount();
            bal -= amount;
            result.add(getAdjustment(i));
            if (bal <= 0 && balance > 0 || bal >= 0 && balance < 0)
                break;
        }
        Collections.reverse(result); // oldest first
        return result;
    }

    private List<BalanceAdjustment> getAverageCostOpenAdjustments() {
        if (getAdjustmentCount() == 0) {
            return Collections.emptyList();
        }

        List<BalanceAdjustment> result = new ArrayList<>();
        // The callback gets each adjustment with the quantity still open from it and its open-cost
        // effect. The result holds copies scaled to that quantity and carrying that cost.
        CostCalculator<BalanceAdjustment> instance = new AvgCostCalculator<>();
        instance.setScanAll(false);
        instance.calculateAdjustmentParameters(this,
            (ba, effectAmount, openCostEffect, pl, isClosingTrade) ->
                result.add(ba.scaleTo(effectAmount).createWithCostEffect(openCostEffect))
        );
        return result;
    }

    public double getFuturesCashValue() {
        return getFuturesCashValue(InstrumentPricing.DEFAULT);
    }

    /**
     * Sums the cost of opening adjustments since the previous session end, newest first. A lot
     * larger than the remaining quantity is prorated. Any quantity left over is valued at
     * yesterday's price. Example: balance 10 with a session buy of 15 costing 1500 gives 1500 ×
     * 10/15 = 1000, and the remaining quantity reaches zero.
     */
    public double getFuturesCashValue(InstrumentPricing pricing) {
        // Cash value only makes sense for futures
        if (getInstrument().getType() != InstrumentType.FUTURE)
            return 0;
        // Sum the cost of opening adjustments made since the previous session end
        double bal = balance;
        double futuresTodayCost = 0;
        BalanceAdjustment[] tradingSessionAdjustments = getTradingSessionAdjustments();
        int length = tradingSessionAdjustments != null ? tradingSessionAdjustments.length : 0;
        long sessionStart = getPreviousSessionEndTimeForFutures();
        for (int i = length; --i >= 0; ) {
            BalanceAdjustment adj = tradingSessionAdjustments[i];
            if (isBeforeSessionStart(adj, sessionStart)) {
                break;
            }
            double amount = adj.getAmount();
            double cost = adj.getCost();
            if (!isOpening(bal, amount))
                continue;
            futuresTodayCost += Math.abs(amount) > Math.abs(bal)
                ? cost * bal / amount
                : cost;
            bal -= amount;
            if (bal <= 0 && amount > 0 || bal >= 0 && amount < 0) {
                // Forces the flat case below, so a position fully opened this session gets no
                // yesterday-price term.
                bal = 0;
                break;
            }
        }
        if (bal == 0) {
            // the whole balance was opened during this session
            return TosMath.roundEvenCents(futuresTodayCost);
        }
        // Add "hypothetical" close at yesterday price
        double price = getYesterdayPrice(pricing);
        return TosMath.roundEvenCents(futuresTodayCost + bal * price * getInstrument().getDV());
    }

    public double getFuturesMarkValue(InstrumentPricing pricing) {
        // Mark value only makes sense for futures
        if (getInstrument().getType() != InstrumentType.FUTURE)
            return 0;

        return getValue(pricing);
    }

    /**
     * Rebuilds the quantity held at the previous session end by backing out this session's
     * adjustments. It prices that at the instrument's own yesterday price, not a supplied pricing.
     */
    public double getPreviousSessionEndCost() {
        // Calculate balance at previous session end
        double closeSessionBalance = balance;
        BalanceAdjustment[] tradingSessionAdjustments = getTradingSessionAdjustments();
        int length = tradingSessionAdjustments != null ? tradingSessionAdjustments.length : 0;
        long sessionStart = getPreviousSessionEndTimeForFutures();
        for (int i = length; --i >= 0; ) {
            BalanceAdjustment adj = tradingSessionAdjustments[i];
            if (isBeforeSessionStart(adj, sessionStart)) {
                break;
            }
            closeSessionBalance -= adj.getAmount();
        }

        return TosMath.roundEvenCents(closeSessionBalance *
            getInstrument().getYesterdayPrice() * getInstrument().getDV());
    }

    public double getOpenCost() {
        return calculateOpenCost(Long.MAX_VALUE);
    }

    /**
     * The gainskeeper cost is used only for cost-based display methods when the gainskeeper data
     * applies; otherwise the regular calculator cost is used.
     */
    public double getOpenCost(PlDisplayMethod plDisplayMethod) {
        return plDisplayMethod.isCostBased() && isGainskeeperApplicable()
            ? calculateGainskeeperOpenCost()
            : calculateOpenCost(Long.MAX_VALUE);
    }

    /**
     * Each open lot is amount × price × DV. Today's lots use their trade price and older lots the
     * gainskeeper price.
     */
    private double calculateGainskeeperOpenCost() {
        double costSum = 0.0;

        for (BalanceAdjustment adjustment : getOpenAdjustments()) {
            costSum += adjustment.getAmount() * calculateGainskeeperPrice(adjustment) * getInstrument().getDV();
        }

        return costSum;
    }

    public double getNonForexOpenCost(long upToTime) {
        if (forex)
            throw new IllegalArgumentException("Forex is not allowed!");
        return calculateOpenCost(upToTime);
    }

    /**
     * Long.MAX_VALUE means "now" and skips rebuilding the balance. Any other time first trims
     * adjustments through getBalanceTill. The calculator is chosen by this balance's cost method.
     */
    private double calculateOpenCost(long upToTime) {
        Balance balanceAt = upToTime == Long.MAX_VALUE ? this : getBalanceTill(upToTime);
        CostCalculator<BalanceAdjustment> instance = CostCalculator.getInstance(costCalcMethod);
        return instance.calculateOpenCost(balanceAt);
    }

    /**
     * Strictly same sign: a zero on either side never counts as opening.
     */
    private static boolean isOpening(double bal, double amount) {
        return bal > 0 && amount > 0 || bal < 0 && amount < 0;
    }

    public double getForexOpenCost(boolean excludeRollAdj) {
        // Non-forex balances get NaN, which also makes getCostBasisPrice NaN for them.
        if (!forex)
            return Double.NaN; // Not applicable to non-forex
        return getOpenCost();
    }

    public double getCostBasisPrice() {
        return isZero() ? 0 : getForexOpenCost(true) / (balance * getInstrument().getDV());
    }

    /**
     * Open cost per unit. For example, a cost of 1050 over 100 units with DV 1 gives 10.5. For
     * shorts, cost and balance are both negative, so the price stays positive.
     */
    public double getOpenPrice() {
        return isZero() ? 0 : getOpenCost() / (balance * getInstrument().getDV());
    }

    /**
     * Walks adjustments at or after time, newest first, tracking the smallest-magnitude quantity
     * held along the way. Touching zero or crossing sides counts the whole balance as opened since
     * then. Example: balance 100 with +30 then -20 since time; the quantities before each are 120
     * and 90, so 100 - 90 = 10.
     */
    public double getOpenBalanceSince(long time) {
        double bal = balance;
        double minBalance = balance;
        int i = getAdjustmentCount();
        while (--i >= 0 && getAdjustment(i).getTime() >= time) {
            double amount = getAdjustment(i).getAmount();
            bal -= amount;
            if (bal <= 0 && balance >= 0 || bal >= 0 && balance <= 0) {
                minBalance = 0;
                break;
            }
            if (Math.abs(bal) < Math.abs(minBalance))
                minBalance = bal;
        }
        return balance - minBalance;
    }

    public double getPLOpen() {
        return getPLOpen(InstrumentPricing.DEFAULT);
    }

    public double getPLOpen(InstrumentPricing pricing) {
        double value = getValue(pricing);
        double openCost = getOpenCost();
        return value - openCost;
    }

    /**
     * Uses default pricing for the value and lets the display method pick the cost.
     */
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        return getValue(InstrumentPricing.DEFAULT) - getOpenCost(plDisplayMethod);
    }

    /**
     * Returns a fraction, not a percent. Value 1100 on cost 1000 gives 0.1; a short with cost
     * -1000 and value -900 also gives 0.1.
     */
    public double getPLPercent() {
        double openCost = getOpenCost();
        // Always divide by absolute amount open to avoid negative plPercents for short trades
        return openCost == 0 ? 0 : (getValue() - openCost) / Math.abs(openCost);
    }

    public double getPLDay() {
        return getPLDay(InstrumentPricing.DEFAULT);
    }

    /**
     * Futures use session-based cost. Other instruments subtract today's cost and yesterday's
     * value from the current value.
     */
    public double getPLDay(InstrumentPricing pricing) {
        if (getInstrument().isFuture()) {
            return getFuturesPLDay(pricing);
        }
        return getValue(pricing) - todayCost - getYesterdayValue();
    }

    private double getFuturesPLDay(InstrumentPricing pricing) {
        return getValue(pricing) - getTodayCostAndYesterdayValue(pricing);
    }

    public double getTodayCostAndYesterdayValue() {
        return getTodayCostAndYesterdayValue(InstrumentPricing.DEFAULT);
    }

    /**
     * For futures, this adds the cost of every adjustment since the previous session end, opening
     * or closing, to the value of the quantity held at that session end. Example: balance 10 and a
     * session buy of 4 costing 400 leave 6 held; at yesterday's price 95 and DV 1 that gives 400 +
     * 570 = 970.
     */
    public double getTodayCostAndYesterdayValue(InstrumentPricing pricing) {
        if (!getInstrument().isFuture())
            return getTodayCost() + getYesterdayValue();

        // for futures: calculate "cash basis" P/L of positions that stayed open through previous session end
        double futuresSessionCost = 0;
        double bal = balance;

        BalanceAdjustment[] tradingSessionAdjustments = getTradingSessionAdjustments();
        int length = tradingSessionAdjustments != null ? tradingSessionAdjustments.length : 0;
        long sessionStart = getPreviousSessionEndTimeForFutures();
        for (int i = length; --i >= 0; ) {
            BalanceAdjustment adj = tradingSessionAdjustments[i];
            if (isBeforeSessionStart(adj, sessionStart)) {
                break;
            }
            bal -= adj.getAmount();
            futuresSessionCost += adj.getCost();
        }

        double previousSessionValue = 0;
        if (!TosMath.isZero(bal)) {
            previousSessionValue = bal * getYesterdayPrice(pricing) * getInstrument().getDV();
        }
        return TosMath.roundEvenCents(futuresSessionCost + previousSessionValue);
    }

    /**
     * Overridable hooks: the three session methods supply the adjustments, the boundary test and
     * the session end used by all futures session calculations above.
     */
    protected BalanceAdjustment[] getTradingSessionAdjustments() {
        return adjustments;
    }

    protected boolean isBeforeSessionStart(BalanceAdjustment adj, long sessionStart) {
        return adj.getTime() < sessionStart;
    }

    protected long getPreviousSessionEndTimeForFutures() {
        return InstrumentUtil.getPreviousSessionEndTime(getInstrument());
    }

    /**
     * Forex counts only open P/L and futures count mark value minus cash value. Other instruments
     * count full market value.
     */
    public double getNetLiq(InstrumentPricing pricing) {
        if (forex) {
            return getPLOpen(pricing);
        } else if (getInstrument().isFuture()) {
            return getValue(pricing) - getFuturesCashValue(pricing);
        }
        return getValue(pricing);
    }

    public double getNetLiq() {
        return getNetLiq(InstrumentPricing.DEFAULT);
    }

    /**
     * Each greek getter returns 0 when flat and NaN when the instrument has no greeks. Otherwise
     * it scales the per-unit greek by quantity and DV.
     */
    public double getDelta() {
        if (balance == 0)
            return 0;
        GreekSet greeks = getInstrument().getGreeks();
        if (greeks == null)
            return Double.NaN;
        return greeks.getDelta() * balance * getInstrument().getDV();
    }

    public double getGamma() {
        if (balance == 0)
            return 0;
        GreekSet greeks = getInstrument().getGreeks();
        if (greeks == null)
            return Double.NaN;
        return greeks.getGamma() * balance * getInstrument().getDV();
    }

    public double getTheta() {
        if (balance == 0)
            return 0;
        GreekSet greeks = getInstrument().getGreeks();
        if (greeks == null)
            return Double.NaN;
        return greeks.getTheta() * balance * getInstrument().getDV();
    }

    public double getVega() {
        if (balance == 0)
            return 0;
        GreekSet greeks = getInstrument().getGreeks();
        if (greeks == null)
            return Double.NaN;
        return greeks.getVega() * balance * getInstrument().getDV();
    }

    /**
     * Money-market instruments add nothing. Missing greeks mark the whole accumulating set as NaN
     * rather than skipping it.
     */
    public void addGreeksTo(GreekSet gs) {
        if (balance == 0)
            return;
        if (getInstrument().isMoneyMarket())
            return;
        GreekSet greeks = getInstrument().getGreeks();
        if (greeks == null)
            gs.setNaN();
        else
            gs.add(greeks, balance * getInstrument().getDV());
    }

    /**
     * Builds a balance of the given quantity with today cost and yesterday balance scaled by the
     * same ratio. For example, 100 scaled to 40 turns a today cost of 5000 into 2000. Adjustments,
     * cnv adjustments, gainskeeper fields, initial values and the boxed flag are not kept, and a
     * zero balance gives a non-finite ratio.
     */
    public Balance scale(double amount) {
        double percentage = amount / getBalance();
        return new Builder()
            .setInstrument(getInstrument())
            .setBalance(amount)
            .setTodayCost(getTodayCost() * percentage)
            .setVersion(getVersion())
            .setYesterdayBalance(getYesterdayBalance() * percentage)
            .setAdjustments() // no adjustments
            .setHasWorkingOrders(hasWorkingOrders())
            .setCostCalcMethod(getCostCalcMethod())
            .build();
    }

    /**
     * Rebuilds the position as of just before tillTime. For example, a +30 costing 3000 at or
     * after tillTime turns a balance of 100 into 70 and lowers today cost by 3000. Yesterday
     * balance and version are kept, and lists left empty become null through packAdjustments.
     */
    public Balance getBalanceTill(long tillTime) {
        double bal = getBalance();
        double tCotst = todayCost;

        List<BalanceAdjustment> cnvAdj = null;
        if (cnvAdjustments != null) {
            cnvAdj = new ArrayList<>();
            for (BalanceAdjustment cnv : cnvAdjustments) {
                if (cnv.getTime() < tillTime) {
                    cnvAdj.add(cnv);
                }
            }
        }

        List<BalanceAdjustment> adjs = null;
        if (adjustments != null) {
            adjs = new ArrayList<>();
            for (BalanceAdjustment adj : adjustments) {
                // Adjustments at or after tillTime are dropped. Those whose type affects the
                // balance are taken out of the balance, and their cost is taken out of today cost. cnv
                // adjustments are only filtered. Gainskeeper fields, initial values and the boxed
                // flag are not carried over.
                if (adj.getTime() < tillTime) {
                    adjs.add(adj);
                } else if (adj.getType().affectsBalance()) {
                    bal -= adj.getAmount();
                    tCotst -= adj.getCost();
                }
            }
        }

        return new Builder()
            .setInstrument(getInstrument())
            .setBalance(bal)
            .setTodayCost(tCotst)
            .setVersion(getVersion())
            .setYesterdayBalance(getYesterdayBalance())
            .setAdjustments(adjs)
            .setHasWorkingOrders(hasWorkingOrders())
            .setCostCalcMethod(getCostCalcMethod())
            .setCnvAdjustments(cnvAdj)
            .build();
    }

    /**
     * Start of the current server trading day, from the trading clock.
     */
    private static long getTradeDayStart() {
        return TimeDef.SERVER.getByTime(TradingTime.getMillis()).day_start;
    }

    /**
     * Uses absolute costs and amounts over the open lots, so shorts also get a positive price.
     * With no open lots this is 0/0.
     */
    private void initLazyAveragePrice() {
        double cost = 0;
        double amount = 0;

        for (BalanceAdjustment adjustment : getOpenAdjustments()) {
            cost += Math.abs(adjustment.getCost());
            amount += Math.abs(adjustment.getAmount());
        }

        this.averagePrice = cost / amount / getInstrument().getDV();
    }

    /**
     * Totals today's bought and sold magnitudes, walking from the newest adjustment back until one
     * falls before the day start. For example, +10, -4 and +6 give buys 16 and sells 4. Zero
     * amounts add nothing to either total.
     */
    private void initLazyAmounts() {
        List<BalanceAdjustment> adjustments = getAdjustments();
        long dayStart = getTradeDayStart();
        double buyAmount = 0.0;
        double sellAmount = 0.0;

        // loop through adjustments recently dated - from the end to the day start time
        for (int i = adjustments.size() - 1; i >= 0 && adjustments.get(i).getTime() >= dayStart; i--) {
            double amount = adjustments.get(i).getAmount();
            if (amount > 0) {
                buyAmount += amount;
            } else {
                sellAmount -= amount;
            }
        }

        this.buyAmount = buyAmount;
        this.sellAmount = sellAmount;
        // fields will expire at the end of day
        this.amountExpiration = dayStart + 86_400_000;
    }

    public double getBuyAmount() {
        // Rebuilt when unset, including after deserialization, or once the trading clock passes
        // the end of the day it was computed for; both amount getters share that refresh.
        if (buyAmount == null || TradingTime.getMillis() >= amountExpiration) {
            initLazyAmounts();
        }
        return buyAmount;
    }

    public double getSellAmount() {
        if (sellAmount == null || TradingTime.getMillis() >= amountExpiration) {
            initLazyAmounts();
        }
        return sellAmount;
    }

    public double getAveragePrice() {
        // Computed once and never refreshed, unlike the buy and sell amounts.
        if (averagePrice == null) {
            initLazyAveragePrice();
        }
        return averagePrice;
    }

    @Override
    public int compareTo(Balance o) {
        // Passes the raw instrument fields, so a detached balance is compared as null.
        return InstrumentComparators.ROOT_ATTR_COMPARATOR.compare(instrument, o.instrument);
    }

    @Override
    public String toString() {
        // A detached balance shows "#" and its stored id in place of the instrument.
        return balance + " " + (isInstrumentDetached() ? "#" + instrumentId : String.valueOf(instrument)) + " <" + version + ">";
    }
}
