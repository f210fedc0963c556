// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator;

import com.ameritrade.jasom.margins.service.domain.AbstractOption;
import com.ameritrade.jasom.margins.service.domain.FuturesOption;
import com.ameritrade.jasom.margins.service.domain.MarketQuote;
import com.ameritrade.jasom.margins.service.domain.Security;

/**
 * Prices options at other underlying prices and volatilities: Black-Scholes with the quote's
 * implied volatility, yield and interest rate (Black for options on futures). Without a usable
 * volatility the option keeps its time value and changes by its intrinsic value.
 */
public final class OptionPricer {
    private static final double MILLIS_PER_YEAR = 365.0 * 24 * 60 * 60 * 1000;

    private OptionPricer() {
    }

    /**
     * @return price per share of the option with the underlying at the given price and the
     * volatility shifted by volatilityShift (a fraction of volatility).
     */
    public static double price(AbstractOption<?> option, double underlyingPrice, double volatilityShift, long time) {
        Security underlying = option.getMainUnderlyingSecurity();
        double current = option.getPrice();
        double strike = option.getStrikePrice();
        boolean call = option.isCall();
        MarketQuote quote = option.getQuote();
        double vol = quote == null ? Double.NaN : quote.getImpliedVolatility();
        double years = (option.getExpirationDateMillis() - time) / MILLIS_PER_YEAR;
        if (Double.isNaN(vol) || vol <= 0 || years <= 0) {
            double base = underlying == null || underlying == option ? underlyingPrice : underlying.getPrice();
            double timeValue = Double.isNaN(current) ? 0 : current - intrinsic(call, base, strike);
            return Math.max(0, intrinsic(call, underlyingPrice, strike) + Math.max(0, timeValue));
        }
        double rate = nan0(quote.getInterestRate());
        double yield = option instanceof FuturesOption ? rate : nan0(quote.getImpliedYield());
        return blackScholes(call, underlyingPrice, strike, years, vol * (1 + volatilityShift), rate, yield);
    }

    /**
     * @return change of the option's price per point of the underlying.
     */
    public static double delta(AbstractOption<?> option, double underlyingPrice, long time) {
        double h = Math.max(1e-4, underlyingPrice * 1e-4);
        return (price(option, underlyingPrice + h, 0, time) - price(option, underlyingPrice - h, 0, time)) / (2 * h);
    }

    public static double intrinsic(boolean call, double underlyingPrice, double strike) {
        return Math.max(0, call ? underlyingPrice - strike : strike - underlyingPrice);
    }

    static double blackScholes(boolean call, double s, double k, double t, double vol, double r, double q) {
        if (s <= 0)
            return call ? 0 : k * Math.exp(-r * t);
        double sd = vol * Math.sqrt(t);
        double d1 = (Math.log(s / k) + (r - q + vol * vol / 2) * t) / sd;
        double d2 = d1 - sd;
        double ds = s * Math.exp(-q * t);
        double dk = k * Math.exp(-r * t);
        return call ? ds * cdf(d1) - dk * cdf(d2) : dk * cdf(-d2) - ds * cdf(-d1);
    }

    /**
     * Standard normal distribution function (Abramowitz and Stegun 26.2.17, error below 7.5e-8).
     */
    static double cdf(double x) {
        if (x < 0)
            return 1 - cdf(-x);
        double t = 1 / (1 + 0.2316419 * x);
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
    }

    private static double nan0(double v) {
        return Double.isNaN(v) ? 0 : v;
    }
}
