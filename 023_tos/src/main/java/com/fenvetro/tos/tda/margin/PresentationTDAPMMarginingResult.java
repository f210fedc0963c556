/*
 * Keeps a point-in-time copy of the values a TDAPMMarginingResult computes for one
 * CoercedStrikeCalculator, so callers can read a stable result while the source result changes.
 * copyValues pulls scenarios, the worst-loss index, the offset, positive and negative PNR, and the
 * portfolio-marginable flag. It also builds per-symbol risk arrays for the effective,
 * sticky-strike and sticky-delta groups, plus signed quantities per symbol. The constructor runs
 * copyValues once and updatePresentation runs it again on demand. Most getters read only these
 * copied fields; the EPR margin methods are the exception and still query the source result
 * directly.
 */
package com.fenvetro.tos.tda.margin;

import com.ameritrade.jasom.margins.service.domain.Component;
import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.riskbasedmargin.ClassGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.RBHGroup;
import com.ameritrade.jasom.margins.service.riskbasedmargin.RiskArray;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.PnrContainer;
import com.fenvetro.tos.math.RiskBasedMarginingResult;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static java.lang.Double.NaN;

public class PresentationTDAPMMarginingResult implements
    PnrContainer, RiskBasedMarginingResult, PresentationResult
{

  /**
   * Source result that every copy is read from; it is kept so updatePresentation and
   * getMarginAtEpr can reach it.
   */
  private final TDAPMMarginingResult changingResult;
  private final CoercedStrikeCalculator coercedStrikeCalculator;

  /**
   * Keyed by instrument symbol, with the null key holding the whole position; it stays null until
   * a copy with non-null scenarios succeeds.
   */
  private Map<String, RiskArray> riskArrays;
  private Map<String, RiskArray> strikeRiskArrays;
  private Map<String, RiskArray> deltaRiskArrays;
  private double positivePnr;
  private double negativePnr;
  private Map<String, Double> symbolQuantity;
  private int optionsCount;
  private double[] scenarios;
  private int worstLossIndex;
  /**
   * Multiplier applied to negated risks when turning them into margins; it starts at 1 and is then
   * replaced by the source result's offset.
   */
  private double offset;
  private boolean hasPortfolioMarginable;

  public PresentationTDAPMMarginingResult(
      TDAPMMarginingResult changingResult,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    this.changingResult = changingResult;
    this.coercedStrikeCalculator = coercedStrikeCalculator;
    copyValues(changingResult);
  }

  public void copyValues(TDAPMMarginingResult changingResult) {

    // First assign scenarios

    double[] scenarios = changingResult.getScenarios(coercedStrikeCalculator);
    // A source with no scenarios leaves the whole previous snapshot untouched, including fields
    // that are still null after construction.
    if (scenarios == null) {
      return;
    }

    // The array is allocated only on the first successful copy; later copies overwrite it in place
    // with the new scenario values.
    if (this.scenarios == null) {
      // initial copying when all values are null
      this.scenarios = new double[scenarios.length];

      worstLossIndex = 0;
      offset = 1;
      riskArrays = null;
      strikeRiskArrays = null;
      deltaRiskArrays = null;
      positivePnr = Double.NaN;
      negativePnr = Double.NaN;
      hasPortfolioMarginable = false;
    }

    // update existing version of scenarios
    System.arraycopy(scenarios, 0, this.scenarios, 0, scenarios.length);

    // The effective group is looked up again for each of these three reads rather than being
    // stored once.
    worstLossIndex = changingResult.getWorstLossIndex(
        changingResult.findEffectiveGroup(coercedStrikeCalculator));
    offset = changingResult.getOffset(
        changingResult.findEffectiveGroup(coercedStrikeCalculator));

    riskArrays = splitBySymbol(
        changingResult,
        changingResult.findEffectiveGroup(coercedStrikeCalculator));

    strikeRiskArrays = splitBySymbol(
        changingResult,
        changingResult.findStickyStrikeGroup(coercedStrikeCalculator));

    deltaRiskArrays = splitBySymbol(
        changingResult,
        changingResult.findStickyDeltaGroup(coercedStrikeCalculator));

    this.positivePnr = changingResult.getPositivePnr(coercedStrikeCalculator);
    this.negativePnr = changingResult.getNegativePnr(coercedStrikeCalculator);

    hasPortfolioMarginable = changingResult.hasPortfolioMarginable(coercedStrikeCalculator);

    extractQuantity(changingResult);
  }

  /**
   * Returns an empty map when the group has no class group or no position risk array, so lookups
   * then fall back to their defaults.
   */
  private Map<String, RiskArray> splitBySymbol(TDAPMMarginingResult changingResult, RBHGroup rbhGroup) {
    Map<String, RiskArray> map = new HashMap<>();
    ClassGroup cg = changingResult.getClassGroup(rbhGroup);
    if (cg == null) {
      return map;
    }

    RiskArray positionRiskArray = changingResult.getPositionRiskArray(rbhGroup, coercedStrikeCalculator);
    if (positionRiskArray == null) {
      return map;
    }

    // The null key holds a clone of the total position risk, which getRiskArray serves when no
    // instrument is given.
    map.put(null, (RiskArray) positionRiskArray.clone());

    collectRisksForInstruments(map, cg,
        changingResult.getSecurityMapper(coercedStrikeCalculator));
    return map;
  }

  /**
   * Builds one risk array per mapped instrument symbol from the class group's components;
   * components whose symbol the mapper cannot resolve are skipped.
   */
  private static void collectRisksForInstruments(
      Map<String, RiskArray> result,
      ClassGroup cg,
      MLSecurityMapper securityMapper)
  {
    Collection<Component> components = cg.getComponents();

    Map<Instrument, List<Component>> componentsPerInstrument = new HashMap<>();

    for (Component component : components) {
      Instrument instrument = securityMapper.findInstrument(component.getSecurity().getSymbol());
      if (instrument == null) {
        continue;
      }
      componentsPerInstrument.computeIfAbsent(instrument, v -> new ArrayList<>()).add(component);
    }

    for (Map.Entry<Instrument, List<Component>> entry : componentsPerInstrument.entrySet()) {
      // The new array matches the class group's array size, so per-scenario indexes line up with
      // the position array.
      RiskArray ra = new RiskArray(cg.getRiskArray().getArraySize(), 1.0);
      result.put(entry.getKey().getSymbol(), ra);

      Map<Long, List<Component>> sameInstrumentLegsPerOrder = new HashMap<>();

      for (Component component : entry.getValue()) {
        RiskArray cra = cg.getComponentRiskArray(component);
        // The volatilities are written again for each component, so the values left afterwards
        // come from the last component of the instrument.
        for (int i = 0; i < ra.getArraySize(); i++) {
          ra.setPricePoint(i, 0, cra.getVolatility(i));
        }

        if (!(component instanceof OrderPart)) { // not an order leg
          // just add it to risk array
          TDAPMMarginingResult.sumRiskArrays(ra, cra, false);
          continue;
        }

        OrderPart orderPart = (OrderPart) component;
        Order order = orderPart.getOrder();

        // Order legs are grouped by order id so that legs of one order are combined by
        // sumOrderLegsRiskArrays instead of being added one by one.
        sameInstrumentLegsPerOrder.computeIfAbsent(order.getId(), k -> new ArrayList<>())
            .add(component);
      }

      TDAPMMarginingResult.sumOrderLegsRiskArrays(ra, cg, sameInstrumentLegsPerOrder);
    }
  }

  public boolean hasPortfolioMarginable(CoercedStrikeCalculator coercedStrikeCalculator) {
    return hasPortfolioMarginable;
  }

  public int getScenarioCount() {
    if (scenarios == null) {
      return 0;
    }
    return scenarios.length;
  }

  /**
   * Returns null rather than a number when no scenarios were copied or when the index is past the
   * end of the array.
   */
  public Double getScenarioPercent(int scenario) {
    if (scenarios != null && scenarios.length > scenario) {
      return scenarios[scenario];
    } else {
      return null;
    }
  }

  public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
      MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
  {

  }

  @Override
  public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
  {
    // Adds this result's whole buying-power effect as a constant term, scaled by the multiplier.
    acc.addFreeCoef(getBPEffect(pricing, composite, coercedStrikeCalculator) * multiplier);
  }

  public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    return MarginingPolynomialValue.NaN;
  }

  @Override
  public double getBPEffect(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    // For example, an equity of 1000 and a margin of 400 give a buying-power effect of 600.
    return
        getEquity(pricing, composite, coercedStrikeCalculator) -
            getMargin(pricing, composite, coercedStrikeCalculator);
  }

  @Override
  public double getBPEffect(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
    return
        getEquity(instrument, coercedStrikeCalculator) -
            getMargin(instrument, coercedStrikeCalculator);
  }

  @Override
  public double getMargin(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    // Pricing and composite are ignored; the margin is the position-level value stored under the
    // null instrument.
    return getMargin(null, coercedStrikeCalculator);
  }

  public double getMargin(Instrument instrument,CoercedStrikeCalculator coercedStrikeCalculator) {
    // A negative worst-loss index means no scenario was chosen, so the risk array's minimum is
    // used in place of a scenario loss.
    return (worstLossIndex < 0) ? getMinimum(instrument) : getMargin(instrument, worstLossIndex);
  }

  /**
   * Returns the summed position quantity for the symbol of the given instrument.
   */
  public double getQuantity(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
    // Returns 0 when no copy has run, or when the symbol had no mapped components.
    if (symbolQuantity == null) {
      return 0;
    }
    String symbol = instrument.getSymbol();
    Double qty = symbolQuantity.get(symbol);
    return qty == null ? 0 : qty;
  }

  /**
   * symbolQuantity is always replaced, but optionsCount is reset only when a class group exists;
   * with no class group, hasNoOptions keeps its previous answer.
   */
  private void extractQuantity(TDAPMMarginingResult changingResult) {
    symbolQuantity = new HashMap<>();
    ClassGroup cg = changingResult.findClassGroup(coercedStrikeCalculator);
    if (cg == null) {
      return;
    }

    optionsCount = 0;
    // Only components that pass filterComponents are counted here, while the risk arrays are built
    // from all components.
    for (Iterator iterator = changingResult.filterComponents(cg.getComponents()).iterator(); iterator.hasNext();) {
      Component c = (Component) iterator.next();
      Instrument instrument = changingResult.getSecurityMapper(coercedStrikeCalculator)
          .findInstrument(c.getSecurity().getSymbol());
      if (instrument == null) {
        continue;
      }

      String symbol = instrument.getSymbol();

      if (instrument.isOption()) {
        optionsCount++;
      }

      // The signed quantity is the security quantity times the side; for example, if getSide gives
      // 1 and -1, legs of 100 and 30 on one symbol net to 70.
      Double qty = c.getSecurityQuantity() * TDAMarginHelper.getSide(c);
      Double totalQty = symbolQuantity.get(symbol);
      totalQty = totalQty == null ? qty : totalQty + qty;
      symbolQuantity.put(symbol, totalQty);
    }
  }

  @Override
  public double getBPEffect(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator, int scenario)
  {
    return getEquity(instrument, coercedStrikeCalculator) - getMargin(instrument, scenario);
  }

  public double getBPEffectAtEpr(CoercedStrikeCalculator coercedStrikeCalculator, int scenario)
  {
    // Combines the copied position equity with an EPR margin read live from the source result.
    return getEquity(null, coercedStrikeCalculator) - getMarginAtEpr(scenario);
  }

  @Override
  public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    return 0;
  }

  @Override
  public double getEquity(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    return getEquity(null, coercedStrikeCalculator);
  }

  @Override
  public double getEquity(Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
    RiskArray riskArray = getRiskArray(instrument);
    return riskArray == null ?
        0 :
        riskArray.getEquity();
  }

  @Override
  public double getMinimum(Instrument instrument) {
    RiskArray riskArray = getRiskArray(instrument);
    return riskArray == null ?
        0 :
        riskArray.getMinimum();
  }

  protected RiskArray getRiskArray(Instrument instrument) {
    return riskArrays == null ? null :
        riskArrays.get(MarginingUtil.getSymbol(instrument));
  }

  @Override
  public double getMargin(Instrument instrument, int scenario)
  {
    RiskArray riskArray = getRiskArray(instrument);
    // Negates the scenario risk and scales it by the offset; for example, a risk of -500 with an
    // offset of 1 gives a margin of 500.
    return riskArray == null ?
        0 :
        -riskArray.getRisk(scenario) * offset;
  }

  public double getMarginAtEpr(int scenario) {
    // Reads the source result at call time, so the value can differ from the rest of the snapshot
    // until updatePresentation runs.
    return changingResult.getMarginAtEpr(coercedStrikeCalculator, scenario);
  }

  public int getWorstLossIndex() {
    return worstLossIndex;
  }

  public MarginingResultType getType() {
    return null;
  }

  public double getPrice(Instrument instrument, int scenario) {
    RiskArray riskArray = getRiskArray(instrument);
    return riskArray == null ?
        Double.NaN :
        riskArray.getPrice(scenario);
  }

  /**
   * Copies all values from changing result into current.
   */
  @Override
  public void updatePresentation() {
    copyValues(changingResult);
  }

  public TDAPMMarginingResult getChangingResult() {
    return changingResult;
  }

  public Double getStickyStrikeVolatility(Instrument instrument, int scenario) {
    RiskArray ra = strikeRiskArrays == null ? null : strikeRiskArrays.get(
        MarginingUtil.getSymbol(instrument));
    // A missing sticky-strike array yields 0 rather than null.
    return ra == null ? 0 : ra.getVolatility(scenario);
  }

  public Double getStickyDeltaVolatility(Instrument instrument, int scenario) {
    RiskArray ra = deltaRiskArrays == null ? null : deltaRiskArrays.get(
        MarginingUtil.getSymbol(instrument));
    return ra == null ? 0 : ra.getVolatility(scenario);
  }

  public double getStickyStrikeMargin(Instrument instrument, int scenario) {
    RiskArray ra = strikeRiskArrays == null ? null : strikeRiskArrays.get(
        MarginingUtil.getSymbol(instrument));
    // Uses the same negate-and-offset rule as getMargin, but applied to the sticky-strike array.
    return ra == null ?
        0 :
        -ra.getRisk(scenario) * offset;
  }

  public double getStickyDeltaMargin(Instrument instrument, int scenario) {
    RiskArray ra = deltaRiskArrays == null ? null : deltaRiskArrays.get(
        MarginingUtil.getSymbol(instrument));
    return ra == null ?
        0 :
        -ra.getRisk(scenario) * offset;
  }

  @Override
  public double getNegativePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
    // The calculator argument is ignored; the value returned was captured by the last copy.
    return negativePnr;
  }

  @Override
  public double getPositivePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
    return positivePnr;
  }

  /**
   * Counts only options among the filtered, mapped components from the last copy that found a
   * class group.
   */
  public boolean hasNoOptions() {
    return optionsCount == 0;
  }
}
