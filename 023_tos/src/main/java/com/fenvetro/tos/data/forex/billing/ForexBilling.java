package com.fenvetro.tos.data.forex.billing;

import com.fenvetro.tos.data.BillingBase;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.util.IndexedMap;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Holds feed-level parameters keyed by ForexFeed and symbol-level parameters keyed by symbol. When
 * created through build(), both maps are unmodifiable.
 */
public class ForexBilling extends BillingBase {

    private static final long serialVersionUID = 4592295781646283357L;

    public static final Indexer<Long, ForexBilling> ID_INDEXER = new IdIndexer();

    /**
     * EMPTY has no parameters, so every lookup yields EMPTY_PARAMS, which means zero commissions.
     */
    public static final ForexBilling EMPTY = new EmptyBilling();

    /**
     * Billing whose standard feed parameters are undefined (NaN)
     */
    public static final ForexBilling UNDEFINED = new UndefinedBilling();

    private final Map<ForexFeed, ForexBillingParameters> feedParameters;
    private final Map<String, ForexBillingParameters> symbolParameters;

    /**
     * Stores the given maps directly, without copying.
     */
    protected ForexBilling(long billingId, String name, String description,
                           Map<ForexFeed, ForexBillingParameters> feedParameters,
                           Map<String, ForexBillingParameters> symbolParameters) {
        super(billingId, name, description);
        this.feedParameters = feedParameters;
        this.symbolParameters = symbolParameters;
    }

    /**
     * Copies all data from the provided billing {@code body}.
     *
     * @param billingId New billing id.
     * @param body      Billing to copy the data from.
     */
    public ForexBilling(long billingId, ForexBilling body) {
        // The new billing shares the map instances of body.
        this(billingId, body.getName(), body.getDescription(), body.feedParameters, body.symbolParameters);
    }

    /**
     * @param billingId      id of billing
     * @param name           name of billing
     * @param description    description of billing
     * @param parametersList all non-empty billing parameters
     * @return initialized forex billing with feed parameters separated from symbol parameters
     */
    public static ForexBilling build(long billingId, String name, String description,
                                     Collection<ForexBillingParameters> parametersList) {
        // Keyed by pattern. Feed entries are removed below, so whatever remains is the symbol
        // parameters.
        Map<String, ForexBillingParameters> paramMap =
                new IndexedMap<>(ForexBillingParameters.PATTERN_INDEXER, parametersList);

        Map<ForexFeed, ForexBillingParameters> feedParams = new EnumMap<>(ForexFeed.class);
        for (ForexFeed feed : ForexFeed.values()) {
            // UNDEFINED is skipped so that its pattern is never taken as a feed entry.
            if (feed == ForexFeed.UNDEFINED)
                continue;

            String pattern = ForexBillingParameters.getPatternByFeed(feed);
            // Uses remove rather than get, so a feed pattern never also appears in the symbol map.
            ForexBillingParameters ps = paramMap.remove(pattern);
            if (ps != null) {
                feedParams.put(feed, ps);
            }
        }

        return new ForexBilling(billingId, name, description, unmodifiableMap(feedParams), unmodifiableMap(paramMap));
    }

    private static <K, V> Map<K, V> unmodifiableMap(Map<K, V> map) {
        // Empty maps are replaced by the shared Collections.emptyMap().
        return !map.isEmpty() ? Collections.unmodifiableMap(map) : Collections.emptyMap();
    }

    /**
     * @return all non-empty feed parameters
     */
    public Collection<ForexBillingParameters> getFeedParameters() {
        return feedParameters.values();
    }

    /**
     * @param feed feed to return parameters for
     * @return billing parameters for provided {@code feed} if present,
     * otherwise default provider parameters,
     * or {@link ForexBillingParameters#EMPTY_PARAMS} if provider default parameters are not present too
     */
    public ForexBillingParameters getParameters(ForexFeed feed) {
        // UNDEFINED gives NaN parameters and does not fall back to STANDARD.
        if (feed == ForexFeed.UNDEFINED) {
            return ForexBillingParameters.UNDEFINED_PARAMS;
        }
        ForexBillingParameters params = feedParameters.get(feed);
        // Lookup order: the feed's own entry, then STANDARD, then EMPTY_PARAMS.
        if (params == null && feed != ForexFeed.STANDARD) {
            params = feedParameters.get(ForexFeed.STANDARD);
        }
        return params != null ? params : ForexBillingParameters.EMPTY_PARAMS;
    }

    /**
     * @return all non-empty symbol parameters
     */
    public Collection<ForexBillingParameters> getSymbolParameters() {
        return symbolParameters.values();
    }

    /**
     * @param symbol symbol to return parameters for
     * @return parameters for provided {@code symbol} &mdash;
     * default feed parameters merged with symbol parameters, default and symbol one
     */
    public ForexBillingParameters getParameters(String symbol) {
        ForexBillingParameters symbolParams = symbolParameters.get(symbol);
        ForexBillingParameters feedParams = getParameters(ForexFeed.getFeedForSymbol(symbol));
        // NaN fields in the symbol parameters are filled from the feed parameters.
        return (symbolParams != null) ? symbolParams.merge(feedParams) : feedParams;
    }

    @Override
    public String toString() {
        return "ForexBilling{" +
                "billingId=" + getBillingId() +
                ", name='" + getName() + '\'' +
                '}';
    }

    public double getCommissions(OrderData order, double filled) {
        // No legs or zero filled quantity means no commission.
        if (order.getLegsCount() != 0 && filled != 0) {
            ForexBillingParameters params = getParameters(order.getSymbol());
            double ticketFee = round(params.getTradeTicket());
            // Example: filled -300000 with lot size 100000 gives rate 3. With trade rate 1.5 and
            // ticket 2, the fee is max(2, 4.5) = 4.5. abs makes sells cost the same as buys.
            double rate = Math.abs(filled / order.getForexLotSize());
            double rateFee = round(params.getTradeRate() * rate);
            // If either parameter is NaN, Math.max returns NaN, so undefined parameters yield a
            // NaN commission.
            return round(Math.max(ticketFee, rateFee));
        } else {
            return 0.0;
        }
    }

    public static double round(double value) {
        return TosMath.round3(value);
    }

    private static class IdIndexer extends NumberKeyIndexer<ForexBilling> implements Serializable {
        private static final long serialVersionUID = 4876635633102279730L;

        @Override
        public long getNumberKey(ForexBilling value) {
            return value.getBillingId();
        }

        /**
         * Resolves to the shared instance after deserialization.
         */
        protected Object readResolve() {
            return ID_INDEXER;
        }
    }

    private static class EmptyBilling extends ForexBilling {
        private static final long serialVersionUID = -6546276209317294863L;

        EmptyBilling() {
            super(0L, "Empty", "Empty", Collections.emptyMap(), Collections.emptyMap());
        }

        /**
         * Keeps EMPTY a singleton after deserialization.
         */
        protected Object readResolve() {
            return EMPTY;
        }
    }

    private static class UndefinedBilling extends ForexBilling {
        private static final long serialVersionUID = 7732797340762530797L;

        UndefinedBilling() {
            super(0L, "Undefined", "Undefined",
                    Collections.singletonMap(ForexFeed.STANDARD, ForexBillingParameters.UNDEFINED_PARAMS),
                    Collections.emptyMap());
        }

        /**
         * Keeps UNDEFINED a singleton after deserialization.
         */
        protected Object readResolve() {
            return UNDEFINED;
        }
    }
}
