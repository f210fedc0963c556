/*
 * Computes portfolio-margin figures for one underlying from the risk-based margin result of the
 * securities margin run. It takes the effective group, then the product group and class group that
 * the RBM parameters assign to the underlying's symbol, and narrows the class group's risk array
 * to components whose main underlying symbol matches. Margin is the negated risk at the worst-loss
 * scenario times a product-group offset, or the array minimum when no worst-loss index applies;
 * equity, buying-power effect and per-instrument figures come from the same arrays. The matched
 * component, risk array, worst-loss index, offset and EPR risks are cached lazily, and
 * recalculateMargin clears them. Multileg order legs are summed per order, and only each order's
 * net losses per scenario enter the totals.
 */
package com.fenvetro.tos.tda.margin;

import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.Component;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.riskbasedmargin.ClassGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.ProductGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.RBHGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.RiskArray;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.rbm.RBMGroup;
import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.RiskBasedMarginingResult;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads worstLossIndex and offset as fields, so every getter that uses them first calls
 * getPositionRiskArray to fill them for the current margin result.
 */
public class TDAPMMarginingResult
    extends AbstractTDAMLMarginingResult implements RiskBasedMarginingResult
{
    /**
     * First component of the underlying flagged for PM calculation, or null until one is found; a
     * failed search is not cached and runs again on the next call.
     */
    private Component resultPosition;
    // class group risk array summed over the components of this underlying
    private RiskArray positionRiskArray;
    /**
     * -1 means no worst-loss scenario applies, in which case margin falls back to the risk array
     * minimum.
     */
    private int worstLossIndex = -1;
    // product group offset, 1 when no offset applies
    private double offset = 1;
    /**
     * Two-element cache built by getEprRisks; once built it stays until recalculateMargin, even
     * when both entries are NaN.
     */
    private double[] eprRiskArray;

    public TDAPMMarginingResult(PositionMarginContext pmc, boolean forcePnrCalculation)
    {
        super(pmc, forcePnrCalculation);
    }

    @Override
    public void recalculateMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // This clears the cached component, risk array, worst loss index, offset and EPR risks, so
        // the next query recomputes them from the current margin result.
        resultPosition = null;
        positionRiskArray = null;
        worstLossIndex = -1;
        offset = 1;
        eprRiskArray = null;
    }

    /**
     * Zero when no PM component exists or it has no PM requirement.
     */
    public int getScenarioCount(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        double[] scenarios = getScenarios(coercedStrikeCalculator);
        return scenarios != null ? scenarios.length : 0;
    }

    public Double getScenarioPercent(CoercedStrikeCalculator coercedStrikeCalculator, int scenario)
    {
        double[] scenarios = getScenarios(coercedStrikeCalculator);
        // Null for any index at or beyond the scenario count; index i matches risk array index i,
        // whose price point is set from this percent in getPositionRiskArray.
        return scenarios != null && scenarios.length > scenario ? scenarios[scenario] : null;
    }

    /**
     * Null when no PM component is found or the component carries no PM requirement.
     */
    double[] getScenarios(CoercedStrikeCalculator coercedStrikeCalculator) {
        Component component = findComponent(coercedStrikeCalculator);
        if (component == null)
            return null;
        if (component.getPmRequirement() == null)
            return null;
        return component.getPmRequirement().getScenarios(false);
    }

    @Override
    public boolean hasPortfolioMarginable(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return findComponent(coercedStrikeCalculator) != null;
    }

    /**
     * Positions are searched before the wider component list, so a flagged position wins over a
     * flagged non-position component of the same underlying.
     */
    protected Component findComponent(CoercedStrikeCalculator coercedStrikeCalculator) {
        if (resultPosition != null)
            return resultPosition;
        Component comp = findPosition(coercedStrikeCalculator);
        if (comp != null)
            return comp;
        // Fallback over all projected account components of this underlying; the first one flagged
        // for PM calculation is cached.
        List<Component> components = filterComponents(tdaMarginWrapper.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator, forcePnrCalculation).getProjectedAccount().getComponents());
        for (Component component : components) {
            if (component.isPMCalc()) {
                resultPosition = component;
                break;
            }
        }
        return resultPosition;
    }

    /**
     * Returns the cached component if set, otherwise caches and returns the first position of this
     * underlying flagged for PM calculation, or null.
     */
    protected Component findPosition(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        if (resultPosition != null)
            return resultPosition;
        List<Position> positions = filterComponents(tdaMarginWrapper.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator, forcePnrCalculation).getProjectedAccount().getPositions());

        for (Position position : positions) {
            if (position.isPMCalc()) {
                resultPosition = position;
                break;
            }
        }
        return resultPosition;
    }

    /**
     * Keeps input order and returns a new list, so callers may remove items without touching the
     * source collection.
     */
    protected <T extends Component> List<T> filterComponents(Collection<T> components) {
        List<T> result = new ArrayList<T>(components.size());
        for (T position : components) {
            String positionUnderlyingSymbol = position.getSecurity()
                 .getMainUnderlyingSecurity()
                 .getSymbol();

            if (underlying.getSymbol().equals(positionUnderlyingSymbol)) {
                result.add(position);

            }
        }
        return result;
    }

    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
                                     MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
                                   CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
    {
        // The buying-power effect is added as the free coefficient, a constant scaled by the
        // multiplier.
        acc.addFreeCoef(getBPEffect(pricing, composite, coercedStrikeCalculator) * multiplier);
    }

    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return MarginingPolynomialValue.NaN;
    }

    @Override public double getBPEffect(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // For example, equity 2000 and margin 750 give a buying-power effect of 1250.
        return getEquity(pricing, composite, coercedStrikeCalculator) - getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getBPEffect(Instrument ins, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return getEquity(ins, coercedStrikeCalculator) - getMargin(ins, coercedStrikeCalculator);
    }

    @Override public double getBPEffect(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator, int scenario)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // This call fills worstLossIndex and offset, so it must come before they are read on the
        // next line.
        RiskArray ra = getPositionRiskArray(coercedStrikeCalculator);
        if (ra == null)
            return 0;

        // With worst-loss index 3 and risk -1000 there at offset 0.8, margin is 800.
        return worstLossIndex == -1 ? getMinimum(coercedStrikeCalculator) : getMargin(coercedStrikeCalculator, worstLossIndex);
    }

    @SuppressWarnings("Duplicates")
    protected RiskArray getPositionRiskArray(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // A null result is not cached, so when no class group exists the lookup repeats on every
        // call.
        if (positionRiskArray != null)
            return positionRiskArray;

        RBHGroup rbhGroup = findEffectiveGroup(coercedStrikeCalculator);
        // The worst-loss index and offset are taken from the same effective group as the array,
        // keeping all three consistent.
        positionRiskArray = getPositionRiskArray(rbhGroup, coercedStrikeCalculator);
        worstLossIndex = getWorstLossIndex(rbhGroup);
        offset = getOffset(rbhGroup);
        return positionRiskArray;
    }

    // index 0 holds risk of scenario 0; index 1 holds risk of scenario 9
    protected double[] getEprRisks(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Entries stay NaN when no EPR risk array exists, and NaN then flows into getMarginAtEpr.
        if (eprRiskArray == null) {
            eprRiskArray = new double[] {Double.NaN, Double.NaN};
            RiskArray fullEprRiskArray = getEprRiskArray(coercedStrikeCalculator);
            if (fullEprRiskArray != null) {
                eprRiskArray[0] = fullEprRiskArray.getRisk(0);
                eprRiskArray[1] = fullEprRiskArray.getRisk(9);
            }
        }
        return eprRiskArray;
    }

    /**
     * Returns 1 unless the product group holds more than one class group, this class group exists
     * in it, a worst-loss index exists, and the class group's risk at that index is positive.
     */
    protected double getOffset(RBHGroup rbhGroup)
    {
        if (rbhGroup == null)
            return 1;

        ProductGroup pg = getProductGroup(rbhGroup);
        // We need to check if position belongs to the offset product group
        if (pg == null || pg.getClassGroups().size() == 1)
            return 1;

        ClassGroup cg = pg.getClassGroup(getClassGroupName());
        if (cg == null)
            return 1;

        int worstLossIndex = getWorstLossIndex(rbhGroup);
        if (worstLossIndex == -1)
            return 1;

        // Example: class group risk +400 at the worst-loss index of a product group with offset
        // 0.75 yields 0.75, so margin becomes 75 percent of the negated risk.
        if (cg.getRiskArray().getRisk(worstLossIndex) > 0)
            return pg.getOffset();
        return 1;
    }

    /**
     * Returns null when the class group is missing; otherwise the group array itself or a new
     * array summed from this underlying's components.
     */
    @SuppressWarnings("Duplicates")
    protected RiskArray getPositionRiskArray(RBHGroup rbhGroup, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        ClassGroup cg = getClassGroup(rbhGroup);
        if (cg == null)
            return null;
        RiskArray groupArray = cg.getRiskArray();
        List<Component> components = filterComponents(cg.getComponents());
        // When every component of the class group belongs to this underlying, the group array is
        // returned as is, keeping its own price points.
        if (components.size() == cg.getComponents().size())
            return groupArray;

        // The purpose of this method is to sum up components of the position we are covering

        // group order legs by order for processing below
        Map<Long, List<Component>> orderLegsPerOrder = groupOrderLegs(components);
        // Fresh array of the group's size, filled by summation below.
        RiskArray result = new RiskArray(groupArray.getArraySize(), 1);

        for (Component component : components) {
            if (component instanceof OrderPart) {
                // process all order legs together because we need to take
                // only multileg order part with negative total risk into consideration
                continue;
            }
            sumRiskArrays(result, cg.getComponentRiskArray(component), false);
        }

        // Order legs are added after the plain components, and only each order's negative
        // per-scenario totals are kept.
        sumOrderLegsRiskArrays(result, cg, orderLegsPerOrder);

        // Price, effective and flat volatility flags are copied from the group array, since
        // summation does not carry them over.
        result.setCalculatedPrice(groupArray.getCalculatedPrice());
        result.setEffective(groupArray.isEffective());
        result.setFlatVolatility(groupArray.isFlatVolatility());

        // A non-null scenario list implies findComponent found a component, so c below is not
        // null.
        double[] scenarios = getScenarios(coercedStrikeCalculator);
        if (scenarios != null) {
            Component c = findComponent(coercedStrikeCalculator);
            double price = c.getUnderlyingCalculatedPrice(c.getSecurity().getMainUnderlyingSecurity());
            for (int i = 0; i < scenarios.length; i++) {
                // Price point is the underlying price shifted by the scenario percent, e.g. price
                // 100 and scenario -0.15 give 85.
                result.setPricePoint(i, price * (1 + scenarios[i]), 0);
            }
        }

        return result;
    }


    /**
     * With ignorePositiveRisk, only finite negative risks are added per index, while minimum and
     * equity are always added; the loop runs over result's size, so riskArray must be at least
     * that long.
     */
    protected static void sumRiskArrays(RiskArray result, RiskArray riskArray, boolean ignorePositiveRisk)
    {
        if (ignorePositiveRisk) {
            for (int i = 0; i < result.getArraySize(); i++) {
                double risk = riskArray.getRisk(i);
                // skip NaN risks
                if (!Double.isNaN(risk) && risk < 0)
                    result.addRisk(i, risk);
            }
            result.addMinimum(riskArray.getMinimum());
            result.addEquity(riskArray.getEquity());
        } else {
            // Without the flag, the whole array is added through addFrom.
            result.addFrom(riskArray);
        }

        // The real haircut is summed here in both branches.
        result.setRealHairCut(result.getRealHairCut() + riskArray.getRealHairCut());
    }

    /**
     * Equity covers the whole underlying, while margin is taken at the given scenario index
     * without the order-part or minimum fallback used by the three-argument getMargin.
     */
    public double getBPEffect(CoercedStrikeCalculator coercedStrikeCalculator, int scenario)
    {
        return getEquity(null, null, coercedStrikeCalculator) - getMargin(coercedStrikeCalculator, scenario);
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return 0;
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // A missing class group yields zero equity.
        RiskArray ra = getPositionRiskArray(coercedStrikeCalculator);
        if (ra == null)
            return 0;

        return ra.getEquity();
    }

    /**
     * A null instrument gives the underlying's total equity; otherwise equity is summed over this
     * underlying's class group components whose security equals the mapped instrument.
     */
    @Override
    public double getEquity(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        if (instrument == null)
            return getEquity(null, null, coercedStrikeCalculator);

        Security security = getSecurityMapper(coercedStrikeCalculator).createSecurity(instrument);
        // Reads the class group straight from the effective group, not from the cached risk array.
        ClassGroup cg = findClassGroup(coercedStrikeCalculator);
        if (cg == null)
            return 0;
        double equity = 0;
        for (Component c : filterComponents(cg.getComponents()))
            if (c.getSecurity().equals(security))
                equity += cg.getComponentRiskArray(c).getEquity();
        return equity;
    }

    public double getMinimum(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Minimum of the narrowed array, used as margin when no worst-loss index exists.
        RiskArray ra = getPositionRiskArray(coercedStrikeCalculator);
        if (ra == null)
            return 0;

        return ra.getMinimum();
    }

    @Override public double getMinimum(Instrument instrument)
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Called first, the array lookup fills the offset field used in the result.
     */
    public double getMargin(CoercedStrikeCalculator coercedStrikeCalculator, int scenario)
    {
        RiskArray ra = getPositionRiskArray(coercedStrikeCalculator);
        if (ra == null)
            return 0;

        // Risk is negated so a loss becomes a positive requirement; a scenario gain gives a
        // negative value.
        double risk = -ra.getRisk(scenario);

        // Example: a +300 gain gives -300, which returns 0 when the PM component is an order part,
        // otherwise -300 times offset.
        if (risk < 0 && findComponent(coercedStrikeCalculator) instanceof OrderPart) {
            // order parts should not reduce margin requirements
            return 0;
        }

        return risk * offset;
    }

    /**
     * A null instrument gives the three-argument margin for the whole underlying.
     */
    @Override public double getMargin(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        if (instrument == null)
            return getMargin(null, null, coercedStrikeCalculator);

        Security security = getSecurityMapper(coercedStrikeCalculator).createSecurity(instrument);

        // This is a substitution for getPositionRiskArray() for specific instrument
        ClassGroup cg = findClassGroup(coercedStrikeCalculator);
        if (cg == null) {
            return 0;
        }
        // Worst-loss index and offset are computed locally here and leave the cached fields
        // untouched.
        RBHGroup group = findEffectiveGroup(coercedStrikeCalculator);
        int worstLossIndex = getWorstLossIndex(group);
        double offset = getOffset(group);

        RiskArray result = new RiskArray(cg.getRiskArray().getArraySize(), 1);
        List<Component> componentsForUnderlying = filterComponents(cg.getComponents());
        // Only components holding the mapped security remain; the list is a fresh copy, so the
        // class group is unchanged.
        componentsForUnderlying.removeIf(component -> !component.getSecurity().equals(security));
        Map<Long, List<Component>> orderLegsPerOrder = groupOrderLegs(componentsForUnderlying);

        for (Component component : componentsForUnderlying) {
            if (component instanceof OrderPart) {
                continue; // process later
            }
            sumRiskArrays(result, cg.getComponentRiskArray(component), false);
        }
        sumOrderLegsRiskArrays(result, cg, orderLegsPerOrder);

        // Unlike getMargin by scenario, a scenario gain is not clamped to zero for order parts.
        return worstLossIndex < 0 ? result.getMinimum() : -result.getRisk(worstLossIndex) * offset;
    }

    // scenario 0 uses risk of EPR scenario 0; scenario 1 uses risk of EPR scenario 9
    public double getMarginAtEpr(CoercedStrikeCalculator coercedStrikeCalculator, int scenario) {
        // Uses the cached offset field, so it reflects the last getPositionRiskArray call, or 1
        // right after recalculateMargin; the scenario must be 0 or 1.
        double[] eprRisks = getEprRisks(coercedStrikeCalculator);
        return -eprRisks[scenario] * offset;
    }

    /**
     * Non-order components are dropped; legs are keyed by order id, and orders come out in no set
     * order, which the sums do not depend on.
     */
    protected static Map<Long, List<Component>> groupOrderLegs(Collection<Component> components)
    {
        Map<Long, List<Component>> result = new HashMap<>();
        components.stream()
                .filter(component -> component instanceof OrderPart)
                .map(component -> (OrderPart) component)
                .forEach(component -> result.computeIfAbsent(component.getOrder().getId(),
                    k -> new ArrayList<>())
                    .add(component));
        return result;
    }

    /**
     * Each order's legs are summed in full first, so gains on one leg offset losses on another
     * before positives are dropped.
     */
    protected static void sumOrderLegsRiskArrays(RiskArray result, ClassGroup cg, Map<Long, List<Component>> orderLegsPerOrder)
    {
        orderLegsPerOrder.entrySet().stream()
            .map(Map.Entry::getValue)
            .forEach(legs -> {
                RiskArray multilegOrderRisks = new RiskArray(cg.getRiskArray().getArraySize(), 1);
                for (Component leg : legs) {
                    sumRiskArrays(multilegOrderRisks, cg.getComponentRiskArray(leg), false);
                }
                // Example: legs [-300, +100] and [+250, -50] sum to [-50, +50], so result gets -50
                // at index 0 and nothing at index 1.
                sumRiskArrays(result, multilegOrderRisks, true);
            });
    }

    @Override public double getMargin(Instrument instrument, int scenario)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getQuantity(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        if (instrument == null)
            return 0;

        Security security = getSecurityMapper(coercedStrikeCalculator).createSecurity(instrument);
        ClassGroup cg = findClassGroup(coercedStrikeCalculator);
        if (cg == null)
            return 0;
        // Signed quantity: each matching component's quantity times its side, so long and short
        // holdings net out.
        double qty = 0;
        for (Component c : filterComponents(cg.getComponents()))
            if (c.getSecurity().equals(security))
                qty += c.getSecurityQuantity() * TDAMarginHelper.getSide(c);

        return qty;
    }

    /**
     * Returns -1 for a missing group or product group, or when this class group's worst risk is
     * zero.
     */
    protected int getWorstLossIndex(RBHGroup rbhGroup)
    {
        if (rbhGroup == null)
            return -1;

        ProductGroup pg = getProductGroup(rbhGroup);
        if (pg == null)
            return -1;

        String cgName = getClassGroupName();
        if (cgName != null) {
            ClassGroup cg = pg.getClassGroup(cgName);
            // A zero worst risk means no loss to margin, so margin falls back to the array
            // minimum.
            if (cg != null && TosMath.isZero(cg.getRiskArray().getWorstRisk()))
                return -1;

            // In the default product group the class group's own worst-loss index is used;
            // otherwise, and when the class group name is null, the product group's index is used.
            if (pg.isDefaultProductGroup())
                return cg != null ? cg.getRiskArray().getWorstLossIndex() : -1;
        }
        return pg.getRiskArray().getWorstLossIndex();
    }

    public MarginingResultType getType()
    {
        return null;
    }

    /**
     * The TDACPM result comes from the account balance of the projected account in the securities
     * margin run.
     */
    protected com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult findResult(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return findAccountBalance(coercedStrikeCalculator).getTDACPMResult();
    }

    private AccountBalance findAccountBalance(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return tdaMarginWrapper.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator, forcePnrCalculation).getProjectedAccount().getAccountBalance();
    }

    /**
     * Null when there is no risk-based result; a null effective group inside a non-null result
     * would reach getProductGroup.
     */
    protected ProductGroup findProductGroup(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult result = findResult(coercedStrikeCalculator);
        return result == null ? null : getProductGroup(result.getEffectiveGroup());
    }

    /**
     * Null when RBM parameters are absent or assign no group to the underlying symbol.
     */
    private String getProductGroupName()
    {
        RBMParameters rbmParameters = getMarginingContext().getRBMParameters();
        RBMGroup rbmGroup = rbmParameters == null ? null : rbmParameters.getGroupForUnderlying(underlying.getSymbol());
        return rbmGroup == null ? null : rbmGroup.getName();
    }

    /**
     * rbhGroup must be non-null here; callers check it first.
     */
    protected ProductGroup getProductGroup(RBHGroup rbhGroup)
    {
        return rbhGroup.getProductGroup(getProductGroupName());
    }

    protected ClassGroup findClassGroup(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult result = findResult(coercedStrikeCalculator);
        return result == null ? null : getClassGroup(result.getEffectiveGroup());
    }

    /**
     * Null when RBM parameters are absent; getWorstLossIndex then uses the product group's
     * worst-loss index.
     */
    private String getClassGroupName()
    {
        RBMParameters rbmParameters = getMarginingContext().getRBMParameters();
        return rbmParameters == null ? null : rbmParameters.getClassForUnderlying(underlying.getSymbol());
    }

    /**
     * Null-safe at both levels: a null group or missing product group yields null.
     */
    protected ClassGroup getClassGroup(RBHGroup rbhGroup)
    {
        if (rbhGroup == null)
            return null;
        return getClassGroup(getProductGroup(rbhGroup));
    }

    protected ClassGroup getClassGroup(ProductGroup pg)
    {
        return pg == null ? null : pg.getClassGroup(getClassGroupName());
    }

    protected RBHGroup findEffectiveGroup(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return getEffectiveGroup(findResult(coercedStrikeCalculator));
    }

    /**
     * Reads the EPR result's effective group, takes the product group under the fixed name given,
     * then this underlying's class group array, returning null at any missing step.
     */
    protected RiskArray getEprRiskArray(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        RBHGroup eprRbhGroup = getEffectiveGroup(findAccountBalance(coercedStrikeCalculator).getEPRResult());
        if (eprRbhGroup == null)
            return null;
        ClassGroup eprClassGroup = getClassGroup(eprRbhGroup.getProductGroup("00999"));
        return eprClassGroup == null ? null : eprClassGroup.getRiskArray();
    }

    private static RBHGroup getEffectiveGroup(com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult result)
    {
        return result == null ? null : result.getEffectiveGroup();
    }

    /**
     * Null when there is no risk-based result; otherwise the result's sticky strike group.
     */
    protected RBHGroup findStickyStrikeGroup(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult result = findResult(coercedStrikeCalculator);
        return result == null ? null : result.getStickyStrikeGroup();
    }

    /**
     * Null when there is no risk-based result; otherwise the result's sticky delta group.
     */
    protected RBHGroup findStickyDeltaGroup(CoercedStrikeCalculator coercedStrikeCalculator)
    {
        com.ameritrade.jasom.margins.service.riskbasedmargin.RiskBasedMarginingResult result = findResult(coercedStrikeCalculator);
        return result == null ? null : result.getStickyDeltaGroup();
    }
}
