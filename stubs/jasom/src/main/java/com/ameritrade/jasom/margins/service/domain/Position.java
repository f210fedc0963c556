// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A holding of an account.
 */
public class Position extends Component {
    private static final long serialVersionUID = 1L;

    public enum LongShort {
        Long, Short
    }

    private LongShort longShortIndicator = LongShort.Long;
    private double startOfDayQuantity;
    private double settledQuantity;
    private double unsettledSellQuantity;
    private double currentDayPurchasedQuantity;
    private double accruedInterest;
    private double calculatedIV = Double.NaN;

    public Position() {
    }

    public Position(Security security) {
        super(security);
    }

    public LongShort getLongShortIndicator() { return longShortIndicator; }
    public void setLongShortIndicator(LongShort longShortIndicator) { this.longShortIndicator = longShortIndicator; }
    public double getStartOfDayQuantity() { return startOfDayQuantity; }
    public void setStartOfDayQuantity(double startOfDayQuantity) { this.startOfDayQuantity = startOfDayQuantity; }
    public double getSettledQuantity() { return settledQuantity; }
    public void setSettledQuantity(double settledQuantity) { this.settledQuantity = settledQuantity; }
    public double getUnsettledSellQuantity() { return unsettledSellQuantity; }
    public void setUnsettledSellQuantity(double unsettledSellQuantity) { this.unsettledSellQuantity = unsettledSellQuantity; }
    public double getCurrentDayPurchasedQuantity() { return currentDayPurchasedQuantity; }
    public void setCurrentDayPurchasedQuantity(double quantity) { this.currentDayPurchasedQuantity = quantity; }
    public double getAccruedInterest() { return accruedInterest; }
    public void setAccruedInterest(double accruedInterest) { this.accruedInterest = accruedInterest; }

    /**
     * @return market value at the current price if long, 0 if short.
     */
    public double getLongMarketValue() {
        return isBuy() ? getMarketValue() : 0;
    }

    /**
     * @return market value at the current price as a positive amount if short, 0 if long.
     */
    public double getShortMarketValue() {
        return isBuy() ? 0 : -getMarketValue();
    }

    /**
     * @return the security's price the calculation used.
     */
    public double getCalculatedPrice() {
        return getSecurity().getPrice();
    }

    /**
     * @return volatility the calculation implied for an option; NaN if it priced none.
     */
    public double getCalculatedIV() {
        return calculatedIV;
    }

    public void setCalculatedIV(double calculatedIV) {
        this.calculatedIV = calculatedIV;
    }

    /**
     * @return market value at the current price if long, 0 if short.
     */
    public Double getRealTimeLongMarketValue() {
        return isBuy() ? getMarketValue() : 0.0;
    }

    @Override
    public boolean isBuy() {
        return longShortIndicator == LongShort.Long;
    }

    @Override
    public Position clone() {
        return (Position) super.clone();
    }
}
