/*
 * Builds one SPAN margining result for an underlying by reading risk data from an externally
 * computed account balance rather than deriving risk arrays itself. Initialization gets the
 * projected account balance, simulating pending trades as positions when there are any, then finds
 * the combined commodity by code. The position result is assembled from matching Position
 * components and each order result from that order's OrderPart components. Component risks and
 * minimums are subtracted, option equity is added and scaled deltas are split by side. The result
 * is rebuilt and a worst-loss index chosen only after a successful initialization, and the group
 * calculator later sets the spread charge that generateRawMaximalRisk uses.
 */
package com.fenvetro.tos.tda.margin.span;

import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.Component;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.spanmargin.CombinedCommodity;
import com.ameritrade.jasom.margins.service.spanmargin.CommodityGroup;
import com.ameritrade.jasom.margins.service.spanmargin.SPANMarginingResult;
import com.ameritrade.jasom.margins.service.spanmargin.SPANRiskArray;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;
import com.fenvetro.margining.impl.scenario.WorstRiskSelector;
import com.fenvetro.margining.impl.span.SpanCalculationStrategy;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.MarginParameterMathModel;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.analysis.SimulatedPositionHelper;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.tda.margin.TDAMLMarginingResult;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link SpanMarginingResult} implementation that takes its data from
 * tda-math-jasom project classes (MarginWrapper class, AccountMapper etc.)
 */
public class TDAMLSpanMarginingResult extends SpanMarginingResult<TDAMLSpanMarginingResult.TDAMLSpanResult> implements TDAMLMarginingResult {

    /**
     * Per-scenario risks for one SPAN result, sized for the 16 scenarios whose prices
     * buildResultPrices fills.
     */
    public static class TDAMLSpanResult extends SpanResult {
        private static final long serialVersionUID = 4227314092136196372L;

        /**
         * Indexed by scenario 0 to 15; any other index throws ArrayIndexOutOfBoundsException in
         * the accessors.
         */
        protected final double[] risks = new double[16];

        /**
         * Zeroes the risks along with the inherited state, so buildResult can refill a reused
         * result without piling up earlier values.
         */
        @Override
        protected void clear() {
            super.clear();
            Arrays.fill(risks, 0);
        }

        /**
         * Gets risk by scenario index
         *
         * @param scenarioIndex scenario index
         * @return risk by scenario index
         */
        public double getRisk(int scenarioIndex) {
            return risks[scenarioIndex];
        }

        /**
         * Sets risk by scenario index
         * @param index scenario index
         * @param risk risk value to set
         */
        public void setRisk(int index, double risk) {
            risks[index] = risk;
        }
    }

    /**
     * Supplies the orders, trades, wrapper and parameters read during initialization and every
     * build.
     */
    protected final PositionMarginContext pmc;
    protected final MarginablePricing pricing;
    /**
     * Filled during initialize; every build method reads the SPAN result from it.
     */
    protected AccountBalance tdaMLAccountBalance;
    /**
     * Matching commodity from the external SPAN result, null until initialize finds it;
     * getCombinedCommodityRisk returns 0 while it is null.
     */
    protected CombinedCommodity tdaMLCommodity;
    /**
     * Built lazily by getOrderComponentMap and then reused as is for the life of this object.
     */
    protected Map<Long, List<Component>> tdaMLOrderComponentMap;

    /**
     * @param pmc PositionMarginContext that contains all necessary parameters and data
     * @param mapping MarginableMapping object
     * @param composite MarginableComposite to build result from
     * @param position position that corresponds to this object
     * @param fmpp instrument's FMPP
     * @param pricing MarginablePricing object
     * @param accountFactor account SPAN factor
     * @param intradayAllowed flag if intraday prices are allowed
     * @param commodity CombinedCommodity object that represents its data for this result
     * @param riskArrayParameters RiskArrayParameters object
     * @param deliveryChargeAllowed flag if delivery charge should be calculated
     */
    public TDAMLSpanMarginingResult(PositionMarginContext pmc, MarginableMapping mapping, MarginableComposite composite,
                                    MarginablePosition position, FuturesMarginProfileParameters fmpp, MarginablePricing pricing, double accountFactor,
                                    boolean intradayAllowed, com.fenvetro.margining.kit.span.CombinedCommodity commodity, RiskArrayParameters riskArrayParameters,
                                    boolean deliveryChargeAllowed) {
        // Supplies the TDAML span calculation, scenario calculation and worst-risk selection
        // strategies as defaults.
        this(pmc, mapping, composite, position, fmpp, pricing, accountFactor, intradayAllowed,
            commodity, riskArrayParameters, new TDAMLSpanCalculationStrategy(),
            new TDAMLScenarioCalculationStrategy(),
            new TDAMLWorstRiskSelector(), deliveryChargeAllowed);
    }

    /**
     * @param pmc PositionMarginContext that contains all necessary parameters and data
     * @param mapping MarginableMapping object
     * @param composite MarginableComposite to build result from
     * @param position position that corresponds to this object
     * @param fmpp instrument's FMPP
     * @param pricing MarginablePricing object
     * @param accountFactor account SPAN factor
     * @param intradayAllowed flag if intraday prices are allowed
     * @param commodity CombinedCommodity object that represents its data for this result
     * @param riskArrayParameters RiskArrayParameters object
     * @param spanCalculationStrategy SPAN calculation strategy
     * @param scenarioCalculationStrategy scenario calculation strategy
     * @param worstRiskSelector strategy that provides worst risk index
     * @param deliveryChargeAllowed flag if delivery charge should be calculated
     */
    public TDAMLSpanMarginingResult(PositionMarginContext pmc, MarginableMapping mapping, MarginableComposite composite,
                                    MarginablePosition position, FuturesMarginProfileParameters fmpp, MarginablePricing pricing, double accountFactor,
                                    boolean intradayAllowed, com.fenvetro.margining.kit.span.CombinedCommodity commodity, RiskArrayParameters riskArrayParameters,
                                    @Nullable SpanCalculationStrategy spanCalculationStrategy, @Nullable ScenarioCalculationStrategy scenarioCalculationStrategy,
                                    @Nullable WorstRiskSelector worstRiskSelector, boolean deliveryChargeAllowed) {
        super(mapping, composite, position,
            pmc.getOrders(), fmpp, accountFactor, intradayAllowed, spanCalculationStrategy,
            scenarioCalculationStrategy, worstRiskSelector, deliveryChargeAllowed, TradingTime::getMillis);
        this.pmc = pmc;
        this.pricing = pricing;
        // The same coerced strike calculator from the account context is used for risk array
        // recalculation, worst-index selection and the rebuild.
        CoercedStrikeCalculator coercedStrikeCalculator = pmc.getAccountMarginContext().getCoercedStrikeCalculator();
        recalculateRiskArrays(pricing, commodity, riskArrayParameters, coercedStrikeCalculator);
        // Riskless strategy, worst-loss index and result rebuild follow only when the inherited
        // initialized flag is set after the recalculation; otherwise all three are skipped.
        if (initialized) {
            setRisklessStrategy(createRisklessStrategy());
            // The worst index is chosen with the riskless strategy set just above, and the rebuild
            // then uses that index.
            updateWorstLossIndex(worstRiskSelector.getWorstRiskIndex(pricing, coercedStrikeCalculator, risklessStrategy));
            rebuildResult(pricing, coercedStrikeCalculator, getWorstLossIndex());
        }
    }

    /**
     * Charge = (group margin sum minus this commodity's factor-adjusted risk) / (group delta
     * scaling factor sum times the initial/maintenance ratio). Example: (5000 - 4000) / (2 * 1.25)
     * = 400. A zero denominator gives an infinite or NaN charge under double arithmetic.
     */
    public void computeAndSetSpreadCharge(double totalDeltaScalingFactor, double spreadChargeAdjustment) {
        setSpreadCharge((spreadChargeAdjustment - getCombinedCommodityRisk()) / (totalDeltaScalingFactor * commodity.getChargeParameters().getInitialMaintenanceRatio()));
    }

    @Override
    protected boolean initialize(CoercedStrikeCalculator coercedStrikeCalculator) {
        if (!super.initialize(coercedStrikeCalculator)) {
            return false; // not able to perform initialization
        }
        // Only a non-empty trade list triggers the simulated wrapper; otherwise
        // tdaMLAccountBalance keeps whatever it already holds going into the check below.
        if (pmc.getTrades() != null && !pmc.getTrades().isEmpty()) {
            SimulatedPositionHelper helper = new SimulatedPositionHelper(pmc.getMarginingContext(), pmc.getGlobalParameters(), pmc.getWrapper().getTosAccount(), pmc.getTrades(),
                    pmc.getCurrencyConverter());
            TDAMarginWrapper wrapper = helper.createTDAMarginWrapperTradeAsPosition(pmc, pmc.getAccountMarginContext().getPositions(),
                    pmc.getWrapper().getAccountMapper(coercedStrikeCalculator));
            // Computed for futures trading with the context's force-PnR flag; the projected
            // account supplies the balance.
            tdaMLAccountBalance = wrapper.getMarginResult(MLTradingType.FUTURES, coercedStrikeCalculator, pmc.isForcePnrCalculation())
                    .getProjectedAccount().getAccountBalance();
            position.getCoercedComponentQuantity(0);
        }
        // Also covers a trade simulation that yields a balance without a SPAN result.
        if (tdaMLAccountBalance == null || tdaMLAccountBalance.getSPANResult() == null) {
            tdaMLAccountBalance = pmc.getWrapper()
                    .getMarginResult(MLTradingType.FUTURES, coercedStrikeCalculator, pmc.isForcePnrCalculation())
                    .getProjectedAccount().getAccountBalance();
        }
        SPANMarginingResult spanMarginingResult = tdaMLAccountBalance.getSPANResult();
        if (spanMarginingResult == null) {
            return false;
        }
        CommodityGroup commodityGroup = spanMarginingResult.getCommodityGroup("");
        if (commodityGroup == null) {
            return false;
        }
        // Success depends on the external result holding a combined commodity with the same code
        // as this result's commodity.
        tdaMLCommodity = commodityGroup.getCombinedCommodity(commodity.getCode());
        return tdaMLCommodity != null;
    }

    protected RisklessStrategy createRisklessStrategy() {
        return new TDAMLSpanRisklessStrategy(pmc);
    }

    @Override
    protected void prepareCalculationContext() {
        super.prepareCalculationContext();
        scenarioCalculationContext.setWorstLossIndex(tdaMLCommodity.getRiskArray().getWorstLossIndex());
    }

    /**
     * Returns a link to tda-math-jasom AccountBalance object from which
     * this object was built.
     *
     * @return AccountBalance object
     */
    public AccountBalance getTdaMLAccountBalance() {
        return tdaMLAccountBalance;
    }

    /**
     * Returns commodity account SpanFactor-adjusted final risk
     *
     * @return commodity account SpanFactor-adjusted final risk
     */
    public double getCombinedCommodityRisk() {
        // Example: an initial final risk of 1000 with an account factor of 1.5 gives 1500.
        return tdaMLCommodity != null ? tdaMLCommodity.getInitialFinalRisk() * accountFactor : 0;
    }

    /**
     * Returns MarginingContext associated with this object
     *
     * @return MarginingContext object associated with this object
     */
    public MarginingContext getMarginingContext() {
        return pmc.getWrapper().getMarginingContext();
    }

    @Override
    protected TDAMLSpanResult createEmptySpanResult() {
        return new TDAMLSpanResult();
    }

    @Override
    protected TDAMLSpanResult[] createEmptyOrdersResults() {
        // Sized to the current order count; entries stay null until they are filled.
        return new TDAMLSpanResult[orders.size()];
    }

    /**
     * Adds the position's equity, minimum, both deltas and all 16 risks onto the total.
     */
    protected void copyPositionIntoTotal() {
        totalResult.setEquity(totalResult.getEquity() + positionResult.getEquity());
        totalResult.setMinimum(totalResult.getMinimum() + positionResult.getMinimum());
        totalResult.setPositiveDelta(totalResult.getPositiveDelta() + positionResult.getPositiveDelta());
        totalResult.setNegativeDelta(totalResult.getNegativeDelta() + positionResult.getNegativeDelta());
        for (int i = 0; i < totalResult.risks.length; ++i) {
            totalResult.risks[i] += positionResult.risks[i];
        }
    }

    /**
     * Unlike the position copy, only deltas and risks are added; order equity and minimum stay out
     * of the total.
     */
    protected void copyOrderRiskArraysIntoTotal(MarginableOrder order) {
        TDAMLSpanResult orderResult = getOrderResult(order);
        totalResult.setPositiveDelta(totalResult.getPositiveDelta() + orderResult.getPositiveDelta());
        totalResult.setNegativeDelta(totalResult.getNegativeDelta() + orderResult.getNegativeDelta());
        for (int i = 0; i < totalResult.risks.length; ++i) {
            totalResult.risks[i] += orderResult.risks[i];
        }
    }

    @Override
    protected void calculateOrderResult(MarginablePosition position, MarginableOrder order, TDAMLSpanResult result,
                                        CoercedStrikeCalculator coercedStrikeCalculator) {
        buildForOrder(order, result);
    }

    /**
     * An order with no matching parts gets prices only, with zero risks, equity, minimum and
     * deltas.
     */
    protected void buildForOrder(MarginableOrder order, TDAMLSpanResult result) {
        List<Component> orderParts = getOrderComponentMap().getOrDefault(order.getOrderId(), Collections.emptyList());
        buildResult(tdaMLAccountBalance.getSPANResult(), result, Collections.emptyList(), orderParts);
    }

    @Override
    protected void calculateResult(MarginablePosition position, TDAMLSpanResult result,
                                   CoercedStrikeCalculator coercedStrikeCalculator) {
        buildForPosition();
    }

    /**
     * Only Position components of this underlying go in; order parts are handled per order in
     * buildForOrder.
     */
    protected void buildForPosition() {
        List<Component> positions = new ArrayList<>();
        tdaMLAccountBalance.getAccount().getComponents().stream()
            .filter(this::componentMatchesUnderlying)
            .forEach(component -> {
                if (component instanceof Position) {
                    positions.add(component);
                }
            });
        buildResult(tdaMLAccountBalance.getSPANResult(), positionResult, positions, Collections.emptyList());
    }

    /**
     * Case-insensitive comparison of the component's main underlying symbol with this result's
     * underlying symbol.
     */
    protected boolean componentMatchesUnderlying(Component component) {
        return component.getSecurity().getMainUnderlyingSecurity().getSymbol().equalsIgnoreCase(getUnderlying().getSymbol());
    }

    /**
     * Clearing first means rebuilding the same result replaces its values; prices are set before
     * components, and positions are added before order parts.
     */
    protected void buildResult(SPANMarginingResult mlResult, TDAMLSpanResult spanResult, List<Component> positions, List<Component> orderParts) {
        spanResult.clear();
        buildResultPrices(spanResult);
        positions.forEach(component -> addComponentToResult(component, spanResult));
        orderParts.forEach(component -> addComponentToResult(component, spanResult));
    }

    /**
     * Groups OrderPart components of the context's underlying symbol by order id, keeping their
     * order of appearance. The map is built once on first use, so components added to the balance
     * afterwards are not seen.
     */
    private Map<Long, List<Component>> getOrderComponentMap() {
        if (tdaMLOrderComponentMap == null) {
            tdaMLOrderComponentMap = new HashMap<>();
            tdaMLAccountBalance.getAccount().getComponents().stream()
                    .filter(component -> component.getSecurity().getMainUnderlyingSecurity().getSymbol().equalsIgnoreCase(pmc.getUnderlyingSymbol()))
                    .forEach(component -> {
                        if (component instanceof OrderPart) {
                            OrderPart orderPart = (OrderPart) component;
                            Long orderId = orderPart.getOrder().getId();

                            List<Component> matchingComponents = tdaMLOrderComponentMap.computeIfAbsent(orderId, k -> new LinkedList<>());

                            matchingComponents.add(component);

                            tdaMLOrderComponentMap.put(orderId, matchingComponents);
                        }
                    });
        }
        return tdaMLOrderComponentMap;
    }

    protected void buildResultPrices(TDAMLSpanResult spanResult) {
        // One root price per scenario, taken from the inherited calculateRootPrice.
        for (int i = 0; i < 16; ++i) {
            spanResult.setFuturePrice(i, calculateRootPrice(i));
        }
    }

    /**
     * Components without a risk array in this commodity are skipped entirely and add nothing.
     */
    protected void addComponentToResult(Component component, TDAMLSpanResult spanResult) {
        SPANRiskArray componentRiskArray = tdaMLCommodity.getComponentRiskArray(component);
        if (componentRiskArray == null) {
            return;
        }
        addRiskArrayToResult(componentRiskArray, spanResult);
        addEquityToResult(component, componentRiskArray, spanResult);
        addMinimumToResult(component, componentRiskArray, spanResult);
        addDeltaToResult(component, componentRiskArray, spanResult);
    }

    protected void addRiskArrayToResult(SPANRiskArray componentRiskArray, TDAMLSpanResult spanResult) {
        for (int i = 0; i < 16; ++i) {
            // Component risks are subtracted, so the result holds them with the opposite sign: a
            // component risk of 250 lowers that scenario's risk by 250.
            spanResult.setRisk(i, spanResult.getRisk(i) - componentRiskArray.getRisk(i));
        }
    }

    protected void addEquityToResult(Component component, SPANRiskArray componentRiskArray, TDAMLSpanResult spanResult) {
        // Only option components add equity; all other securities leave it unchanged.
        if (component.getSecurity().isOption()) {
            spanResult.setEquity(spanResult.getEquity() + componentRiskArray.getEquity());
        }
    }

    protected void addMinimumToResult(Component component, SPANRiskArray componentRiskArray, TDAMLSpanResult spanResult) {
        spanResult.setMinimum(spanResult.getMinimum() - componentRiskArray.getMinimum());
    }

    protected void addDeltaToResult(Component component, SPANRiskArray componentRiskArray, TDAMLSpanResult spanResult) {
        // Example: delta -300 with scaling factor 100 gives 3. A buy adds 3 to the positive delta
        // and a sell subtracts 3 from the negative delta, so the positive delta only grows and the
        // negative delta only falls.
        double delta = Math.abs(componentRiskArray.getDelta() / riskArrayParameters.getDeltaScalingFactor());
        if (component.isBuy()) {
            spanResult.setPositiveDelta(spanResult.getPositiveDelta() + delta);
        } else {
            spanResult.setNegativeDelta(spanResult.getNegativeDelta() - delta);
        }
    }

    @Override
    public void recalculateMargin(MarginablePricing pricing, MarginableComposite composite,
                                  CoercedStrikeCalculator coercedStrikeCalculator) {
        // Only updates the shared wrapper; this result is not rebuilt here.
        pmc.getWrapper().update(pricing, composite, coercedStrikeCalculator, pmc.isForcePnrCalculation());
    }

    @Override
    public MLSecurityMapper getSecurityMapper(CoercedStrikeCalculator coercedStrikeCalculator) {
        return pmc.getWrapper().getAccountMapper(
                pmc.getGlobalParameters(), coercedStrikeCalculator).getSecurityMapper();
    }

    @Override
    public Instrument getUnderlying() {
        return pmc.getUnderlying();
    }

    /**
     * Scenario risk and spread charge share the same rate: risk = rate * totalRisk + rate *
     * spreadCharge * deltaScalingFactor. Example with rate 1, total risk 1000, charge 4 and
     * scaling factor 100: 1000 + 400 = 1400.
     */
    protected double generateRawMaximalRisk(boolean regular, int scenario) {
        double intradayRate = getUnderlyingRiskFactor(regular);
        double risk = totalResult.getRisk(scenario) * intradayRate;
        risk += intradayRate * spreadCharge * riskArrayParameters.getDeltaScalingFactor();
        return risk;
    }

    protected double getUnderlyingRiskFactor(boolean regular) {
        MarginingContext ctx = getMarginingContext();
        FuturesMarginProfileParameter parameter = FuturesMarginProfileParameter.FUTURES_INTRADAY_MARGIN_TDAML;
        // Outside intraday margin the raw rate is 1; either way the value passes through
        // adjustValue with the context's margin limits before use.
        double rawIntradayMargin = isIntradayMargin(regular) ? fmpp.getValue(parameter) : 1;
        return MarginParameterMathModel.adjustValue(rawIntradayMargin, parameter, ctx.getMarginLimits());
    }

    /**
     * Reads the intraday window start from the FMPP parameters through the inherited getTime;
     * getEndTime reads the end the same way.
     */
    protected long getStartTime() {
        return getTime(FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME_TDAML);
    }

    protected long getEndTime() {
        return getTime(FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME_TDAML);
    }

    /**
     * Produces text such as SYMBOL[Price = x.xxx],OPTSYM[RA = (r0;r1;...;)] with one entry for
     * each futures option component with a non-zero coerced quantity. Every listed option shows
     * the same total risks, and the parentheses stay empty when the result is not initialized.
     */
    public String createDataDump(double underlyingPrice) {
        StringBuilder sb = new StringBuilder();
        sb.append(position.getUnderlyingSymbol());
        sb.append("[Price = ").append(DoubleFormat.DOUBLE3.format(underlyingPrice)).append(']');
        for (int j = 0; j < position.getComponentCount(); ++j) {
            // Zero-quantity components are skipped before the instrument lookup.
            if (TosMath.isZero(position.getCoercedComponentQuantity(j))) {
                continue;
            }
            MarginableInstrument instrument = position.getMarginableInstrument(j);
            if (instrument != null) {
                String symbol = instrument.getSymbol();
                if (SymbolUtil.isFuturesOptionSymbol(symbol)) {
                    sb.append(',');
                    sb.append(symbol);
                    sb.append("[RA = (");

                    if (initialized) {
                        for (int i = 0; i < getScenarioCount(); ++i) {
                            sb.append(totalResult.risks[i]).append(';');
                        }
                    }

                    sb.append(")]");
                }
            }
        }
        return sb.toString();
    }

}
