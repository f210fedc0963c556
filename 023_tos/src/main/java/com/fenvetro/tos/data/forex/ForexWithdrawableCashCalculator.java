/*
 * Computes how much cash can be withdrawn from a forex account extract. It takes the base-currency
 * cash balance and adds three other amounts: non-base balances, unrealized P/L and open-position
 * fpl. Each of these is split into a negative and a positive part, weighted by negativeFactor and
 * positiveFactor, and margin is then subtracted. The two factors are the only state; the setters
 * can change them between calls, and calculate reads them once per call. Every input amount and
 * the result go through round3, and the result is never below zero.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.api.UsedByTATE;
import com.fenvetro.tos.data.forex.reports.ForexAccountExtract;
import com.fenvetro.tos.data.forex.reports.ForexCashBalanceWrapper;
import com.fenvetro.tos.data.forex.reports.ForexPositionWrapper;
import com.fenvetro.tos.data.forex.reports.ForexTransferWrapper;

import static com.fenvetro.tos.math.TosMath.round3;
import static java.lang.Math.max;
import static java.lang.Math.min;

@UsedByTATE
public class ForexWithdrawableCashCalculator {
    /**
     * With the defaults 0 and 1, gains add nothing to the result and losses count in full.
     */
    private double positiveFactor = 0.;
    private double negativeFactor = 1.;

    public double getPositiveFactor() {
        return positiveFactor;
    }

    public void setPositiveFactor(double positiveFactor) {
        this.positiveFactor = positiveFactor;
    }

    public double getNegativeFactor() {
        return negativeFactor;
    }

    public void setNegativeFactor(double negativeFactor) {
        this.negativeFactor = negativeFactor;
    }

    public double calculate(ForexAccountExtract accountExtract) {
        if (accountExtract == null)
            return Double.NaN;

        double balanceInBaseCurrency = 0;

        double negativeNonBaseCurrencyBalancesSum = 0;
        double positiveNonBaseCurrencyBalancesSum= 0;

        double negativeUnrealizedBalancesSum = 0;
        double positiveUnrealizedBalancesSum = 0;

        for (ForexCashBalanceWrapper balanceWrapper : accountExtract.getCashBalanceWrappers()) {
            double balance = round3(balanceWrapper.getBalanceBaseCurrency());
            double unrealized = round3(balanceWrapper.getUnrealizedBaseCurrency());

            // If several balances carry the account's currency, the last one read wins, and its
            // unrealized amount is not counted at all.
            if (balanceWrapper.getInstrument().getCurrency() == accountExtract.getForexCurrency()) {
                balanceInBaseCurrency = balance;
            } else {
                // A zero amount goes to the negative sum, where adding it changes nothing.
                if (balance > 0)
                    positiveNonBaseCurrencyBalancesSum += balance;
                else
                    negativeNonBaseCurrencyBalancesSum += balance;

                if (unrealized > 0)
                    positiveUnrealizedBalancesSum += unrealized;
                else
                    negativeUnrealizedBalancesSum += unrealized;
            }
        }

        double negativeUnrealizedPlTransfersSum = 0;
        double positiveUnrealizedPlTransfersSum = 0;

        for (ForexTransferWrapper transferWrapper : accountExtract.getTransferWrappers()) {
            if (!transferWrapper.isUnrealized())
                continue;

            double plAmount = round3(transferWrapper.getPlAmountBaseCurrency());

            if (plAmount > 0)
                positiveUnrealizedPlTransfersSum += plAmount;
            else
                negativeUnrealizedPlTransfersSum += plAmount;
        }

        // take the larger magnitude of unrealized pl transfers and unrealized cash balances
        negativeUnrealizedPlTransfersSum = min(negativeUnrealizedPlTransfersSum, negativeUnrealizedBalancesSum);
        // Example: transfers totalling -30 and +10, against unrealized balances of -40 and +25,
        // keep -40 and +25.
        positiveUnrealizedPlTransfersSum = max(positiveUnrealizedPlTransfersSum, positiveUnrealizedBalancesSum);

        double negativeFpl = 0;
        double positiveFpl = 0;

        // fpl is used as is
        for (ForexPositionWrapper positionWrapper : accountExtract.getPositionWrappers()) {
            double fpl = round3(positionWrapper.getFplBaseCurrency());

            if (fpl > 0)
                positiveFpl += fpl;
            else
                negativeFpl += fpl;
        }

        double margin = accountExtract.getForexAccountData().getMargin();

        double negativeValuesSum = negativeNonBaseCurrencyBalancesSum + negativeUnrealizedPlTransfersSum + negativeFpl;
        double positiveValuesSum = positiveNonBaseCurrencyBalancesSum + positiveUnrealizedPlTransfersSum + positiveFpl;

        // Example with the default factors: base 1000, non-base +200 and -50, margin 300, nothing
        // else gives 1000 - 50 + 0 - 300 = 650.
        double res = balanceInBaseCurrency + negativeValuesSum * negativeFactor + positiveValuesSum * positiveFactor - margin;

        // A result such as -120 is clamped to 0.
        return Math.max(round3(res), 0);
    }
}
