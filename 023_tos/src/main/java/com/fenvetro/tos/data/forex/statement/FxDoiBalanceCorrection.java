/*
 * Models a dividend-or-interest balance correction that also records the FX pair and quantity of
 * the financing position it belongs to. Instances come only from DoiBuilder. Callers set the
 * inherited correction fields plus the two extra ones, then build() hands them to the private
 * constructor. That constructor always fixes the statement type and derives the day id itself.
 */
package com.fenvetro.tos.data.forex.statement;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.util.Timing;

public class FxDoiBalanceCorrection extends FxBalanceCorrection {

  private static final long serialVersionUID = -2485958881136707495L;

  /**
   * Fx pair of the financing position
   */
  private final String financingPositionFxPair;

  /**
   * Represents the Financing Position Quantity in the Financing Position Currency. (units)
   */
  private final double positionQuantity;


  private FxDoiBalanceCorrection(long time, long ticketId, double amount, Currency currency, String description,
                                 double commission, long sortedId, String financingPositionFxPair, double positionQuantity) {
    // The fourth argument is always 1.0. The day id is the GMT day containing time, so neither can
    // be set through the builder.
    super(time, ticketId, amount, 1.0, currency, FxStatementType.DIVIDEND_OR_INTEREST,
        Timing.GMT.getByTime(time).day_id, description, commission, sortedId);
    this.financingPositionFxPair = financingPositionFxPair;
    this.positionQuantity = positionQuantity;
  }

  public String getFinancingPositionFxPair() {
    return financingPositionFxPair;
  }

  public double getPositionQuantity() {
    return positionQuantity;
  }

  public static class DoiBuilder extends FxBalanceCorrection.Builder {
    private String financingPositionFxPair;
    private double positionQuantity;

    /**
     * The constructor is private, so builders are obtained only through newBuilder().
     */
    private DoiBuilder() {
    }

    public String getFinancingPositionFxPair() {
      return financingPositionFxPair;
    }

    public double getPositionQuantity() {
      return positionQuantity;
    }

    public DoiBuilder setFinancingPositionFxPair(String financingPositionFxPair) {
      this.financingPositionFxPair = financingPositionFxPair;
      return this;
    }

    public DoiBuilder setPositionQuantity(double positionQuantity) {
      this.positionQuantity = positionQuantity;
      return this;
    }

    /**
     * Any type other than DIVIDEND_OR_INTEREST throws, which stops the builder from being turned
     * into another kind of correction. build() ignores the type field in any case.
     */
    @Override
    public Builder setType(FxStatementType type) {
      if (type != FxStatementType.DIVIDEND_OR_INTEREST) {
        throw new IllegalStateException("Cannot change type of DOI correction builder");
      }
      return super.setType(type);
    }

    /**
     * No field is checked. An unset pair stays null and an unset quantity stays 0.0.
     */
    @Override
    public FxDoiBalanceCorrection build() {
      return new FxDoiBalanceCorrection(time, ticketId, amount, currency, description, commission, sortedId, financingPositionFxPair, positionQuantity);
    }

    public static DoiBuilder newBuilder() {
      return new DoiBuilder();
    }
  }
}
