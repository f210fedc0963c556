/*
 * Per-currency cash position that extends AbstractCashBalance with an unsettled amount and per-day
 * net liquidation values and their rates. The constructor accepts only CASH instruments and copies
 * both arrays into fixed arrays of CalculatedRunningValues.MAX_NET_LIQ_DAYS slots. Static helpers
 * build read-only snapshot lists and look up the balance for a currency.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.multicurrency.ConvertibleParam;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CashBalance extends AbstractCashBalance {
  private static final long serialVersionUID = 4082876146916095342L;

  private final double unsettled;
  private final double[] netLiq = new double[CalculatedRunningValues.MAX_NET_LIQ_DAYS];
  private final double[] netLiqRates = new double[CalculatedRunningValues.MAX_NET_LIQ_DAYS];

  public static final List<CashBalance> EMPTY_LIST = Collections.emptyList();

  @SuppressWarnings("ConstantConditions")
  public static List<CashBalance> createBalanceList(Collection<CashBalance> balances) {
    // Null is rejected up front, while an empty collection maps to the shared EMPTY_LIST.
    if (balances == null)
      throw new NullPointerException("balances");
    if (balances.isEmpty())
      return EMPTY_LIST;
    // Copies into a fresh array before wrapping, so later changes to the source collection do not
    // show in the returned read-only list.
    return Collections.unmodifiableList(Arrays.asList(balances.toArray(new CashBalance[balances.size()])));
  }

  public static List<CashBalance> createBalanceList(CashBalance... balances) {
    return createBalanceList(Arrays.asList(balances));
  }

  public static CashBalance getBalance(Collection<CashBalance> balances, Currency currency) {
    // Linear scan that returns the first balance whose currency matches, or null when none does.
    for(CashBalance b : balances)
      if(b.getCurrency() == currency)
        return b;
    return null;
  }

  public CashBalance(Instrument instrument, double balance, double unsettled,
      double commissionsDay, ConvertibleParam commissionsDayDetail,
      double commissionsYear, ConvertibleParam commissionsYearDetail,
      double[] netLiq, double[] netLiqRates) {
    super(instrument, balance, commissionsDay, commissionsDayDetail, commissionsYear, commissionsYearDetail);
    // The superclass constructor has already run at this point, so its own handling of instrument
    // comes first.
    if(instrument.getType() != InstrumentType.CASH)
      throw new IllegalArgumentException("instrument type is " + instrument.getType());
    if (netLiq == null) {
      throw new NullPointerException("netLiq");
    }
    if (netLiqRates == null) {
      throw new NullPointerException("netLiqRates");
    }
    // Both arrays are copied into fixed-length slots, so a length above MAX_NET_LIQ_DAYS throws
    // ArrayIndexOutOfBoundsException during the copy, and shorter arrays leave the trailing slots
    // at zero.
    if (netLiq.length != netLiqRates.length) {
      throw new IllegalArgumentException("netLiq.length != netLiqRates.length");
    }
    this.unsettled = unsettled;
    System.arraycopy(netLiq, 0, this.netLiq, 0, netLiq.length);
    System.arraycopy(netLiqRates, 0, this.netLiqRates, 0, netLiqRates.length);
  }

  public double getUnsettled() {
    return unsettled;
  }

  /**
   * Always MAX_NET_LIQ_DAYS, i.e. 5, whatever length was passed to the constructor.
   */
  public int getNetLiqLength() {
    return netLiq.length;
  }

  public double getNetLiq(int index) {
    return netLiq[index];
  }

  public double getNetLiqRate(int index) {
    return netLiqRates[index];
  }

  /**
   * Alias for the old name; returns the same value as getNetLiqRate.
   */
  @Deprecated
  public double getNetLiqPrice(int index) {
    return getNetLiqRate(index);
  }

  @Override
  public String toString() {
    return "CashBalance(" + super.toString() +
        "; unsettled=" + unsettled +
        "; netLiq=" + Arrays.toString(netLiq) +
        "; netLiqRates=" + Arrays.toString(netLiqRates) + ")";
  }
}
