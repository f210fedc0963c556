/*
 * Builds a list of roll orders for an account's positions, once, when the model is constructed.
 * BestOrderSearch finds up to ten closing orders, and each is classed as a futures or an option
 * spread. A futures order gains one leg in the rolling contract. An option order gains a leg in
 * the next expiration series for each of its legs, always with the quantity negated. Each extended
 * order is made a market order so its description can be formatted. It is then switched to a limit
 * order, and stored with that description in an unmodifiable list.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.FuturesSpreadData;
import com.fenvetro.tos.data.FuturesSpreadProvider;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.InstrumentClassSource;
import com.fenvetro.tos.permissions.FeaturePermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PositionRollModel {

  public static class RollOrderDescription {
    private final OrderData order;
    private final String description;

    public RollOrderDescription(OrderData order, String description) {
      this.order = order;
      this.description = description;
    }

    public OrderData getOrder() {
      return order;
    }

    public String getDescription() {
      return description;
    }
  }

  private enum SpreadType {
    OPTION, FUTURES
  }

  public static final int MAX_ROLLING_TRADES = 10;
  private final UserPassport passport;
  private final AccountKey accountKey;
  private final InstrumentClassSource instrumentSource;
  private final FuturesSpreadProvider futuresSpreadProvider;
  private final List<Balance> balances;

  /**
   * Stays the shared empty list when there are no balances, no closing orders, or no order that
   * could be rolled.
   */
  private List<RollOrderDescription> rollOrderDescriptions = Collections.emptyList();

  public PositionRollModel(
      UserPassport passport,
      AccountKey accountKey,
      InstrumentClassSource instrumentSource,
      FuturesSpreadProvider futuresSpreadProvider,
      List<Balance> balances) {
    this.passport = passport;
    this.accountKey = accountKey;
    this.instrumentSource = instrumentSource;
    this.futuresSpreadProvider = futuresSpreadProvider;
    this.balances = balances;

    // The list is built only here; later changes to the balances list are not reflected.
    buildRollOrders();
  }

  public List<RollOrderDescription> getRollOrderDescriptions() {
    return rollOrderDescriptions;
  }

  private void buildRollOrders() {
    if (balances.isEmpty())
      return;

    // build all closing orders using BestOrderSearch on account positions
    OrderData[] closing_orders = BestOrderSearch.createRollableOrderSearch()
      .getBestOrders(balances, MAX_ROLLING_TRADES, true);

    if (closing_orders.length == 0)
      return;

    List<RollOrderDescription> rollOrderDescriptions = new ArrayList<RollOrderDescription>();

    for (int i = 0; i < closing_orders.length; i++) {
      // The legs are copied so that appending rolling legs leaves the closing order's own leg list
      // untouched.
      List<OrderLeg> legs = new ArrayList<OrderLeg>(closing_orders[i].getLegs());
      SpreadType spreadType = determineSpreadType(closing_orders[i]);

      boolean rollingLegsCreated = (spreadType == SpreadType.FUTURES) ? createRollingLegsForFuturesSpread(legs)
          : spreadType == SpreadType.OPTION ? createRollingLegsForOptionSpread(legs)
              : false;

      // Orders that cannot be rolled are dropped from the result rather than kept without rolling
      // legs.
      if (!rollingLegsCreated)
        continue;

      // Sorting by OrderLeg's natural order places the appended rolling legs among the original
      // legs.
      Collections.sort(legs);
      Spread spread = determineSpread(closing_orders[i].getSpread(), spreadType);
      closing_orders[i] = new OrderData(spread, OrderType.MARKET, legs);

      if (accountKey != null)
        closing_orders[i].setAccountKey(accountKey);

      String description = DataFormatters.DEFAULT_HIDE_NS
          .appendOrderDescription(new StringBuilder(), closing_orders[i]).toString();
      // The description is formatted while the type is still MARKET, and its trailing market
      // abbreviation is cut off. Because the type becomes LIMIT only afterwards, the description
      // carries no order type.
      if (description.endsWith(OrderType.MARKET.getAbbreviation()))
        description = description.substring(0, description.length() - OrderType.MARKET.getAbbreviation().length());

      // The spread is relabelled after the description is built, so a CALENDAR description goes
      // with an order stored as DIAGONAL.
      if (closing_orders[i].getSpread() == Spread.CALENDAR)
        closing_orders[i].setSpread(Spread.DIAGONAL);
      closing_orders[i].setType(OrderType.LIMIT);

      rollOrderDescriptions.add(new RollOrderDescription(closing_orders[i], description));
    }

    this.rollOrderDescriptions = Collections.unmodifiableList(rollOrderDescriptions);
  }

  private static SpreadType determineSpreadType(OrderData closing_order) {
    Spread spread = closing_order.getSpread();
    // A FUTURE or any futures spread gives FUTURES; every other spread gives OPTION.
    return (spread == Spread.FUTURE || spread.isFutures()) ? SpreadType.FUTURES : SpreadType.OPTION;
  }

  private static Spread determineSpread(Spread spread, SpreadType spreadType) {
    // Futures always become FUTURES_CALENDAR. For options, SINGLE becomes CALENDAR, VERTICAL
    // becomes VERTICAL_ROLL, and any other spread becomes DOUBLE_DIAGONAL.
    return (spreadType == SpreadType.FUTURES) ? Spread.FUTURES_CALENDAR
                                              : (spread == Spread.SINGLE) ? Spread.CALENDAR
                                                                          : (spread == Spread.VERTICAL) ? Spread.VERTICAL_ROLL
                                                                                                        : Spread.DOUBLE_DIAGONAL;
  }

  private boolean createRollingLegsForFuturesSpread(List<OrderLeg> legs) {
    // Rolling a futures order requires the futures-spreads permission and exactly one leg; a null
    // passport rejects it.
    if (passport == null || !passport.isAllowed(FeaturePermission.FUTURES_SPREADS) || legs.size() != 1)
      return false;

    // build rolling futures leg
    String originalSpread = OrderLeg.buildFuturesSpreadSymbol(legs);
    FuturesSpreadData rollingSpread =
        FuturesSpreadData.getRollingSpreadFor(
            originalSpread,
            futuresSpreadProvider.getFuturesSpreads(originalSpread));

    if (rollingSpread == null)
      return false;

    // The instrument for the new leg comes from the first leg of the rolling spread in expiration
    // order, looked up by its symbol.
    String symbolOfRollingInstrument = rollingSpread.getLegsSortedByExpirationDate()[0].getSymbol();
    Instrument ins = instrumentSource.getInstrument(symbolOfRollingInstrument);
    if (ins == null)
      return false;

    // The new leg offsets the closing leg. For example, a closing leg of -2 adds +2 in the rolling
    // contract.
    legs.add(new OrderLeg(ins, -legs.get(0).getQuantity()));
    return true;
  }

  private boolean createRollingLegsForOptionSpread(List<OrderLeg> legs) {
    boolean result = false;

    // handle each leg separately
    for (int j = legs.size(); --j >= 0;) {
      OrderLeg leg = createRollingLegForOptionSpread(legs.get(j));

      if (leg != null) {
        legs.add(leg);
        result = true;
      }
    }

    return result;
  }

  private OrderLeg createRollingLegForOptionSpread(OrderLeg leg) {
    Instrument ins = leg.getInstrument();
    InstrumentClass ic = instrumentSource.getInstrumentClass(ins.getRootSymbol());

    if (ic == null)
      return null;

    // find series corresponding to the next expiration date
    List<OptionSeries> months = ic.getOptionSerieses();
    OptionSeries nextMonth = null;
    // Keeps the series with the smallest expiration id strictly after the instrument's own. With
    // an own id of 100 and series 90, 130 and 115, the loop picks 115.
    for (OptionSeries month : months) {
      if (month.getExpirationDayId() > ins.getExpirationDayId() &&
          (nextMonth == null || nextMonth.getExpirationDayId() > month.getExpirationDayId()))
        nextMonth = month;
    }

    if (nextMonth == null)
      return null;

    // create additional leg with updated expiration date
    ins = ins.cloneWithoutId();

    // The legacy id sets the last trading day, and the real id sets the expiration and the option
    // symbol. For example, a legacy id of 200 gives a last trading day of 199.
    int legacyExpirationDayId = nextMonth.getExpirationDayId();
    int realExpirationDayId = nextMonth.getRealExpirationDayId();

    ins.setLastTradingDayId(legacyExpirationDayId - 1);
    ins.setRealExpirationDayId(realExpirationDayId);

    String updatedOptionSymbol =
        Instrument.buildOptionSymbol(ins.isFutureOption(), ins.getOptionRoot(), realExpirationDayId, ins.getOptionType(),
            ins.getStrike());
    ins.setSymbol(updatedOptionSymbol);
    // Additional underlyings are replaced only when the series defines them; otherwise they are
    // left as they were.
    if (nextMonth.getAdditionalUnderlyings() != null)
      ins.setAdditionalUnderlyings(nextMonth.getAdditionalUnderlyings());

    return new OrderLeg(ins, -leg.getQuantity());
  }
}
