package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.margining.kit.span.ChargeSpread;
import com.fenvetro.margining.kit.span.SeriesIntracommoditySpreadCharge;
import com.fenvetro.margining.kit.span.SpreadChargeParameters;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameters;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.util.FuturesExpiration;
import com.fenvetro.tos.util.TimeProvider;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * SPAN margin computed here from the prices: futures move by their price scan range, options on
 * futures are repriced at the moved futures price and volatility. Short options are charged at
 * least the commodity's short option minimum, and deltas of different contract months form the
 * commodity's spreads, which are charged at the spread rates.
 */
public abstract class TOSMLSpanMarginingResult extends SpanMarginingResult<TOSMLSpanMarginingResult.TOSMLSpanResult> {
    private static final long serialVersionUID = 1L;

    /**
     * Profit and loss of the positions in each scenario, and their deltas by contract month.
     */
    public static class TOSMLSpanResult extends SpanResult {
        private static final long serialVersionUID = 1L;

        protected final double[] risks = new double[SCENARIO_COUNT];
        /**
         * Net delta (scaled by the delta scaling factor) by the start of the contract month, in
         * milliseconds.
         */
        protected final SortedMap<Long, Double> expirationDeltas = new TreeMap<>();

        @Override
        protected void clear() {
            super.clear();
            Arrays.fill(risks, 0);
            expirationDeltas.clear();
        }

        @Override
        public double getRisk(int scenarioIndex) {
            return risks[scenarioIndex];
        }

        public void setRisk(int scenarioIndex, double risk) {
            risks[scenarioIndex] = risk;
        }

        public SortedMap<Long, Double> getExpirationDeltas() {
            return expirationDeltas;
        }

        /**
         * Adds a delta to its side and to its contract month.
         */
        protected void addDelta(long expiration, double delta) {
            if (delta > 0)
                positiveDelta += delta;
            else
                negativeDelta += delta;
            expirationDeltas.merge(expiration, delta, Double::sum);
        }

        /**
         * Adds the other's scenario figures and deltas.
         */
        protected void addRisks(TOSMLSpanResult other) {
            for (int i = 0; i < risks.length; i++)
                risks[i] += other.risks[i];
            positiveDelta += other.positiveDelta;
            negativeDelta += other.negativeDelta;
            other.expirationDeltas.forEach((expiration, delta) -> expirationDeltas.merge(expiration, delta, Double::sum));
        }
    }

    protected final ScenarioBasedVolatilityCalculator volatilityCalculator;
    private final SpanPricingParameters pricingParameters;

    protected TOSMLSpanMarginingResult(MarginableMapping mapping, MarginableComposite composite, MarginablePosition position,
        List<? extends MarginableOrder> orders, FuturesMarginProfileParameters fmpp, double accountFactor,
        boolean intradayAllowed, ScenarioBasedVolatilityCalculator volatilityCalculator, boolean deliveryChargeAllowed)
    {
        this(mapping, composite, position, orders, fmpp, accountFactor, intradayAllowed, volatilityCalculator,
            deliveryChargeAllowed, TimeProvider.DEFAULT);
    }

    protected TOSMLSpanMarginingResult(MarginableMapping mapping, MarginableComposite composite, MarginablePosition position,
        List<? extends MarginableOrder> orders, FuturesMarginProfileParameters fmpp, double accountFactor,
        boolean intradayAllowed, ScenarioBasedVolatilityCalculator volatilityCalculator, boolean deliveryChargeAllowed,
        TimeProvider timeProvider)
    {
        super(mapping, composite, position, orders, fmpp, accountFactor, intradayAllowed, null, null, null,
            deliveryChargeAllowed, timeProvider);
        this.volatilityCalculator = volatilityCalculator;
        this.pricingParameters = new SpanPricingParameters(volatilityCalculator);
    }

    @Override
    protected TOSMLSpanResult createEmptySpanResult() {
        return new TOSMLSpanResult();
    }

    @Override
    protected TOSMLSpanResult[] createEmptyOrdersResults() {
        return new TOSMLSpanResult[orders.size()];
    }

    /**
     * After the calculation the spread charge is set from the deltas of the total at the worst
     * scenario.
     */
    @Override
    public void recalculateRiskArrays(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        super.recalculateRiskArrays(pricing, coercedStrikeCalculator);
        if (initialized)
            spreadCharge = -calculateSpreadCharge(totalResult.getExpirationDeltas());
    }

    /**
     * @return net deltas of the total by contract month.
     */
    SortedMap<Long, Double> getTotalExpirationDeltas() {
        return totalResult.getExpirationDeltas();
    }

    @Override
    protected void calculateResult(MarginablePosition position, TOSMLSpanResult result, CoercedStrikeCalculator coercedStrikeCalculator) {
        fillResult(position, position, false, result, coercedStrikeCalculator);
        result.setEquity(spanCalculationStrategy.calculatePositionEquity(riskContext.getPricing()));
    }

    @Override
    protected void calculateOrderResult(MarginablePosition position, MarginableOrder order, TOSMLSpanResult result,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        fillResult(position, order, true, result, coercedStrikeCalculator);
        result.setEquity(spanCalculationStrategy.calculateOrderEquity(orders.indexOf(order), riskContext.getPricing()));
    }

    /**
     * Orders are riskless in a scenario where they gain and pay nothing, and only the worst order
     * of a cancel group counts.
     */
    @Override
    protected void calculateRiskless(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        setRisklessStrategy(new SpanRisklessStrategy(commodity, Collections.singletonList(this),
            Collections.singletonList(pricing), true));
    }

    @Override
    protected void copyPositionIntoTotal() {
        totalResult.addRisks(positionResult);
        totalResult.setEquity(totalResult.getEquity() + positionResult.getEquity());
        totalResult.setMinimum(totalResult.getMinimum() + positionResult.getMinimum());
    }

    /**
     * Equity, minimum and cost of a risky order are added by the span calculation strategy.
     */
    @Override
    protected void copyOrderRiskArraysIntoTotal(MarginableOrder order) {
        totalResult.addRisks(getOrderResult(order));
    }

    /**
     * Fills the scenario profits and losses, the short option minimum, the deltas and the futures
     * prices of the legs.
     *
     * @param mapped the legs' prices are found through the mapping (for orders), else by index
     */
    protected void fillResult(MarginableComposite legs, MarginablePosition quantities, boolean mapped, TOSMLSpanResult result,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        result.clear();
        MarginablePricing pricing = riskContext.getPricing();
        for (int k = 0; k < legs.getComponentCount(); k++) {
            double qty = quantities.getCoercedComponentQuantity(k);
            MarginableInstrument instrument = legs.getMarginableInstrument(k);
            if (qty == 0 || instrument == null)
                continue;
            double valueFactor = MarginingUtil.getValueFactor(instrument);
            double contracts = instrument.getContractSize() > 0 ? qty / instrument.getContractSize() : qty;
            if (instrument.getMarginableInstrumentType().isOption()) {
                String futures = instrument.getUnderlyingSymbol();
                double price = getPrice(pricing, instrument.getUnderlyingInstrument(), -1);
                addOption(result, instrument, futures, price, qty * valueFactor, contracts, coercedStrikeCalculator);
                if (qty < 0)
                    result.setMinimum(result.getMinimum() - commodity.getShortOptionMinimum() * -contracts);
            } else {
                double price = getPrice(pricing, instrument, mapped ? -1 : k);
                for (int i = 0; i < SCENARIO_COUNT; i++) {
                    double move = calculateScenarioPrice(instrument.getSymbol(), price, i) - price;
                    result.risks[i] += move * qty * valueFactor * getScenarioWeight(i);
                }
                result.addDelta(getExpiration(instrument.getSymbol()), contracts / getDeltaScalingFactor());
            }
        }
        for (int i = 0; i < SCENARIO_COUNT; i++)
            result.setFuturePrice(i, calculateRootPrice(i));
    }

    /**
     * Reprices the option at each scenario's futures price and volatility; without a model price the
     * option is valued at its intrinsic value.
     */
    private void addOption(TOSMLSpanResult result, MarginableInstrument instrument, String futures, double futuresPrice,
        double money, double contracts, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        PricingParameters fpp = new PricingParameters();
        fpp.setRootPrice(futuresPrice);
        fpp = pricingParameters.preparePricingParameters(getMarginingContext(), fpp, instrument, coercedStrikeCalculator);
        OptionsModel model = MarginingUtil.getOptionsModel(getMarginingContext(), instrument);
        double volatility = fpp.getVolatility();
        double volatilityRange = getVolatilityRange(futures, volatility);
        GreekSet greeks = new GreekSet();
        double base = price(model, fpp, greeks);
        boolean intrinsic = Double.isNaN(base);
        double strike = fpp.getStrike();
        boolean put = fpp.isPut();
        if (intrinsic)
            base = intrinsic(futuresPrice, strike, put);
        for (int i = 0; i < SCENARIO_COUNT; i++) {
            double scenarioFuturesPrice = calculateScenarioPrice(futures, futuresPrice, i);
            double scenarioPrice;
            if (intrinsic) {
                scenarioPrice = intrinsic(scenarioFuturesPrice, strike, put);
            } else {
                fpp.setRootPrice(scenarioFuturesPrice);
                fpp.setVolatility(Math.max(volatility + getVolatilityOffset(i) * volatilityRange, 0));
                scenarioPrice = price(model, fpp, null);
                if (Double.isNaN(scenarioPrice))
                    scenarioPrice = intrinsic(scenarioFuturesPrice, strike, put);
            }
            result.risks[i] += (scenarioPrice - base) * money * getScenarioWeight(i);
        }
        double delta = intrinsic ? (put ? (futuresPrice < strike ? -1 : 0) : (futuresPrice > strike ? 1 : 0)) : greeks.getDelta();
        result.addDelta(getExpiration(futures), delta * contracts / getDeltaScalingFactor());
    }

    private static double price(OptionsModel model, PricingParameters fpp, GreekSet greeks) {
        if (model == null || OptionsModel.isValidForPricing(fpp) != null)
            return Double.NaN;
        return model.priceOption(fpp, greeks);
    }

    private static double intrinsic(double price, double strike, boolean put) {
        return Math.max(put ? strike - price : price - strike, 0);
    }

    /**
     * @return the instrument's price: by the component index if one is given, else through the
     * mapping; the underlying's price if the instrument has none there.
     */
    private double getPrice(MarginablePricing pricing, MarginableInstrument instrument, int componentIndex) {
        int index = componentIndex >= 0 ? componentIndex : instrument == null ? -1 : mapping.getComponentIndex(instrument);
        double price = index >= 0 && index < pricing.getComponentCount() ? pricing.getComponentPrice(index) : Double.NaN;
        return Double.isNaN(price) ? pricing.getUnderlyingPrice() : price;
    }

    /**
     * @return start of the futures' contract month in milliseconds (UTC), 0 if the symbol has none.
     */
    protected static long getExpiration(String futures) {
        return getExpiration(FuturesExpiration.fromFutures(futures));
    }

    private static long getExpiration(FuturesExpiration expiration) {
        if (expiration == FuturesExpiration.UNPARSABLE)
            return 0;
        return LocalDate.of(expiration.getYear(), expiration.getMonth() + 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /**
     * @return the commodity's spread charge (and delivery charge, if allowed) for the deltas by
     * contract month, per delta scaling factor.
     */
    protected double calculateSpreadCharge(SortedMap<Long, Double> expirationDeltas) {
        if (commodity == null)
            return 0;
        double charge = calculateSpreadCharge(commodity.getChargeParameters(), expirationDeltas);
        if (deliveryChargeAllowed)
            charge += calculateSpreadCharge(commodity.getDeliveryChargeParameters(), expirationDeltas);
        return charge;
    }

    /**
     * Forms spreads in priority order: first between the contract months the series spreads name,
     * then within each tier (between its contract months) and between tiers, each leg taking its
     * delta on its side from what earlier spreads left.
     */
    private static double calculateSpreadCharge(SpreadChargeParameters parameters, SortedMap<Long, Double> expirationDeltas) {
        if (parameters == null || parameters.getChargeMethod() != SpreadChargeParameters.SpreadChargeMethod.TABLE)
            return 0;
        Map<Long, Double> remaining = new LinkedHashMap<>(expirationDeltas);
        double charge = 0;

        // series spreads between named contract months
        Map<String, Integer> monthTiers = new HashMap<>();
        Map<Integer, Long> tierMonths = new HashMap<>();
        for (SeriesIntracommoditySpreadCharge spread : parameters.getSeriesIntracommoditySpreads()) {
            for (SeriesIntracommoditySpreadCharge.Leg leg : spread.getLegs()) {
                if (!monthTiers.containsKey(leg.getContractMonth())) {
                    monthTiers.put(leg.getContractMonth(), monthTiers.size() + 1);
                    tierMonths.put(monthTiers.size(), getExpiration(FuturesExpiration.fromExpirationString(leg.getContractMonth())));
                }
            }
        }
        if (!monthTiers.isEmpty()) {
            Map<Integer, Double> net = new HashMap<>();
            tierMonths.forEach((tier, month) -> net.put(tier, remaining.getOrDefault(month, 0.0)));
            List<ChargeSpread> spreads = new ArrayList<>();
            for (SeriesIntracommoditySpreadCharge spread : parameters.getSeriesIntracommoditySpreads())
                spreads.add(spread.mapToChargeSpread(monthTiers));
            charge += formSpreads(spreads, net, null);
            net.forEach((tier, delta) -> remaining.put(tierMonths.get(tier), delta));
        }

        // spreads within and between tiers
        Map<Integer, Double> net = new HashMap<>();
        Map<Integer, Double> offsetting = new HashMap<>();
        for (SpreadChargeParameters.Tier tier : parameters.getTiers()) {
            double positive = 0;
            double negative = 0;
            for (Map.Entry<Long, Double> e : remaining.entrySet()) {
                if (e.getKey() >= tier.getStartTime() && e.getKey() < tier.getEndTime()) {
                    if (e.getValue() > 0)
                        positive += e.getValue();
                    else
                        negative += e.getValue();
                }
            }
            net.merge(tier.getNumber(), positive + negative, Double::sum);
            offsetting.merge(tier.getNumber(), Math.min(positive, -negative), Double::sum);
        }
        charge += formSpreads(parameters.getSpreads(), net, offsetting);
        return charge;
    }

    /**
     * Forms the spreads in priority order. A spread whose legs all lie in one tier takes the
     * tier's offsetting delta; other spreads take the tiers' net deltas, legs of side 'A' on one
     * side and of side 'B' on the other.
     *
     * @return the charge of the spreads formed.
     */
    private static double formSpreads(List<ChargeSpread> spreads, Map<Integer, Double> net, Map<Integer, Double> offsetting) {
        List<ChargeSpread> sorted = new ArrayList<>(spreads);
        sorted.sort(Comparator.comparingInt(ChargeSpread::getPriority));
        double charge = 0;
        for (ChargeSpread spread : sorted) {
            List<ChargeSpread.Leg> legs = spread.getLegs();
            if (legs.isEmpty())
                continue;
            int firstTier = legs.get(0).getTier();
            boolean intraTier = offsetting != null && legs.size() > 1 && legs.stream().allMatch(l -> l.getTier() == firstTier);
            if (intraTier) {
                double available = offsetting.getOrDefault(firstTier, 0.0);
                double count = available / Math.abs(legs.get(0).getDelta());
                if (count > 0 && !Double.isInfinite(count)) {
                    charge += count * spread.getRate();
                    offsetting.put(firstTier, 0.0);
                }
                continue;
            }
            double firstNet = net.getOrDefault(firstTier, 0.0);
            if (firstNet == 0)
                continue;
            double sideSign = Math.signum(firstNet);
            char firstSide = legs.get(0).getSide();
            double count = Double.POSITIVE_INFINITY;
            for (ChargeSpread.Leg leg : legs) {
                double sign = leg.getSide() == firstSide ? sideSign : -sideSign;
                double delta = net.getOrDefault(leg.getTier(), 0.0) * sign;
                count = Math.min(count, delta > 0 && leg.getDelta() != 0 ? delta / Math.abs(leg.getDelta()) : 0);
            }
            if (count <= 0 || Double.isInfinite(count))
                continue;
            charge += count * spread.getRate();
            for (ChargeSpread.Leg leg : legs) {
                double sign = leg.getSide() == firstSide ? sideSign : -sideSign;
                net.merge(leg.getTier(), -sign * count * Math.abs(leg.getDelta()), Double::sum);
            }
        }
        return charge;
    }
}
