/*
 * Immutable, serializable holder of one cash balance in an instrument's currency, with day and
 * year commissions kept both as plain totals and as ConvertibleParam details. Its currency always
 * comes from the instrument. The constructor requires the instrument and both detail objects to be
 * non-null. getConvertedCommissionsYear uses the detail split to restate the year commissions in
 * an account's currency through a supplied converter.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.ConvertibleParam;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

import java.io.Serializable;

public class AbstractCashBalance implements MulticurrencyEntity, Serializable {
    private static final long serialVersionUID = 7967727906663876121L;

    private final Instrument instrument;
    private final double balance;
    private final double commissionsDay;
    private final double commissionsYear;
    private final ConvertibleParam detailedCommissionsDay;
    private final ConvertibleParam detailedCommissionsYear;

    /**
     * Protected, so instances come only from subclasses. The null checks fail fast here so that
     * getCurrency and the conversion method can dereference these fields without further checks.
     */
    protected AbstractCashBalance(Instrument instrument, double balance,
                               double commissionsDay, ConvertibleParam detailedCommissionsDay,
                               double commissionsYear, ConvertibleParam detailedCommissionsYear) {
        if (instrument == null) throw new NullPointerException("instrument");
        if (detailedCommissionsDay == null) throw new NullPointerException("detailedCommissionsDay");
        if (detailedCommissionsYear == null) throw new NullPointerException("detailedCommissionsYear");

        this.instrument = instrument;
        this.balance = balance;
        this.commissionsDay = commissionsDay;
        this.commissionsYear = commissionsYear;
        this.detailedCommissionsDay = detailedCommissionsDay;
        this.detailedCommissionsYear = detailedCommissionsYear;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public Currency getCurrency() {
        return instrument.getCurrency();
    }

    public double getBalance() {
        return balance;
    }

    public double getCommissionsDay() {
        return commissionsDay;
    }

    public ConvertibleParam getDetailedCommissionsDay() {
        return detailedCommissionsDay;
    }

    public double getCommissionsYear() {
        return commissionsYear;
    }

    public ConvertibleParam getDetailedCommissionsYear() {
        return detailedCommissionsYear;
    }

    /**
     * Returns Year comission value in account currency
     * @param converter - currency convertor
     * @param accountCurrency - account currency
     */
    public double getConvertedCommissionsYear(CurrencyConverter converter, Currency accountCurrency) {
        // When the currencies match, the stored year total is returned as is. Otherwise only the
        // unconverted part of the detail goes through the converter, and the already converted
        // part is added unchanged; for example, an unconverted 10 that converts to 11, plus a
        // converted 5, gives 16, and the commissionsYear field is not used in that branch.
        if (getCurrency() != accountCurrency) {
            return converter.convert(getCurrency(), accountCurrency, detailedCommissionsYear.getUnconverted()) + detailedCommissionsYear.getConverted();
        } else
            return getCommissionsYear();
    }

    @Override
    public String toString() {
        return String.format("%s; balance=%f; cday=%f; cyear=%f", instrument, balance, commissionsDay, commissionsYear);
    }
}
