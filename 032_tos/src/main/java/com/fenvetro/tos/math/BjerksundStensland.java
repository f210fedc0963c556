/*
 * Prices American-style options with the Bjerksund-Stensland approximation and falls back to the
 * Black-Scholes model for European options, puts with a non-positive rate, calls with a
 * non-positive yield and inputs whose exercise boundary is too far from spot. makePricing turns
 * the pricing parameters into spot, strike, years, rate, carry and volatility, prices the option,
 * and when a GreekSet is passed estimates delta, gamma, vega and rho by bumping one input and
 * repricing, with theta from calculateTheta. Puts reuse callPrice by swapping spot and strike and
 * adjusting rate and carry.
 */
package com.fenvetro.tos.math;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;

import static com.fenvetro.tos.math.StockModel.normal;
import static com.fenvetro.tos.math.StockModel.normalCompensated;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.max;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class BjerksundStensland extends OptionsModel {
    private static final String BJERKSUND_STENSLAND_GUI_NAME = LocalizerHook.getString_u("toscommonmargining.math.BjerksundStensland.BjerksundStenslandGuiName", "Bjerksund-Stensland");

    /**
     * Sentinel returned by callPrice when the trigger price exceeds 100 times spot; makePricing
     * checks for it and reprices with Black-Scholes.
     */
    private static final int OUT_OF_RANGE = -1;

    private static final Logging log = Logging.getLogging(BjerksundStensland.class);

    BjerksundStensland() {}

    protected double makePricing(PricingParameters fpp, GreekSet greeks) {
        if (greeks != null)
            greeks.clear();
        if (fpp.days_to_expiration < 0)
            return 0;
        if (fpp.is_european)
            return BLACK_SCHOLES.makePricing(fpp, greeks);
        boolean is_put = fpp.is_put;
        double s = fpp.root_price * fpp.underlying_factor; // underlying price
        double x = fpp.strike; // strike price
        // Days become years using 365.2422 days per year, so 30 days gives t of about 0.0821.
        double t = fpp.days_to_expiration / 365.2422; // time to maturity in years
        double r = fpp.interest_rate; // strike return
        double q = fpp.getEffectiveYield(); // yield
        double b = r - q; // strike return minus yield return
        double sigma = fpp.volatility; // annual volatility
        double sigma_shift = 0.001; // 0.1% shift in vega/rho
        double r_shift = 0.001; // 0.1% shift in vega/rho
        // Delta uses a forward difference with a bump of one millionth of spot, gamma a central
        // difference with a bump ten times wider; for s = 100 these are 0.0001 and 0.001.
        double s_d1_shift = 0.000001 * s; // small percentage shift
        double s_d2_shift = 10 * s_d1_shift; // larger percentage shift
        double option_price;

        if (is_put) {
            if (r <= 0)
                return BLACK_SCHOLES.makePricing(fpp, greeks);
            option_price = putPrice(s, x, t, r, b, sigma);
            if (option_price == OUT_OF_RANGE)
                return BLACK_SCHOLES.makePricing(fpp, greeks);
            if (greeks != null) {
                greeks.setDelta((putPrice(s + s_d1_shift, x, t, r, b, sigma) - option_price) / s_d1_shift); // first derivation by stock price
                double price_left = putPrice(s - s_d2_shift, x, t, r, b, sigma);
                double price_right = putPrice(s + s_d2_shift, x, t, r, b, sigma);
                greeks.setGamma(curvature(price_left, option_price, price_right, s_d2_shift)); // second derivation by stock price
                greeks.setVega((putPrice(s, x, t, r, b, sigma + sigma_shift) - option_price) / sigma_shift); // first derivation by volatility
                greeks.setTheta(calculateTheta(option_price, fpp)); // first derivation by time (time score)
                // Rho bumps r and b together, so the yield q = r - b stays fixed while the rate
                // moves.
                greeks.setRho((putPrice(s, x, t, r + r_shift, b + r_shift, sigma) - option_price) / r_shift); // first derivation by strike return
            }
        } else {
            // A call with zero or negative yield is priced by Black-Scholes, never by the
            // approximation.
            if (q <= 0)
                return BLACK_SCHOLES.makePricing(fpp, greeks);
            option_price = callPrice(s, x, t, r, b, sigma);
            if (option_price == OUT_OF_RANGE)
                return BLACK_SCHOLES.makePricing(fpp, greeks);
            if (greeks != null) {
                greeks.setDelta((callPrice(s + s_d1_shift, x, t, r, b, sigma) - option_price) / s_d1_shift); // first derivation by stock price
                double price_left = callPrice(s - s_d2_shift, x, t, r, b, sigma);
                double price_right = callPrice(s + s_d2_shift, x, t, r, b, sigma);
                greeks.setGamma(curvature(price_left, option_price, price_right, s_d2_shift)); // second derivation by stock price
                greeks.setVega((callPrice(s, x, t, r, b, sigma + sigma_shift) - option_price) / sigma_shift); // first derivation by volatility
                greeks.setTheta(calculateTheta(option_price, fpp)); // first derivation by time (time score)
                greeks.setRho((callPrice(s, x, t, r + r_shift, b + r_shift, sigma) - option_price) / r_shift); // first derivation by strike return
            }
        }

        return option_price;
    }

    /**
     * Approximates second derivation by n[{x - step, x, x + step}]
     * using finite difference method.
     *
     * @param y1   n(x - step)
     * @param y2   n(x)
     * @param y3   n(x + step)
     * @param step grid step
     * @return second derivation
     */
    private double curvature(double y1, double y2, double y3, double step) {
        // For y1 = 4, y2 = 5, y3 = 7 and step 1 the result is (4 - 10 + 7) / 1 = 1.
        return (y1 - 2 * y2 + y3) / (step * step);
    }

    protected double putPrice(double s, double x, double t, double r, double b, double sigma) {
        // The put becomes a call with spot and strike swapped, rate r - b, which equals the yield,
        // and carry -b.
        return callPrice(x, s, t, r - b, -b, sigma);
    }

    public double callPrice(double s, double x, double t, double r, double b, double sigma) {
        double deviation = sigma * Math.sqrt(t);
        // Every return path except the NaN case and the sentinel yields at least this intrinsic
        // value.
        double intrinsic = intrinsic(s, false, x);

        // approximation for degenerate case
        if (deviation < 0.0001 || x < 0.005)
            return intrinsic;

        // valuation of the option
        double sigma_sqr = sigma * sigma;
        // For r = b = 0.05 and sigma = 0.2, beta_tmp is -0.75 and beta is -0.75 + 1.75 = 1, which
        // makes binf divide by zero; makePricing never reaches this for calls because q = 0 falls
        // back earlier.
        double beta_tmp = 0.5 - b / sigma_sqr;
        double beta = beta_tmp + sqrt(beta_tmp * beta_tmp + 2 * r / sigma_sqr);
        // b0 and binf bound the trigger price, and i moves from b0 toward binf as the weight 1 -
        // exp(h) grows with time to maturity.
        double b0 = max(x, (r / (r - b)) * x);
        double binf = x * beta / (beta - 1);
        double h = -(b * t + 2 * deviation) * (b0 / (binf - b0));
        double i = b0 + (binf - b0) * (1 - exp(h));

        // immediate exercise
        if (s >= i)
            return intrinsic;

        // A trigger at least 100 times spot makes the power terms extreme, so the sentinel hands
        // pricing to Black-Scholes.
        if (i >= s * 100) // too large numbers
            return OUT_OF_RANGE;

        // Both ratios are below 1 past the immediate-exercise check for si, so log(si) is negative
        // and n is positive.
        double si = s / i;
        double sx = s / x;

        double k1 = 2 * b / sigma_sqr;
        double di = -(log(si) + b * t) / deviation;
        double dx = -(log(sx) + b * t) / deviation;
        double n = -2 * log(si) / deviation;

        double lambda = (-r + beta * b + 0.5 * beta * (beta - 1) * sigma_sqr) * t;
        double d = di - (beta - 0.5) * deviation;

        double si_pow_beta = pow(si, beta);
        double phi = normalCompensated(d, si, beta) - normalCompensated(d - n, si, 1 - k1 - beta);
        // The price adds three parts: trigger minus strike weighted by powers of si, a discounted
        // spot term, and a discounted strike term.
        double price = (i - x) * (si_pow_beta - exp(lambda) * phi);

        lambda = (-r + b) * t;
        price += exp(lambda) * s * (phi(di - 0.5 * deviation, si, -1 - k1, n) - phi(dx - 0.5 * deviation, si, -1 - k1, n));

        lambda = -r * t;
        price += exp(lambda) * x * (-phi(di + 0.5 * deviation, si, 1 - k1, n) + phi(dx + 0.5 * deviation, si, 1 - k1, n));

        // A NaN price is only logged; because NaN < intrinsic is false, the NaN is then returned
        // to the caller.
        if (Double.isNaN(price))
            log.warn("price is NaN\n" +
                "s = " + s + "\n" +
                "x = " + x + "\n" +
                "t = " + t + "\n" +
                "r = " + r + "\n" +
                "b = " + b + "\n" +
                "sigma = " + sigma + "\n");

        // adjust in case of lower bound
        if (price < intrinsic)
            return intrinsic;

        return price;
    }

    /**
     * The difference between the plain normal term and the power-compensated term shifted by n,
     * used for both the spot and the strike parts of the price.
     */
    protected double phi(double d, double m, double m_power, double n) {
        return normal(d) - normalCompensated(d - n, m, m_power);
    }

    @Override
    public String getGUIName() {
        return BJERKSUND_STENSLAND_GUI_NAME;
    }

    @Override
    public String toString() {
        return "Bjerksund-Stensland";
    }
}
