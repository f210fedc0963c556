// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A leg of an order.
 */
public class OrderPart extends Component {
    private static final long serialVersionUID = 1L;

    public enum BuySellIndicator {
        Buy, Sell
    }

    private BuySellIndicator instruction = BuySellIndicator.Buy;
    private Order order;
    private double price = Double.NaN;
    private boolean pricePercentage;

    public BuySellIndicator getInstruction() { return instruction; }
    public void setInstruction(BuySellIndicator instruction) { this.instruction = instruction; }
    public Order getOrder() { return order; }
    public void setOrder(Order order) { this.order = order; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }

    /**
     * @return true if the price is an offset in percent (trailing stops), not a price.
     */
    public boolean isPricePercentage() { return pricePercentage; }
    public void setPricePercentage(boolean pricePercentage) { this.pricePercentage = pricePercentage; }

    @Override
    public boolean isBuy() {
        return instruction == BuySellIndicator.Buy;
    }

    /**
     * @return the leg's own price when it is a price, otherwise the security's price.
     */
    @Override
    public double getTransactionPrice() {
        return Double.isNaN(price) || pricePercentage || order != null && order.getType() == Order.OrderType.CreditDebitLimit
            ? getSecurity().getPrice() : price;
    }
}
