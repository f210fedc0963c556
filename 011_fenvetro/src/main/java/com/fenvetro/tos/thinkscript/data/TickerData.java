/*
 * Immutable snapshot of market values for one symbol, grouped into three kinds: a bid/ask quote,
 * five option Greeks, and an implied volatility container. Each factory fills one kind, sets the
 * other numbers to NaN and the container to null, and records that kind in availableData. merge
 * then lays a new snapshot over an old one, kind by kind. Equality compares every field, and the
 * hash is computed once per constructor because no field changes afterwards.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public class TickerData {

    /**
     * Shared instance returned by empty(): every number is NaN, there is no container, and
     * availableData is empty, so isEmpty() is true.
     */
    private static final TickerData EMPTY_TICKER_DATA = new TickerData();

    public static TickerData empty() {
        return EMPTY_TICKER_DATA;
    }

    public static TickerData quoteData(double bid, double ask) {
        return new TickerData(bid, ask);
    }

    public static TickerData greekData(double vega, double rho, double theta, double delta, double gamma) {
        return new TickerData(vega, rho, theta, delta, gamma);
    }

    public static TickerData underlyingData(VolatilityContainer impVolatility) {
        return new TickerData(impVolatility);
    }

    /**
     * Builds the combined snapshot kind by kind. A kind present in newData replaces the old values
     * for that kind; otherwise the old values are kept. The result lists a kind if either input
     * has it. Example: old holds QUOTE with bid 1.5 and ask 1.6, and new holds GREEKS with delta
     * 0.4; the result has bid 1.5, ask 1.6, delta 0.4 and availableData {QUOTE, GREEKS}. Merging
     * two empty snapshots gives all NaN and no kinds. Both arguments must be non-null.
     */
    public static TickerData merge(TickerData oldData, TickerData newData) {
        boolean oldHasQuote = oldData.getAvailableData().contains(TickerSubscriptionType.QUOTE);
        boolean oldHasGreek = oldData.getAvailableData().contains(TickerSubscriptionType.GREEKS);
        boolean oldHasUnderlying = oldData.getAvailableData().contains(TickerSubscriptionType.UNDERLYING);

        boolean newHasQuote = newData.getAvailableData().contains(TickerSubscriptionType.QUOTE);
        boolean newHasGreek = newData.getAvailableData().contains(TickerSubscriptionType.GREEKS);
        boolean newHasUnderlying = newData.getAvailableData().contains(TickerSubscriptionType.UNDERLYING);

        // Values are taken per kind as a block, so a new quote replaces both bid and ask even when
        // one of them is NaN.
        double bid = newHasQuote ? newData.getBid() : oldData.getBid();
        double ask = newHasQuote ? newData.getAsk() : oldData.getAsk();

        double vega = newHasGreek ? newData.getGreekVega() : oldData.getGreekVega();
        double rho = newHasGreek ? newData.getGreekRho() : oldData.getGreekRho();
        double theta = newHasGreek ? newData.getGreekTheta() : oldData.getGreekTheta();
        double delta = newHasGreek ? newData.getGreekDelta() : oldData.getGreekDelta();
        double gamma = newHasGreek ? newData.getGreekGamma() : oldData.getGreekGamma();

        VolatilityContainer impVolatility = newHasUnderlying ? newData.getImpVolatility() : oldData.getImpVolatility();

        // EnumSet keeps the kinds in enum order, and the private constructor copies it, so the
        // result never shares this set.
        Set<TickerSubscriptionType> types = EnumSet.noneOf(TickerSubscriptionType.class);

        if (oldHasQuote || newHasQuote)
            types.add(TickerSubscriptionType.QUOTE);

        if (oldHasGreek || newHasGreek)
            types.add(TickerSubscriptionType.GREEKS);

        if (oldHasUnderlying || newHasUnderlying)
            types.add(TickerSubscriptionType.UNDERLYING);

        return new TickerData(bid, ask, vega, rho, theta, delta, gamma, impVolatility, types);
    }

    private final double bid;
    private final double ask;
    private final double vega;
    private final double rho;
    private final double theta;
    private final double delta;
    private final double gamma;
    private final VolatilityContainer impVolatility;
    /**
     * Kinds whose values are meaningful; fields of kinds not listed here hold NaN or null. The set
     * is always unmodifiable.
     */
    private final Set<TickerSubscriptionType> availableData;

    /**
     * Cached because all fields are final. It must be computed after every other field is set,
     * since calculateHashCode reads them all, including availableData and impVolatility.
     */
    private final int hashCode;


    private TickerData() {
        bid = Double.NaN;
        ask = Double.NaN;
        vega = Double.NaN;
        rho = Double.NaN;
        delta = Double.NaN;
        gamma = Double.NaN;
        theta = Double.NaN;
        impVolatility = null;
        availableData = Collections.emptySet();
        hashCode = calculateHashCode();
    }

    private TickerData(double bid, double ask) {
        this.bid = bid;
        this.ask = ask;

        vega = Double.NaN;
        rho = Double.NaN;
        delta = Double.NaN;
        gamma = Double.NaN;
        theta = Double.NaN;
        impVolatility = null;

        availableData = Collections.unmodifiableSet(EnumSet.of(TickerSubscriptionType.QUOTE));

        hashCode = calculateHashCode();

    }

    private TickerData(VolatilityContainer impVolatility) {
        bid = Double.NaN;
        ask = Double.NaN;
        vega = Double.NaN;
        rho = Double.NaN;
        delta = Double.NaN;
        gamma = Double.NaN;
        theta = Double.NaN;
        this.impVolatility = impVolatility;

        availableData = Collections.unmodifiableSet(EnumSet.of(TickerSubscriptionType.UNDERLYING));

        hashCode = calculateHashCode();

    }

    private TickerData(double vega, double rho, double theta, double delta, double gamma) {
        this.vega = vega;
        this.rho = rho;
        this.delta = delta;
        this.gamma = gamma;
        this.theta = theta;

        bid = Double.NaN;
        ask = Double.NaN;
        impVolatility = null;

        availableData = Collections.unmodifiableSet(EnumSet.of(TickerSubscriptionType.GREEKS));

        hashCode = calculateHashCode();
    }

    /**
     * Used only by merge. It copies the given set into a fresh EnumSet before wrapping it as
     * unmodifiable, so later changes to types do not show through.
     */
    private TickerData(double bid, double ask,
                       double vega, double rho, double theta, double delta, double gamma,
                       VolatilityContainer impVolatility,
                       Set<TickerSubscriptionType> types) {
        this.bid = bid;
        this.ask = ask;
        this.vega = vega;
        this.rho = rho;
        this.theta = theta;
        this.delta = delta;
        this.gamma = gamma;
        this.impVolatility = impVolatility;

        availableData = Collections.unmodifiableSet(EnumSet.copyOf(types));

        hashCode = calculateHashCode();
    }

    public double getBid() {
        return bid;
    }

    public double getAsk() {
        return ask;
    }

    public double getGreekVega() {
        return vega;
    }

    public double getGreekRho() {
        return rho;
    }

    public double getGreekTheta() {
        return theta;
    }

    public double getGreekDelta() {
        return delta;
    }

    public double getGreekGamma() {
        return gamma;
    }

    public Set<TickerSubscriptionType> getAvailableData() {
        return availableData;
    }

    /**
     * True only for snapshots that hold no kind of data, such as empty() or a merge of two empty
     * snapshots.
     */
    public boolean isEmpty() {
        return availableData.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TickerData that = (TickerData) o;

        // Double.compare treats NaN as equal to NaN, so snapshots with the same unset fields still
        // compare equal; it also tells 0.0 apart from -0.0.
        if (Double.compare(that.ask, ask) != 0) return false;
        if (Double.compare(that.bid, bid) != 0) return false;
        if (Double.compare(that.delta, delta) != 0) return false;
        if (Double.compare(that.gamma, gamma) != 0) return false;
        if (Double.compare(that.rho, rho) != 0) return false;
        if (Double.compare(that.theta, theta) != 0) return false;
        if (Double.compare(that.vega, vega) != 0) return false;
        if (!Objects.equals(impVolatility, that.impVolatility)) return false;

        return availableData.equals(that.availableData);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Folds each double's 64-bit pattern to 32 bits and chains the results with the usual
     * multiply-by-31 step, then adds the availableData hash. The container is added only when
     * present, which matches equals treating two null containers as equal.
     */
    private int calculateHashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(bid);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(ask);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(vega);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rho);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(theta);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(delta);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(gamma);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + availableData.hashCode();

        if (impVolatility != null)
        result = 31 * result + impVolatility.hashCode();
        return result;
    }

    @Override
    public String toString() {

        // Prints only bid/ask and the Greeks, and each section only when its kind is in
        // availableData.
        if (availableData.isEmpty())
            return "TickerData{empty}";

        String quoteRep = availableData.contains(TickerSubscriptionType.QUOTE) ?
                "bid=" + bid + ", ask=" + ask :
                "";

        String greeksRep = availableData.contains(TickerSubscriptionType.GREEKS) ?
                "vega=" + vega + ", rho=" + rho + ", theta=" + theta + ", delta=" + delta + ", gamma=" + gamma :
                "";
        String rep = availableData.size() > 1 ? quoteRep + "," + greeksRep : quoteRep + greeksRep;

        return "TickerData{" + rep + "}";
    }

    public VolatilityContainer getImpVolatility() {
        return impVolatility;
    }
}
