package com.fenvetro.tos.data;

import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.TosMath;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Bill for Futures trading
 * @see BillingBase
 */
public class FuturesBilling extends BillingBase {
    private static final long serialVersionUID = 7585137649233088470L;

    /**
     * EMPTY and VIRTUAL both carry billing ID 0, which isValidFuturesBillingId reports as
     * undefined. Their readResolve keeps each one a single instance after deserialization, so
     * identity comparisons with these constants hold.
     */
    public static final FuturesBilling EMPTY = new EmptyBilling();
    public static final FuturesBilling VIRTUAL = new VirtualBilling();

    /**
     * When true, calculateExchangeFees returns an empty TosFees without looking up any fee data.
     */
    private final boolean exchangeFeesIncluded;
    /** fee per one phone order */
    private final double phoneFee;
    /**
     * Tier table used only when customRate is false. The builder defaults it to
     * LeveledFuturesRate.EMPTY rather than null.
     */
    private final LeveledFuturesRate leveledRate;
    /** <code>true</code> if use custom rate instead of (declining) leveled rate */
    private final boolean customRate;
    /** rate for futures - only used if custom rate was selected */
    private final double futureRate;
    /** rate for futures options - only used if custom rate was selected */
    private final double futureOptionRate;

    @Deprecated
    public FuturesBilling(long billingId, String name, String description, boolean exchangeFeesIncluded, double phoneFee,
        @NotNull LeveledFuturesRate leveledRate, boolean customRate, double futureRate, double futureOptionRate)
    {
        super(billingId, name, description);
        this.exchangeFeesIncluded = exchangeFeesIncluded;
        this.phoneFee = phoneFee;
        this.leveledRate = leveledRate;
        this.customRate = customRate;
        this.futureRate = futureRate;
        this.futureOptionRate = futureOptionRate;
    }

    /**
     * Copies every setting under a new ID. The same leveled rate object is passed through, not
     * copied.
     */
    public FuturesBilling(long billingId, FuturesBilling billing) {
        this(billingId, billing.getName(), billing.getDescription(),
                billing.isExchangeFeesIncluded(), billing.getPhoneFee(),
                billing.getLeveledRate(), billing.isCustomRate(), billing.getFutureRate(), billing.getFutureOptionRate());
    }

    public FuturesBilling(Builder builder) {
        super(builder.billingId, builder.name, builder.description);
        this.exchangeFeesIncluded = builder.exchangeFeesIncluded;
        this.phoneFee = builder.phoneFee;
        this.leveledRate = builder.leveledRate;
        this.customRate = builder.customRate;
        this.futureRate = builder.futureRate;
        this.futureOptionRate = builder.futureOptionRate;
    }

    /**
     * Returns an error message, or null when the ID is positive. Zero and negative IDs are both
     * rejected.
     */
    public static String isValidFuturesBillingId(long futuresBillingId) {
        if (futuresBillingId <= 0)
            return "Futures billing ID cannot be undefined";
        return null;
    }

    public boolean isExchangeFeesIncluded() {
        return exchangeFeesIncluded;
    }

    public double getPhoneFee() {
        return phoneFee;
    }

    public boolean isCustomRate() {
        return customRate;
    }

    public double getFutureRate() {
        return futureRate;
    }

    public double getFutureOptionRate() {
        return futureOptionRate;
    }

    public LeveledFuturesRate getLeveledRate() {
        return leveledRate;
    }

    /**
     * Returns levels count.
     * @return levels count
     */
    public int getLevelsCount() {
        return leveledRate.getDistancesCount();
    }

    /**
     * Returns level according to specified futures quantity
     * @param quantity futures quantity
     * @return level according to specified futures quantity
     */
    public int getLevel(int quantity) {
        if (getLevelsCount() == 1)
            return 1;
        // Separators 0 through count-2 are inclusive upper bounds. With separators 10 and 100
        // (three levels): 10 gives 1, 11 gives 2, 100 gives 2 and 101 gives 3. Anything above the
        // last separator falls into the last level.
        for (int i = 0; i < getLevelsCount() - 1; i++)
            if (quantity <= leveledRate.separatorAt(i))
                return i + 1;
        return getLevelsCount();
    }

    /**
     * Returns commission for specified level
     * @param level level
     * @return commission for specified level
     */
    public double getCommissionByLevel(int level) {
        // Out-of-range levels are clamped. Below 1 uses the first value and above the count uses
        // the last, so a contract level never indexes outside the table.
        if (level < 1)
            level = 1;
        return leveledRate.valueAt(level > getLevelsCount() ? getLevelsCount() - 1 : level - 1);
    }

    /**
     * Returns commission for specified futures quantity
     * @param quantity futures quantity
     * @return commission for specified futures quantity
     */
    public double getCommissionByQuantity(int quantity) {
        return getCommissionByLevel(getLevel(quantity));
    }

    /**
     * Return futures quantity minimum for specified level.
     * @param level level
     * @return futures quantity minimum for specified level 
     */
    public int getLevelMin(int level) {
        // With separators 10 and 100: level 1 starts at 0, level 2 at 11 and level 3 at 101. Any
        // level past the count gives Integer.MAX_VALUE.
        return level <= 1 ? 0 : level <= getLevelsCount() ? leveledRate.separatorAt(level - 2) + 1 : Integer.MAX_VALUE;
    }

    /**
     * Return futures quantity maximum for specified level.
     * @param level level
     * @return futures quantity maximum for specified level 
     */
    public int getLevelMax(int level) {
        // With the same table: level 1 ends at 10 and level 2 at 100. The last level and beyond
        // are unbounded (Integer.MAX_VALUE), and level 0 or below gives 0.
        return level < 1 ? 0 : level < getLevelsCount() ? leveledRate.separatorAt(level - 1) : Integer.MAX_VALUE;
    }

    /**
     * Return futures quantity minimum for next level according to specified quantity.
     * @param quantity futures quantity
     * @return futures quantity minimum for next level according to quantity
     */
    public int getNextLevelMin(int quantity) {
        // In the last level this returns Integer.MAX_VALUE, since there is no next level.
        return getLevelMin(getLevel(quantity) + 1);
    }

    /**
     * Return futures quantity for one futures order.
     * @param orderData futures order
     * @return futures quantity for specified order
     */
    public static double calculateQuantity(OrderData orderData) {
        // An exercise counts the order's own quantity. Otherwise absolute leg quantities are
        // summed, so a spread of 3 bought and 3 sold counts 6 contracts. No legs gives 0.
        if (orderData.getType() == OrderType.EXERCISE)
            return Math.abs(orderData.getQuantity());
        double result = 0.0;
        for (OrderLeg orderLeg : orderData.getLegs()) {
            result += Math.abs(orderLeg.getQuantity());
        }
        return result;
    }

    /**
     * Returns futures quantity for one futures order.
     * @param executionData futures order
     * @return futures quantity for specified order
     */
    public static double calculateQuantity(ExecutionData executionData) {
        // Same counting rule as the order overload, applied to execution data.
        if (executionData.getOrderType() == OrderType.EXERCISE)
            return Math.abs(executionData.getQuantity());
        double result = 0.0;
        for (ExecutionLeg executionLeg : executionData.getLegs()) {
            result += Math.abs(executionLeg.getQuantity());
        }
        return result;
    }

    /**
     * Return futures expected commission for specified order and TC.
     * @param account account information
     * @param orderTag order tag
     * @param instrument order instrument
     * @param quantity order quantity
     * @param firstFill <code>true</code> to calculate phoneFee if it's phone order
     * @param time time to determine applicable level for commisions 
     * @return futures expected commission for specified order and TC
     */
    public double calculateCommissions(AccountIdentity account, String orderTag, Instrument instrument,
        double quantity, boolean firstFill, long time)
    {
        // Without an instrument nothing is charged, not even the phone fee.
        if (instrument == null)
            return 0;
        double result = 0;
        // The phone fee is charged once, on the first fill only.
        if (firstFill && OrderTag.PHONE_TAG.getTagString().equals(orderTag))
            result += phoneFee;
        if (customRate)
            result += quantity * (instrument.isFutureOption() ? futureOptionRate : futureRate);
        else {
            if (account.getFuturesContractsLevel() <= 0) { // volume-leveled
                double tradedFuturesMTD = account.getFuturesVolumeMTD(time);
                // Month-to-date volume is truncated to int to pick the starting level.
                int level = getLevel((int) tradedFuturesMTD);
                // The order is split across tiers starting from month-to-date volume. With
                // separators 10 and 100, 8 contracts already traded and an order of 5: 2 contracts
                // are billed at the level 1 rate (up to 10), then 3 at level 2. A quantity of 0 or
                // less adds nothing.
                while (quantity > 0) {
                    double partQty;
                    // The last level has no upper bound and absorbs the remainder, which ends the
                    // loop.
                    if (level < getLevelsCount()) {
                        partQty = getLevelMax(level) - tradedFuturesMTD;
                        if (partQty > quantity)
                            partQty = quantity;
                    } else
                        partQty = quantity;
                    result += partQty * getCommissionByLevel(level);
                    quantity -= partQty;
                    tradedFuturesMTD += partQty;
                    level++;
                }
            } else // contract-leveled
                result += quantity * getCommissionByLevel(account.getFuturesContractsLevel());
        }
        return result;
    }

    /**
     * Returns calculated exchange fees for futures order.
     * @param account account information where order was places (and will be traded)
     * @param orderData order data
     * @param futuresFeeDatas futures fee data
     * @return calculated exchange fees
     */
    public TosFees calculateExchangeFees(AccountIdentity account, OrderData orderData,
        List<FuturesFeeData> futuresFeeDatas)
    {
        // The instrument comes from the first leg, but the quantity is summed over all legs.
        // Without a first leg, no fees are computed.
        return calculateExchangeFees(account, orderData.getType(),
            orderData.getLeg(0) == null ? null : orderData.getLeg(0).getInstrument(), calculateQuantity(orderData),
            futuresFeeDatas);
    }

    /**
     * Returns calculated exchange fees for futures execution.
     * @param account account information where order was places (and will be traded)
     * @param executionData order data
     * @param futuresFeeDatas futures fee data
     * @return calculated exchange fees
     */
    public TosFees calculateExchangeFees(AccountIdentity account, ExecutionData executionData,
        List<FuturesFeeData> futuresFeeDatas)
    {
        return calculateExchangeFees(account, executionData.getOrderType(),
            executionData.getLeg(0) == null ? null : executionData.getLeg(0).getInstrument(), calculateQuantity(
                executionData), futuresFeeDatas);
    }

    /**
     * Returns calculated exchange fees for futures order/execution.
     * @param account account information where order was places (and will be traded)
     * @param orderType order type
     * @param instrument leg instrument
     * @param quantity executed or ordered quantity
     * @param futuresFeeDatas futures fee data
     * @return calculated exchange fees
     */
    private TosFees calculateExchangeFees(AccountIdentity account, OrderType orderType, Instrument instrument,
        double quantity, List<FuturesFeeData> futuresFeeDatas)
    {
        // Every early exit returns an empty TosFees, never null.
        TosFees result = new TosFees();
        if (exchangeFeesIncluded)
            return result;
        String productSymbol = null;
        if (instrument != null)
            productSymbol = instrument.getProductSymbol();
        if (productSymbol == null)
            return result;
        FuturesFeeData.TransactionType transactionType;
        // Exercise takes precedence over the instrument kind, so an exercised futures option is
        // billed as FUTOPT_EA, not as a trade.
        if (orderType == OrderType.EXERCISE)
            transactionType = FuturesFeeData.TransactionType.FUTOPT_EA;
        else if (instrument.isOption())
            transactionType = FuturesFeeData.TransactionType.FUTOPT_TRADE;
        else
            transactionType = FuturesFeeData.TransactionType.FUTURE_TRADE;
        Exchange exchange = instrument.getListedExchange();

        ExchangeMembershipType membership = ExchangeMembership.getType(account.getExchangeMemberships(), exchange);
        FuturesFeeData futuresFeeData = findFeeData(futuresFeeDatas, productSymbol, transactionType, membership);
        // Falls back to the CUSTOMER fee row when no row exists for the account's membership type.
        if (futuresFeeData == null && membership != ExchangeMembershipType.CUSTOMER)
            futuresFeeData = findFeeData(futuresFeeDatas, productSymbol, transactionType, ExchangeMembershipType.CUSTOMER);
        if (futuresFeeData == null)
            return result;

        // Each fee is per contract times quantity. NaN marks a fee the row does not define, and
        // zero products are not added, so the result holds only non-zero fees.
        for (TosFees.FeeType feeType : TosFees.FeeType.values()) {
            if (!Double.isNaN(futuresFeeData.getFees().getFee(feeType))) {
                double fee = futuresFeeData.getFees().getFee(feeType) * quantity;
                if (!TosMath.isZero(fee))
                    result.addFee(feeType, fee);
            }
        }
        return result;
    }

    private static FuturesFeeData findFeeData(List<FuturesFeeData> futuresFeeDatas, String productSymbol,
        FuturesFeeData.TransactionType transactionType, ExchangeMembershipType accountMembershipType)
    {
        // The first matching row wins, and later duplicates are ignored. The caller guarantees
        // productSymbol is non-null.
        for (FuturesFeeData ffd : futuresFeeDatas)
            if (productSymbol.equals(ffd.getProduct()) && ffd.getTransactionType() == transactionType &&
                ffd.getExchangeMembershipType() == accountMembershipType)
                return ffd;
        return null;
    }

    // Empty billing
    private static class EmptyBilling extends FuturesBilling {
        private static final long serialVersionUID = 958709941904405742L;

        EmptyBilling() {
            super(builder()
                .setBillingId(0)
                .setName("Empty")
                .setDescription("Empty")
            );
        }

        /**
         * Returns the shared instance so deserialization does not create a second empty billing.
         */
        protected Object readResolve() {
            return EMPTY;
        }
    }

    private static class VirtualBilling extends FuturesBilling {
        private static final long serialVersionUID = -8373708571672634273L;

        VirtualBilling() {
            super(builder()
                    .setBillingId(0)
                    .setName("Virtual")
                    .setDescription("Virtual")
            );
        }

        /**
         * Returns the shared instance so deserialization does not create a second virtual billing.
         */
        protected Object readResolve() {
            return VIRTUAL;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private long billingId;
        private String name;
        private String description;
        private boolean exchangeFeesIncluded;
        private double phoneFee;
        /**
         * This default keeps the leveled methods away from a null rate when no rate is set, as in
         * EmptyBilling and VirtualBilling.
         */
        private LeveledFuturesRate leveledRate = LeveledFuturesRate.EMPTY;
        private boolean customRate;
        private double futureRate;
        private double futureOptionRate;

        public Builder setBillingId(long billingId) {
            this.billingId = billingId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setExchangeFeesIncluded(boolean exchangeFeesIncluded) {
            this.exchangeFeesIncluded = exchangeFeesIncluded;
            return this;
        }

        public Builder setPhoneFee(double phoneFee) {
            this.phoneFee = phoneFee;
            return this;
        }

        public Builder setLeveledRate(LeveledFuturesRate leveledRate) {
            this.leveledRate = leveledRate;
            return this;
        }

        public Builder setCustomRate(boolean customRate) {
            this.customRate = customRate;
            return this;
        }

        public Builder setFutureRate(double futureRate) {
            this.futureRate = futureRate;
            return this;
        }

        public Builder setFutureOptionRate(double futureOptionRate) {
            this.futureOptionRate = futureOptionRate;
            return this;
        }

        public FuturesBilling build() {
            return new FuturesBilling(this);
        }
    }
}
