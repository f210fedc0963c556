/*
 * Builds PricingParameters for an option from its instrument data and from the full quotes of the
 * option and its underlying. The public method reads yield, mark and volatility from the quotes
 * for the given order management system, using NaN for any missing quote, then passes them to the
 * private method, which fills strike, underlying factor, style, put flag and days to expiration
 * from the instrument. A null option gives factor 1, not European, not a put, and NaN expiry and
 * strike; volatility accuracy is set after construction.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.quotes.FullQuoteAccessor;
import com.fenvetro.tos.util.TradingTime;

public class PricingParametersHelper {
    private static PricingParameters createPricingParameters(Instrument option, double underlyingYield,
        double underlyingMarkPrice, double interestRate, double optionVolatility)
    {

        // An expiration of 0 is handled like a missing option and gives NaN days; otherwise days
        // are counted from the current trading time.
        PricingParameters pp = new PricingParameters(
            interestRate,
            underlyingYield,
            optionVolatility,
            underlyingMarkPrice,
            option == null ? 1 : option.getUnderlyingFactor(),
            option != null && option.isEuropeanOption(),
            option != null && option.getOptionType() == OptionType.PUT,
            option == null || option.getExpiration() == 0 ? Double.NaN :
                PricingParameters.daysToExpiration(option.getExpiration(), TradingTime.getMillis()),
            option == null ? Double.NaN : option.getStrike()
        );
        // Accuracy is looked up by the option's symbol, or with null when there is no option.
        pp.setVolAccuracy(OptionsModel.getVolAccuracy(option == null ? null : option.getSymbol()));
        return pp;
    }

    public static PricingParameters createPricingParameters(OrderManagementSystem oms,
        Instrument option, FullQuoteAccessor optionFullQuote,
        FullQuoteAccessor underlyingFullQuote,  double interestRate)
    {
        // Each quote is guarded on its own, so a missing underlying quote leaves yield and mark
        // NaN while option volatility can still be set.
        double underlyingYield = underlyingFullQuote == null ? Double.NaN : underlyingFullQuote.getYield();
        double underlyingMarkPrice = underlyingFullQuote == null ? Double.NaN :
            underlyingFullQuote.getMark(oms);
        double optionVolatility = optionFullQuote == null ? Double.NaN : optionFullQuote.getVolatility(oms);
        return createPricingParameters(option, underlyingYield, underlyingMarkPrice, interestRate, optionVolatility);
    }
}
