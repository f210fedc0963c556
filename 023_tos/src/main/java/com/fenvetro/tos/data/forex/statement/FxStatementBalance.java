package com.fenvetro.tos.data.forex.statement;

import com.fenvetro.tos.enums.Currency;

import java.io.Serializable;

/**
 * Represents balance of different currencies on an account history statement.
 *
 * @see FxBalanceCorrection
 */
public class FxStatementBalance implements Serializable {
  private static final long serialVersionUID = 5880151018069121778L;

  private final Currency currency;
  private final double balance;
  private final double balanceBaseCurrency;
  private final double unrealized;
  private final double unrealizedBaseCurrency;
  private final double inConversion;
  private final double inConversionBaseCurrency;

  public FxStatementBalance(Currency currency, double balance, double balanceBaseCurrency,
                            double unrealized, double unrealizedBaseCurrency,
                            double inConversion, double inConversionBaseCurrency) {
    this.currency = currency;
    this.balance = balance;
    this.balanceBaseCurrency = balanceBaseCurrency;
    this.unrealized = unrealized;
    this.unrealizedBaseCurrency = unrealizedBaseCurrency;
    this.inConversion = inConversion;
    this.inConversionBaseCurrency = inConversionBaseCurrency;
  }

  /**
   * Returns the currency.
   */
  public Currency getCurrency() {
    return currency;
  }


  /**
   * Returns the currency balance for this currency.
   */
  public double getBalance() {
    return balance;
  }

  /**
   * Returns the balance of this currency converted in the base currency for the same moment.
   */
  public double getBalanceBaseCurrency() {
    return balanceBaseCurrency;
  }

  /**
   * Returns the unrealized balance in this currency.
   */
  public double getUnrealized() {
    return unrealized;
  }

  /**
   * Returns the unrealized balance for this currency converted by the contemporary rate in the base currency.
   */
  public double getUnrealizedBaseCurrency() {
    return unrealizedBaseCurrency;
  }

  /**
   * Returns the amount of in conversion funds at the account of this currency.
   */
  public double getInConversion() {
    return inConversion;
  }

  /**
   * Returns the in conversion balance for this currency converted in the base currency for the same moment.
   */
  public double getInConversionBaseCurrency() {
    return inConversionBaseCurrency;
  }

  @Override
  public String toString() {
    return "cur=" + currency + ", bal=" + balance + ", balBase=" + balanceBaseCurrency +
        ", un=" + unrealized + ", unBase=" + unrealizedBaseCurrency +
        ", con=" + inConversion + ", conBase=" + inConversionBaseCurrency;
  }

  /**
   * Stores the currency balance values without the currency code.
   */
  public static class Builder {
    /**
     * Mutable accumulator of one currency's values; the currency is supplied only at build time.
     * Each add method updates an amount and its base-currency counterpart together.
     */
    private double balance;
    private double balanceBaseCurrency;
    private double unrealized;
    private double unrealizedBaseCurrency;
    private double inConversion;
    private double inConversionBaseCurrency;

    public Builder() {
    }

    public Builder(double balance, double balanceBaseCurrency, double unrealized,
                   double unrealizedBaseCurrency, double inConversion, double inConversionBaseCurrency) {
      this.balance = balance;
      this.balanceBaseCurrency = balanceBaseCurrency;
      this.unrealized = unrealized;
      this.unrealizedBaseCurrency = unrealizedBaseCurrency;
      this.inConversion = inConversion;
      this.inConversionBaseCurrency = inConversionBaseCurrency;
    }

    /**
     * Copies all six values but not the currency, which must be given again to build().
     */
    public Builder(FxStatementBalance b) {
      this(b.balance, b.balanceBaseCurrency, b.unrealized, b.unrealizedBaseCurrency, b.inConversion, b.inConversionBaseCurrency);
    }

    /**
     * Creates a new instance of the object with the given currency
     */
    public FxStatementBalance build(Currency currency) {
      // Takes a snapshot, so the builder can keep accumulating and be built again.
      return new FxStatementBalance(currency, balance, balanceBaseCurrency, unrealized,
          unrealizedBaseCurrency, inConversion, inConversionBaseCurrency);
    }

    /**
     * Field-by-field sum; the argument is left unchanged. Summing base values is meaningful only
     * if both builders used the same base currency.
     */
    public void merge(Builder merged) {
      this.balance += merged.balance;
      this.balanceBaseCurrency += merged.balanceBaseCurrency;
      this.unrealized += merged.unrealized;
      this.unrealizedBaseCurrency += merged.unrealizedBaseCurrency;
      this.inConversion += merged.inConversion;
      this.inConversionBaseCurrency += merged.inConversionBaseCurrency;
    }

    /**
     * Only the currency amounts are checked, so leftover base-currency values still count as
     * empty. The comparison is exact: adding 0.1, 0.2 and -0.3 leaves about 5.6e-17, which is not
     * empty.
     */
    public boolean isEmpty(){
      return balance == 0 && unrealized == 0 && inConversion == 0;
    }

    /**
     * The amount is negated first when reverseOrder is set, then converted at rate. For example,
     * (100, 1.25, true) lowers balance by 100 and balanceBaseCurrency by 125.
     */
    public void addToBalance(double balance, double rate, boolean reverseOrder) {
      balance = getValue(balance, reverseOrder);
      this.balance += balance;
      this.balanceBaseCurrency += balance * rate;
    }

    public void addToUnrealized(double unrealized, double rate, boolean reverseOrder) {
      unrealized = getValue(unrealized, reverseOrder);
      this.unrealized += unrealized;
      this.unrealizedBaseCurrency += unrealized * rate;
    }

    public void addToInConversion(double inConversion, double rate, boolean reverseOrder) {
      inConversion = getValue(inConversion, reverseOrder);
      this.inConversion += inConversion;
      this.inConversionBaseCurrency += inConversion * rate;
    }

    private static double getValue(double value, boolean reverseOrder) {
      return reverseOrder ? -value : value;
    }

    /**
     * Returns the balance of this currency converted in the base currency for the same moment.
     */
    public double getBalanceBaseCurrency() {
      return balanceBaseCurrency;
    }

     /**
      * Overwrites the accumulated base value, so it no longer equals the sum of added amounts
      * times their rates. Later adds accumulate on top of the set value.
      */
     public Builder setBalanceBaseCurrency(double balanceBaseCurrency) {
      this.balanceBaseCurrency = balanceBaseCurrency;
      return this;
    }

    /**
     * Returns the unrealized balance in this currency.
     */
    public double getUnrealized() {
      return unrealized;
    }

    /**
     * Returns the unrealized balance for this currency converted by the contemporary rate in the base currency.
     */
    public double getUnrealizedBaseCurrency() {
      return unrealizedBaseCurrency;
    }

    /**
     * Same overwrite rule as setBalanceBaseCurrency.
     */
    public Builder setUnrealizedBaseCurrency(double unrealizedBaseCurrency) {
      this.unrealizedBaseCurrency = unrealizedBaseCurrency;
      return this;
    }

    @Override
    public String toString() {
      return "bal=" + balance + ", balBase=" + balanceBaseCurrency +
          ", un=" + unrealized + ", unBase=" + unrealizedBaseCurrency +
          ", con=" + inConversion + ", conBase=" + inConversionBaseCurrency;
    }
  }
}
