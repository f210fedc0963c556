/*
 * Prices options on a recombining binomial tree, building it once with 30 steps and once with 31
 * and returning the mean of the two root values. Early exercise is checked at every node unless
 * the option is European. Delta and gamma are read from the first tree levels of both passes and
 * averaged, while rho and vega come from closed forms and theta from calculateTheta on the
 * averaged price. The working arrays are cached per thread, so a thread allocates them only once.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.localizer.LocalizerHook;

import static com.fenvetro.tos.math.StockModel.normal;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sqrt;

/**
 * Binomial tree pricing model; the price is the mean of trees with STEPS and STEPS + 1 steps.
 */
class MeanBinomial extends OptionsModel {
    private static final String BINOMIAL_GUI_NAME = LocalizerHook.getString_u("toscommonmargining.math.MeanBinomial.BinomialGuiName", "Binomial");

    private static final int STEPS = 30;
    /**
     * Per-thread array of 5 rows by STEPS + 2: rows 0 to 3 hold node values chosen by step & 3 and
     * row 4 holds the lowest underlying price at each step; sharing one across threads would let
     * concurrent pricings overwrite each other.
     */
    private static final ThreadLocal price_tree = new ThreadLocal();

    protected double makePricing(PricingParameters fpp, GreekSet greeks) {
        if (greeks != null)
            greeks.clear();
        if (fpp.days_to_expiration < 0)
            return 0;
        boolean is_put = fpp.is_put;
        double underlying = fpp.root_price * fpp.underlying_factor;
        double strike = fpp.strike;

        double years = 0, years_sqrt = 0, deviation = 0;
        double yield_years_exp = 1, rate_years_exp = 1, strike_years = 0;
        if (fpp.days_to_expiration > 0) {
            years = fpp.days_to_expiration / 365.2422;
            years_sqrt = sqrt(years);
            deviation = fpp.volatility * years_sqrt;
            yield_years_exp = exp(-fpp.getEffectiveYield() * years);
            rate_years_exp = exp(-fpp.interest_rate * years);
            strike_years = strike * rate_years_exp * years;
        }
        // Approximation for degenerate case.
        if (deviation <= 0.0001 || strike <= 0.005) {
            double p1 = intrinsic(underlying, is_put, strike);
            double p2 = intrinsic(underlying * yield_years_exp, is_put, strike * rate_years_exp);
            if (p1 > p2 && !fpp.is_european) {
                if (greeks != null) {
                    greeks.setDelta(1);
                    greeks.setRho(strike_years);
                    if (is_put) {
                        greeks.setDelta(-greeks.getDelta());
                        greeks.setRho(-greeks.getRho());
                    }
                    greeks.setTheta(calculateTheta(p1, fpp));
                }
                return p1;
            }
            if (p2 > 0) {
                if (greeks != null) {
                    greeks.setDelta(yield_years_exp);
                    greeks.setRho(strike_years);
                    if (is_put) {
                        greeks.setDelta(-greeks.getDelta());
                        greeks.setRho(-greeks.getRho());
                    }
                    greeks.setTheta(calculateTheta(p2, fpp));
                }
                return p2;
            }
            return 0;
        }
        // Build price matrix.
        double[][] tree = (double[][])price_tree.get();
        if (tree == null)
            price_tree.set(tree = new double[5][STEPS + 2]);
        double[] prices = null;
        double[] hold_prices = null;
        double[] bottoms = tree[4];
        bottoms[0] = underlying;
        double price = 0;

        double period;
        double vertical;
        double down_move;
        double hold_ratio;

        period = years / STEPS;
        // Ratio between neighbouring nodes of one step, exp(2 sigma sqrt(dt)); for sigma 0.2 and
        // dt 1/30 year it is about 1.0758.
        vertical = exp(2 * fpp.volatility * sqrt(period));
        // Chosen so that the mean of a down node d and the up node d * vertical grows at the carry
        // rate: d * (1 + vertical) / 2 = exp((r - q) dt).
        down_move = 2 * exp((fpp.interest_rate - fpp.getEffectiveYield()) * period) / (vertical + 1);
        // Discounts the equal-weight average of the two child nodes over one period.
        hold_ratio = 0.5 * exp(-fpp.interest_rate * period);

        for (int i = 1; i <= STEPS; i++)
            bottoms[i] = bottoms[i - 1] * down_move;
        // Backward induction from expiry to the root, where node i of a step has underlying
        // bottoms[step] * vertical^i.
        for (int step = STEPS; step >= 0; step--) {
            hold_prices = prices;
            // Four rows cycled by step & 3 never overwrite the previous step, and after the loop
            // rows 1 and 2 still hold the step-1 and step-2 values needed for the greeks.
            prices = tree[step & 3];
            double underlying_price = bottoms[step];
            // At expiry the payoff is always taken; earlier nodes may exercise only when the
            // option is not European.
            boolean exer = step == STEPS || !fpp.is_european;
            for (int i = 0; i <= step; i++) {
                double exercise;
                if (exer) {
                    exercise = is_put ? strike - underlying_price : underlying_price - strike;
                    if (exercise < 0)
                        exercise = 0;
                } else
                    exercise = 0;
                double hold_value;
                // The last step has no children, so its hold value is zero and each node takes its
                // payoff.
                if (step < STEPS)
                    hold_value = hold_ratio * (hold_prices[i] + hold_prices[i + 1]);
                else
                    hold_value = 0;
                prices[i] = exercise > hold_value ? exercise : hold_value;
                underlying_price *= vertical;
            }
        }
        price += tree[0][0];
        if (greeks != null) {
            // The two step-1 nodes differ in underlying by bottoms[1] * (vertical - 1), which is
            // the delta denominator.
            double divider = bottoms[1] * (vertical - 1);
            double delta = (tree[1][1] - tree[1][0]) / divider;
            // Second difference over the three unevenly spaced step-2 nodes, scaled by their
            // spacing.
            double gamma = (tree[2][2] - (vertical + 1) * tree[2][1] + vertical * tree[2][0]) / (divider * divider * down_move * vertical);
            greeks.setDelta(greeks.getDelta() + delta);
            greeks.setGamma(greeks.getGamma() + gamma);
        }

        // The second pass uses STEPS + 1 steps, which still fits because bottoms has STEPS + 2
        // entries.
        period = years / (STEPS + 1);
        vertical = exp(2 * fpp.volatility * sqrt(period));
        down_move = 2 * exp((fpp.interest_rate - fpp.getEffectiveYield()) * period) / (vertical + 1);
        hold_ratio = 0.5 * exp(-fpp.interest_rate * period);
        for (int i = 1; i <= STEPS + 1; i++)
            bottoms[i] = bottoms[i - 1] * down_move;
        for (int step = STEPS + 1; step >= 0; step--) {
            hold_prices = prices;
            prices = tree[step & 3];
            double underlying_price = bottoms[step];
            boolean exer = step == STEPS + 1 || !fpp.is_european;
            for (int i = 0; i <= step; i++) {
                double exercise;
                if (exer) {
                    exercise = is_put ? strike - underlying_price : underlying_price - strike;
                    if (exercise < 0)
                        exercise = 0;
                } else
                    exercise = 0;
                double hold_value;
                // Here the last step is STEPS + 1, so every earlier step, including STEPS, has
                // children.
                if (step <= STEPS)
                    hold_value = hold_ratio * (hold_prices[i] + hold_prices[i + 1]);
                else
                    hold_value = 0;
                prices[i] = exercise > hold_value ? exercise : hold_value;
                underlying_price *= vertical;
            }
        }
        price += tree[0][0];
        if (greeks != null) {
            double divider = bottoms[1] * (vertical - 1);
            double delta = (tree[1][1] - tree[1][0]) / divider;
            double gamma = (tree[2][2] - (vertical + 1) * tree[2][1] + vertical * tree[2][0]) / (divider * divider * down_move * vertical);
            greeks.setDelta(greeks.getDelta() + delta);
            greeks.setGamma(greeks.getGamma() + gamma);
        }

        if (greeks != null) {
            // Halving turns the sums of the two passes into their mean.
            greeks.setDelta(greeks.getDelta() * 0.5);
            greeks.setGamma(greeks.getGamma() * 0.5);

            // The degenerate branch returned earlier, so deviation is positive here; adding (r -
            // q) * years to log(underlying / strike) matches the discounted form used by
            // Black-Scholes.
            double d1 = (log(underlying / strike) + (fpp.interest_rate - fpp.getEffectiveYield()) * years) / deviation + 0.5 * deviation;
            greeks.setRho(strike_years * normal(d1 - deviation));
            if (is_put)
                greeks.setRho(greeks.getRho() - strike_years);
            greeks.setVega(DIFNM * exp(-0.5 * d1 * d1) * underlying * yield_years_exp * years_sqrt);

            greeks.setTheta(calculateTheta(price * 0.5, fpp));
        }
        // Mean of the 30-step and 31-step root values.
        return price * 0.5;
    }

    public String getGUIName() {
        return BINOMIAL_GUI_NAME;
    }

    public String toString() {
        return "Binomial";
    }
}
