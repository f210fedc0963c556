/*
 * PositionMargining that combines several sub-marginings. The constructor passes the composite
 * mapping and the two results to the parent class. It then records the sub-marginings as an
 * unmodifiable view, a list of their results taken once in iteration order, and a map from each
 * result back to its margining. getAllInstruments unions the instruments of every sub-margining.
 * The static entry point delegates to the CompositePositionMarginingFactory singleton.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.data.Instrument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @see CompositePositionMarginingFactory
 */
public class CompositePositionMargining extends PositionMargining {

  /**
   * Delegates to {@link CompositePositionMarginingFactory}; the coerced strike calculator is not used.
   */
  public static CompositePositionMargining getCompositeMarginingResult(
      AccountMarginContext accountMarginContext,
      Collection<PositionMargining> pms,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    return CompositePositionMarginingFactory.getInstance().getCompositeMarginingResult(accountMarginContext, pms);
  }

  private final Collection<PositionMargining> submarginings;
  private final Collection<MarginingResult> subresults;
  private final Map<MarginingResult, PositionMargining> subresultsToSubmarginings;

  protected CompositePositionMargining(
      AccountMarginContext context,
      MarginableMapping composite,
      Collection<PositionMargining> subpms,
      MarginingResult congruentResult,
      MarginingResult differentTypesResult)
  {
    super(context, composite, congruentResult, differentTypesResult);

    // This is an unmodifiable view, not a copy, so later changes to subpms show up here, while the
    // results below are captured only once.
    this.submarginings = getSubmarginings(subpms);
    this.subresults = getSubresults(subpms);
    this.subresultsToSubmarginings = mapResultsToMarginings(subpms);
  }

  public Collection<PositionMargining> getSubmarginings() {
    return submarginings;
  }

  public Collection<MarginingResult> getSubresults() {
    return subresults;
  }

  /**
   * Returns null for a result that did not come from one of the sub-marginings.
   */
  public PositionMargining getSubmargining(MarginingResult marginingResult) {
    return subresultsToSubmarginings.get(marginingResult);
  }

  @Override
  public Set<Instrument> getAllInstruments() {
    // A fresh set is built on each call, so an instrument held by several sub-marginings appears
    // once.
    Set<Instrument> ret = new HashSet<>();
    for (PositionMargining pm : getSubmarginings()) {
      ret.addAll(pm.getAllInstruments());
    }
    return ret;
  }

  private static Collection<PositionMargining> getSubmarginings(Collection<PositionMargining> subpms) {
    return Collections.unmodifiableCollection(subpms);
  }

  protected static Collection<MarginingResult> getSubresults(Collection<PositionMargining> subpms) {
    Collection<MarginingResult> ret = new ArrayList<>();
    for (PositionMargining subpm : subpms) {
      ret.add(subpm.getResult());
    }
    return Collections.unmodifiableCollection(ret);
  }

  private static Map<MarginingResult, PositionMargining> mapResultsToMarginings(Collection<PositionMargining> subpms) {
    // Keyed by the result's equals and hashCode; if two sub-marginings return equal results, the
    // later one in iteration order wins.
    Map<MarginingResult, PositionMargining> ret = new HashMap<>();
    for (PositionMargining subpm : subpms) {
      ret.put(subpm.getResult(), subpm);
    }
    return ret;
  }

}
