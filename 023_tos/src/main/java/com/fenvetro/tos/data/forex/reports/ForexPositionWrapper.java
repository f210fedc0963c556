/*
 * Builds a snapshot of one forex position's figures for report export. The constructor reads every
 * value once into final fields. createWrappersFrom(Account, ...) makes one wrapper per GFT
 * position of the account, all sharing the given account wrapper. The other overload flattens
 * wrappers already held by account extracts. Amounts stay in the position's own currency, and the
 * *BaseCurrency getters multiply them by one rate, fetched at construction, from the position
 * currency to the account summary's forex currency.
 */
package com.fenvetro.tos.data.forex.reports;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ForexPositionWrapper implements Serializable {
    private static final long serialVersionUID = 3541031296648650849L;

    private final ForexAccountWrapper accountWrapper;

    private final Instrument instrument;

    private final double quantity;

    private final double tradePrice;

    private final double mark;

    private final double markChange;

    private final double fpl;

    private final double plDay;

    private final double plYear;

    private final double upl;

    private final double bpEffect;

    private final double margin;

    /**
     * Because this rate is a final double, base-currency figures keep the rate seen at
     * construction even if the converter later changes.
     */
    private final double conversionRate;


    public ForexPositionWrapper(Account account, CurrencyConverter currencyConverter, ForexAccountWrapper accountWrapper, Position position) {
        this.accountWrapper = accountWrapper;
        instrument = position.getUnderlying().getInstrument();
        quantity = position.getUnderlying().getBalance();
        tradePrice = position.getUnderlying().getOpenPrice();
        mark = instrument.getPrice();
        // Current price minus yesterday's price, e.g. 1.1050 - 1.1000 gives 0.0050.
        markChange = instrument.getPrice() - instrument.getYesterdayPrice();

        conversionRate = currencyConverter.getConversionRate(position.getCurrency(), account.getSummary().getForexCurrency());

        fpl = position.getPLOpen();
        plDay = position.getPLDay();
        plYear = position.getPLYear();
        ForexPositionData positionData = position.getForexPositionData();
        // A position without forex data reports zero unrealized P/L instead of failing.
        upl = positionData == null ? 0d : positionData.getUnconvertedUnrealizedPL();
        bpEffect = position.getBPEffect();
        margin = position.getMargin();
    }

    /**
     * The result keeps the extracts' iteration order, and an empty input gives an empty list.
     */
    public static Collection<ForexPositionWrapper> createWrappersFrom(Collection<ForexAccountExtract> accountExtracts) {
        Collection<ForexPositionWrapper> res = new ArrayList<ForexPositionWrapper>();
        for (ForexAccountExtract accountExtract : accountExtracts) {
            res.addAll(accountExtract.getPositionWrappers());
        }
        return res;
    }

    /**
     * Only positions under the GFT system are wrapped, and the list is presized to their count.
     */
    public static Collection<ForexPositionWrapper> createWrappersFrom(Account account, CurrencyConverter currencyConverter, ForexAccountWrapper accountWrapper) {
        Collection<Position> positions = account.getPositionsBySystem(AccountSystem.GFT);
        Collection<ForexPositionWrapper> res = new ArrayList<ForexPositionWrapper>(positions.size());
        for (Position position : positions) {
            res.add(new ForexPositionWrapper(account, currencyConverter, accountWrapper, position));
        }
        return res;
    }

    public ForexAccountWrapper getAccountWrapper() {
        return accountWrapper;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public String getSymbol() {
        return instrument.getSymbol();
    }

    public int getSecurityId() {
        return instrument.getInstrumentId();
    }

    public double getQuantity() {
        return quantity;
    }

    public double getTradePrice() {
        return tradePrice;
    }

    public double getMark() {
        return mark;
    }

    public double getMarkChange() {
        return markChange;
    }

    public double getFpl() {
        return fpl;
    }

    public double getPlDay() {
        return plDay;
    }

    public double getPlYear() {
        return plYear;
    }

    public double getUpl() {
        return upl;
    }

    public double getBpEffect() {
        return bpEffect;
    }

    public double getMargin() {
        return margin;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    /**
     * Worked example: FPL 200 at rate 1.25 gives 250; the other base-currency getters below use
     * the same multiplication.
     */
    public double getFplBaseCurrency() {
        return getFpl() * conversionRate;
    }

    public double getPlDayBaseCurrency() {
        return getPlDay() * conversionRate;
    }

    public double getPlYearBaseCurrency() {
        return getPlYear() * conversionRate;
    }

    public double getUplBaseCurrency() {
        return getUpl() * conversionRate;
    }

    public double getMarginBaseCurrency() {
        return getMargin() * conversionRate;
    }

    public double getBpEffectBaseCurrency() {
        return getBpEffect() * conversionRate;
    }
}
