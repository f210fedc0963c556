package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.ConvertibleParam;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;
import com.fenvetro.util.LongHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The position for an underlying instrument.
 */
public class Position implements
    IPosition, Serializable, Cloneable {
    private static final long serialVersionUID = -6548151983222622856L;
    
    /**
     * Requires accountKey to be set on both positions. It is transient, so it is null after
     * deserialization until setAccountKey is called.
     */
    public static final Comparator<Position> SYMBOL_ACCOUNT_COMPARATOR = Comparator
            .comparing(Position::getUnderlyingSymbol).thenComparing(p -> p.getAccountKey().getAccountCode());

    public static final Comparator<Position> ACCOUNT_SYMBOL_COMPARATOR = Comparator
            .comparing((Position p) -> p.getAccountKey().getAccountCode())
                    .thenComparing((Function<Position, String>) Position::getUnderlyingSymbol);
    
    /**
     * Groups by underlying symbol and instrument type before trade time. The transfer id and then
     * the instrument break ties, so distinct balances rarely compare equal.
     */
    private static final Comparator<Balance> TRADE_TIME_COMPARATOR = Comparator
        .comparing((Balance b) -> b.getInstrument().getUnderlyingSymbol())
        .thenComparing(b -> b.getInstrument().getType())
        .thenComparing((Function<Balance, Long>) Balance::getFirstAdjustmentTime)
        .thenComparing((Function<Balance, Long>) Balance::getFirstAdjustmentTransferId)
        .thenComparing((Function<Balance, Instrument>) Balance::getInstrument);
    
    /**
     * Instrument type is compared before the order id, so all balances of one type come before the
     * next type. Ties fall back to trade-time order.
     */
    private static final Comparator<Balance> ORDER_ID_COMPARATOR = Comparator
        .comparing((Balance b) -> b.getInstrument().getType())
        .thenComparing((Function<Balance, Long>) Balance::getFirstGroupingOrderId)
        .thenComparing(TRADE_TIME_COMPARATOR);
                    

    /**
     * Invariant: slot [0] always holds the underlying balance, and slots [1, balanceCount) hold
     * the other balances sorted by Balance's natural order. The array can be longer than
     * balanceCount, and slots at or past balanceCount are ignored.
     */
    private Balance[] balances; // [0] is underlying balance, [1..balanceCount) are options
    private int balanceCount;
    private double defaultYearValueCost;
    private boolean yearHistoryFlag;
    private boolean workingOrdersFlag;

    /**
     * Projected margining of the position, calculated with the trades.
     */
    protected transient PositionMargining projectedMargining = PositionMargining.NaN;
    /**
     * Current margining of the position, calculated without the trades.
     */
    private transient PositionMargining currentMargining = PositionMargining.NaN;


    /**
     * Transient: null after deserialization, unlike the margining fields, which readObject resets.
     */
    private transient AccountKey accountKey;

    private transient CoercedStrikeCalculator coercedStrikeCalculator;

    private ConvertibleParam detailedYearCost = ConvertibleParam.ZERO;
    private LongHashMap<ConvertibleParam> instrumentBalanceCosts; // instrument.id -> balance cost

    private ForexPositionData forexPositionData;

    /**
     * Creates position for specified instrument.
     *
     * @param rootInstrument The root instrument.
     */
    public Position(Instrument rootInstrument) {
        balances = new Balance[1];
        balances[0] = createDefaultUnderlyingBalance(rootInstrument, InstrumentDependencyState.ATTACHED);
        balanceCount = 1;
    }

    /**
     * Creates position for specified instrument.
     *
     * @param rootInstrument The root instrument.
     */
    public Position(Instrument rootInstrument,
        InstrumentDependencyState instrumentDependencyState)
    {
        balances = new Balance[1];
        balances[0] = createDefaultUnderlyingBalance(rootInstrument, instrumentDependencyState);
        balanceCount = 1;
    }

    /**
     * When the instrument is not attached, the balance keeps only the instrument id and the Forex
     * flag, and getInstrument() on it returns null.
     */
    private static Balance createDefaultUnderlyingBalance(Instrument rootInstrument,
        InstrumentDependencyState instrumentDependencyState)
    {
        return new Balance.Builder()
            .setInstrument(instrumentDependencyState.instrumentAttached() ? rootInstrument : null)
            .setInstrumentId(rootInstrument.getInstrumentId())
            .setForex(rootInstrument.isForex())
            .build();
    }

    /**
     * Returns year value cost of this position.
     * @return year cost
     */
    public double getYearValueCost() {
        return defaultYearValueCost;
    }

    /**
     * Sets year value cost of this position.
     * @param cost year value cost
     * @return this position
     */
    public Position setYearValueCost(double cost) {
        this.defaultYearValueCost = cost;
        return this;
    }

    public Position setYearHistory(boolean yearHistoryFlag) {
        this.yearHistoryFlag = yearHistoryFlag;
        return this;
    }

    /**
     * Returns shallow clone of this position.
     * @return shallow clone of this position
     */
    @Override
    public Position clone() {
        try {
            // Shallow copy: the array is cloned, so adding or removing balances on the copy leaves
            // this position's array alone. The Balance objects, the margining objects,
            // detailedYearCost and forexPositionData stay shared.
            Position pos = (Position)super.clone();
            pos.balances = balances.clone();
            pos.defaultYearValueCost = defaultYearValueCost;
            if (instrumentBalanceCosts != null)
                pos.instrumentBalanceCosts = (LongHashMap<ConvertibleParam>) instrumentBalanceCosts.clone();
            return pos;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError(e); // should be supported
        }
    }

    /**
     * Matches by instrument id only; returns null when no balance matches.
     */
    public Balance findBalance(Instrument instrument) {
        int instrumentId = instrument.getInstrumentId();
        Balance[] balances = this.balances;
        for (int i = balanceCount; --i >= 0;)
            if (balances[i].getInstrumentId() == instrumentId)
                return balances[i];
        return null;
    }

    /**
     * Puts given balance into this position.
     *
     * @param balance The balance to put.
     * @return This position.
     */
    public Position putBalance(Balance balance) {
        // Set eagerly here. It is cleared only through rebuildWorkingOrdersFlag or setBalances.
        if (balance.hasWorkingOrders())
            workingOrdersFlag = true;

        int instrumentId = balance.getInstrumentId();
        Balance[] balances = this.balances;

        for (int i = balanceCount; --i >= 0;) {
            if (balances[i].getInstrumentId() == instrumentId) {
                // Computed before the slot is overwritten or removed, because the old balance's
                // flag is lost afterwards. A full rescan is only needed when the last known
                // working-order holder may have gone away.
                boolean rebuildWorkingOrdersFlag = balances[i].hasWorkingOrders() && !balance.hasWorkingOrders();
                // Empty non-underlying balances are dropped, so the tail never keeps empty
                // entries. This is what lets isEmpty test balanceCount == 1.
                if (balance.isEmpty() && i > 0) { // do not remove underlying even if it's empty
                    System.arraycopy(balances, i + 1, balances, i, balanceCount - i - 1);
                    balanceCount--;
                } else
                    balances[i] = balance;
                if (rebuildWorkingOrdersFlag)
                    rebuildWorkingOrdersFlag();
                return this;
            }
        }
        // Capacity doubles when full, e.g. 1 -> 2 -> 4, so repeated appends copy the array only a
        // logarithmic number of times.
        if (balanceCount == balances.length) {
            this.balances = new Balance[balanceCount * 2];
            System.arraycopy(balances, 0, this.balances, 0, balanceCount);
            balances = this.balances;
        }
        balances[balanceCount++] = balance;
        // arrange in a tail by a sort
        if (balanceCount > 2)
            Arrays.sort(this.balances, 1, balanceCount);
        return this;
    }

    /**
     * Removes given balance from this position
     * @param balance balance to be removed
     * @return {@code true} if the balance was successfully removed; {@code false} otherwise
     */
    public boolean removeBalance(Balance balance) {
        int instrumentId = balance.getInstrumentId();
        for (int i = balanceCount; --i >= 0;)
            if (balances[i].getInstrumentId() == instrumentId) {
                boolean rebuildWorkingOrdersFlag = balances[i].hasWorkingOrders() && !balance.hasWorkingOrders();
                System.arraycopy(balances, i + 1, balances, i, balanceCount - i - 1);
                balanceCount--;
                if (rebuildWorkingOrdersFlag)
                    rebuildWorkingOrdersFlag();
                return true;
            }
        return false;
    }

    /**
     * Sets balances of this position.
     * @param newBalances list of balances
     */
    void setBalances(List<Balance> newBalances) {
        // find underlying balance
        int underlyingId = getUnderlying().getInstrument().getInstrumentId();
        int underlyingPos = -1;
        for (int i = 0; i < newBalances.size(); i++)
            if (newBalances.get(i).getInstrument().getInstrumentId() == underlyingId) {
                underlyingPos = i;
                break;
            }
        Balance[] balances;
        if (underlyingPos == -1) {
            // if new balances does not have underlying balance, then just put newly
            // created underlying empty balance to the end, it will be swapped with [0]
            balances = new Balance[newBalances.size() + 1];
            // The array has one spare slot. List.toArray sets the slot right after the copied
            // elements to null, and the next lines overwrite it with the default underlying.
            newBalances.toArray(balances);
            underlyingPos = balances.length - 1;
            balances[underlyingPos] = createDefaultUnderlyingBalance(getUnderlying().getInstrument(), InstrumentDependencyState.ATTACHED);
        } else { // just copy balances list, underlying is already in the list
            balances = new Balance[newBalances.size()];
            newBalances.toArray(balances);
        }
        // swap underlying balance to [0] position, if it's found position is not 0
        if (underlyingPos != 0) {
            Balance t = balances[0];
            balances[0] = balances[underlyingPos];
            balances[underlyingPos] = t;
        }

        // rebuild workingOrdersFlag
        workingOrdersFlag = false;
        for (Balance balance : balances)
            workingOrdersFlag |= balance.hasWorkingOrders();

        this.balances = balances;
        balanceCount = balances.length;
        // arrange in a tail by a sort
        if (balanceCount > 2)
            Arrays.sort(this.balances, 1, balanceCount);
    }

    private void rebuildWorkingOrdersFlag() {
        workingOrdersFlag = false;
        for (int i = 0; i < balanceCount; i++)
            if (balances[i].hasWorkingOrders()) {
                workingOrdersFlag = true;
                return;
            }
    }

    public boolean hasWorkingOrders() {
        return workingOrdersFlag;
    }

    /**
     * Returns the underlying balance if it is the only non-empty balance.
     * @return the balance or null
     */
    public Balance getSingleBalance() {
        // With a single balance, a non-empty position means the underlying itself is non-empty.
        return !isEmpty() && getBalanceCount() == 1 ? getUnderlying() : null;
    }

    /**
     * Includes instruments known only to the margining objects, not just those of the balances.
     */
    public Set<Instrument> getAllInstruments() {
        Set<Instrument> instruments = new HashSet<>();
        for (int i = 0; i < balanceCount; i++)
            instruments.add(getBalance(i).getInstrument());
        instruments.addAll(projectedMargining.getAllInstruments());
        instruments.addAll(currentMargining.getAllInstruments());
        return instruments;
    }

    public boolean isInstrumentDetached() {
        for (int i = 0; i < balanceCount; i++)
            if (getBalance(i).isInstrumentDetached())
                return true;
        return false;
    }

    /**
     * Returns textual representation of this position.
     * @return the textual representation of this position.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("POS({");
        for (int i = 0; i < balanceCount; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(balances[i]);
        }
        sb.append("}");
        // Value, P/L and margin need the attached instruments, so they are left out when any
        // balance is detached.
        if (!isInstrumentDetached()) {
            sb.append(", V:").append(getValue());
            sb.append(", PD:").append(getPLDay());
            sb.append(", PY:").append(getPLYear());
            sb.append(", M:").append(getMargin());
        }
        sb.append(")");
        return sb.toString();
    }

    public boolean getYearHistoryFlag() {
        return yearHistoryFlag;
    }

    void setForexPositionData(ForexPositionData forexPositionData) {
        this.forexPositionData = forexPositionData;
    }

    void setProjectedMargining(PositionMargining projectedMargining) {
        this.projectedMargining = projectedMargining;
    }

    void setCurrentMargining(PositionMargining currentMargining) {
        this.currentMargining = currentMargining;
    }

    LongHashMap<ConvertibleParam> getDetailedBalanceCosts() {
        return instrumentBalanceCosts;
    }

    void setDetailedBalanceCosts(LongHashMap<ConvertibleParam> instrumentBalanceCosts) {
        this.instrumentBalanceCosts = instrumentBalanceCosts;
    }

    @Override
    public Instrument getUnderlyingInstrument() {
        return getUnderlying().getInstrument();
    }

    /**
     * Resets projected and current margining of this position to {@link PositionMargining#NaN}.
     */
    public void resetGreenMargining() {
        projectedMargining = PositionMargining.NaN;
        currentMargining = PositionMargining.NaN;
    }

    /**
     * Live view over a position, not a snapshot. It reads pos.balances on every access, so it
     * follows later puts, removes and array growth. It keeps no modCount, so changes made during
     * iteration are not detected.
     */
    protected static class BalanceList extends AbstractList<Balance> implements Serializable {
        private static final long serialVersionUID = 3359240582434899996L;

        protected final Position pos;
        protected final int firstIndex;

        protected BalanceList(Position pos, int firstIndex) {
            this.pos = pos;
            this.firstIndex = firstIndex;
        }

        @Override
        public int size() {
            return pos.balanceCount - firstIndex;
        }

        @Override
        public Balance get(int index) {
            if (index < 0 || index >= size())
                throw new IndexOutOfBoundsException();
            return pos.balances[index + firstIndex];
        }
    }

    @Override
    public String getUnderlyingSymbol() {
        return getUnderlying().getInstrument().getUnderlyingSymbol();
    }

    @Override
    public Currency getCurrency() {
        return getUnderlying().getCurrency();
    }

    /**
     * @return the underlying balance.
     */
    @Override
    public Balance getUnderlying() {
        return balances[0];
    }

    /**
     * @return the list of option balances.
     */
    @Override
    public List<Balance> getOptions() {
        return new BalanceList(this, 1);
    }

    /**
     * @return the list of all balances (including underlying).
     */
    public List<Balance> getAllBalances() {
        return new BalanceList(this, 0);
    }

    public List<Balance> getAllExpandedBalances() {
        List<Balance> result = new ArrayList<Balance>();
        for (int i = 0; i < balanceCount; i++)
            result.addAll(Collections.singletonList(balances[i]));
        return result;
    }

    public List<Balance> getOpenBalancesByTradeTime() {
        List<Balance> result = convertAccumulatedAdjustmentsToBalances(true);
        Collections.sort(result, TRADE_TIME_COMPARATOR);
        return result;
    }

    public List<Balance> getBalancesByTradeTime() {
        List<Balance> result = convertAccumulatedAdjustmentsToBalances(false);
        Collections.sort(result, TRADE_TIME_COMPARATOR);
        return result;
    }

    /**
     * Unified key for unknown orderIDs
     */
    private static final long UNDEFINED_ORDER_ID = 0;

    public List<Balance> getOpenBalancesByOrderID() {
        List<Balance> result = convertAdjustmentsToBalances();

        LongHashMap<Map<Instrument, Balance>> map = new LongHashMap<>();

        // counter for unique negative ids substituted for undefined order ids
        long undefinedOrderId = 0;
        // Grouping key is the first open adjustment's grouping order id. Balances from
        // convertAdjustmentsToBalances carry at most one adjustment each.
        for (Balance originalBalance : result) {
            List<BalanceAdjustment> adjustments = originalBalance.getOpenAdjustments();
            long orderId = adjustments.isEmpty() ? UNDEFINED_ORDER_ID
                                                 : adjustments.get(0).getGroupingOrderId();
            if (orderId == UNDEFINED_ORDER_ID) { // distinguish by ids
                // unique key in the map
                orderId = --undefinedOrderId; // decrement to generate unique negative values
            }

            Instrument instrument = originalBalance.getInstrument();
            Map<Instrument, Balance> balances = map.get(orderId);
            if (balances == null) {
                map.put(orderId, balances = new HashMap<>());
            }

            Balance bb = balances.get(instrument);
            // The builder starts from originalBalance. Adding bb then yields the sum of both
            // balances for the same instrument and order.
            Balance.Builder balanceBuilder = originalBalance.createBuilderWithPrevDayPrice().add(originalBalance);
            // The second test never fails for a real order id, because undefinedOrderId is always
            // 0 or negative. For a freshly generated key, bb is null anyway.
            if (bb != null && orderId != undefinedOrderId) { // calculate sum for a given instrument
                balances.put(instrument, balanceBuilder.add(bb).build());
            } else { // just put balance to the table
                balances.put(instrument, balanceBuilder.build());
            }
        }

        // now extract the resulting values
        result.clear();
        Collection<Map<Instrument, Balance>> collection = map.values();
        for (Map<Instrument, Balance> m : collection) {
            result.addAll(m.values());
        }
        // The map's iteration order is unspecified, so the result is always re-sorted.
        Collections.sort(result, ORDER_ID_COMPARATOR);
        return result;
    }

    /**
     * @return the number of balances in this position (including underlying).
     */
    @Override
    public int getBalanceCount() {
        return balanceCount;
    }

    /**
     * @param index the index, underlying is always in [0] position.
     * @return the balance.
     */
    @Override
    public Balance getBalance(int index) {
        // index is not checked
        return balances[index];
    }

    public Balance getBalanceForInstrument(Instrument instrument) {
        for (Balance balance : getAllBalances())
            if (balance.getInstrumentId() == instrument.getInstrumentId())
                return balance;
        return null;
    }

    /**
     * Returns true if this position is empty.
     * All option balances are empty and underlying balance is empty too.
     */
    @Override
    public boolean isEmpty() {
        // Relies on putBalance dropping empty tail balances. An empty position has only the
        // underlying left, and that balance is empty.
        return balanceCount == 1 && getUnderlying().isEmpty();
    }

    /**
     * Returns true if this position is hidden.
     * All balances in this position must be hidden.
     */
    public boolean isHidden() {
        for (int i = 0; i < balanceCount; i++)
            if (!getBalance(i).isHidden())
                return false;
        return true;
    }

    /**
     * Returns true if this position is an empty dummy:
     * it is empty and has neither a detailed year cost nor a year history flag.
     */
    public boolean isDummy() {
        // A position with a non-zero detailed year cost or year history is kept even when it holds
        // nothing.
        return isEmpty() && detailedYearCost.equals(ConvertibleParam.ZERO) && !yearHistoryFlag;
    }

    /**
     * Returns true if all balances in position are flat (zero balance).
     */
    @Override
    public boolean isFlat() {
        for (int i = 0; i < balanceCount; i++)
            if (balances[i].getBalance() != 0)
                return false;
        return true;
    }

    /**
     * Returns true if this position is on future.
     * It is defined by underlying instrument here.
     */
    @Override
    public boolean isFuture() {
        return getUnderlying().getInstrument().isFuture();
    }

    /**
     * Returns true if underlying instrument of this position is Forex.
     *
     * @return {@code true} if underlying instrument of this position is Forex.
     */
    @Override
    public boolean isForex() {
        // A detached balance has no Instrument, so the Forex flag stored on the balance at
        // creation is used instead.
        if (isInstrumentDetached()) {
            return getUnderlying().isForex();
        } else {
            return getUnderlying().getInstrument().isForex();
        }
    }

    /**
     * Returns true if this position is a money market fund.
     * It is defined by underlying instrument here.
     */
    public boolean isMoneyMarket() {
        return getUnderlying().getInstrument().isMoneyMarket();
    }

    /**
     * Returns summary adjusted market value of all balances.
     * @return position value
     * @see Balance#getValue()
     */
    public double getValue() {
        return getValue(InstrumentPricing.DEFAULT);
    }

    /**
     * Returns summary adjusted market value of all balances.
     * @param pricing instrument pricing to use for calculations
     * @return position value
     * @see Balance#getValue(com.fenvetro.tos.math.InstrumentPricing)
     */
    @Override
    public double getValue(InstrumentPricing pricing) {
        double value = 0;
        for (int i = balanceCount; --i >= 0;)
            value += balances[i].getValue(pricing);
        return value;
    }

    /**
     * Returns summary adjusted open cost of all balances.
     * @return position open cost
     * @see Balance#getOpenCost()
     */
    @Override
    public double getOpenCost() {
        return getOpenCost(PlDisplayMethod.getGainskeeperNotSupportedDefault());
    }

    public double getOpenCost(PlDisplayMethod plDisplayMethod) {
        double openCost = 0;
        for (int i = balanceCount; --i >= 0;)
            openCost += balances[i].getOpenCost(plDisplayMethod);
        return openCost;
    }

    /**
     * Returns futures cash value of the underlying balance.
     *
     * @return futures cash value
     */
    public double getFuturesCashValue() {
        return balances[0].getFuturesCashValue(InstrumentPricing.DEFAULT);
    }

    /**
     * Returns futures cash value of the underlying balance.
     * @param instrumentPricing instrument pricing to use for calculations
     * @return futures cash value
     */
    public double getFuturesCashValue(InstrumentPricing instrumentPricing) {
        return balances[0].getFuturesCashValue(instrumentPricing);
    }

    /**
     * Returns futures mark value of the underlying balance.
     *
     * @return futures mark value
     */
    public double getFuturesMarkValue() {
        return balances[0].getFuturesMarkValue(InstrumentPricing.DEFAULT);
    }

    /**
     * Returns futures mark value of the underlying balance.
     *
     * @param instrumentPricing instrument pricing to use for calculations
     * @return futures mark value
     */
    public double getFuturesMarkValue(InstrumentPricing instrumentPricing) {
        return balances[0].getFuturesMarkValue(instrumentPricing);
    }

    /**
     * Returns summary adjusted open pl of all balances.
     * @return position open pl
     */
    public double getPLOpen() {
        return getPLOpen(InstrumentPricing.DEFAULT);
    }

    /**
     * Returns summary adjusted open pl of all balances.
     * @param pricing instrument pricing to use for calculations
     * @return position open pl
     * @see Balance#getPLOpen(com.fenvetro.tos.math.InstrumentPricing)
     */
    @Override
    public double getPLOpen(InstrumentPricing pricing) {
        double plOpen = 0;
        for (int i = balanceCount; --i >= 0;)
            plOpen += balances[i].getPLOpen(pricing);
        return plOpen;
    }

    /**
     * Returns summary adjusted open pl of all balances.
     * @param plDisplayMethod active {@link PlDisplayMethod PlDisplayMethod} for that open profit/loss value should returned
     * @return position open pl
     * @see Balance#getPLOpen(PlDisplayMethod plDisplayMethod)
     */
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        double plOpen = 0;
        for (int i = balanceCount; --i >= 0;)
            plOpen += balances[i].getPLOpen(plDisplayMethod);
        return plOpen;
    }

    /**
     * Returns a ratio, not a value scaled by 100. For example, value 120 with open cost 100 gives
     * 20 / 100 = 0.2. A zero numerator or zero total absolute cost gives 0.
     */
    public double getPLPercent() {
        double plOpen = 0;
        double absOpenCost = 0;
        for (int i = balanceCount; --i >= 0;) {
            double openCost = balances[i].getOpenCost();
            plOpen += balances[i].getValue() - openCost;
            absOpenCost += Math.abs(openCost);
        }
        return plOpen != 0 && absOpenCost != 0 ? plOpen / absOpenCost : 0;
    }

    /**
     * Returns summary adjusted day pl of all balances.
     * @return position day pl
     */
    public double getPLDay() {
        return getPLDay(InstrumentPricing.DEFAULT);
    }

    /**
     * Returns summary adjusted day pl of all balances.
     * @param pricing instrument pricing to use for calculations
     * @return position day pl
     * @see Balance#getPLDay(com.fenvetro.tos.math.InstrumentPricing)
     */
    public double getPLDay(InstrumentPricing pricing) {
        double plDay = 0;
        for (int i = balanceCount; --i >= 0;)
            plDay += balances[i].getPLDay(pricing);
        return plDay;
    }

    /**
     * Returns summary year pl of all balances.
     * @return position year pl
     * @see #getPLYear(com.fenvetro.tos.math.InstrumentPricing)
     */
    public double getPLYear() {
        return getPLYear(InstrumentPricing.DEFAULT);
    }

    /**
     * Returns summary year pl of all balances: the position value less the year value cost.
     * @param pricing instrument pricing to use for calculations
     * @return position year pl
     */
    public double getPLYear(InstrumentPricing pricing) {
        // Uses defaultYearValueCost, not detailedYearCost.
        return getValue(pricing) - getYearValueCost();
    }

    /**
     * Returns summary liquidation value of this position.
     *
     * @param pricing instrument pricing to use for calculations
     * @return liquidation value of this position
     */
    @Override
    public double getNetLiq(InstrumentPricing pricing) {
        double netLiq = 0;
        for (int i = balanceCount; --i >= 0;)
            netLiq += balances[i].getNetLiq(pricing);
        return netLiq;
    }

    /**
     * Returns summary liquidation value of this position.
     * @return net liq of this position.
     * @see #getNetLiq(com.fenvetro.tos.math.InstrumentPricing)
     */
    @Override
    public double getNetLiq() {
        return getNetLiq(InstrumentPricing.DEFAULT);
    }

    /**
     * Returns newly created set of greeks from this position.
     * @return the set of greeks.
     */
    public GreekSet getGreeks() {
        GreekSet greeks = new GreekSet();
        addGreeksTo(greeks);
        return greeks;
    }

    /**
     * Adds greeks represented by this position to a given GreekSet instance.
     * @param greeks the target GreekSet instance.
     * @return this position.
     */
    public Position addGreeksTo(GreekSet greeks) {
        for (int i = balanceCount; --i >= 0;)
            balances[i].addGreeksTo(greeks);
        return this;
    }

    /**
     * Recalculates TDA margining if it exists.
     *
     * @param coercedStrikeCalculator coerced strike calculator
     */
    public void recalculateTDAMargin(CoercedStrikeCalculator coercedStrikeCalculator) {
        // An already set calculator wins over the argument. The argument is used only when none is
        // present.
        setCoercesStrikeCalculatorIfAbsent(coercedStrikeCalculator);
        if (projectedMargining != null)
            projectedMargining.recalculateTDAMargin(this.coercedStrikeCalculator);
        if (currentMargining != null)
            currentMargining.recalculateTDAMargin(this.coercedStrikeCalculator);
    }

    /**
     * Returns buying power effect for the position, that is, a dollar amount indicating how this position affects
     * buying power availability.
     *
     * @return buying power effect for the position.
     */
    @Override
    public double getBPEffect() {
        // Reads the projected margining, which stays the NaN sentinel until createMargining or
        // setProjectedMargining runs.
        return projectedMargining.getBPEffect(coercedStrikeCalculator);
    }

    /**
     * Returns amount of position BP that is consumed by day-trades.
     */
    public double getDTBPEffect() {
        return projectedMargining.getDTBPEffect(coercedStrikeCalculator);
    }

    /**
     * Returns margin requirement for PositionMargining.
     * @return margin requirement for PositionMargining.
     */
    @Override
    public double getMargin() {
        return projectedMargining.getMargin(coercedStrikeCalculator);
    }

    /**
     * Returns equity for PositionMargining.
     * @return equity for PositionMargining.
     */
    public double getEquity() {
        return projectedMargining.getEquity(coercedStrikeCalculator);
    }

    /**
     * Returns liquidation threshold of this position.
     * @return liquidation threshold.
     */
    public double getLiquidationThreshold() {
        return projectedMargining.getLiquidationThreshold(coercedStrikeCalculator);
    }

    public PositionMargining getProjectedMargining() {
        return projectedMargining;
    }

    public PositionMargining getCurrentMargining() {
        return currentMargining;
    }

    /**
     * Only the projected margining is exposed here; the current one is not included.
     */
    public Collection<PositionMargining> getPositionMarginings() {
        return Collections.singleton(getProjectedMargining());
    }

    @Nullable
    @Override
    public ForexPositionData getForexPositionData() {
        return forexPositionData;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public Position setAccountKey(AccountKey accountKey) {
        this.accountKey = AccountKey.toAccountKey(accountKey);
        return this;
    }

    public CoercedStrikeCalculator getCoercedStrikeCalculator() {
        return coercedStrikeCalculator;
    }

    public Position setCoercedStrikeCalculator(CoercedStrikeCalculator coercedStrikeCalculator) {
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        return this;
    }

    private void setCoercesStrikeCalculatorIfAbsent(CoercedStrikeCalculator coercedStrikeCalculator) {
        if (this.coercedStrikeCalculator == null) {
            setCoercedStrikeCalculator(coercedStrikeCalculator);
        }
    }

    public void createMargining(PositionMarginingFactory marginingFactory, List<OrderData> trades) {
        createMargining(marginingFactory, trades, false);
    }

    public void createMargining(PositionMarginingFactory marginingFactory, List<OrderData> trades,
        boolean forcePnrCalculation)
    {
        Account account = marginingFactory.getAccount();
        // Projected margining must be built first, because the current margining is created from
        // it. The previous projected value is handed to the factory as well.
        projectedMargining = marginingFactory.createPositionMargining(this, trades, projectedMargining, forcePnrCalculation);
        // current margining is calculated only if margining method is not TDAML
        if (account.getMarginingMethod() != MarginingMethod.TDAML) {
            currentMargining = marginingFactory.createPositionMargining(this, Collections.emptyList(), trades, projectedMargining);
        }
        // Forex data is refreshed only for Forex positions; otherwise any earlier value stays.
        if (isForex()) {
            forexPositionData = new ForexPositionData(this, account.getSummary());
        }
    }

    /**
     * @param position -- position to copy state from
     */
    public void acceptState(Position position) {
        if (position == null)
            return;
        projectedMargining = position.getProjectedMargining();
        currentMargining = position.getCurrentMargining();
        accountKey = position.accountKey;
        coercedStrikeCalculator = position.coercedStrikeCalculator;
    }

    /**
     * Returns number of components in this marginable position,
     * which is the number of balances including underlying.
     * @return number of components in this marginable position.
     */
    @Override
    public int getComponentCount() {
        return balanceCount;
    }

    /**
     * Returns quantity of the specified component in this marginable position.
     * Quantity coerced to share count.
     *
     * @param idx index of the component.
     * @return quantity of the specified component in this marginable position.
     */
    @Override
    public double getCoercedComponentQuantity(int idx) {
        // Quantity in shares. For example, a balance of 2 with 100 shares per contract gives 200.
        // Needs an attached instrument.
        Balance bal = balances[idx];
        return bal.getBalance() * bal.getInstrument().getSPC();
    }

    /**
     * Returns marginable instrument of the specified component of this marginable position.
     *
     * @param idx index of the component.
     * @return marginable instrument of the specified component of this marginable position.
     */
    @Override
    public MarginableInstrument getMarginableInstrument(int idx) {
        return balances[idx].getInstrument();
    }

    /**
     * Returns overall position cost.
     * @return overall position cost.
     */
    @Override
    public double getPositionCost() {
        return getOpenCost();
    }

    public ConvertibleParam getDetailedYearCost() {
        return detailedYearCost;
    }

    public Position setDetailedYearCost(ConvertibleParam detailedYearCost) {
        this.detailedYearCost = detailedYearCost;
        return this;
    }

    public ConvertibleParam getDetailedBalanceCost(Instrument inst) {
        return getDetailedBalanceCost(inst.getInstrumentId());
    }

    ConvertibleParam getDetailedBalanceCost(int instrumentId) {
        // Missing map or missing entry both read as ZERO, never null.
        ConvertibleParam bpl = instrumentBalanceCosts != null ? instrumentBalanceCosts.get(instrumentId) : null;
        return bpl != null ? bpl : ConvertibleParam.ZERO;
    }

    public Position setDetailedBalanceCost(Instrument inst, ConvertibleParam balanceCost) {
        setDetailedBalanceCost(inst.getInstrumentId(), balanceCost);
        return this;
    }

    void setDetailedBalanceCost(int instrmentId, ConvertibleParam balanceCost) {
        // Only non-zero costs are stored, so absence from the map means ZERO. The map is created
        // on the first non-zero cost.
        if (ConvertibleParam.ZERO.equals(balanceCost)) {
            // zero costs are not stored
            if (instrumentBalanceCosts != null)
                instrumentBalanceCosts.remove(instrmentId);
        } else {
            if (instrumentBalanceCosts == null)
                instrumentBalanceCosts = new LongHashMap<ConvertibleParam>();
            instrumentBalanceCosts.put(instrmentId, balanceCost);
        }
    }

    /**
     * Returns summary converted year pl of all balances.
     * @param converter currencyConverter to use for converting amount from positionCurrency to accountCurrency
     * @param accountCurrency currency of account
     * @param pricing instrument pricing to use for calculations
     * @param financingProfile financing profile to use for conversion
     * @return position year pl
     */
    @Override
    public double getConvertedPLYear(CurrencyConverter converter, Currency accountCurrency, InstrumentPricing pricing, FinancingProfile financingProfile) {
        // Position value less the unconverted year cost is converted with markup, then the
        // already-converted cost is subtracted. In the same-currency branch, getPLYear uses
        // defaultYearValueCost instead of detailedYearCost.
        if (getCurrency() != accountCurrency) {
            double unconverted = getValue(pricing) - detailedYearCost.getUnconverted();
            MarkupCurrencyConverter markupConverter = new MarkupCurrencyConverter(converter);
            return markupConverter.convert(getCurrency(), accountCurrency, financingProfile, unconverted) - detailedYearCost.getConverted();
        } else { // currency of position is equal to currency of account
            return getPLYear(pricing);
        }
    }

    private List<Balance> convertAdjustmentsToBalances() {
        List<Balance> result = new ArrayList<>();
        List<Balance> balances = getAllExpandedBalances();
        for (Balance b : balances) {
            List<BalanceAdjustment> adjustments = b.getOpenAdjustments();
            if (adjustments.isEmpty()) {
                result.add(b);
                continue;
            }

            List<Balance> newBalances = new ArrayList<>();
            double cost = b.getTodayCost();
            double gainskeeperBalance = b.countYesterdayEndBalance(adjustments.stream());
            // One balance is built per open adjustment. Today cost is handed out greedily to
            // adjustments whose cost has the same sign, capped by what remains. For example, cost
            // 100 with adjustment costs 60 and 70 gives 60, then 40.
            for (BalanceAdjustment a : adjustments) { // one balance per adjustment
                double bcost = 0;
                if (cost > 0 && a.getCost() > 0) {
                    bcost = Math.min(cost, a.getCost());
                } else if (cost < 0 && a.getCost() < 0) {
                    bcost = Math.max(cost, a.getCost());
                }
                newBalances.add(b.createBuilderWithPrevDayPrice()
                        .setInstrument(b.getInstrument())
                        .setBalance(a.getAmount())
                        .setTodayCost(bcost)
                        .setVersion(b.getVersion())
                        .setYesterdayBalance(b.getYesterdayBalance() * a.getAmount() / b.getBalance()) // apply same proportion
                        .setGainskeeperBalance(getYesterdayGainskeeperFraction(a, b, gainskeeperBalance))
                        .setGainskeeperPrice(b.getGainskeeperPrice())
                        .setAdjustments(a)
                        .setHasWorkingOrders(b.hasWorkingOrders())
                        .setCostCalcMethod(b.getCostCalcMethod())
                        .build());
                cost -= bcost;
            }
            if (TosMath.isZero(cost)) {
                result.addAll(newBalances);
            } else {
                // spread the remaining cost evenly
                double addCost = cost / newBalances.size();
                for (Balance bal : newBalances) {
                    result.add(new Balance.Builder(bal)
                        .setTodayCost((bal.getTodayCost() + addCost))
                        .build());
                }
            }
        }

        return result;
    }

    /**
     * Yesterday's gainskeeper balance is shared in proportion to the adjustment amount. For
     * example, 100 * 30 / 60 = 50. It is 0 when isTodayNotCorrecting() is true or when the total
     * is zero.
     */
    private static double getYesterdayGainskeeperFraction(BalanceAdjustment a, Balance b,
        double gainskeeperBalance)
    {
        if (!a.isTodayNotCorrecting() && !TosMath.isZero(gainskeeperBalance)) {
            return (b.getGainskeeperBalance() * a.getAmount()) / gainskeeperBalance;
        } else {
            return 0;
        }
    }

    private List<Balance> convertAccumulatedAdjustmentsToBalances(boolean openOnly) {
        List<Balance> result = new ArrayList<>();
        List<Balance> balances = getAllExpandedBalances();
        for (Balance b : balances) {
            double cost = b.getTodayCost();
            List<BalanceAdjustmentComposite> adjustments =
                    openOnly ? b.getAccumulatedOpenAdjustments() : BalanceAdjustmentComposite.toComposite(b.getAllAdjustmentsSinceOpening());
            // Computed before the empty check; it is unused when there are no adjustments.
            double gainskeeperBalance = b.countYesterdayEndBalance(adjustments.stream().map(BalanceAdjustmentComposite::getComposite));
            if (adjustments.isEmpty()) {
                result.add(b); // no adjustments
                continue;
            }

            double remainingCost = cost;
            for (int i = 0; i < adjustments.size(); i++) {
                BalanceAdjustmentComposite aComposite = adjustments.get(i);
                BalanceAdjustment a = aComposite.getComposite();
                double costPercentage = getCostPercentage(b.getBalance(), a);
                double yesterdayBalancePercentage = getYesterdayBalancePercentage(b.getBalance(), adjustments, a);
                // The last adjustment takes whatever is left instead of its percentage, so the
                // parts sum exactly to today cost despite rounding. For example, balance 10 and
                // cost 1000 with amounts 3 and 7 give 300, then 700.
                double bcost = (i != adjustments.size() - 1) ? costPercentage * cost
                        : remainingCost; // last adjustment takes the remaining cost
                result.add(b.createBuilderWithPrevDayPrice()
                        .setInstrument(b.getInstrument())
                        .setBalance(a.getAmount())
                        .setTodayCost(bcost)
                        .setVersion(b.getVersion())
                        .setYesterdayBalance(b.getYesterdayBalance() * yesterdayBalancePercentage)
                        .setGainskeeperBalance(getYesterdayGainskeeperFraction(a, b, gainskeeperBalance))
                        .setGainskeeperPrice(b.getGainskeeperPrice())
                        .setAdjustments(aComposite.getSubadjustments())
                        .setHasWorkingOrders(b.hasWorkingOrders())
                        .setCostCalcMethod(b.getCostCalcMethod())
                        .build());
                remainingCost -= bcost;
            }
        }
        return result;
    }

    private static double getCostPercentage(double balance, BalanceAdjustment a) {
        if (TosMath.equals(balance, 0)) {
            return a.getAmount(); // avoid division by zero balance
        }
        return a.getAmount() / balance;
    }

    private static double getYesterdayBalancePercentage(double balance, List<BalanceAdjustmentComposite> adjustments,
        BalanceAdjustment a)
    {
        // For example, four adjustments with a zero balance each get 0.25 of yesterday's balance.
        if (TosMath.equals(balance, 0)) {
            return 1d / adjustments.size(); // just split by adjustments count for the lack of better approach
        }
        return a.getAmount() / balance;
    }

    /**
     * Every balance is visited before the position itself.
     */
    public void accept(@NotNull AccountVisitor visitor) {
        for (int i = 0; i < balanceCount; i++) {
            visitor.visit(balances[i]);
        }
        visitor.visit(this);
    }

    /**
     * Sets {@link PositionMargining#NaN} on deserialization, since the margining fields are transient.
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Transient fields come back null. The margining fields are set to the NaN sentinel so
        // that getMargin, getBPEffect and the like can be called before createMargining.
        ois.defaultReadObject();
        projectedMargining = PositionMargining.NaN;
        currentMargining = PositionMargining.NaN;
    }
}
