/*
 * Fills PricingParameters from an option domain object: yield, days to expiration from the
 * expiration date and the current trading time, exercise style, put or call, and strike. An Option
 * also gets an underlying factor from security multipliers and an interest rate found by fallback.
 * A FuturesOption gets a factor of 1 and zero rate and yield. Any other subtype keeps only the
 * common fields.
 */
package com.fenvetro.tos.math.netliq;

import com.ameritrade.jasom.margins.service.domain.AbstractOption;
import com.ameritrade.jasom.margins.service.domain.FuturesOption;
import com.ameritrade.jasom.margins.service.domain.Option;
import com.fenvetro.margining.DaysToExpirationUtil;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.util.TradingTime;

import java.util.Optional;

public class TDAMLPricingParameters {

    private TDAMLPricingParameters() {
    }

    public static void setOptionPricingParameters(PricingParameters fpp, AbstractOption<?> option, double intRate) {
        // The yield is 0 when the option has no quote.
        fpp.setYield(option.getQuote() == null ? 0d : option.getQuote().getImpliedYield());
        fpp.setDaysToExpiration(DaysToExpirationUtil.calculateDaysToExpirationMillisByTime(
            Optional.of(option.getExpirationDateMillis()).orElse(0L), TradingTime.getMillis()));
        fpp.setEuropean(option.getExerciseStyle() == Option.OptionExerciseStyle.EUROPEAN);
        fpp.setPut(option.getPutCallIndicator() == Option.PutCallIndicator.PUT);
        fpp.setStrike(option.getStrikePrice());
        if (option instanceof Option) {
            // The ratio of the multiplier the option reports for its main underlying to its own
            // multiplier; for example, 10 over 100 gives 0.1.
            fpp.setUnderlyingFactor(option.getSecurityMultiplier(
                option.getMainUnderlyingSecurity()) / option.getSecurityMultiplier());
            fpp.setInterestRate(computeInterestRateForOption((Option) option, intRate));
        } else if (option instanceof FuturesOption) {
            fpp.setUnderlyingFactor(1.0);
            fpp.setInterestRate(0.0);
            // Overrides the quote yield set above.
            fpp.setYield(0.0);
        }
    }

    // Falls back from the underlying quote to the option quote, then to the given rate
    private static Double computeInterestRateForOption(Option option, Double intRate) {
        // Starting from NaN means each later source is tried only while no rate has been found,
        // and a quote that reports NaN also falls through. If intRate is NaN too, NaN is returned.
        Double interestRate = Double.NaN;
        if (option.getMainUnderlyingSecurity().getQuote() != null) {
            interestRate = option.getMainUnderlyingSecurity().getQuote().getInterestRate();
        }
        if (Double.isNaN(interestRate) && option.getQuote() != null) {
            interestRate = option.getQuote().getInterestRate();
        }
        if (Double.isNaN(interestRate)) {
            interestRate = intRate;
        }
        return interestRate;
    }
}
