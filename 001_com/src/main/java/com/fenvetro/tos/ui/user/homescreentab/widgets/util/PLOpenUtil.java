/*
 * Computes a position's open profit/loss in the display currency of the given context. Forex
 * positions use the floating P/L from their forex data, worked out with the context's currency
 * converter. That value is then converted from the target currency with the markup rate for the
 * account. Other positions take their P/L open for the context's display method and convert it
 * from the position's currency.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;

import org.jetbrains.annotations.NonNls;

public class PLOpenUtil {

    @NonNls
    private static final Logging log = Logging.getLogging(PLOpenUtil.class);

    /**
     * Static helper only; not instantiated.
     */
    private PLOpenUtil() {}

    public static double getPlOpen(ContextDescriptor cd, Position position, Account account) {
        double plOpen;
        // The account argument is used only on the forex path.
        if (position.isForex()) {
            ForexPositionData forexPositionData = position.getForexPositionData();
            if (forexPositionData != null) {
                CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
                plOpen = ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(
                    forexPositionData.getFloatingPL(currencyConverter), cd, forexPositionData.getTargetCurrency(), account);
            } else {
                // Missing forex data yields 0 with a warning instead of an exception, so callers
                // always get a number.
                plOpen = 0;
                log.warn("Forex data is not found in position while calculating Forex P/L Open");
            }
        } else {
            // The display method is read per context, so the same position can give different
            // values in different contexts.
            PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
            plOpen = ConversionRateUtil.convertToDisplayCurrency(position.getPLOpen(plDisplayMethod), cd, position.getCurrency());
        }
        return plOpen;
    }
}
