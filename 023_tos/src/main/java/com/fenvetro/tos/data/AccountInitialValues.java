/*
 * Holds an immutable, serializable snapshot of 31 double-valued account figures, and the nested
 * Builder is the only way to create one. The Builder starts every figure at NaN, so any value a
 * caller never sets reaches the built object as NaN rather than zero. The copying getBuilder seeds
 * a builder with all values of an existing instance. A caller can then change a few of them and
 * build a new object, while the original stays unchanged.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class AccountInitialValues implements Serializable {
  /**
   * Java serialization checks this id against the one in the stream, so changing it stops earlier
   * serialized instances from being read back.
   */
  private static final long serialVersionUID = -673631146584782557L;

  /**
   * Each field is final and set once by the private constructor; a value the builder never
   * received stays NaN.
   */
  private final double cashAvailable;
  private final double cashAvailableForTrading;
  private final double cashAvailableForWithdrawal;
  private final double cashReceipts;
  private final double dtbp;
  private final double dtbpCall;
  private final double equityCall;
  private final double equityPercentage;
  private final double equityValue;
  private final double houseMaintenanceCall;
  private final double houseSurplus;
  private final double liquidationValue;
  private final double maintenanceRequirement;
  private final double mmAccruedInterest;
  private final double mmFunds;
  private final double regTCall;
  private final double segregatedCash;
  private final double smaValue;
  private final double sroValue;
  private final double totalRegTValue;
  /**
   * No relation between fields is enforced: for example, totalCash is not computed from the three
   * subaccount totals, and each value is stored exactly as it was set.
   */
  private final double cashSubaccountTotalCash;
  private final double marginSubaccountTotalCash;
  private final double shortSubaccountTotalCash;
  private final double cashSubaccountSettledCash;
  private final double marginSubaccountSettledCash;
  private final double shortSubaccountSettledCash;
  private final double longMarginableValue;
  private final double shortMarginableValue;
  private final double marginSubaccountEquity;
  private final double totalCash;
  private final double buyingPower;

  /**
   * Private, so Builder.build is the only entry point. The values are primitives copied by value,
   * so setting something on the builder after build does not change the built object. Adding a
   * field means touching this constructor, the Builder field and setter, a getter and the copying
   * getBuilder.
   */
  private AccountInitialValues(Builder builder) {
    this.cashAvailable = builder.cashAvailable;
    this.cashAvailableForTrading = builder.cashAvailableForTrading;
    this.cashAvailableForWithdrawal = builder.cashAvailableForWithdrawal;
    this.cashReceipts = builder.cashReceipts;
    this.dtbp = builder.dtbp;
    this.dtbpCall = builder.dtbpCall;
    this.equityCall = builder.equityCall;
    this.equityPercentage = builder.equityPercentage;
    this.equityValue = builder.equityValue;
    this.houseMaintenanceCall = builder.houseMaintenanceCall;
    this.houseSurplus = builder.houseSurplus;
    this.liquidationValue = builder.liquidationValue;
    this.maintenanceRequirement = builder.maintenanceRequirement;
    this.mmAccruedInterest = builder.mmAccruedInterest;
    this.mmFunds = builder.mmFunds;
    this.regTCall = builder.regTCall;
    this.segregatedCash = builder.segregatedCash;
    this.smaValue = builder.smaValue;
    this.sroValue = builder.sroValue;
    this.totalRegTValue = builder.totalRegTValue;
    this.cashSubaccountTotalCash = builder.cashSubaccountTotalCash;
    this.marginSubaccountTotalCash = builder.marginSubaccountTotalCash;
    this.shortSubaccountTotalCash = builder.shortSubaccountTotalCash;
    this.cashSubaccountSettledCash = builder.cashSubaccountSettledCash;
    this.marginSubaccountSettledCash = builder.marginSubaccountSettledCash;
    this.shortSubaccountSettledCash = builder.shortSubaccountSettledCash;
    this.longMarginableValue = builder.longMarginableValue;
    this.shortMarginableValue = builder.shortMarginableValue;
    this.marginSubaccountEquity = builder.marginSubaccountEquity;
    this.totalCash = builder.totalCash;
    this.buyingPower = builder.buyingPower;
  }

  public double getCashAvailable() {
    return cashAvailable;
  }

  public double getCashAvailableForTrading() {
    return cashAvailableForTrading;
  }

  public double getCashAvailableForWithdrawal() {
    return cashAvailableForWithdrawal;
  }

  public double getCashReceipts() {
    return cashReceipts;
  }

  /**
   * The getter spelling differs from its setter (setDtbp), as it does for getDTBPCall, getSMAValue
   * and getSROValue; match by field, not by method name.
   */
  public double getDTBP() {
    return dtbp;
  }

  public double getDTBPCall() {
    return dtbpCall;
  }

  public double getEquityCall() {
    return equityCall;
  }

  /**
   * Returned exactly as set; the class applies no scaling or range check.
   */
  public double getEquityPercentage() {
    return equityPercentage;
  }

  public double getEquityValue() {
    return equityValue;
  }

  public double getHouseMaintenanceCall() {
    return houseMaintenanceCall;
  }

  public double getHouseSurplus() {
    return houseSurplus;
  }

  public double getLiquidationValue() {
    return liquidationValue;
  }

  public double getMaintenanceRequirement() {
    return maintenanceRequirement;
  }

  public double getMmAccruedInterest() {
    return mmAccruedInterest;
  }

  public double getMmFunds() {
    return mmFunds;
  }

  public double getRegTCall() {
    return regTCall;
  }

  public double getSegregatedCash() {
    return segregatedCash;
  }

  public double getSMAValue() {
    return smaValue;
  }

  public double getSROValue() {
    return sroValue;
  }

  public double getTotalRegTValue() {
    return totalRegTValue;
  }

  public double getCashSubaccountTotalCash() {
    return cashSubaccountTotalCash;
  }

  public double getMarginSubaccountTotalCash() {
    return marginSubaccountTotalCash;
  }

  public double getShortSubaccountTotalCash() {
    return shortSubaccountTotalCash;
  }

  public double getCashSubaccountSettledCash() {
    return cashSubaccountSettledCash;
  }

  public double getMarginSubaccountSettledCash() {
    return marginSubaccountSettledCash;
  }

  public double getShortSubaccountSettledCash() {
    return shortSubaccountSettledCash;
  }

  public double getLongMarginableValue() {
    return longMarginableValue;
  }

  public double getShortMarginableValue() {
    return shortMarginableValue;
  }

  public double getMarginSubaccountEquity() {
    return marginSubaccountEquity;
  }

  public double getTotalCash() {
    return totalCash;
  }

  public double getBuyingPower() {
    return buyingPower;
  }

  /**
   * Every field of the returned builder is NaN until its setter is called.
   */
  public static Builder getBuilder() {
    return new Builder();
  }

  /**
   * Copies all 31 values, so getBuilder(v).setTotalCash(500).build() yields an object equal to v
   * except that totalCash is 500, and v is untouched. A null argument throws NullPointerException
   * at the first getter call.
   */
  public static Builder getBuilder(AccountInitialValues accountInitialValues) {
    Builder builder = new Builder();
    builder.setBuyingPower(accountInitialValues.getBuyingPower());
    builder.setCashAvailable(accountInitialValues.getCashAvailable());
    builder.setCashAvailableForTrading(accountInitialValues.getCashAvailableForTrading());
    builder.setCashAvailableForWithdrawal(accountInitialValues.getCashAvailableForWithdrawal());
    builder.setCashReceipts(accountInitialValues.getCashReceipts());
    builder.setCashSubaccountSettledCash(accountInitialValues.getCashSubaccountSettledCash());
    builder.setCashSubaccountTotalCash(accountInitialValues.getCashSubaccountTotalCash());
    builder.setDtbp(accountInitialValues.getDTBP());
    builder.setDtbpCall(accountInitialValues.getDTBPCall());
    builder.setEquityCall(accountInitialValues.getEquityCall());
    builder.setEquityPercentage(accountInitialValues.getEquityPercentage());
    builder.setEquityValue(accountInitialValues.getEquityValue());
    builder.setHouseMaintenanceCall(accountInitialValues.getHouseMaintenanceCall());
    builder.setHouseSurplus(accountInitialValues.getHouseSurplus());
    builder.setLiquidationValue(accountInitialValues.getLiquidationValue());
    builder.setLongMarginableValue(accountInitialValues.getLongMarginableValue());
    builder.setMaintenanceRequirement(accountInitialValues.getMaintenanceRequirement());
    builder.setMarginSubaccountEquity(accountInitialValues.getMarginSubaccountEquity());
    builder.setMarginSubaccountSettledCash(accountInitialValues.getMarginSubaccountSettledCash());
    builder.setMarginSubaccountTotalCash(accountInitialValues.getMarginSubaccountTotalCash());
    builder.setMmAccruedInterest(accountInitialValues.getMmAccruedInterest());
    builder.setMmFunds(accountInitialValues.getMmFunds());
    builder.setRegTCall(accountInitialValues.getRegTCall());
    builder.setSegregatedCash(accountInitialValues.getSegregatedCash());
    builder.setShortMarginableValue(accountInitialValues.getShortMarginableValue());
    builder.setShortSubaccountSettledCash(accountInitialValues.getShortSubaccountSettledCash());
    builder.setShortSubaccountTotalCash(accountInitialValues.getShortSubaccountTotalCash());
    builder.setSmaValue(accountInitialValues.getSMAValue());
    builder.setSroValue(accountInitialValues.getSROValue());
    builder.setTotalCash(accountInitialValues.getTotalCash());
    builder.setTotalRegTValue(accountInitialValues.getTotalRegTValue());
    return builder;
  }

  /**
   * Mutable and reusable: each build() snapshots the current values, so one builder can produce
   * several instances with different later changes.
   */
  public static class Builder {
    /**
     * NaN marks "not set". Test for it with Double.isNaN, because NaN == NaN is false and a plain
     * equality check never matches.
     */
    private double cashAvailable = Double.NaN;
    private double cashAvailableForTrading = Double.NaN;
    private double cashAvailableForWithdrawal = Double.NaN;
    private double cashReceipts = Double.NaN;
    private double dtbp = Double.NaN;
    private double dtbpCall = Double.NaN;
    private double equityCall = Double.NaN;
    private double equityPercentage = Double.NaN;
    private double equityValue = Double.NaN;
    private double houseMaintenanceCall = Double.NaN;
    private double houseSurplus = Double.NaN;
    private double liquidationValue = Double.NaN;
    private double maintenanceRequirement = Double.NaN;
    private double mmAccruedInterest = Double.NaN;
    private double mmFunds = Double.NaN;
    private double regTCall = Double.NaN;
    private double segregatedCash = Double.NaN;
    private double smaValue = Double.NaN;
    private double sroValue = Double.NaN;
    private double totalRegTValue = Double.NaN;
    private double cashSubaccountTotalCash = Double.NaN;
    private double marginSubaccountTotalCash = Double.NaN;
    private double shortSubaccountTotalCash = Double.NaN;
    private double cashSubaccountSettledCash = Double.NaN;
    private double marginSubaccountSettledCash = Double.NaN;
    private double shortSubaccountSettledCash = Double.NaN;
    private double longMarginableValue = Double.NaN;
    private double shortMarginableValue = Double.NaN;
    private double marginSubaccountEquity = Double.NaN;
    private double totalCash = Double.NaN;
    private double buyingPower = Double.NaN;

    /**
     * Private, so builders come only from the two getBuilder methods.
     */
    private Builder() {
    }

    /**
     * Performs no validation; unset NaN fields, negative or infinite values all pass straight into
     * the new instance.
     */
    public AccountInitialValues build() {
      return new AccountInitialValues(this);
    }

    /**
     * Returns this so calls can be chained in any order; calling the same setter twice keeps the
     * last value, and passing NaN is indistinguishable from never setting it.
     */
    public Builder setBuyingPower(double buyingPower) {
      this.buyingPower = buyingPower;
      return this;
    }

    public Builder setCashAvailable(double cashAvailable) {
      this.cashAvailable = cashAvailable;
      return this;
    }

    public Builder setCashAvailableForTrading(double cashAvailableForTrading) {
      this.cashAvailableForTrading = cashAvailableForTrading;
      return this;
    }

    public Builder setCashAvailableForWithdrawal(double cashAvailableForWithdrawal) {
      this.cashAvailableForWithdrawal = cashAvailableForWithdrawal;
      return this;
    }

    public Builder setCashReceipts(double cashReceipts) {
      this.cashReceipts = cashReceipts;
      return this;
    }

    public Builder setCashSubaccountSettledCash(double cashSubaccountSettledCash) {
      this.cashSubaccountSettledCash = cashSubaccountSettledCash;
      return this;
    }

    public Builder setCashSubaccountTotalCash(double cashSubaccountTotalCash) {
      this.cashSubaccountTotalCash = cashSubaccountTotalCash;
      return this;
    }

    /**
     * Feeds getDTBP; the same mixed casing applies to setDtbpCall.
     */
    public Builder setDtbp(double dtbp) {
      this.dtbp = dtbp;
      return this;
    }

    public Builder setDtbpCall(double dtbpCall) {
      this.dtbpCall = dtbpCall;
      return this;
    }

    public Builder setEquityCall(double equityCall) {
      this.equityCall = equityCall;
      return this;
    }

    public Builder setEquityPercentage(double equityPercentage) {
      this.equityPercentage = equityPercentage;
      return this;
    }

    public Builder setEquityValue(double equityValue) {
      this.equityValue = equityValue;
      return this;
    }

    public Builder setHouseMaintenanceCall(double houseMaintenanceCall) {
      this.houseMaintenanceCall = houseMaintenanceCall;
      return this;
    }

    public Builder setHouseSurplus(double houseSurplus) {
      this.houseSurplus = houseSurplus;
      return this;
    }

    public Builder setLiquidationValue(double liquidationValue) {
      this.liquidationValue = liquidationValue;
      return this;
    }

    public Builder setLongMarginableValue(double longMarginableValue) {
      this.longMarginableValue = longMarginableValue;
      return this;
    }

    public Builder setMaintenanceRequirement(double maintenanceRequirement) {
      this.maintenanceRequirement = maintenanceRequirement;
      return this;
    }

    public Builder setMarginSubaccountEquity(double marginSubaccountEquity) {
      this.marginSubaccountEquity = marginSubaccountEquity;
      return this;
    }

    public Builder setMarginSubaccountSettledCash(double marginSubaccountSettledCash) {
      this.marginSubaccountSettledCash = marginSubaccountSettledCash;
      return this;
    }

    public Builder setMarginSubaccountTotalCash(double marginSubaccountTotalCash) {
      this.marginSubaccountTotalCash = marginSubaccountTotalCash;
      return this;
    }

    public Builder setMmAccruedInterest(double mmAccruedInterest) {
      this.mmAccruedInterest = mmAccruedInterest;
      return this;
    }

    public Builder setMmFunds(double mmFunds) {
      this.mmFunds = mmFunds;
      return this;
    }

    public Builder setRegTCall(double regTCall) {
      this.regTCall = regTCall;
      return this;
    }

    public Builder setSegregatedCash(double segregatedCash) {
      this.segregatedCash = segregatedCash;
      return this;
    }

    public Builder setShortMarginableValue(double shortMarginableValue) {
      this.shortMarginableValue = shortMarginableValue;
      return this;
    }

    public Builder setShortSubaccountSettledCash(double shortSubaccountSettledCash) {
      this.shortSubaccountSettledCash = shortSubaccountSettledCash;
      return this;
    }

    public Builder setShortSubaccountTotalCash(double shortSubaccountTotalCash) {
      this.shortSubaccountTotalCash = shortSubaccountTotalCash;
      return this;
    }

    /**
     * Feeds getSMAValue; setSroValue below likewise feeds getSROValue.
     */
    public Builder setSmaValue(double smaValue) {
      this.smaValue = smaValue;
      return this;
    }

    public Builder setSroValue(double sroValue) {
      this.sroValue = sroValue;
      return this;
    }

    public Builder setTotalCash(double totalCash) {
      this.totalCash = totalCash;
      return this;
    }

    public Builder setTotalRegTValue(double totalRegTValue) {
      this.totalRegTValue = totalRegTValue;
      return this;
    }
  }
}
