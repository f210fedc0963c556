/*
 * Carries four starting balance figures and sums them through the Builder, which passes each
 * running total through TosMath.round3 after every addition. build() returns the shared EMPTY
 * instance when all four totals are zero, so a sum such as 5 plus -5 gives back EMPTY rather than
 * a new object. The fields are final and have no setters, so an instance's figures are fixed once
 * it is constructed.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;

public class BalanceInitialValues implements Serializable {
  private static final long serialVersionUID = 20110205L;
  
  /**
   * Shared all-zero instance returned by the builder; the public constructor still makes separate
   * all-zero objects, so test with isEmpty() rather than by reference.
   */
  public static final BalanceInitialValues EMPTY = new BalanceInitialValues();

  private final double settledBalance;
  private final double unsettledSellBalance;
  private final double nonMarginableBalance;
  private final double nonNegotiableBalance;

  public static Builder newBuilder() {
    return new Builder();
  }

  public BalanceInitialValues() {
    this.settledBalance = 0d;
    this.unsettledSellBalance = 0d;
    this.nonMarginableBalance = 0d;
    this.nonNegotiableBalance = 0d;
  }

  private BalanceInitialValues(Builder builder) {
    this.settledBalance = builder.settledBalance;
    this.unsettledSellBalance = builder.unsettledSellBalance;
    this.nonMarginableBalance = builder.nonMarginableBalance;
    this.nonNegotiableBalance = builder.nonNegotiableBalance;
  }

  /**
   * Returns settledBalance of this object.
   * 
   * @return settledBalance.
   */
  public double getSettledBalance() {
    return settledBalance;
  }

  /**
   * Returns unsettledSellBalance of this object.
   * 
   * @return unsettledSellBalance.
   */
  public double getUnsettledSellBalance() {
    return unsettledSellBalance;
  }

  /**
   * Returns nonMarginableBalance of this object.
   * 
   * @return nonMarginableBalance.
   */
  public double getNonMarginableBalance() {
    return nonMarginableBalance;
  }

  /**
   * Returns nonNegotiableBalance of this object.
   * 
   * @return nonNegotiableBalance.
   */
  public double getNonNegotiableBalance() {
    return nonNegotiableBalance;
  }

  /**
   * Returns whether all fields are zero.
   *
   * @return {@code true} if all fields are zero, {@code false} if any of fields is not zero.
   */
  public boolean isEmpty() {
    // Exact comparison with zero; totals from the builder have already gone through
    // TosMath.round3, whereas values built elsewhere have not.
    return settledBalance == 0 && unsettledSellBalance == 0 && nonMarginableBalance == 0 && nonNegotiableBalance == 0;
  }

  @Override
  public String toString() {
    return "BalanceInitialValues{" +
        "settledBalance=" + settledBalance +
        ", unsettledSellBalance=" + unsettledSellBalance +
        ", nonMarginableBalance=" + nonMarginableBalance +
        ", nonNegotiableBalance=" + nonNegotiableBalance +
        '}';
  }

  public static class Builder {
    private double settledBalance;
    private double unsettledSellBalance;
    private double nonMarginableBalance;
    private double nonNegotiableBalance;

    /**
     * Private, so builders come only from newBuilder(), and every total starts at zero.
     */
    private Builder() {
    }

    /**
     * Adds each of the other object's four figures to the matching running total, with rounding
     * applied to each; a null argument throws when its fields are read.
     */
    public Builder add(BalanceInitialValues values) {
      addSettledBalance(values.settledBalance);
      addUnsettledSellBalance(values.unsettledSellBalance);
      addNonMarginableBalance(values.nonMarginableBalance);
      addNonNegotiableBalance(values.nonNegotiableBalance);
      return this;
    }

    public Builder addSettledBalance(double settledBalance) {
      // The sum is rounded after every addition rather than once in build(), so the stored total
      // is always a rounded value, not the raw sum of the inputs.
      this.settledBalance = TosMath.round3(this.settledBalance + settledBalance);
      return this;
    }

    public Builder addUnsettledSellBalance(double unsettledSellBalance) {
      this.unsettledSellBalance = TosMath.round3(this.unsettledSellBalance + unsettledSellBalance);
      return this;
    }

    public Builder addNonMarginableBalance(double nonMarginableBalance) {
      this.nonMarginableBalance = TosMath.round3(this.nonMarginableBalance + nonMarginableBalance);
      return this;
    }

    public Builder addNonNegotiableBalance(double nonNegotiableBalance) {
      this.nonNegotiableBalance = TosMath.round3(this.nonNegotiableBalance + nonNegotiableBalance);
      return this;
    }

    public BalanceInitialValues build() {
      // All four totals at zero return EMPTY instead of a new object; e.g. adding 5 and then -5 to
      // settledBalance, with nothing else added, yields EMPTY.
      if (settledBalance == 0 && unsettledSellBalance == 0 && nonMarginableBalance == 0 && nonNegotiableBalance == 0)
        return EMPTY;
      return new BalanceInitialValues(this);
    }
  }
}
