/*
 * Holds one account's running balances, commissions, margin and buying-power figures, a five-slot
 * net liquidation array, per-currency cash balances, open trade offers and the attached forex and
 * TDA account data. A Calculation result is folded in through update, which replaces the numeric
 * fields and flags but leaves cash balances and trade offers alone, and keeps the earlier account
 * data when the result carries none. copyFrom clones another instance field by field, and its flag
 * decides whether references are shared or given new containers. The object is mutable and has no
 * synchronization of its own.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.margin.Calculation;
import com.fenvetro.tos.data.tda.TDAAccountData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalculatedRunningValues implements Serializable {
  public final static int TODAY = 0;
  public final static int YESTERDAY = 1;
  /**
   * Size of the netLiq array here and in CashBalance; setNetLiq and the CashBalance constructor
   * throw ArrayIndexOutOfBoundsException for input longer than this.
   */
  public final static int MAX_NET_LIQ_DAYS = 5;

  private static final long serialVersionUID = 5787656421184735137L;
  private double cashBalance;
  private double unsettledCashBalance;
  private double commissionsDay;
  /**
   * Protected, unlike its neighbours, so subclasses can read and write it without the setter.
   */
  protected double commissionsYear;
  private double futuresCash;
  private double cash;
  private double totalCash;
  private double cashHold;
  private double optionBP;
  private double regularFuturesMargin;
  private double futuresMargin;
  private double dtbp;
  /**
   * Allocated once at full length; setNetLiq and copyFrom overwrite it in place, while update
   * swaps in a different array.
   */
  private double[] netLiq = new double[MAX_NET_LIQ_DAYS];
  private double futuresNetLiq;
  private double equityNetLiq;
  private ForexAccountData forexAccountData;
  private TDAAccountData tdaAccountData;
  private boolean hasFuturesOrFutureOptions;
  /**
   * Has no setter; only copyFrom and update change it.
   */
  private boolean hasFutureOptions;
  private boolean hasWorkingOrders;
  private List<CashBalance> cashBalances;
  /**
   * Null stands for no offers; setOpenTradeOffers stores null for an empty list, so the getter can
   * hand back a shared empty list instead.
   */
  private List<TradeOffer> openTradeOffers;

  public double getCashBalance() { return cashBalance; }
  public double getUnsettledCashBalance() { return unsettledCashBalance; }
  public List<CashBalance> getCashBalances() { return cashBalances; }
  public double getCommissionsDay() { return commissionsDay; }
  public double getCommissionsYear() { return commissionsYear; }
  public double getFuturesCash() { return futuresCash; }
  public double getCash() { return cash; }
  public double getTotalCash() { return totalCash; }
  public double getCashHold() { return cashHold; }
  public double getOptionBP() { return optionBP; }
  public double getRegularFuturesMargin() { return regularFuturesMargin; }
  public double getFuturesMargin() { return futuresMargin; }
  public boolean hasFuturesOrFutureOptions() { return hasFuturesOrFutureOptions; }
  public boolean hasFutureOptions() { return hasFutureOptions; }
  public double getDTBP() { return dtbp; }
  /**
   * Returns the live array, so writes by the caller change this object's values.
   */
  public double[] getNetLiq() { return netLiq; }
  public double getFuturesNetLiq() { return futuresNetLiq; }
  public double getEquityNetLiq() { return equityNetLiq; }
  public ForexAccountData getForexAccountData() { return forexAccountData; }
  public boolean hasWorkingOrders() { return hasWorkingOrders; }
  public TDAAccountData getTdaAccountData() { return tdaAccountData; }
  /**
   * Never returns null; an unset field yields an immutable empty list.
   */
  public List<TradeOffer> getOpenTradeOffers() { return openTradeOffers == null ? Collections.<TradeOffer>emptyList() : openTradeOffers; }

  public void setCashBalance(double cashBalance) { this.cashBalance = cashBalance; }
  public void setUnsettledCashBalance(double unsettledCashBalance) { this.unsettledCashBalance = unsettledCashBalance; }
  public void setCashBalances(List<CashBalance> cashBalances) { this.cashBalances = cashBalances; }
  public void setCommissionsYear(double commissionsYear) { this.commissionsYear = commissionsYear; }
  public void setCommissionsDay(double commissionsDay) { this.commissionsDay = commissionsDay; }
  public void setFuturesCash(double futuresCash) { this.futuresCash = futuresCash; }
  public void setCash(double cash) { this.cash = cash; }
  /**
   * Sets both cash figures in one call.
   */
  public void setCash(double cash, double futuresCash) { this.cash = cash; this.futuresCash = futuresCash; }
  public void setTotalCash(double totalCash) { this.totalCash = totalCash; }
  public void setCashHold(double cashHold) { this.cashHold = cashHold; }
  public void setOptionBP(double optionBP) { this.optionBP = optionBP; }
  public void setRegularFuturesMargin(double regularFuturesMargin) { this.regularFuturesMargin = regularFuturesMargin; }
  public void setFuturesMargin(double futuresMargin) { this.futuresMargin = futuresMargin; }
  public void setHasFuturesOrFutureOptions(boolean hasFuturesOrFutureOptions) { this.hasFuturesOrFutureOptions = hasFuturesOrFutureOptions; }
  public void setDTBP(double dtbp) { this.dtbp = dtbp; }
  public void setForexAccountData(ForexAccountData forexAccountData) { this.forexAccountData = forexAccountData; }
  public void setHasWorkingOrders(boolean hasWorkingOrders) { this.hasWorkingOrders = hasWorkingOrders; }
  public void setTdaAccountData(TDAAccountData tdaAccountData) { this.tdaAccountData = tdaAccountData; }
  public void setOpenTradeOffers(List<TradeOffer> openTradeOffers) {
    // Normalises empty input to null, e.g. passing an empty ArrayList leaves the field null and
    // the getter then returns Collections.emptyList().
    this.openTradeOffers = openTradeOffers != null && !openTradeOffers.isEmpty() ? openTradeOffers : null;
  }

  /**
   * Copies element by element into the existing array: a 3-element input updates slots 0 to 2 and
   * leaves slots 3 and 4 as they were, a 6-element input throws ArrayIndexOutOfBoundsException,
   * and a null input throws NullPointerException.
   */
  public void setNetLiq(double[] netLiq) { System.arraycopy(netLiq, 0, this.netLiq, 0, netLiq.length); }
  public void setFuturesNetLiq(double futuresNetLiq) { this.futuresNetLiq = futuresNetLiq; }
  public void setEquityNetLiq(double equityNetLiq) { this.equityNetLiq = equityNetLiq; }

  /**
   * Copies every field of v; with deepcopy the forex data and the two lists get new containers,
   * otherwise the references are shared. The lists are copied shallowly, so their elements stay
   * shared, and tdaAccountData is shared in both modes.
   */
  public void copyFrom(CalculatedRunningValues v, boolean deepcopy) {
    cashBalance = v.cashBalance;
    unsettledCashBalance = v.unsettledCashBalance;
    commissionsDay = v.commissionsDay;
    commissionsYear = v.commissionsYear;
    futuresCash = v.futuresCash;
    cash = v.cash;
    totalCash = v.getTotalCash();
    cashHold = v.getCashHold();
    optionBP = v.optionBP;
    dtbp = v.dtbp;
    // Goes through setNetLiq so the values land in this instance's own array rather than aliasing
    // v's.
    setNetLiq(v.netLiq);
    futuresNetLiq = v.futuresNetLiq;
    equityNetLiq = v.equityNetLiq;
    hasFuturesOrFutureOptions = v.hasFuturesOrFutureOptions;
    hasFutureOptions = v.hasFutureOptions;
    if(deepcopy)
      forexAccountData = new ForexAccountData(v.forexAccountData);
    else
      forexAccountData = v.forexAccountData;
    if(deepcopy && v.getCashBalances() != null) {
      cashBalances = new ArrayList<CashBalance>(v.getCashBalances());
    } else {
      cashBalances = v.getCashBalances();
    }
    // getOpenTradeOffers never returns null, so an empty source makes the field the shared empty
    // list rather than null, which the getter treats the same way.
    if (deepcopy && v.getOpenTradeOffers() != null && !v.getOpenTradeOffers().isEmpty()) {
      openTradeOffers = new ArrayList<TradeOffer>(v.getOpenTradeOffers());
    } else {
      openTradeOffers = v.getOpenTradeOffers();
    }
    hasWorkingOrders = v.hasWorkingOrders;
    tdaAccountData = v.tdaAccountData;
    regularFuturesMargin = v.regularFuturesMargin;
    futuresMargin = v.futuresMargin;
  }

  /**
   * Takes every numeric value and flag from the calculation; cashBalances and openTradeOffers are
   * left untouched.
   */
  public void update(Calculation update) {
    cashBalance = update.getCashBalance();
    unsettledCashBalance = update.getUnsettledCashBalance();
    commissionsDay =  update.getCommissionsDay();
    commissionsYear =  update.getCommissionsYear();
    futuresCash = update.getFuturesCash();
    cash = update.getCash();
    totalCash = update.getTotalCash();
    cashHold = update.getCashHold();
    optionBP = update.getOptionBP();
    futuresMargin = update.getFuturesMargin();
    regularFuturesMargin = update.getRegularFuturesMargin();
    dtbp = update.getDTBP();
    // Takes the calculation's array itself rather than copying into the existing one, so later
    // in-place writes through setNetLiq go into that array.
    netLiq = update.getNetLiq();
    futuresNetLiq = update.getFuturesNetLiq();
    equityNetLiq = update.getEquityNetLiq();
    // keep the previous account data when the update carries none
    if (update.getTdaAccountData() != null)
      tdaAccountData = update.getTdaAccountData();
    if (update.getForexAccountData() != null)
      forexAccountData = update.getForexAccountData();
    hasFuturesOrFutureOptions = update.hasFuturesOrFutureOptions();
    hasFutureOptions = update.hasFutureOptions();
    hasWorkingOrders = update.hasWorkingOrders();
  }
}
