/*
 * Turns instrument data into currency strings: a price-currency symbol ending in "$" built from a
 * dxFeed profile, and a currency code and two-letter country taken from an Instrument. Each method
 * is static and stands alone, except that getCountry is derived from getCurrency.
 */
package com.fenvetro.tos.instruments.ipf;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.util.SymbolUtil;
import com.dxfeed.ipf.InstrumentProfile;
import com.dxfeed.ipf.InstrumentProfileType;

public class CurrencyDecoder {
    private CurrencyDecoder() {}

    /**
     * Forex profiles must pass the symbol check before lookup; any other profile has its currency
     * validated and suffixed with "$", e.g. "EUR" gives "EUR$", while "USD" is special-cased to
     * "US$".
     */
    public static String getTosCurrencySymbol(InstrumentProfile ip) throws IllegalArgumentException {
        if (ip.getType().equals(InstrumentProfileType.FOREX.name())) {
            if (!SymbolUtil.isForexSymbol(ip.getSymbol())) {
                throw new IllegalArgumentException("Wrong forex symbol");
            }

            return Currency.findByForexSymbol(ip.getSymbol()).getSymbol();
        } else {
            String currency = ip.getCurrency();
            String error = SymbolUtil.isValidUnderlyingSymbol(currency);
            if (error != null) {
                throw new IllegalArgumentException("Wrong currency: " + error);
            }
            return "USD".equals(currency) ? "US$" : currency + "$";
        }
    }

    /**
     * Returns the code of the currency of this instrument's price.
     * <p>
     * Note, that <tt>"USD"</tt> is reported for all Forex instruments.
     */
    public static String getCurrency(Instrument instrument) {
        if (instrument.isForex() || instrument.isForexCurrency()) {
            return "USD";
        }

        if (instrument.getCurrency() != Currency.UNKNOWN) {
            return instrument.getCurrency().getCurrencyCode();
        }

        // Try to extract from symbol
        String symbol = instrument.getCurrencySymbol();
        // Drops the last character of the stored symbol, e.g. "EUR$" gives "EUR"; a missing symbol
        // falls back to "USD".
        return symbol != null ? symbol.substring(0, symbol.length() - 1) : "USD";
    }

    public static String getCountry(Instrument instrument) {
        // Takes the first two characters of the currency code, e.g. "EUR" gives "EU"; a code
        // shorter than two characters throws.
        return getCurrency(instrument).substring(0, 2);
    }
}
