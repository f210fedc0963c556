/*
 * Computes the price of an order whose price is linked to another value: a base order's price, the
 * average fill of a trigger order, an average position price, or an alert field. The offset is
 * then applied through the link. For equities, MPV rounding may also be applied. Orders,
 * executions, quotes and user properties come from dep. The global MPV switch comes from
 * globalParametersProvider.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.api.UnexpectedException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.users.UserPropertiesService;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public class LinkPriceCalculator {

  private static final Logging log = Logging.getLogging(LinkPriceCalculator.class);

  private final LinkPriceCalculatorDependency dep;
  private final GlobalParametersProvider globalParametersProvider;

  public LinkPriceCalculator(LinkPriceCalculatorDependency dep, GlobalParametersProvider globalParametersProvider) {
    this.dep = dep;
    this.globalParametersProvider = globalParametersProvider;
  }

  public double computeLinkPrice(Account account, OrderData order, PriceLink link, double offset) throws InvalidStructureException {
    return computeLinkPrice(account, order, link, offset, false);
  }

  public double computeLinkPrice(Account account, OrderData order, PriceLink link, double offset, boolean isStop)
    throws InvalidStructureException
  {
    boolean isEquity = order.getLeg(0).getInstrument().isEquity();
    // Because of short-circuiting, isMpvRounding and its user lookup run only for equity orders,
    // and stop prices are never MPV-rounded.
    boolean isEquityMPVRoundingEnabled = isEquity && isMpvRounding(order) && !isStop;

    // Base-order links return early with the order found by trigger id. A missing base order is
    // logged and rethrown as UnexpectedException.
    if (link == PriceLink.BASE_ORDER_PRICE) {
      try {
        OrderData baseOrder = dep.getOrder(order.getTriggerOrderId());
        // MPV rounding of derivative orders for equity instruments
        return isEquity ?
          OrderData.calculateLinkedEquityPrice(PriceLink.BASE_ORDER_PRICE, order, baseOrder, offset, isEquityMPVRoundingEnabled) :
          OrderData.calculateLinkedPrice(PriceLink.BASE_ORDER_PRICE, order, baseOrder, offset);
      } catch (OrderNotFoundException e) {
        throw log.log(new UnexpectedException(e));
      }
    }

    // If no branch below sets the price, NaN flows into the link calculation.
    double price = Double.NaN;
    if (link.isTriggeredByOrder()) {
      // Trigger id 0 or no valid fills gives CostAndQty(0, 0), so the fill price is 0/0, which is
      // NaN.
      price = getAverageFillPrice(order.getTriggerOrderId()).getFillPrice();
    } else if (link.getPriceLinkBase() == PriceLinkBase.AVG_PRC) {
      if (order.getLegs().size() != 1)
        throw new IllegalStateException("Should be exactly one leg while AVG_PRC");
      // Blends the trigger order's valid fills with any existing position. For example, fills of
      // 100 at 10 (cost 1000) plus a balance of 50 with openCost 600 and DV 1 give (1000+600)/150,
      // about 10.67.
      CostAndQty averageFill = getAverageFillPrice(order.getTriggerOrderId());
      double totalQty = averageFill.sumQty;
      double totalCost = averageFill.sumCost;
      Instrument instrument = order.getLegs().get(0).getInstrument();
      List<Balance> balances = account.getBalancesByInstrument(instrument); // note: naive way! may result with 0,1,2 balances
      if (balances.size() > 1)
        throw new IllegalStateException("not more than one balance expected");
      if (balances.size() == 1) { // position is not flat, it is accumulated
        Balance balance = balances.get(0);
        totalQty += balance.getBalance();
        // openCost is divided by DV to bring it to the same scale as execution prices before
        // summing.
        totalCost += balance.getOpenCost() / instrument.getDV(); // openCost is in money while execution price is in abstract format.
      }
      // A zero total, for example fills of +100 against a balance of -100, would divide by zero,
      // so it is rejected.
      if (totalQty == 0)
        throw new InvalidStructureException("no AVG PRC on flat position");
      price = totalCost / totalQty;
    } else if (link.getAlertField() != null) {
      price = AlertData.calculateFieldValue(link.getAlertField(), order, dep.createQuoteValueProvider(order));
    }

    // Logs the base value before the offset and rounding are applied.
    log.info("== " + link + " original value is " +
      SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(price) + " for " + order.toVerboseLogString());
    return isEquity ?
      link.calculateLinkedEquityPrice(order, price, offset, isEquityMPVRoundingEnabled) :
      link.calculateLinkedPrice(order, price, offset);
  }

  /**
   * Sums cost and quantity of the valid fills of the given order, from which the
   * weighted average fill price can be obtained.
   * @param orderId an id of order which execution we try to find
   * @return accumulated cost and quantity of the valid fills
   */
  protected CostAndQty getAverageFillPrice(long orderId) {
    // Id 0 means there is no order to look up, so zeros are returned without calling dep.
    if (orderId == 0)
      return new CostAndQty(0, 0);

    List<ExecutionData> executions = dep.getExecutionsForOrder(orderId);

    double sumCost = 0.0;
    double sumQty = 0.0;

    for (int i = 0; i < executions.size(); i++) {
      ExecutionData exec = executions.get(i);
      // Only fills with VALID status count. Other executions are skipped, so the result is a
      // quantity-weighted average of valid fills.
      if (exec.isFill() && exec.getStatus() == ExecutionStatus.VALID) {
        sumCost += exec.getPrice() * exec.getQuantity();
        sumQty += exec.getQuantity();
      }
    }
    return new CostAndQty(sumCost, sumQty);
  }

  /**
   * Running totals of cost and quantity. getFillPrice divides them without a guard, giving NaN for
   * (0, 0) and infinity for nonzero cost with zero quantity.
   */
  public static class CostAndQty {
    private final double sumCost;
    private final double sumQty;

    public CostAndQty(double sumCost, double sumQty) {//NOSONAR
      this.sumCost = sumCost;
      this.sumQty = sumQty;
    }

    double getFillPrice() {//NOSONAR
      return sumCost / sumQty;
    }
  }


  /**
   * True only when the global equity MPV switch is on, the sender user key is defined, and the
   * sender's STOCK_MPV_ROUNDING property is set. Lookup failures are logged and yield false.
   */
  public boolean isMpvRounding(OrderData order) { //NOSONAR
    if(!globalParametersProvider.getGlobalParameters().getMPVValidateEquity())
      return false;

    if (order.getSenderUserKey() == UserKey.UNDEFINED) {
      log.warn("Sender UserKey not set for " + order.toVerboseLogString());
      return false;
    }

    try {
      UserPropertiesService userPropertiesService = dep.getUserPropertiesService();
      Map<String, String> propsMap = userPropertiesService.getUserProperties(order.getSenderUserKey());
      return TradingUserProperty.STOCK_MPV_ROUNDING.getValue(propsMap);
    } catch (UserNotFoundException unfe) {
      log.warn("Could not find order sending user for " + order.toString(), unfe);
    } catch (RemoteException re) {
      log.error("Error retriving user setting.", re);
    }

    return false;
  }
}
