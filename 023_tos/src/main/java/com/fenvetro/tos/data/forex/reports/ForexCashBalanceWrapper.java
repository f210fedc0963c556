/*
 * Computes, for one forex cash balance, its amount, unrealized P/L, conversion rate into the
 * account's forex currency and in-conversion amounts. All of these are fixed once the constructor
 * finishes. Base-currency figures multiply by conversionRate, except the in-conversion base
 * amount, which uses the conversion orders' own prices. Static factories build one wrapper per
 * cash balance of an account, or collect the wrappers of several extracts.
 */
package com.fenvetro.tos.data.forex.reports;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexCashBalance;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.TimeDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The POJO (Plain Old Java Object) class containing a part of the account information related to CashBalance in Forex.
 * <p>
 * This class is independent of Account class internal structure.
 */
public class ForexCashBalanceWrapper implements Serializable {
    private static final long serialVersionUID = -3883068860985057871L;

    private final ForexAccountWrapper accountWrapper;
    private final double balance;
    private final Instrument instrument;
    private final double unrealized;
    private final double conversionRate;
    private double inConversion;
    private double inConversionBaseCurrency;

    public ForexCashBalanceWrapper(Account account, CurrencyConverter currencyConverter, ForexAccountWrapper accountWrapper, ForexCashBalance fxBalance) {
        this.accountWrapper = accountWrapper;
        // Derived from the account's positions and the balance itself, independent of the other
        // fields set here.
        this.unrealized = calcUnrealized(account, currencyConverter, fxBalance);
        this.balance = fxBalance.getBalance();
        this.instrument = fxBalance.getInstrument();
        // The rate from this balance's currency into the account's forex currency; every
        // base-currency getter multiplies by it.
        this.conversionRate = currencyConverter.getConversionRate(fxBalance.getCurrency(), account.getSummary().getForexCurrency());
        calcInConversion(account, fxBalance);
    }

    public static Collection<ForexCashBalanceWrapper> createWrappersFrom(Collection<ForexAccountExtract> accountExtracts) {
        Collection<ForexCashBalanceWrapper> res = new ArrayList<>();
        // Flattens the wrappers of all extracts into one new list, in extract iteration order.
        for (ForexAccountExtract accountExtract : accountExtracts)
            res.addAll(accountExtract.getCashBalanceWrappers());
        return res;
    }

    public static Collection<ForexCashBalanceWrapper> createWrappersFrom(Account account, CurrencyConverter currencyConverter, ForexAccountWrapper accountWrapper) {
        Collection<ForexCashBalance> fxBalances = account.getSummary().getForexAccountData().getCashBalances();
        Collection<ForexCashBalanceWrapper> res = new ArrayList<>(fxBalances.size());
        for (ForexCashBalance fxBalance : fxBalances)
            res.add(new ForexCashBalanceWrapper(account, currencyConverter, accountWrapper, fxBalance));
        return res;
    }

    public ForexAccountWrapper getAccountWrapper() {
        return accountWrapper;
    }

    public double getBalance() {
        return balance;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public Currency getCurrency() {
        return instrument.getCurrency();
    }

    public int getSecurityId() {
        return instrument.getInstrumentId();
    }

    public double getUnrealized() {
        return unrealized;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public double getInConversion() {
        return inConversion;
    }

    public double getInConversionBaseCurrency() {
        return inConversionBaseCurrency;
    }

    public double getSettled() {
        // inConversion is negative, so settled exceeds the balance. Example: balance 1000 and a
        // working conversion order of 200 give inConversion -200 and settled 1200.
        return balance - inConversion;
    }

    public double getBalanceBaseCurrency() {
        // The settled part is converted at the current rate, and the in-conversion part at the
        // order prices. Example: settled 1200 at rate 1.1 is 1320; with in-conversion base -222
        // the total is 1098.
        return getSettledBaseCurrency() + inConversionBaseCurrency;
    }

    public double getUnrealizedBaseCurrency() {
        return getUnrealized() * conversionRate;
    }

    public double getSettledBaseCurrency() {
        return getSettled() * conversionRate;
    }

    private static double calcUnrealized(Account account, CurrencyConverter currencyConverter, ForexCashBalance fxBalance) {
        double unrealized;
        // For NgOms accounts this is the summed unrealized P/L of all GFT positions that carry
        // forex data, whatever this balance's currency. Every wrapper of the account therefore
        // gets the same value.
        if (account.isNgOmsAccount()) {
            unrealized = 0;
            for (Position position : account.getPositionsBySystem(AccountSystem.GFT)) {
                if (position.getForexPositionData() != null) {
                    unrealized += position.getForexPositionData().getUnrealizedPL(currencyConverter);
                }
            }
        } else {
            // Otherwise it starts from the balance's own unrealized amount and adds the open cost
            // of each GFT position in the same currency.
            unrealized = fxBalance.getUnrealized();
            Currency currency = fxBalance.getCurrency();
            for (Position position : account.getPositionsBySystem(AccountSystem.GFT)) {
                if (currency == position.getCurrency()) {
                    unrealized += position.getOpenCost();
                }
            }
        }
        return unrealized;
    }

    private void calcInConversion(Account account, ForexCashBalance fxBalance) {
        double inConversionCash = 0;
        double inConversionCashBaseCurrency = 0;
        OrderBook orderBook = account.getOrderBook();
        int dayId = account.getSummary().getDayId();
        // Valid and hidden order book entities are both scanned, and only OrderData entries are
        // considered.
        List<OrderBookEntity> entities = OrderBook.combineEntities(orderBook.getValidEntities(), orderBook.getHiddenEntities());
        for (OrderBookEntity entity : entities) {
            if (!(entity instanceof OrderData))
                continue;
            OrderData order = (OrderData) entity;
            // The close time is mapped to a server day id so it can be compared with the account's
            // current day id.
            int closeTimeDayId = TimeDef.SERVER.getByTime(order.getCloseTime()).day_id;
            // Counts conversion orders in this balance's currency that are still working or that
            // close after the current day.
            if (order.getType() == OrderType.CONVERSION &&
                    order.getCurrency() == fxBalance.getCurrency() &&
                    (order.getStatus() == OrderStatus.WORKING || closeTimeDayId > dayId)) {
                inConversionCash += order.getQuantity();
                // the in-conversion amount in base units is quantity * price of the order rounded to 3
                inConversionCashBaseCurrency += TosMath.round3(order.getQuantity() * order.getPrice());
            }
        }
        // The (+) amount represents the amount that should be subtracted from funds, it should be negative
        inConversion = -inConversionCash;
        inConversionBaseCurrency = -inConversionCashBaseCurrency;
    }
}
