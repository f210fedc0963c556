/*
 * Computes a theoretical price for a quote row from its instrument, the user's day, price and
 * volatility adjustments, and the quote's yields and rates. A symbol that is not an option gets
 * its own mark, shifted by the price and days adjustments, as its price. For an option, the
 * volatility is adjusted, the underlying price is taken from the mapped quote's base quote and
 * adjusted the same way, and the days to expiration are shifted. The results then go to the
 * wrapped pricing engine. The only state is that engine, built once in the constructor.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.TheoPriceCalculator;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.util.SymbolUtil;

public class UITheoPriceCalculator implements ClientTheoPriceCalculator {
    /**
     * Only the option branch uses this instance; the underlying and volatility adjustments go
     * through static helpers.
     */
    private final TheoPriceCalculator calculator;

    public UITheoPriceCalculator(CoercedStrikeCalculator calculator) {
        super();
        this.calculator = new TheoPriceCalculator(calculator);
    }

    @Override
    public double getTheoPrice(OrderManagementSystem oms, FullQuote fullQuote, double theoDaysAdjustment, double theoRootPriceAdjustment,
        FullQuoteAdjustmentMode fullQuoteAdjustmentMode, double theoVolatilityAdjustment) {
        Instrument inst = fullQuote.getInstrument();
        // With no instrument there is nothing to price, so NaN is returned instead of a number.
        if (inst == null)
            return Double.NaN;
        FullQuote rootFullQuote = fullQuote.dirtyGetBaseQuote(inst);
        // The root quote's yield is passed in so that r is defined even when this quote has no
        // yield of its own; r then drives the dividend yield below.
        double r = fullQuote.getImpliedOrRootYield(rootFullQuote.getYield());
        double dividendYield = VolatilityClientSideUtil.getDividendYield(oms, fullQuote, r);

        if (!SymbolUtil.isOptionSymbol(fullQuote.getSymbol())) {
            // Underlying or stock: the mark is adjusted using the root quote's time, volatility
            // and rate, so the days adjustment is measured from the root's clock.
            return TheoPriceCalculator.adjustUnderlyingPrice(fullQuoteAdjustmentMode.getPriceAdjustmentMode(), fullQuote.getMark(oms),
                rootFullQuote.getCurrentTime(), theoRootPriceAdjustment, theoDaysAdjustment, dividendYield,
                rootFullQuote.getVolatility(oms), rootFullQuote.dirtyGetInterestRate(), fullQuote.getInstrument());
        } else {
            double volatility = fullQuote.getVolatility(oms);
            volatility = TheoPriceCalculator.adjustVolatility(volatility, theoVolatilityAdjustment);
            FullQuote mappedFullQuote = fullQuote.getMappedFullQuote();
            // The option is priced off the base of the mapped quote, which can differ from
            // rootFullQuote; the dividend yield computed from the unmapped quote is still reused.
            FullQuote rootMappedFullQuote = mappedFullQuote.dirtyGetBaseQuote(mappedFullQuote.getInstrument());
            double root_price = TheoPriceCalculator.adjustUnderlyingPrice(fullQuoteAdjustmentMode.getPriceAdjustmentMode(),
                rootMappedFullQuote.getMark(oms), rootMappedFullQuote.getCurrentTime(),theoRootPriceAdjustment,
                    theoDaysAdjustment, dividendYield, rootMappedFullQuote.getVolatility(oms),
                    rootMappedFullQuote.dirtyGetInterestRate(), inst);

            // Days remaining come from the option's own current time shifted by
            // theoDaysAdjustment.
            double position_days = TheoPriceCalculator.adjustDaysToExpiration(inst, theoDaysAdjustment, fullQuote.getCurrentTime());

            // The rate here comes from the client-side volatility utility, not the root's
            // dirtyGetInterestRate used when adjusting the underlying.
            return calculator.calculatePrice(inst, root_price, volatility, position_days,
                VolatilityClientSideUtil.getInterestRate(oms, fullQuote), dividendYield);
        }
    }
}
