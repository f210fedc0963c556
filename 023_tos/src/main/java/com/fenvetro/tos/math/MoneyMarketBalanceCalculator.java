/*
 * Sums, in the account's currency, the underlying balances of positions whose underlying
 * instrument is money market; other positions add nothing, and an empty collection yields 0.0.
 */
package com.fenvetro.tos.math;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.Collection;

/**
 * Provides static method for calculation money market balance of positions in account currency.
 */
public class MoneyMarketBalanceCalculator {

    private static final Logging log = Logging.getLogging(MoneyMarketBalanceCalculator.class);

    private MoneyMarketBalanceCalculator() {
    }

    public static double calculate(AccountSummary accountSummary, CurrencyConverter currencyConverter, Collection<Position> positions) {
        double moneyMarketBalance = 0.0;
        Currency target = accountSummary.getCurrency();
        for (Position position : positions) {
            if (position.getUnderlyingInstrument().isMoneyMarket()) {
                // Converts from the position's currency to the account currency; a failed
                // conversion shows up here as NaN, which the check below logs.
                double summand = currencyConverter.convert(position.getCurrency(), target, position.getUnderlying().getBalance());
                if (Double.isNaN(summand) && log.debugEnabled()) {
                    log.debug(String.format("Failed to calculate money market balance for position %s: can't convert currency of position to currency of account",
                        position.getUnderlyingInstrument().getSymbol()));
                }
                // A NaN summand is still added, so a single failed conversion makes the whole
                // total NaN; the debug line above only records which symbol failed.
                moneyMarketBalance += summand;
            }
        }
        return moneyMarketBalance;
    }
}
