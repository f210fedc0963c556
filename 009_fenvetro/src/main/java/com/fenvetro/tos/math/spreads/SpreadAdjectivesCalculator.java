package com.fenvetro.tos.math.spreads;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.Margining;
import com.fenvetro.margining.kit.MarginingParametersValues;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.TradingTime;
import com.dxfeed.event.market.Quote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides calculation of spread properties.
 * Options are priced using the options model; leg prices are taken as mark prices (averaged quotes).
 * <p>Calculated spread properties are: <p><ul>
 * <li>total spread price by legs</li>
 * <li>total Greeks</li>
 * <li>max profit percentage</li>
 * <li>profit/loss to margin ratio</li>
 * <li>Probability of profit</li>
 * </ul>
 */
public class SpreadAdjectivesCalculator {
    private static final Logging log = Logging.getLogging(SpreadAdjectivesCalculator.class);

    static {
        // Debug output is switched off for this class.
        log.configureDebugEnabled(false);
    }

    private final CoercedStrikeCalculator coercedStrikeCalculator;
    private final boolean doCaching;
    private final QuotesProvider quotesProvider;
    private final StockParametersResolver stockResolver;
    /**
     * Both caches are keyed by symbol and stay null when caching is off. They are plain HashMaps
     * with no locking.
     */
    private Map<String, GreekSet> greeksCache;
    private Map<String, PricingParameters> pricingParametersCache;

    public SpreadAdjectivesCalculator(QuotesProvider quotesProvider, CoercedStrikeCalculator coercedStrikeCalculator) {
        this(quotesProvider, coercedStrikeCalculator, true);
    }

    public SpreadAdjectivesCalculator(QuotesProvider quotesProvider, CoercedStrikeCalculator coercedStrikeCalculator, boolean doCaching) {
        if (quotesProvider == null)
            throw new NullPointerException("quotesProvider");
        this.quotesProvider = quotesProvider;
        this.doCaching = doCaching;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        stockResolver = new StockParametersResolver(quotesProvider, doCaching);
        // Any code that touches the caches must check doCaching first, because they are only
        // created here.
        if (doCaching) {
            greeksCache = new HashMap<String, GreekSet>();
            pricingParametersCache = new HashMap<String, PricingParameters>();
        }
    }

    // used for testing purposes only
    public Map<String, GreekSet> getGreeksCacheForTest() {
        return greeksCache;
    }

    // used for testing purposes only
    public Map<String, PricingParameters> getPricingParametersCacheForTest() {
        return pricingParametersCache;
    }

    public double calculateProbabilityOfProfit(OrderData order, long expiration) {
        StockParameters stockParameters = stockResolver.getStockParameters(order.getUnderlyingInstrument(), expiration);
        return SpreadProfitCalculator.calculateProbabilityOfProfit(order, stockParameters);
    }

    /**
     * Calculates price divided by the width between strikes of the two instruments.
     */
    public double calculatePriceByStrikesWidth(double price, Instrument firstInstrument, Instrument secondInstrument) {
        // When both strikes are equal the width is zero, and the division gives infinity, or NaN
        // for a zero price.
        return TosMath.round(price / Math.abs(secondInstrument.getStrike() - firstInstrument.getStrike()));
    }

    /**
     * Calculates max profit percentage of the order.
     * Returns NaN if the order is not a valid spread.
     */
    public double calculateMaxProfitPercentage(OrderData order) {
        SpreadProfitCalculator.SpreadDescriptor descriptor = new OrderSpreadDescriptorAdapter(order);
        // A non-null result from isValidDescriptor means the order is not a valid spread.
        if (SpreadProfitCalculator.isValidDescriptor(descriptor) != null)
            return Double.NaN;
        return SpreadProfitCalculator.calculatePotentialProfitPercentage(descriptor);
    }

    /**
     * Calculates profit/loss margin for order = max profit / margin. <br/>
     * Returns NaN if margin is zero.
     */
    public double calculatePLMargin(OrderData order) {
        double margin = calculateMargin(order);
        // Checked before max profit is computed, so a zero margin never reaches the division.
        if (TosMath.equals(margin, 0.0))
            return Double.NaN;
        double maxProfit = calculateMaxProfit(order);
        // Example: a max profit of 150 over a margin of 500 gives 0.3.
        return TosMath.round3(maxProfit / margin);
    }

    /**
     * Calculates spread total Greeks at the currently received quotes.
     * @param order Order for which total Greeks will be calculated.
     * @return GreekSet with NaN values if Greeks couldn't be calculated for some leg, total Greeks otherwise.
     */
    public GreekSet calculateGreeks(OrderData order) {
        return calculateGreeks(order.getLegs());
    }

    /**
     * Calculates spread total Greeks at the currently received quotes.
     * @param spread Combination of instruments and quantities is expected. Sign of quantity will be respected.
     * @return GreekSet with NaN values if Greeks couldn't be calculated for some leg, total Greeks otherwise.
     */
    public GreekSet calculateGreeks(List<OrderLeg> spread) {
        GreekSet greeks = new GreekSet();
        // The first leg with a NaN delta turns the whole set to NaN, discarding legs already
        // summed, and ends the loop.
        for (OrderLeg leg : spread) {
            GreekSet greeksForLeg = getGreeks(leg.getInstrument());
            if (Double.isNaN(greeksForLeg.getDelta())) {
                greeks.setNaN();
                break;
            }
            // The quantity sign is kept, so short legs subtract.
            greeks.add(greeksForLeg, leg.getQuantity());
        }
        return greeks;
    }

    /**
     * Calculates spread total price by mark prices.
     * @param spread Combination of instruments and quantities is expected. Sign of quantity will be respected.
     * @return sum of mark prices (respecting sign).
     */
    public double calculatePriceByLegs(List<OrderLeg> spread) {
        double result = 0;
        for (OrderLeg leg : spread) {
            // Example: bid 1.00 and ask 1.20 give a mark of 1.10, and a quantity of -2 adds -2.20.
            result += getMarkPrice(leg.getInstrument()) * leg.getQuantity();
        }
        return TosMath.round(result);
    }

    public boolean isDoCaching() {
        return doCaching;
    }

    /**
     * Drops all caches, located in the calculator.
     */
    public void dropCaches() {
        // Returns without doing anything when caching is off, because the caches are null then.
        if (!doCaching) return;
        greeksCache.clear();
        stockResolver.clear();
        pricingParametersCache.clear();
    }

    private PricingParameters getPricingParameters(Instrument instrument) {
        if (!doCaching)
            return calculatePricingParameters(instrument);
        // An entry stays until dropCaches runs, so later quotes, volatility and time are not seen
        // before that.
        PricingParameters pricingParameters = pricingParametersCache.get(instrument.getSymbol());
        if (pricingParameters == null) {
            pricingParametersCache.put(instrument.getSymbol(), pricingParameters = calculatePricingParameters(instrument));
        }
        return pricingParameters;
    }

    private GreekSet getGreeks(Instrument instrument) {
        if (!doCaching)
             return calculateGreeks(instrument);
        GreekSet greekSet = greeksCache.get(instrument.getSymbol());
        if (greekSet == null) {
            // NaN results are cached as well, so a leg that failed stays NaN until dropCaches.
            greeksCache.put(instrument.getSymbol(), greekSet = calculateGreeks(instrument));
        }
        return greekSet;
    }

    private PricingParameters calculatePricingParameters(Instrument instrument) {
        PricingParameters pricingParameters = new PricingParameters();
        pricingParameters.setYield(StockParametersResolver.calculatePercentageYield(instrument.getRootInstrument(), quotesProvider));
        pricingParameters.setVolatility(quotesProvider.getOptionSeriesVolatility(instrument));
        pricingParameters.setRootPrice(quotesProvider.getTrade(instrument.getRootInstrument().getSymbol()).getPrice());
        pricingParameters.setUnderlyingFactor(instrument.getUnderlyingFactor());
        pricingParameters.setEuropean(instrument.isEuropeanOption());
        pricingParameters.setPut(instrument.getOptionType() == OptionType.PUT);
        // Days are counted from the current trading time at calculation, and a cached entry keeps
        // that count.
        pricingParameters.setDaysToExpiration(PricingParameters.daysToExpiration(instrument.getExpiration(), TradingTime.getMillis()));
        pricingParameters.setStrike(instrument.getStrike());
        pricingParameters.setInterestRate(quotesProvider.getInterestRate());
        return pricingParameters;
    }

    private GreekSet calculateGreeks(Instrument instrument) {
        GreekSet greeks = new GreekSet();
        PricingParameters pricingParameters = getPricingParameters(instrument);
        String errorMessage = OptionsModel.isValidForPricing(pricingParameters);
        // Parameters that are not valid give NaN Greeks instead of an exception.
        if (errorMessage != null)
            greeks.setNaN();
        else
            OptionsModel.DEFAULT.priceOption(pricingParameters, greeks);
        return greeks;
    }

    private double calculateMargin(OrderData order) {
        Margining margining = Margining.getInstance(coercedStrikeCalculator);
        // Margin uses the order's current leg and underlying prices through the adapter, with
        // default margining parameters.
        margining.regroupOrder(MarginingParametersValues.DEFAULT, new OrderMarginablePricingAdapter(order), order);
        return margining.getMargin();
    }

    private double calculateMaxProfit(OrderData order) {
        double cost = calculateCoercedCost(order);
        // For a positive quantity, max profit is cost times the profit percentage. Otherwise it is
        // the absolute coerced cost.
        return order.getQuantity() > 0 ?
                cost * calculateMaxProfitPercentage(order) :
                    Math.abs(cost);
    }

    private double calculateCoercedCost(OrderData order) {
        double result = 0;
        for (int i = 0; i < order.getLegs().size(); i++) {
            // Legs with zero coerced quantity add nothing. Example: a quantity of 2, a mark of 1.5
            // and a DV of 100 add 300.
            double coercedQuantity = order.getCoercedComponentQuantity(i);
            if (coercedQuantity != 0) {
                Instrument legInstrument = order.getLeg(i).getInstrument();
                result += coercedQuantity * getMarkPrice(legInstrument) * legInstrument.getDV();
            }
        }
        return result;
    }

    private double getMarkPrice(Instrument instrument) {
        Quote quote = quotesProvider.getQuote(instrument.getSymbol());
        // The mark is the bid/ask midpoint, and a NaN on either side gives a NaN mark.
        return (quote.getBidPrice() + quote.getAskPrice()) / 2;
    }

    /**
     * An inner class, so that leg pricing goes through the calculator's own parameter cache.
     */
    private class OrderSpreadDescriptorAdapter implements SpreadProfitCalculator.SpreadDescriptor {
        private final OrderData order;

        public OrderSpreadDescriptorAdapter(OrderData order) {
            this.order = order;
        }

        @Override
        public OrderData getOrderData() {
            return order;
        }

        @Override
        public PricingParameters getPricing(int leg_index) {
            return getPricingParameters(order.getLeg(leg_index).getInstrument());
        }
    }
}
