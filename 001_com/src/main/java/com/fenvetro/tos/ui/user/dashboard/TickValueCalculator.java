/*
 * Computes what price-increment moves are worth for a given quantity, converting into US dollars
 * for forex symbols whose quote currency is not USD. setSymbol derives the conversion pair, and
 * updateState reads the instrument multiplier and the pair's mark. calculate multiplies these by
 * the quote's price increment and the quantity. updateState must run after setSymbol and before
 * calculate, because calculate uses the quote that getInstrument caches and returns NaN until one
 * is found.
 */
package com.fenvetro.tos.ui.user.dashboard;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

@NonNls
public final class TickValueCalculator {

    /**
     * Quote currencies in this set are converted through CUR/USD. Any other non-USD currency goes
     * through USD/CUR, and its mark is inverted.
     */
    private static final Set<String> FOREX_BASE_CURRENCIES =
            new HashSet<>(Arrays.asList("EUR", "GBP", "AUD", "NZD", "USD"));

    private final FullQuoteAgent quoteAgent;
    private String tickValueSymbol;
    private boolean tickValueInvert;

    private String symbol;
    private Currency currency;
    private double dollarValue;
    private double tickMultiplier;

    private FullQuote symbolFullQuote;

    public TickValueCalculator(FullQuoteAgent quoteAgent) {
        this.quoteAgent = quoteAgent;

        dollarValue = 1.;
        tickMultiplier = 1.;

    }

    public String getSymbol() {
        return symbol;
    }


    public void setSymbol(String symbol) {
        this.symbol = symbol;
        updateTickValueSymbol();
    }

    private void updateTickValueSymbol() {
        String symbol = SymbolUtil.dropExchange(this.symbol);
        // Characters 4 to 6 of a forex symbol give its quote currency. For JPY the conversion
        // symbol becomes USD/JPY plus the feed suffix, and its mark is inverted.
        String currency = SymbolUtil.isForexSymbol(symbol) ? symbol.substring(4, 7) : null;
        if (currency != null && !currency.equals("USD")) {
            tickValueInvert = !FOREX_BASE_CURRENCIES.contains(currency);
            String suffix = ForexFeed.getFeedForSymbol(symbol).getSuffix();
            tickValueSymbol = tickValueInvert ? "USD/" + currency + suffix : currency + "/USD" + suffix;
        } else {
            tickValueSymbol = null;
            tickValueInvert = false;
        }
    }

    public double calculate(double quantity) {
        return symbolFullQuote == null ? Double.NaN : getDollarValue() * symbolFullQuote.getPriceIncrement() * quantity * tickMultiplier;
    }

    public void updateState(OrderManagementSystem oms) {
        Instrument instrument = getInstrument();
        // When the symbol, agent or instrument is missing, the previous currency, dollar value and
        // multiplier are kept.
        if (symbol == null || quoteAgent == null || instrument == null) {
            return;
        }
        currency = instrument.getCurrency();

        dollarValue = instrument.getMultiplier();

        if (tickValueSymbol != null) {
            currency = Currency.FX_USD;
            FullQuote tvq = quoteAgent.getFullQuote(tickValueSymbol);
            // A missing conversion quote gives NaN, which stays NaN through the inversion and
            // makes calculate return NaN.
            tickMultiplier = tvq != null ? tvq.getMark(oms) : Double.NaN;
            if (tickValueInvert)
                tickMultiplier = 1 / tickMultiplier;
        } else
            tickMultiplier = 1;
    }

    public Instrument getInstrument() {
        if (symbol == null || quoteAgent == null) {
            return null;
        }
        // Caches the symbol's own quote for calculate, even when the instrument returned comes
        // from a referenced symbol.
        symbolFullQuote = quoteAgent.getFullQuote(symbol);
        return getActive(symbolFullQuote);
    }


    public Currency getApropriateCurrency() {
        return currency;
    }

    public String getTickValueSymbol() {
        return tickValueSymbol;
    }


    public double getDollarValue() {
        return dollarValue;
    }


    private Instrument getActive(FullQuote quote) {
        Instrument instrument = quote == null ? null : quote.getInstrument();
        // A PRODUCT with a reference symbol is replaced by the referenced quote's instrument, or
        // by null when that quote is missing.
        if (instrument != null && instrument.getType() == InstrumentType.PRODUCT) {
            String refSymbol = instrument.getRefSymbol();
            if (refSymbol != null) {
                FullQuote refQuote = quoteAgent.getFullQuote(refSymbol);
                instrument = refQuote == null ? null : refQuote.getInstrument();
            }
        }

        return instrument;
    }
}
