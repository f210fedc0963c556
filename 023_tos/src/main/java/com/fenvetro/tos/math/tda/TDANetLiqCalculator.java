/*
 * Computes an account's net liquidation value by summing each position's expanded balances, valued
 * as quantity times DV times a price, then adding cash, bond, mutual fund and money market values,
 * plus the margin and short subaccount balances for accounts that are not NgOms. Each summary or
 * account-data term is added only when it is not NaN, so a missing figure counts as zero.
 */
package com.fenvetro.tos.math.tda;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.InstrumentType;

import java.util.Collection;

/**
 * Custom net liq calculator for TDA accounts
 */
public class TDANetLiqCalculator {

    public static double calculate(AccountSummary summary, Collection<Position> positions) {
        TDAAccountData tdaAccountData = summary.getTdaAccountData();
        // Without TDA account data there is no result at all, so callers receive NaN rather than a
        // partial sum.
        if (tdaAccountData == null) {
            return Double.NaN;
        }

        double result = 0;

        AccountKey accountKey = summary.getAccountKey();

        for (Position pos : positions) {
            // Positions whose underlying instrument is MANUAL add nothing to the total.
            if (pos.getUnderlying().getInstrument().getType() == InstrumentType.MANUAL) {
                continue;
            }


            for (Balance balance : pos.getAllExpandedBalances()) {
                double value = getValue(balance, accountKey);
                if (Double.isNaN(value)) {
                    // One unpriceable balance discards the running sum and falls back to the
                    // summary's equity plus futures net liq.
                    return summary.getEquityNetLiq() + summary.getFuturesNetLiq();
                }
                result += value;
            }
        }

        if (!Double.isNaN(summary.getCash())) {
            result += summary.getCash();
        }

        // A null account key also skips both subaccount balances.
        if (accountKey != null && !accountKey.isNgOmsAccount()) {
            // proceed with old TDA/OMS
            if (!Double.isNaN(summary.getMarginSubaccountBalance())) {
                result += summary.getMarginSubaccountBalance();
            }

            if (!Double.isNaN(summary.getShortSubaccountBalance())) {
                result += summary.getShortSubaccountBalance();
            }
        }

        if (!Double.isNaN(tdaAccountData.getBondValue())) {
            result += tdaAccountData.getBondValue();
        }

        if (!Double.isNaN(tdaAccountData.getMutalFundValue())) {
            result += tdaAccountData.getMutalFundValue();
        }

        if (!Double.isNaN(tdaAccountData.getMoneyMarketBalance())) {
            result += tdaAccountData.getMoneyMarketBalance();
        }

        return result;
    }

    private static double getValue(Balance balance, AccountKey accountKey) {
        // Returning early means a flat balance never reaches the price lookup, so an unset price
        // on it cannot trigger the NaN fallback.
        if (balance.getBalance() == 0) {
            return 0.0;
        }

        // For example, a short option balance of -2 with DV 100 and an ask of 1.5 on a non-NgOms
        // account gives -300.
        return balance.getBalance() *
               balance.getInstrument().getDV() *
               getValuePriceForBalance(balance, accountKey);
    }

    private static double getValuePriceForBalance(Balance balance, AccountKey accountKey) {
        Instrument instr = balance.getInstrument();
        if (instr.isOption()) {
            if (accountKey != null && accountKey.isNgOmsAccount()) {
                return instr.getPrice();
            } else {
                // OMS specific logic
                // long options are valued at bid, short ones at ask
                return balance.getBalance() > 0 ? instr.getBidPrice() : instr.getAskPrice();
            }
        } else if (instr.getType().isEquity()) {
            return instr.getPrice();
        } else {
            // Instruments that are neither options nor equities are valued at zero.
            return 0.0;
        }
    }


    private TDANetLiqCalculator() {
    }
}
