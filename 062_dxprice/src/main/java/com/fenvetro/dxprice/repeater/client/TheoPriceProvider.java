package com.fenvetro.dxprice.repeater.client;

/**
 * Prices an option at an underlying price other than the one its theo price was computed at.
 */
public class TheoPriceProvider {
    private final GlobalSettings settings;

    public TheoPriceProvider(GlobalSettings settings) {
        this.settings = settings;
    }

    /**
     * The option price when the underlying is at {@code newUndPrice}: the theo price moved from its
     * underlying price along its delta and gamma (price + delta * move + gamma * move^2 / 2), then
     * kept within what no arbitrage allows, at least the intrinsic value and at most the underlying
     * price (call) or the strike (put). A NaN {@code newUndPrice} keeps the theo underlying price;
     * NaN theo values give NaN. The market prices are not used here; callers that want the price
     * inside the bid and ask cut it themselves.
     *
     * @param theoPrice     theo price of the option.
     * @param quoteAndTrade market prices of the option.
     * @param newUndPrice   underlying price to price the option at.
     * @param coercedStrike strike per share of the underlying.
     * @param coercedCoeff  share of the underlying one unit of the option price stands for (1 / underlying factor).
     * @param isPut         true for a put, false for a call.
     */
    public double getOptionPrice(TheoPrice theoPrice, QuoteAndTrade quoteAndTrade, double newUndPrice,
        double coercedStrike, double coercedCoeff, boolean isPut)
    {
        double undPrice = Double.isNaN(newUndPrice) ? theoPrice.getUndPrice() : newUndPrice;
        double move = undPrice - theoPrice.getUndPrice();
        double price = theoPrice.getPrice() + theoPrice.getDelta() * move + theoPrice.getGamma() * move * move / 2;
        if (Double.isNaN(price)) {
            return Double.NaN;
        }
        // Bounds are per share of the underlying; a NaN bound (unknown strike) leaves the price as it is.
        double intrinsic = Math.max(0, isPut ? coercedStrike - undPrice : undPrice - coercedStrike) / coercedCoeff;
        double upper = (isPut ? coercedStrike : undPrice) / coercedCoeff;
        if (price > upper) {
            price = upper;
        }
        if (price < intrinsic) {
            price = intrinsic;
        }
        return price;
    }
}
