/*
 * Position margining factory that margins each position against an empty order list, so no orders
 * take part in the result. The deprecated constructor stores the coerced strike calculator into
 * the given context and then delegates.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.PositionMarginingFactory;

import java.util.Collections;
import java.util.List;

/**
 * {@link PositionMarginingFactory} that takes no orders into account when margining positions.
 */
public class AnalysisMarginingFactory extends PositionMarginingFactory {

  @Deprecated
  public AnalysisMarginingFactory(Account account, AccountMarginContext amc,
    CoercedStrikeCalculator coercedStrikeCalculator)
  {
    // setCoercedStrikeCalculator changes amc itself and returns it, so the caller's context keeps
    // this calculator after construction.
    this(account, amc.setCoercedStrikeCalculator(coercedStrikeCalculator));
  }

  public AnalysisMarginingFactory(Account account, AccountMarginContext amc) {
    super(account, amc);
  }

  @Override
  protected List<OrderData> getOrdersForMargining(Position position) {
    return Collections.emptyList();
  }
}
