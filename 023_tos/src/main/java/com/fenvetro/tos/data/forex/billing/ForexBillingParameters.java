package com.fenvetro.tos.data.forex.billing;

import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.util.Indexer;

import java.io.Serializable;
import java.util.Comparator;

import static com.fenvetro.tos.util.SymbolUtil.isForexSymbol;
import static java.util.Comparator.comparing;

public class ForexBillingParameters implements Serializable {

    private static final long serialVersionUID = -8976127224951631624L;

    /**
     * Feed patterns start with this prefix, which tells them apart from FX symbols.
     */
    static final String FEED_PREFIX = "*";

    public static final Indexer<String, ForexBillingParameters> PATTERN_INDEXER = new PatternIndexer();

    /**
     * Parameters which prevents all trades on provided feed or symbol.
     */
    public static final ForexBillingParameters UNDEFINED_PARAMS = new ForexBillingParameters(FEED_PREFIX, Double.NaN, Double.NaN);

    /**
     * Parameters which turns model into free trades especially in case of parameters merge
     */
    public static final ForexBillingParameters EMPTY_PARAMS = new ForexBillingParameters(FEED_PREFIX, 0d, 0d);

    /**
     * Orders by plain string comparison of patterns.
     */
    public static final Comparator<ForexBillingParameters> PATTERN_COMPARATOR =
            comparing(ForexBillingParameters::getPattern);

    private final String pattern;
    private final double tradeTicket;
    private final double tradeRate;

    /**
     * @param pattern     feed suffix (see {@link ForexFeed#getSuffix()})
     *                    prepended with asterisk (*), or FX symbol
     * @param tradeTicket commission to be charged for trade
     * @param tradeRate   commission rate to be charged for new traded or closed quantity of 1 round lot
     */
    public ForexBillingParameters(String pattern, double tradeTicket, double tradeRate) {
        // A pattern must name a known feed through the prefix or be an FX symbol; anything else is
        // rejected.
        if (pattern == null)
            throw new NullPointerException("pattern");
        if (getFeedByPattern(pattern) == ForexFeed.UNDEFINED && !isForexSymbol(pattern))
            throw new IllegalArgumentException("invalid pattern: \"" + pattern + '"');

        this.pattern = pattern;
        this.tradeTicket = tradeTicket;
        this.tradeRate = tradeRate;
    }

    /**
     * @param defaultParams feed parameters to merge with
     * @return new parameters with all NaN values replaced by corresponding values from {@code defaultParams}
     */
    public ForexBillingParameters merge(ForexBillingParameters defaultParams) {
        // Returns the same instance when neither value is NaN.
        if (!Double.isNaN(tradeTicket) && !Double.isNaN(tradeRate)) {
            return this;
        }

        // The result keeps this pattern. A value stays NaN if the default is NaN too.
        return new ForexBillingParameters(pattern,
                mergeParam(tradeTicket, defaultParams.getTradeTicket()),
                mergeParam(tradeRate, defaultParams.getTradeRate()));
    }

    /**
     * @return feed suffix (see {@link ForexFeed#getSuffix()}) prepended with
     * asterisk (*), or FX symbol
     */
    public String getPattern() {
        return pattern;
    }

    public double getTradeTicket() {
        return tradeTicket;
    }

    public double getTradeRate() {
        return tradeRate;
    }

    @Override
    public String toString() {
        return "BillingParameters{" +
                "symbol='" + pattern + '\'' +
                ", tradeTicket=" + tradeTicket +
                ", tradeRate=" + tradeRate +
                '}';
    }

    private static double mergeParam(double value, double defValue) {
        return Double.isNaN(value) ? defValue : value;
    }

    public static String getPatternByFeed(ForexFeed feed) {
        return FEED_PREFIX + feed.getSuffix();
    }

    public static ForexFeed getFeedByPattern(String pattern) {
        // A null or unprefixed pattern yields UNDEFINED.
        return pattern != null && pattern.startsWith(FEED_PREFIX) ?
                ForexFeed.findBySuffix(pattern.substring(FEED_PREFIX.length())) : ForexFeed.UNDEFINED;
    }

    private static class PatternIndexer extends Indexer<String, ForexBillingParameters> implements Serializable {
        private static final long serialVersionUID = 6967992218194295847L;

        @Override
        public String getObjectKey(ForexBillingParameters value) {
            return value.getPattern();
        }

        /**
         * Resolves to the shared indexer after deserialization.
         */
        protected Object readResolve() {
            return PATTERN_INDEXER;
        }
    }
}
