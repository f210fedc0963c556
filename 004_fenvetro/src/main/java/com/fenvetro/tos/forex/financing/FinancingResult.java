/*
 * Immutable value that holds a computed financing amount together with the position data it came
 * from: quote, balance, instrument, counter-currency units and conversion rate. The human-readable
 * description is built once, in the constructor, from the sign of the amount, the balance, the
 * symbol and the quote. toString gives a fuller form that also shows the amount in the account
 * currency and the counter-currency units at the conversion rate. isCorrect and isZeroResult let
 * callers reject NaN results or skip empty ones.
 */
package com.fenvetro.tos.forex.financing;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.InstrumentFormatters;

public class FinancingResult {
    private static final String INTEREST_CHARGED = "Interest charged on ";
    private static final String INTEREST_PAID = "Interest paid on ";

    private final double financingValue;
    private final double positionQuote;
    private final Currency accountCurrency;
    private final double balance;
    private final Instrument instrument;
    private final double counterCurrencyUnits;
    private final double conversionRate;
    private final String description;

    public FinancingResult(double financingValue, double positionQuote, Currency accountCurrency, double balance, Instrument instrument, double counterCurrencyUnits, double conversionRate) {
        this.financingValue = financingValue;
        this.positionQuote = positionQuote;
        this.accountCurrency = accountCurrency;
        this.balance = balance;
        this.instrument = instrument;
        this.counterCurrencyUnits = counterCurrencyUnits;
        this.conversionRate = conversionRate;
        // Must stay last, because createDescription reads financingValue, balance, instrument and
        // positionQuote, and a null instrument throws NullPointerException here.
        this.description = createDescription();
    }

    public boolean isZeroResult() {
        // Uses TosMath.isZero rather than comparing with 0.0 directly.
        return TosMath.isZero(financingValue);
    }

    public double getFinancingValue() {
        return financingValue;
    }

    public Currency getAccountCurrency() {
        return accountCurrency;
    }

    public double getPositionQuote() {
        return positionQuote;
    }

    public double getBalance() {
        return balance;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public double getCounterCurrencyUnits() {
        return counterCurrencyUnits;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public boolean isCorrect() {
        // Only NaN marks a result as incorrect; infinite values still pass.
        return !Double.isNaN(financingValue);
    }

    public String getDescription() {
        return description;
    }

    private String createDescription() {
        StringBuilder sb = new StringBuilder();
        // The sign picks the wording: -3.2 gives "Interest charged on", while 0 or 4.1 gives
        // "Interest paid on", followed by the formatted balance, the symbol and the quote to five
        // places.
        sb.append(financingValue < 0 ? INTEREST_CHARGED : INTEREST_PAID)
                .append(InstrumentFormatters.formatMoneySpecial(balance))
                .append(" ").append(instrument.getSymbol())
                .append(" @ ").append(DoubleFormat.DOUBLE5.format(positionQuote));
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendMoney(sb, financingValue, accountCurrency);
        // Unlike the description, the balance is appended as a raw double here, with no money
        // formatting.
        sb.append(" ").append(financingValue < 0 ? INTEREST_CHARGED : INTEREST_PAID)
                .append(balance).append(" ").append(instrument.getSymbol())
                .append("@").append(DoubleFormat.DOUBLE5.format(positionQuote))
                .append("[");
        // Counter units are shown in the instrument's currency, not in the account currency.
        appendMoney(sb, counterCurrencyUnits, instrument.getCurrency());
        sb.append("@").append(DoubleFormat.DOUBLE5.format(conversionRate)).append("]");
        return sb.toString();
    }

    private static void appendMoney(StringBuilder sb, double v, Currency c) {
        // Negative amounts are wrapped in parentheses around the symbol and absolute value, so
        // -12.5 prints as "(" + symbol + MONEY3(12.5) + ")", with no minus sign.
        if (v < 0) {
            sb.append("(")
                    .append(c.getSymbol())
                    .append(DoubleFormat.MONEY3.format(Math.abs(v)))
                    .append(")");
        } else {
            sb.append(c.getSymbol())
                    .append(DoubleFormat.MONEY3.format(Math.abs(v)));
        }
    }
}
