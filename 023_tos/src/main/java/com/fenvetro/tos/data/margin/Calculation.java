package com.fenvetro.tos.data.margin;

import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.tda.TDAAccountData;

/**
 * Contains calculated values that are not part of MarginResult
 */
public class Calculation {
	
	// The following values are calculated for TOSPositionSelection.
	// For TDA these values are contained in TDAAccountData
	private double cashBalance;
	private double cashHold;
	private double unsettledCashBalance;
	private double commissionsDay; // The sum of day commissions for the selected positions
	protected double commissionsYear; // The sum of year commissions for the selected positions and orders
	private double futuresCash; // the sum of selected positions futures cash value
	private double cash; // the sum of selected positions cash value
	private double totalCash;
	private double optionBP; // the sum of selected positions option BP
	private double regularFuturesMargin;
	private double futuresMargin; // margin required for futures positions
	private double dtbp; // the sum of selected positions DTBP
	// Net Liq By Currency
	// 0 - System Currency
	// 1 - CAD
	// 2 - EUR
	// 3 - CHF
	// 4 - GBP
	private double[] netLiq = new double[5];
	private double futuresNetLiq;
	private double equityNetLiq;

	private boolean hasFuturesOrFutureOptions; // whether we have futures or options on futures selected (to enable/disable futures rows in the table)
	private boolean hasFutureOptions; // whether we have options on futures selected
	private boolean hasWorkingOrders;

	// Data for TDA - tos data is calculated by PositionSelection
	private TDAAccountData tdaAccountData;

	private ForexAccountData forexAccountData;

	public double getCashBalance() {
		return cashBalance;
	}
	public double getCashHold() {
		return cashHold;
	}
	public double getUnsettledCashBalance() {
		return unsettledCashBalance;
	}
	public double getCommissionsDay() {
		return commissionsDay;
	}
	public double getCommissionsYear() {
		return commissionsYear;
	}
	public double getFuturesCash() {
		return futuresCash;
	}
	public double getCash() {
		return cash;
	}
	public double getTotalCash() {
		return totalCash;
	}
	public double getOptionBP() {
		return optionBP;
	}
	public double getRegularFuturesMargin() {
		return regularFuturesMargin;
	}
	public double getFuturesMargin() {
		return futuresMargin;
	}
	public boolean hasFuturesOrFutureOptions() {
		return hasFuturesOrFutureOptions;
	}
	public boolean hasFutureOptions() {
		return hasFutureOptions;
	}
	public double getDTBP() {
		return dtbp;
	}
	/**
	 * Returns the internal array itself, so a caller writing into it changes this object. Indexes
	 * follow the currency list above the field.
	 */
	public double[] getNetLiq() {
		return netLiq;
	}
	public double getFuturesNetLiq() {
		return futuresNetLiq;
	}
	public double getEquityNetLiq() {
		return equityNetLiq;
	}
	public boolean hasWorkingOrders() {
		return hasWorkingOrders;
	}
	/**
	 * Null until setTdaAccountData is called.
	 */
	public TDAAccountData getTdaAccountData() {
		return tdaAccountData;
	}
	/**
	 * Null until setForexAccountData is called.
	 */
	public ForexAccountData getForexAccountData() {
		return forexAccountData;
	}
	public void setCashBalance(double cashBalance) {
		this.cashBalance = cashBalance;
	}

	public void setCashHold(double cashHold) {
		this.cashHold = cashHold;
	}

	public void setTotalCash(double totalCash) {
		this.totalCash = totalCash;
	}

	public void setUnsettledCashBalance(double unsettledCashBalance) {
		this.unsettledCashBalance = unsettledCashBalance;
	}

	/**
	 * Day and year commissions are always set together. Callers must pass day first and year
	 * second.
	 */
	public void setCommissions(double commissionsDay, double commissionsYear) {
		this.commissionsDay = commissionsDay;
		this.commissionsYear = commissionsYear;
	}

	/**
	 * The plain cash total comes first and the futures cash total second. Swapping them gives no
	 * error.
	 */
	public void setCash(double cash, double futuresCash) {
		this.cash = cash;
		this.futuresCash = futuresCash;
	}

	public void setOptionBP(double optionBP) {
		this.optionBP = optionBP;
	}

	public void setFuturesMargin(double futuresMargin) {
		this.futuresMargin = futuresMargin;
	}

	public void setRegularFuturesMargin(double regularFuturesMargin) {
		this.regularFuturesMargin = regularFuturesMargin;
	}

	public void setHasFuturesOrFutureOptions(boolean hasFuturesOrFutureOptions) {
		this.hasFuturesOrFutureOptions = hasFuturesOrFutureOptions;
	}

	public void setHasFutureOptions(boolean hasFutureOptions) {
		this.hasFutureOptions = hasFutureOptions;
	}

	public void setDTBP(double dtbp) {
		this.dtbp = dtbp;
	}

	public void setHasWorkingOrders(boolean hasWorkingOrders) {
		this.hasWorkingOrders = hasWorkingOrders;
	}

	public void setTdaAccountData(TDAAccountData tdaAccountData) {
		this.tdaAccountData = tdaAccountData;
	}

	/**
	 * Copies into the existing five-slot array. Input longer than 5 throws
	 * ArrayIndexOutOfBoundsException, null throws NullPointerException, and shorter input leaves
	 * the remaining slots with their previous values.
	 */
	public void setNetLiq(double[] netLiq) {
		System.arraycopy(netLiq, 0, this.netLiq, 0, netLiq.length);
	}

	public void setFuturesNetLiq(double futuresNetLiq) {
		this.futuresNetLiq = futuresNetLiq;
	}

	public void setEquityNetLiq(double equityNetLiq) {
		this.equityNetLiq = equityNetLiq;
	}

	public void setForexAccountData(ForexAccountData forexAccountData) {
		this.forexAccountData = forexAccountData;
	}
}
