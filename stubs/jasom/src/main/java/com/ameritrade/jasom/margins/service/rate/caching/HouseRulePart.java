// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * One price band of a house rule: a rate of the value, or with the currency flag a fixed amount
 * per share.
 */
public class HouseRulePart {
    private double minPrice;
    private double maxPrice;
    private boolean currency;
    private double rate;

    static HouseRulePart of(double minPrice, double maxPrice, boolean currency, double rate) {
        HouseRulePart part = new HouseRulePart();
        part.setMinPrice(minPrice);
        part.setMaxPrice(maxPrice);
        part.setCurrency(currency);
        part.setRate(rate);
        return part;
    }

    public double getMinPrice() { return minPrice; }
    public void setMinPrice(double minPrice) { this.minPrice = minPrice; }
    public double getMaxPrice() { return maxPrice; }
    public void setMaxPrice(double maxPrice) { this.maxPrice = maxPrice; }
    public boolean isCurrency() { return currency; }
    public void setCurrency(boolean currency) { this.currency = currency; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }

    /**
     * @return requirement per share at the price.
     */
    public double getRequirement(double price) {
        return currency ? rate : rate * price;
    }
}
