/*
 * Computes risk-based margin for a position on one underlying, plus its pending orders. It
 * revalues each component under a set of percentage moves of the underlying price and sums price
 * change times quantity into per-scenario risk arrays. The scenario group, a class and a
 * per-option minimum come from the context's RBM parameters. When the context has an expected
 * price range, a second two-scenario group is evaluated into separate EPR arrays. initialize
 * allocates the result objects once and calculateResult fills them; rebuildResult copies the
 * position result into the total, adds the orders that are not riskless at one scenario, and
 * recomputes minimums and equity. Getters add order cost, scale by the multiplier and negate to
 * give margin, minimum and buying-power effect.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.TOSMLWorstRiskSelector;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.margining.kit.MarginingAtomBase;
import com.fenvetro.margining.kit.OrderGroupComparator;
import com.fenvetro.rbm.RBMGroup;
import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"ForLoopReplaceableByForEach"})
public class RBMarginingResult extends ScenarioBasedMarginingResult<RBMarginingResult.RBResult> implements RiskBasedMarginingResult {
    // Supplies the RBM parameters, the expected price range, the interest rate and the option
    // models used by the calculations below.
    private final TosMarginingContext marginingContext;
    // Scales every value from calculateMaximalRisk and calculateEprRisk after order cost is added:
    // a risk of -1000 with cost 0 and multiplier 1.5 gives -1500, so getMargin reports 1500.
    private final double rbmMultiplier;
    // Looked up by underlying symbol in initialize and only exposed through getRBMClass.
    private String rbmClass;
    private RBMGroup rbmGroup; // cached instance used for calculation
    // Built in initialize from the expected price range; while null the EPR pass in
    // calculateResult is skipped and the EPR scenario count is zero.
    private RBMGroup eprRbmGroup;
    // Per-option minimum for the underlying, scaled by the option multiplier in calculateMinimum;
    // non-option components get no minimum.
    private double rbmMinimum;
    // Fills interest rate, yield, strike, expiry and volatility for each option component before
    // its base and scenario prices are computed.
    private final BasicPricingParameters pricingParametersPreparer;

    public RBMarginingResult(TosMarginingContext marginingContext, MarginableMapping mapping,
        MarginableComposite composite,
        MarginablePosition position, List<OrderData> orders, MarginablePricing pricing,
        double rbmMultiplier, BasicPricingParameters pricingParametersPreparer, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // The scenario calculation strategy supplies order cost, order BP effect and equity; the
        // selector is handed to the base class.
        super(mapping, composite, position, orders,
            new RBScenarioCalculationStrategy(),
            new TOSMLWorstRiskSelector());
        this.marginingContext = marginingContext;
        this.rbmMultiplier = rbmMultiplier;
        this.pricingParametersPreparer = pricingParametersPreparer;
        // The fields above are assigned first, so any override of this class reached by this
        // recalculation already sees the context, multiplier and pricing preparer.
        recalculateRiskArrays(pricing, coercedStrikeCalculator);
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Always 0, whatever the pricing or composite.
        return 0;
    }

    public MarginingResultType getType() {
        return MarginingResultType.POLYNOMIAL;
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Pricing and composite are ignored; a null instrument is passed, as getMargin(int) and
        // getMinimum() do for the whole position.
        return getEquity(null, coercedStrikeCalculator); // Assuming RBM always has the only underlying
    }

    @Override
    public boolean hasPortfolioMarginable(CoercedStrikeCalculator coercedStrikeCalculator) {
        return false;
    }

    public double getMargin(int scenarioIndex) {
        // Risks are stored as signed value changes, with losses negative, so negating turns a loss
        // into a positive margin.
        return -calculateMaximalRisk(null, scenarioIndex);
    }

    @Override
    public double getMargin(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Uses the inherited worstLossIndex instead of a caller-supplied scenario.
        return -calculateMaximalRisk(instrument, worstLossIndex);
    }

    @Override
    public double getMargin(Instrument instrument, int scenarioIndex) {
        return -calculateMaximalRisk(instrument, scenarioIndex);
    }

    public double getMarginAtEpr(Instrument instrument, int scenarioIndex) {
        // With the group built in initialize, index 0 is the lower and index 1 the upper bound of
        // the expected price range.
        return -calculateEprRisk(instrument, scenarioIndex);
    }

    public double getScenarioValue(int scenarioIndex) {
        // Same value as getMargin(int) without the negation: order cost included and the
        // multiplier applied.
        return calculateMaximalRisk(null, scenarioIndex);
    }

    public double getMinimum() {
        // Index -1 makes calculateMaximalRisk read the accumulated minimum instead of a scenario
        // risk.
        return -calculateMaximalRisk(null, -1);
    }

    @Override
    public double getMinimum(Instrument instrument) {
        return -calculateMaximalRisk(instrument, -1);
    }

    @Override
    public double getBPEffect(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Equity minus margin, e.g. equity 500 and margin 1200 give a buying-power effect of -700.
        return getEquity(instrument, coercedStrikeCalculator) - getMargin(instrument, coercedStrikeCalculator);
    }

    @Override
    public double getBPEffect(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex) {
        // Same as the worst-scenario form, but with the margin taken at the given scenario.
        return getEquity(instrument, coercedStrikeCalculator) - getMargin(instrument, scenarioIndex);
    }

    public double getBPEffectAtEpr(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex) {
        // Margin comes from the EPR arrays, so scenarioIndex must be an EPR index.
        return  getEquity(instrument, coercedStrikeCalculator) - getMarginAtEpr(instrument, scenarioIndex);
    }

    @Override
    public double getQuantity(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        // An instrument absent from the mapping yields 0; otherwise the coerced quantity is
        // divided by contract size, e.g. 300 units at contract size 100 give 3.
        int k = mapping.getComponentIndex(instrument);
        return k == -1 ? 0 : position.getCoercedComponentQuantity(k) / instrument.getContractSize();
    }

    @Override
    public double getEquity(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Before initialization there are no results to read, so NaN is returned.
        if (!initialized)
            return Double.NaN;
        return ((RBResult)totalResult).getEquity(MarginingUtil.getSymbol(instrument));
    }

    public String getRBMClass() {
        return rbmClass;
    }

    public RBMGroup getRBMGroup() {
        return rbmGroup;
    }

    @Override
    public TosMarginingContext getMarginingContext() {
        return marginingContext;
    }

    public int getScenarioCount() {
        return rbmGroup == null ? 0 : rbmGroup.getScenarioCount();
    }

    protected boolean initialize(CoercedStrikeCalculator coercedStrikeCalculator) {
        RBMParameters params = getMarginingContext().getRBMParameters();
        // Without parameters initialization fails and no result objects are allocated.
        if (params == null) {
            return false;
        }
        rbmClass = params.getClassForUnderlying(position.getUnderlyingSymbol());
        rbmGroup = params.getGroupForUnderlying(position.getUnderlyingSymbol());
        rbmMinimum = params.getMinimumForUnderlying(position.getUnderlyingSymbol());
        // The underlying is taken from the first component's instrument, which must be an
        // Instrument for this cast.
        Instrument underlying = ((Instrument)position.getMarginableInstrument(0)).getUnderlyingInstrument();
        ExpectedPriceRange epr = getMarginingContext().getEpr(underlying, true);
        if (epr != null) {
            // two extra scenarios at the lower and upper bounds of the expected price range
            eprRbmGroup = new RBMGroup("EPR", 1., new double[] {epr.getLower(), epr.getUpper()});
        }
        // Zero when there is no expected price range, which gives the EPR arrays a length of zero.
        int eprScenarioCount = eprRbmGroup == null ? 0 : eprRbmGroup.getScenarioCount();
        // Results are allocated only on the first successful call; later calls reuse these objects
        // and calculateResult re-clears them.
        if (totalResult == null) {
            totalResult = new RBResult(rbmGroup.getScenarioCount(), eprScenarioCount);
            positionResult = new RBResult(rbmGroup.getScenarioCount(), eprScenarioCount);
            if (!orders.isEmpty()) {
                ordersResults = new RBResult[orders.size()];
                ordersCost = new MarginingAtomBase[orders.size()];
                for (int i = 0; i < orders.size(); i++) {
                    ((RBResult[])ordersResults)[i] = new RBResult(rbmGroup.getScenarioCount(), eprScenarioCount);
                    // Cost atoms share their index with ordersResults and with the orders list,
                    // which rebuildResult relies on.
                    ordersCost[i] = MarginingUtil.createOrderCostAtom(orders.get(i), mapping, coercedStrikeCalculator, false);
                }
                // The riskless matrix covers only the regular scenarios, not the EPR ones.
                setRisklessStrategy(new RBRisklessStrategy(orders, rbmGroup.getScenarioCount()));
            }
        }
        return true;
    }

    @Override
    protected void calculateOrderResult(MarginablePosition position, MarginableOrder order, RBResult result, CoercedStrikeCalculator coercedStrikeCalculator) {
        // The order itself is ignored; the result is computed from the given position exactly as
        // calculateResult does.
        calculateResult(position, result, coercedStrikeCalculator);
    }

    @Override
    protected void calculateResult(MarginablePosition position, RBResult result, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Must be set before clear, because clear sizes the EPR arrays from this field.
        result.eprScenarioCount = eprRbmGroup == null ? 0 : eprRbmGroup.getScenarioCount();
        result.clear(getScenarioCount());
        calculateResult(position, result, coercedStrikeCalculator, false);
        if (eprRbmGroup != null)
            calculateResult(position, result, coercedStrikeCalculator, true);
        // Drops per-symbol arrays whose symbol was not marked during this pass; the null-keyed
        // totals stay.
        result.compact();
    }

    private void calculateResult(MarginablePosition position, RBResult result, CoercedStrikeCalculator coercedStrikeCalculator, boolean eprRisks) {
        // The same routine fills either the regular or the EPR arrays, paired with the matching
        // scenario group.
        Map<String, RiskArray> riskArrays = eprRisks ? result.eprRiskArrays : result.riskArrays;
        RBMGroup group = eprRisks ? eprRbmGroup : rbmGroup;
        // One parameter object is reused across all components and scenarios, so the root price is
        // reset for each option before preparation.
        PricingParameters fpp = new PricingParameters();
        for (int k = 0; k < position.getComponentCount(); k++) {
            double coercedComponentQuantity = position.getCoercedComponentQuantity(k);
            // A zero quantity would add only zero risk, so the component is skipped.
            if (coercedComponentQuantity == 0)
                continue;
            MarginableInstrument instrument = position.getMarginableInstrument(k);
            boolean isOption = SymbolUtil.isOptionSymbol(instrument.getSymbol());
            final double basePrice;
            if (isOption) {
                // Set before preparation because the preparer computes implied volatility from the
                // root price already in fpp.
                fpp.setRootPrice(riskContext.getUnderlyingPrice());
                fpp = pricingParametersPreparer.preparePricingParameters(getMarginingContext(), fpp, instrument, coercedStrikeCalculator);
                // Base price is the model value at the current underlying price; each scenario
                // price is compared with it.
                basePrice = calculateOptionPrice(MarginingUtil.getOptionsModel(getMarginingContext(), instrument), fpp);
            }
            else
                basePrice = riskContext.getUnderlyingPrice();
            for (int i = 0; i < group.getScenarioCount(); i++) {
                // E.g. underlying 100 and a scenario percent of -0.15 give a root price of 85.
                final double rootPrice = riskContext.getUnderlyingPrice() * (1 + group.getPricePercent(i));
                final double scenarioPrice;
                if (isOption) {
                    fpp.setRootPrice(rootPrice);
                    scenarioPrice = calculateOptionPrice(MarginingUtil.getOptionsModel(getMarginingContext(), instrument), fpp);
                }
                else
                    scenarioPrice = rootPrice;
                double priceDelta = scenarioPrice - basePrice;
                // For 100 units of the underlying with base 100 and scenario 85, the change is -15
                // and the risk is -1500; losses are negative.
                final double risk = priceDelta * coercedComponentQuantity;
                result.addRisk(riskArrays, instrument.getSymbol(), i, risk);
            }
        }
    }

    public void rebuildResult(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex) {
        if (!initialized)
            return;
        // Each rebuild starts from the position-only result, so order results from earlier
        // rebuilds do not accumulate.
        RBResult.copy((RBResult)positionResult, (RBResult)totalResult);
        if (orders.isEmpty()) {
            // Without orders, minimum and equity are computed over the position alone.
            rebuildMinimum(position, pricing, (RBResult)totalResult);
            rebuildEquity(position, pricing, (RBResult)totalResult);
            ((RBResult)totalResult).compact();
            return;
        }
        // A pooled scratch position holds the position plus orders and is returned to the pool in
        // the finally block.
        MarginablePositionFactory orderPosition = (MarginablePositionFactory)positionsPool.acquire();
        try {
            // The scratch position is zeroed over the composite, then the held position is added
            // with factor 1.
            orderPosition.assignZero(composite);
            orderPosition.addMapped(mapping, composite, position, 1);
            for (int k = 0; k < orders.size(); k++) {
                // An order riskless at this scenario is left out completely: its quantity, risk
                // and cost are not added.
                if (!risklessStrategy.isRiskless(orders.get(k),coercedStrikeCalculator,scenarioIndex)) {
                    addMappedToPosition(orderPosition, mapping, orders.get(k));
                    ((RBResult[])ordersResults)[k].cost =
                        scenarioCalculationStrategy.calculateOrderCost(ordersCost[k], null, pricing, composite, coercedStrikeCalculator);
                    RBResult.add(((RBResult[])ordersResults)[k], (RBResult)totalResult);
                }
            }
            // Minimum and equity cover the position plus only the orders added above.
            rebuildMinimum(orderPosition, pricing, (RBResult)totalResult);
            rebuildEquity(orderPosition, pricing, (RBResult)totalResult);
            ((RBResult)totalResult).compact();
        } finally {
            positionsPool.release(orderPosition);
        }
    }

    protected void calculateRiskless(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Only an RBRisklessStrategy is recalculated; any other strategy is left as it is.
        if (risklessStrategy instanceof RBRisklessStrategy)
            ((RBRisklessStrategy)risklessStrategy).recalculateRiskless(pricing, coercedStrikeCalculator);
    }

    protected class RBRisklessStrategy extends RisklessStrategy {
        private static final long serialVersionUID = 5567095096570176591L;

        private final List<? extends MarginableOrder> orders;
        /**
         * Indexed as [order][scenario]; true means the order is left out of rebuildResult at that
         * scenario.
         */
        private final boolean [][] riskless;
        private final int scenarioCount;

        RBRisklessStrategy(List<? extends MarginableOrder> orders, int scenarioCount) {
            this.orders = orders;
            this.riskless = new boolean [orders.size()][scenarioCount];
            this.scenarioCount = scenarioCount;
        }

        @Override
        public boolean isRiskless(MarginableOrder orderData, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex) {
            // The order must be one from the list given at construction, found by a linear
            // indexOf, and scenarioIndex must be below scenarioCount.
            return riskless[orders.indexOf(orderData)][scenarioIndex];
        }

       public void recalculateRiskless(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
           for (int scenario_index = 0; scenario_index < scenarioCount; scenario_index++) {
               // No increment here: the inner loop moves i to the first order of the next group.
               // Groups are runs of adjacent orders with no isNextGroup boundary between them.
               for (int i = 0; i < orders.size();) {
                   // within a group only the order with the worst BP effect may be risky
                   int worst_index = i;
                   double worst_bp_effect = scenarioCalculationStrategy.calculateOrderBPEffect(i, scenario_index, pricing, coercedStrikeCalculator);
                   // The group's first order starts as the worst and stays risky only if its BP
                   // effect is negative.
                   riskless[i][scenario_index] = worst_bp_effect >= 0;
                   for (i++; i < orders.size() && !OrderGroupComparator.isNextGroup(orders.get(i - 1), orders.get(i)); i++) {
                       double bp_effect = scenarioCalculationStrategy.calculateOrderBPEffect(i, scenario_index, pricing, coercedStrikeCalculator);
                       // E.g. if the second order of a group compares below the first, the first
                       // becomes riskless and the second is risky only if its effect is negative;
                       // orders that do not compare below the current worst become riskless.
                       if (MarginingUtil.compareBPEffects(bp_effect, worst_bp_effect) < 0) {
                           riskless[worst_index][scenario_index] = true;
                           worst_bp_effect = bp_effect;
                           worst_index = i;
                           riskless[i][scenario_index] = worst_bp_effect >= 0;
                       } else {
                           riskless[i][scenario_index] = true;
                       }
                   }
               }
            }
        }
    }

    protected void rebuildMinimum(MarginablePosition position, MarginablePricing pricing, RBResult result) {

        // clearMinimum also empties the markers, so only symbols marked by addMinimum survive
        // until the next clear.
        result.clearMinimum();
        for (int i = 0; i < position.getComponentCount(); i++)
            result.addMinimum(position.getMarginableInstrument(i).getSymbol(), calculateMinimum(position, pricing, i));
    }

    protected double calculateMinimum(MarginablePosition position, MarginablePricing pricing, int componentIndex) {
        if (position.getCoercedComponentQuantity(componentIndex) == 0.)
            return 0.;
        MarginableInstrument mi = position.getMarginableInstrument(componentIndex);
        // Only options get a minimum, e.g. an RBM minimum of 37.5 with multiplier 100 gives 37.5
        // per contract.
        double scaledMinimum = SymbolUtil.isOptionSymbol(mi.getSymbol()) ? rbmMinimum * mi.getMultiplier() / 100. : 0.;
        if (position.getCoercedComponentQuantity(componentIndex) > 0.0)
            // limit long risks amount with the component price
            scaledMinimum = Math.min(scaledMinimum, pricing.getComponentPrice(componentIndex) * mi.getContractSize());
        // Negative like the scenario risks and scaled by contract count in either direction: 300
        // units at contract size 100 with a minimum of 20 give -60.
        return -scaledMinimum * Math.abs(position.getCoercedComponentQuantity(componentIndex) / mi.getContractSize());
    }

    protected void rebuildEquity(MarginablePosition position, MarginablePricing pricing, RBResult result) {
        // clearEquity empties the markers, so after this loop only symbols marked by addEquity
        // keep their per-symbol arrays at the next compact.
        result.clearEquity();
        for (int i = 0; i < position.getComponentCount(); i++)
            result.addEquity(position.getMarginableInstrument(i).getSymbol(),
                scenarioCalculationStrategy.calculateEquity(position, pricing, i));
    }

    protected double calculateMaximalRisk(Instrument from, int scenario) {
        if (!initialized) {
            return Double.NaN;
        }
        final double risk;
        switch (scenario) {
            // Integer.MIN_VALUE yields NaN without reading any array.
            case Integer.MIN_VALUE:
                return Double.NaN;
            case -1:
                // Index -1 reads the summed component minimums instead of a scenario risk.
                risk = ((RBResult)totalResult).getMinimum(MarginingUtil.getSymbol(from));
                break;
            default:
                risk = ((RBResult)totalResult).getRisk(MarginingUtil.getSymbol(from), scenario);
                break;
        }
        // Accumulated order cost is added before scaling, so it is scaled by the multiplier as
        // well.
        return (risk + ((RBResult)totalResult).getCost()) * rbmMultiplier;
    }

    private double calculateEprRisk(Instrument from, int scenario) {
        if (!initialized) {
            return Double.NaN;
        }
        // No special indices here; scenario must lie within the EPR array length.
        final double risk = ((RBResult)totalResult).getEprRisk(MarginingUtil.getSymbol(from), scenario);
        return (risk + ((RBResult)totalResult).getCost()) * rbmMultiplier;
    }

    public static class RBPricingParameters extends BasicPricingParameters {
        private static final long serialVersionUID = 417966482416353631L;

        @SuppressWarnings("WeakerAccess")
        public RBPricingParameters(ScenarioBasedVolatilityCalculator volatilityCalculator) {
            super(volatilityCalculator);
        }

        @Override
        public PricingParameters preparePricingParameters(MarginingContext context, PricingParameters fpp, MarginableInstrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
            // The context must be a TosMarginingContext and the instrument an Instrument, as the
            // casts in this method require.
            fpp.setInterestRate(((TosMarginingContext)context).getInterestRate());
            OptionSeriesVolatility osv = MarginingUtil.getOptionSeriesVolatility(context, instrument);
            // Yield becomes NaN when no series volatility is available for the instrument.
            fpp.setYield(osv == null ? Double.NaN : osv.getImpliedYield());
            // Days to expiration are measured from the current trading time, so repeated calls can
            // differ.
            fpp.setDaysToExpiration(instrument.getDaysToExpirationMillis(TradingTime.getMillis()));
            fpp.setEuropean(((Instrument)instrument).isEuropeanOption());
            fpp.setPut(instrument.getMarginableInstrumentType() == MarginableInstrumentType.PUT);
            // The coerced strike is scaled by the underlying factor before pricing.
            fpp.setStrike(instrument.getCoercedStrike(coercedStrikeCalculator) * ((Instrument)instrument).getUnderlyingFactor());
            // Reads the root price already in fpp, so the caller must set it first, as
            // calculateResult does.
            fpp.setVolatility(calculateImpliedVolatility(context, instrument, coercedStrikeCalculator,
                                    fpp.getInterestRate(), fpp.getYield(), fpp.getRootPrice(), fpp.getDaysToExpiration()));
            fpp.setUnderlyingFactor(((Instrument)instrument).getUnderlyingFactor());
            // Called after every field is set, so it sees the complete set of parameters.
            fpp.fitInRange();
            return fpp;
        }
    }

    public static class RBResult extends Result {
        private static final long serialVersionUID = 570402352179176110L;

        /**
         * Per-symbol arrays are kept only when this thread's value is Boolean.TRUE; set(true)
         * autoboxes to that instance, and an unset or false value keeps totals only.
         */
        public static final ThreadLocal<Boolean> KEEP_EXTRA_RISK_ARRAYS = new ThreadLocal<>();

        protected int scenarioCount;
        protected int eprScenarioCount;
        protected Map<String, RiskArray> riskArrays;
        protected Map<String, RiskArray> eprRiskArrays;
        protected double cost;
        /**
         * Symbols to keep at the next compact; every non-null key absent from this set is removed.
         */
        protected Set<String> markers;

        public RBResult(int scenarioCount, int eprScenarioCount) {
            this.scenarioCount = scenarioCount;
            riskArrays = new HashMap<>(1);
            // The null key holds the totals over all symbols; HashMap permits a null key.
            riskArrays.put(null, new RiskArray(scenarioCount));
            this.eprScenarioCount = eprScenarioCount;
            eprRiskArrays = new HashMap<>(1);
            eprRiskArrays.put(null, new RiskArray(eprScenarioCount));
            markers = new HashSet<>(0);
        }

        @Override
        public double getRisk(int scenarioIndex) {
            return getRisk(null, scenarioIndex);
        }

        protected double getRisk(String symbol, int scenarioIndex) {
            RiskArray r = riskArrays.get(symbol);
            // A symbol with no array reads as 0.0, not as the total.
            return r == null ? 0.0 : r.risks[scenarioIndex];
        }

        private double getEprRisk(String symbol, int scenarioIndex) {
            RiskArray r = eprRiskArrays.get(symbol);
            return r == null ? 0.0 : r.risks[scenarioIndex];
        }

        private void addRisk(Map<String, RiskArray> riskArrays, String symbol, int scenarioIndex, double risk) {
            // The null-keyed total array is always present, because the constructor adds it and
            // compact never removes it.
            RiskArray rTotal = riskArrays.get(null);
            rTotal.risks[scenarioIndex] += risk; // this one is for total array
            if (KEEP_EXTRA_RISK_ARRAYS.get() != Boolean.TRUE)
                return;
            markers.add(symbol);
            // A new per-symbol array takes its length from the total array of the same map, so EPR
            // and regular arrays keep their own sizes.
            RiskArray r = createOrGetArray(riskArrays, symbol, rTotal.getScenarioCount());
            r.risks[scenarioIndex] += risk;
        }

        @Override
        public double getEquity() {
            return getEquity(null);
        }

        protected double getEquity(String symbol) {
            RiskArray r = riskArrays.get(symbol);
            return r == null ? 0.0 : r.equity;
        }

        protected void addEquity(String symbol, double equity) {
            // Creates the total lazily from riskArrays at scenarioCount; equity and minimum live
            // only in the regular map.
            RiskArray rTotal = createOrGetArray(null);
            rTotal.equity += equity;
            if (KEEP_EXTRA_RISK_ARRAYS.get() != Boolean.TRUE)
                return;
            markers.add(symbol);
            RiskArray r = createOrGetArray(symbol);
            r.equity += equity;
        }

        protected void clearEquity() {
            for (RiskArray r : riskArrays.values())
                r.equity = 0;
            markers.clear();
        }

        @Override
        public double getMinimum() {
            return getMinimum(null);
        }

        protected double getMinimum(String symbol) {
            RiskArray r = riskArrays.get(symbol);
            return r == null ? 0.0 : r.minimum;
        }

        protected void addMinimum(String symbol, double minimum) {
            RiskArray rTotal = createOrGetArray(null);
            rTotal.minimum += minimum;
            if (KEEP_EXTRA_RISK_ARRAYS.get() != Boolean.TRUE)
                return;
            markers.add(symbol);
            RiskArray r = createOrGetArray(symbol);
            r.minimum += minimum;
        }

        protected void clearMinimum() {
            for (RiskArray r : riskArrays.values())
                r.minimum = 0;
            markers.clear();
        }

        protected double getCost() {
            return cost;
        }

        protected void clear(int scenarioCount) {
            // Callers must set eprScenarioCount first, since the EPR arrays are cleared to that
            // size.
            this.scenarioCount = scenarioCount;
            for (RiskArray r : riskArrays.values())
                r.clear(this.scenarioCount);
            for (RiskArray r : eprRiskArrays.values())
                r.clear(eprScenarioCount);
            cost = 0;
            markers.clear();
        }

        protected void compact() {
            // The null-keyed totals are never removed, since the key test excludes null.
            riskArrays.entrySet().removeIf(e -> e.getKey() != null && !markers.contains(e.getKey()));
            eprRiskArrays.entrySet().removeIf(e -> e.getKey() != null && !markers.contains(e.getKey()));
        }

        protected static void add(RBResult from, RBResult to) {
            // Checked only when assertions are enabled; the arrays are added regardless.
            assert from.scenarioCount == to.scenarioCount;
            addRiskArrays(from.riskArrays, to.riskArrays);
            addRiskArrays(from.eprRiskArrays, to.eprRiskArrays);
            // Cost is summed too, which is how order costs reach the total in rebuildResult.
            to.cost += from.cost;
        }

        private static void addRiskArrays(Map<String, RiskArray> from, Map<String, RiskArray> to) {
            for (Map.Entry<String, RiskArray> e : from.entrySet()) {
                RiskArray rFrom = e.getValue();
                RiskArray rTo = createOrGetArray(to, e.getKey(), rFrom.getScenarioCount());
                RiskArray.add(rFrom, rTo);
            }
        }

        protected static void copy(RBResult from, RBResult to) {
            // Set before clear so the target's EPR arrays are cleared to the source's size.
            to.eprScenarioCount = from.eprScenarioCount;
            to.clear(from.scenarioCount);
            copyRiskArrays(from.riskArrays, to.riskArrays);
            copyRiskArrays(from.eprRiskArrays, to.eprRiskArrays);
            to.cost = from.cost;
            // The source keys include the null total, which compact keeps anyway.
            to.markers.addAll(from.riskArrays.keySet()); // keep per-symbol arrays only for symbols of the existing position
        }

        private static void copyRiskArrays(Map<String, RiskArray> from, Map<String, RiskArray> to) {
            for (Map.Entry<String, RiskArray> e : from.entrySet()) {
                RiskArray rFrom = e.getValue();
                RiskArray rTo = createOrGetArray(to, e.getKey(), rFrom.getScenarioCount());
                RiskArray.copy(rFrom, rTo);
            }
        }

        private RiskArray createOrGetArray(String bySymbol) {
            return createOrGetArray(riskArrays, bySymbol, scenarioCount);
        }

        private static RiskArray createOrGetArray(Map<String, RiskArray> riskArrays, String bySymbol, int scenarioCount) {
            RiskArray r = riskArrays.get(bySymbol);
            if (r == null) {
                r = new RiskArray(scenarioCount);
                riskArrays.put(bySymbol, r);
            }
            // Checked only when assertions are enabled; an existing array is returned unchanged.
            assert r.getScenarioCount() == scenarioCount;
            return r;
        }
    }
}
