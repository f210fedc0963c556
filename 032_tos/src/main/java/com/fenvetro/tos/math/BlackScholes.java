/*
 * Prices European options with the Black-Scholes formula under a continuous yield and fills a
 * GreekSet when one is given. Spot is discounted by the yield and strike by the interest rate, the
 * call value is computed on these discounted terms and a put is derived from it by put-call
 * parity. Inputs with almost no deviation or a near-zero strike get intrinsic value on the
 * discounted terms instead.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.localizer.LocalizerHook;

import static com.fenvetro.tos.math.StockModel.normal;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sqrt;

class BlackScholes extends OptionsModel {
    private static final String BLACK_SCHOLES_GUI_NAME = LocalizerHook.getString_u("toscommonmargining.math.BlackScholes.BlackScholesGuiName", "Black-Scholes");

    @Override
    protected double makePricing(PricingParameters fpp, GreekSet greeks) {
        if (greeks != null)
            greeks.clear();
        if (fpp.days_to_expiration < 0)
            return 0;

        double options_sensitive_underlying = fpp.root_price * fpp.underlying_factor;
        // Keeps the undiscounted spot, so gamma is measured against the raw underlying even after
        // options_sensitive_underlying is discounted.
        double gamma_correction = options_sensitive_underlying;
        double strike = fpp.strike;

        double years = 0, years_sqrt = 0, deviation = 0;
        double yield_years_exp = 1, strike_years = 0;
        // With zero days the defaults mean no discounting and zero deviation, so expiry day always
        // takes the degenerate branch.
        if (fpp.days_to_expiration > 0) {
            years = fpp.days_to_expiration / 365.2422;
            years_sqrt = sqrt(years);
            deviation = fpp.volatility * years_sqrt;
            yield_years_exp = exp(-fpp.getEffectiveYield() * years);
            options_sensitive_underlying *= yield_years_exp;
            strike *= exp(-fpp.interest_rate * years);
            strike_years = strike * years;
        }
        double yield_underlying = fpp.getEffectiveYield() * options_sensitive_underlying;
        double rate_strike = fpp.interest_rate * strike;

        // Approximation for degenerate case.
        if (deviation <= 0.0001 || strike <= 0.005) {
            // Out of the money or exactly at the money gives zero: a call with discounted spot 90
            // and strike 100 has false ^ true, which is true.
            if (TosMath.equals(options_sensitive_underlying, strike) || fpp.is_put ^ options_sensitive_underlying < strike)
                return 0;
            double price = intrinsic(options_sensitive_underlying, fpp.is_put, strike);
            if (greeks != null) {
                // Delta is the yield discount factor and rho the discounted strike times years,
                // both negated for puts; gamma and vega stay cleared.
                greeks.setDelta(yield_years_exp);
                greeks.setRho(strike_years);

                if (fpp.is_put) {
                    greeks.setDelta(-greeks.getDelta());
                    greeks.setRho(-greeks.getRho());
                }
                greeks.setTheta(calculateTheta(price, fpp));
            }
            return price;
        }
        // Carry is already inside the discounted spot and strike, so d1 needs no separate rate or
        // yield term.
        double d1 = log(options_sensitive_underlying / strike) / deviation + 0.5 * deviation;
        double normal_d1 = normal(d1);
        double normal_d2 = normal(d1 - deviation);
        double price = normal_d1 * (options_sensitive_underlying) - normal_d2 * strike;
        if (fpp.is_put)
            price -= (options_sensitive_underlying - strike);
        if (greeks != null) {
            // This shared factor feeds both gamma and vega; gamma divides it by the squared raw
            // spot and the deviation.
            double dif_normal_d1 = DIFNM * exp(-0.5 * d1 * d1) * options_sensitive_underlying;
            greeks.setDelta(yield_years_exp * normal_d1);
            greeks.setGamma(dif_normal_d1 / (gamma_correction * gamma_correction * deviation));
            greeks.setRho(strike_years * normal_d2);
            greeks.setVega(dif_normal_d1 * years_sqrt);

            if (fpp.is_put) {
                // Put delta and rho subtract the sensitivities of the parity term from the call
                // values.
                greeks.setDelta(greeks.getDelta() - yield_years_exp);
                greeks.setRho(greeks.getRho() - strike_years);
            }
            greeks.setTheta(calculateTheta(price, fpp));
        }
        return price;
    }

    @Override
    public String getGUIName() {
        return BLACK_SCHOLES_GUI_NAME;
    }

    @Override
    public String toString() {
        return "Black-Scholes";
    }
}
