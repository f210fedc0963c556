package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfileMarkups;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.TosMath;

/**
 * Calculates markup exchange rates.
 */
public class MarkupCurrencyConverter {

    private final ConversionRateSupplier conversionRateSupplier;

    public MarkupCurrencyConverter(ConversionRateSupplier conversionRateSupplier) {
        this.conversionRateSupplier = conversionRateSupplier;
    }

    /**
     * Calculates markup exchange rate. If the source currency is equal to the target, rate will be 1.0
     *
     * @param source source currency
     * @param accountSummary account
     * @param amount amount
     * @return markup exchange rate
     */
    public double calculateMarkupRate(Currency source, AccountSummary accountSummary, double amount) {
        // Converts into the account's forex currency, using the account's financing profile.
        Currency target = accountSummary.getForexCurrency();
        FinancingProfile financingProfile = accountSummary.getFinancingProfile();
        return calculateMarkupRate(source, target, financingProfile, amount);
    }

    /**
     * Calculates markup exchange rate. If the source currency is equal to the target, rate will be 1.0
     *
     * @param source source currency
     * @param target target currency
     * @param financingProfile account financing profile
     * @param amount amount
     * @return markup exchange rate
     */
    public double calculateMarkupRate(Currency source, Currency target,
                                      FinancingProfile financingProfile, double amount) {
        // Same currency gives exactly 1. No rate is fetched and no markup is applied.
        if (source == target)
            return 1;


        double baseRate = conversionRateSupplier.getConversionRate(source, target);
        // With no profile, or no markups for the source currency, the plain supplier rate is
        // returned.
        if (financingProfile == null)
            return baseRate;
        // Markups are looked up by source currency, not by the target.
        FinancingProfileMarkups markups = financingProfile.getMarkups().get(source);

        if (markups == null) {
            return baseRate;
        }

        // The markup may depend on the amount, so the same pair can give different rates for
        // different sizes.
        return markups.calculateMarkupRate(baseRate, amount);
    }

    /**
     * Calculates markup exchange amount.
     *
     * @param source source currency
     * @param amount amount to be converted
     * @return exchange amount
     */
    public double convert(Currency source, double amount, AccountSummary account) {
        // A zero amount returns 0 without fetching any rate. Otherwise the result is amount ×
        // rate, e.g. 100 at 1.1 gives 110.
        if (TosMath.isZero(amount))
            return 0.0;

        return amount * calculateMarkupRate(source, account, amount);
    }

    /**
     * Calculates amount using markup exchange rate.
     *
     * @param source source currency
     * @param target target currency
     * @param financingProfile account financing profile
     * @param amount amount to be converted
     * @return exchange amount according to financing profile markups
     */
    public double convert(Currency source, Currency target, FinancingProfile financingProfile, double amount) {
        // Same zero shortcut as above, so a missing rate is never looked up for a zero amount.
        if (TosMath.isZero(amount))
            return 0.0;
        return amount * calculateMarkupRate(source, target, financingProfile, amount);
    }
}
