/*
 * Mutable builder that collects balance, commission, unsettled, net-liquidation and unrealized
 * values through chained setters, then creates either a ForexCashBalance or a CashBalance. The
 * forex variant uses unrealized but not unsettled, netLiq or netLiqRates; the plain variant uses
 * those three but not unrealized. The variant is chosen by an explicit flag, by the instrument's
 * isForexCurrency, or, for a Currency, by first resolving it through the InstrumentBuilder. The
 * builder is not reset after a build, so it can produce several balances that share its current
 * values.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.AbstractCashBalance;
import com.fenvetro.tos.data.CashBalance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.forex.ForexCashBalance;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.ConvertibleParam;

public class CashBalancesBuilder {

  /**
   * Used only by buildBalance(Currency) to turn a currency into an instrument.
   */
  private InstrumentBuilder instrumentBuilder = InstrumentBuilder.DEFAULT;

  private double balance;

  private double commissionsDay;
  /**
   * The detail objects start at ZERO and are independent of the matching doubles, so setting
   * commissionsDay leaves commissionsDayDetail unchanged.
   */
  private ConvertibleParam commissionsDayDetail = ConvertibleParam.ZERO;

  private double commissionsYear;
  private ConvertibleParam commissionsYearDetail = ConvertibleParam.ZERO;

  private double unsettled;
  /**
   * Both arrays start empty rather than null, so a plain CashBalance built without setting them
   * receives zero-length arrays.
   */
  private double[] netLiq = new double[0];
  private double[] netLiqRates = new double[0];

  private double unrealized;

  /**
   * The cast to T is unchecked: assigning the result of buildBalance(instr, true) to a CashBalance
   * variable throws ClassCastException at the call site.
   */
  public <T extends AbstractCashBalance> T buildBalance(Instrument instrument, boolean forex) {
    if (forex) {
      return (T)new ForexCashBalance(
          instrument,
          balance,
          unrealized,
          commissionsDay,
          commissionsDayDetail,
          commissionsYear,
          commissionsYearDetail);
    }
    else {
      return (T)new CashBalance(
          instrument,
          balance,
          unsettled,
          commissionsDay,
          commissionsDayDetail,
          commissionsYear,
          commissionsYearDetail,
          netLiq,
          netLiqRates);
    }
  }

  public <T extends AbstractCashBalance> T buildBalance(Instrument instrument) {
    // The forex flag is taken from the instrument, so its isForexCurrency decides which balance
    // class is built.
    return this.buildBalance(instrument, instrument.isForexCurrency());
  }

  public <T extends AbstractCashBalance> T buildBalance(Currency currency) {
    Instrument currencyInstrument = instrumentBuilder.getCurrencyInstrument(currency);
    return this.buildBalance(currencyInstrument);
  }

  /**
   * Only the three doubles are set; the commission detail objects keep their previous values.
   */
  public CashBalancesBuilder setBalanceAndCommissions(
      double balance, double commissionsDay, double commissionsYear)
  {
    setBalance(balance);
    setCommissionsDay(commissionsDay);
    setCommissionsYear(commissionsYear);
    return this;
  }

  public CashBalancesBuilder setInstrumentBuilder(InstrumentBuilder instrumentBuilder) {
    this.instrumentBuilder = instrumentBuilder;
    return this;
  }

  public double getBalance() {
    return balance;
  }

  public CashBalancesBuilder setBalance(double balance) {
    this.balance = balance;
    return this;
  }

  public double getCommissionsDay() {
    return commissionsDay;
  }

  public CashBalancesBuilder setCommissionsDay(double commissionsDay) {
    this.commissionsDay = commissionsDay;
    return this;
  }

  public CashBalancesBuilder setCommissionsDayDetail(ConvertibleParam commissionsDayDetail) {
    this.commissionsDayDetail = commissionsDayDetail;
    return this;
  }

  public double getCommissionsYear() {
    return commissionsYear;
  }

  public CashBalancesBuilder setCommissionsYear(double commissionsYear) {
    this.commissionsYear = commissionsYear;
    return this;
  }

  public CashBalancesBuilder setCommissionsYearDetail(ConvertibleParam commissionsYearDetail) {
    this.commissionsYearDetail = commissionsYearDetail;
    return this;
  }

  public double getUnsettled() {
    return unsettled;
  }

  public CashBalancesBuilder setUnsettled(double unsettled) {
    this.unsettled = unsettled;
    return this;
  }

  public double[] getNetLiq() {
    return netLiq;
  }

  /**
   * Varargs: calling setNetLiq() with no arguments stores an empty array, while passing an
   * existing array stores that same array, so later changes to it show up in built balances.
   */
  public CashBalancesBuilder setNetLiq(double... netLiq) {
    this.netLiq = netLiq;
    return this;
  }

  public double[] getNetLiqRates() {
    return netLiqRates;
  }

  public CashBalancesBuilder setNetLiqRates(double... netLiqRates) {
    this.netLiqRates = netLiqRates;
    return this;
  }

  public double getUnrealized() {
    return unrealized;
  }

  public CashBalancesBuilder setUnrealized(double unrealized) {
    this.unrealized = unrealized;
    return this;
  }
}
