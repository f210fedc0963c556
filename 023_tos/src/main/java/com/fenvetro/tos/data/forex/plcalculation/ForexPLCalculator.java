/*
 * Computes forex profit and loss for one position, split per open balance adjustment and by
 * ForexPLType, then summed into a total. The constructor captures the position's underlying
 * balance and its open adjustments. calculate() must run before the getters return values: get
 * gives 0 and getResult gives null until then. calculate sets conversion rates from the balance's
 * conversion adjustments, sums the open cost, records same-day roll pairs and closing-trade P/L
 * per adjustment, and finally adds the per-adjustment results into the total. An amount counts as
 * realized when its settlement day id is at or before the account's historic forex roll day id.
 */
package com.fenvetro.tos.data.forex.plcalculation;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.NgOmsBalance;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.opencost.CostCalculator;

import java.util.List;

public class ForexPLCalculator {
    private final IPosition position;
    private final AccountSummary account;
    private final Balance balance;
    private final BalanceAdjustment[] adjustments;
    /**
     * Conversion rates for profit (this field) and loss (negativeRate). analyzeCostAdjustments
     * sets them and getRate reads them. They stay 0 when no conversion adjustment has both a
     * nonzero amount and a nonzero cost.
     */
    private double positiveRate;
    private double negativeRate;

    private double openCost;
    /**
     * Null until calculate runs. Closing P/L whose adjustment is not among the open adjustments
     * goes straight here, and the per-adjustment results are added on top at the end.
     */
    private ForexPLResult result;
    /**
     * Parallel to adjustments: the entry at index i holds the amounts for adjustments[i].
     */
    private ForexPLResult[] adjustmentResult;

    public ForexPLCalculator(IPosition position, AccountSummary account) {
        this.position = position;
        this.account = account;
        balance = position.getUnderlying();
        adjustments = createAdjustments(balance);
    }

    private static BalanceAdjustment[] createAdjustments(Balance balance) {
        List<BalanceAdjustment> adjs = balance.getOpenAdjustments();
        return adjs.toArray(new BalanceAdjustment[adjs.size()]);
    }

    public void calculate() {
        // Each call starts from empty results. Rates must be set before the steps that call
        // getRate, and totalling must come last because it reads every per-adjustment result.
        result = new ForexPLResult();
        adjustmentResult = new ForexPLResult[adjustments.length];
        analyzeCostAdjustments();
        calculateOpenCost();
        analyzeAdjustments();
        calculateRealizedAndUnrealizedPL();
        calculateTotalResult();
    }

    private void analyzeAdjustments() {
        BalanceAdjustment previousAdjustment = null;
        ForexPLResult previousResult = null;
        int rollDayId = account.getHistoricForexRollDayId();
        // Walks from last to first, so previousAdjustment is the one at index i+1. A ROLL_CLOSE at
        // i followed by a ROLL_OPEN at i+1 forms a pair, and the amount goes to the ROLL_OPEN's
        // result.
        for (int i = adjustments.length - 1; i >= 0; i--) {
            BalanceAdjustment adj = adjustments[i];
            boolean realized = adj.getSettlementDayId() <= rollDayId;
            ForexPLResult res = new ForexPLResult();
            adjustmentResult[i] = res;
            // check roll where open and close is in one day
            if (previousAdjustment != null && previousAdjustment.getType() == TransferType.ROLL_OPEN && adj.getType() == TransferType.ROLL_CLOSE) {
                // use rolls only to calculate profit - i.e. cost is a difference as (open - close)
                double cost = -(adj.getCost() + previousAdjustment.getCost());
                // The rate is picked by the sign of cost.
                double rate = getRate(cost);
                // Realization is judged by the close adjustment's settlement day.
                if (realized) {
                    // calculate converted rolls based on proper rate
                    previousResult.add(ForexPLType.ROLL_CONVERTED, cost * rate);
                } else {
                    // store the unconverted roll where open and close is in one date
                    previousResult.add(ForexPLType.ROLL_UNCONVERTED, cost);
                }
            }
            previousAdjustment = adj;
            previousResult = res;
        }
    }

    private void calculateTotalResult() {
        // Runs after the closing P/L has been recorded, so result ends up holding the unmatched
        // P/L plus every per-adjustment amount.
        for (ForexPLResult adjResult : adjustmentResult) {
            result.add(adjResult);
        }
    }

    public double getOpenCost() {
        return openCost;
    }

    /**
     * Returns calculated result by type. If nothing was calculated yet returned value is 0.
     */
    public double get(ForexPLType type) {
        return result != null ? result.get(type) : 0;
    }

    public ForexPLResult getResult() {
        return result;
    }

    private void calculateOpenCost() {
        // An NgOmsBalance with no open adjustments takes the balance's own open cost. Otherwise
        // the open cost is the sum of each adjustment's open cost effect, which is 0 when there
        // are none.
        if (balance instanceof NgOmsBalance && getAdjustmentCount() == 0) {
            openCost = balance.getOpenCost();
        } else {
            openCost = 0;
            for (BalanceAdjustment adj : adjustments) {
                openCost += adj.getOpenCostEffect();
            }
        }
    }

    private void analyzeCostAdjustments() {
        for (BalanceAdjustment adj : balance.getCnvAdjustments()) {
            // Skipping a zero amount avoids a division by zero below, and a skipped entry leaves
            // the earlier rate in place. When several entries share a sign, the last one wins.
            if (adj.getAmount() == 0 || adj.getCost() == 0) {
                continue;
            }
            // Example: amount 1000 and cost -1100 give rate = 1100 / 1000 = 1.1. The amount is
            // positive, so this becomes positiveRate.
            double rate = -adj.getCost() / adj.getAmount();
            if (adj.getAmount() > 0) {
                // profit
                positiveRate = rate;
            } else {
                // loss
                negativeRate = rate;
            }
        }
    }

    /**
     * Returns converted rate for specified amount in base currency values or 1 if there is no conversion.
     */
    private double getRate(double amount) {
        // No conversion is needed for a near-zero amount, or when the position is already in the
        // currency the account uses for it.
        if (TosMath.isZero(amount) || position.getCurrency() == account.getCurrencyFor(position)) {
            return 1;
        }
        return amount > 0 ? positiveRate : negativeRate;
    }

    public ForexPLResult[] getAdjustmentResult() {
        return adjustmentResult;
    }

    public int getAdjustmentCount() {
        return adjustments.length;
    }

    public BalanceAdjustment getAdjustment(int index) {
        return adjustments[index];
    }

    public ForexPLResult getAdjustmentResult(int index) {
        return adjustmentResult[index];
    }

    private void calculateRealizedAndUnrealizedPL() {
        CostCalculator<BalanceAdjustment> calculator = CostCalculator.getInstance(account.getIdentity());
        calculator.setScanAll(true);

        // The callback runs for each adjustment the calculator processes. Only closing trades
        // contribute P/L here; opening effects are ignored.
        calculator.calculateAdjustmentParameters(balance, (adjustment, effectAmount, costEffect, pl, isClosingTrade) -> {
            if (isClosingTrade) {
                ForexPLResult result = getPLResultForAdjustment(adjustment);
                accumulatePL(adjustment, pl, result);
            }
        });
    }

    private ForexPLResult getPLResultForAdjustment(BalanceAdjustment adjustment) {
        // Matches by transfer id and takes the first hit. If none matches, the total result
        // receives the P/L.
        for (int i = 0; i < adjustments.length; i++) {
            if (adjustment.getTransferId() == adjustments[i].getTransferId())
                return adjustmentResult[i];
        }
        return result;
    }

    private void accumulatePL(BalanceAdjustment adjustment, double plAmount, ForexPLResult result) {
        boolean realized = isAdjustmentRealized(adjustment);

        // Example: realized pl -50 with negativeRate 1.2 adds -60 as CONVERTED. Unrealized P/L
        // stays unconverted.
        if (realized) {
            // calculate converted profit value on current rate
            double rate = getRate(plAmount);
            double convertedPlAmount = plAmount * rate;
            result.add(ForexPLType.CONVERTED, convertedPlAmount);
        } else {
            result.add(ForexPLType.UNREALIZED, plAmount);
        }
    }

    private boolean isAdjustmentRealized(BalanceAdjustment adjustment) {
        // Same realization rule as analyzeAdjustments, applied here to the closing adjustment
        // reported by the calculator.
        int rollDayId = account.getHistoricForexRollDayId();
        return adjustment.getSettlementDayId() <= rollDayId;
    }
}
