/*
 * Only applies to TDW-cleared accounts. It caps each selling leg's commission so that commission
 * plus the optional SEC fee does not exceed the leg's gross value. The trimmed excess is carried
 * into the next leg, or into the last buying leg at the end. Gross values come from an
 * ExecutionData built from the execution, with its quantity set to the filled amount and each
 * leg's quantity scaled by a multiplier. Other clearing firms and exercise spreads get the input
 * array back as is. Otherwise the array may be changed in place and is also returned.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.fees.SystemFeeCalculator;

import java.util.List;

public class CommissionsRebalancer {
    private final Account account;

    private final OrderData order;
    private final ExecutionData execution;

    private final SystemFeeCalculator feeCalculator;

    public CommissionsRebalancer(Account account, OrderData order, ExecutionData execution, SystemFeeCalculator feeCalculator) {
        this.account = account;
        this.order = order;
        this.execution = execution;
        this.feeCalculator = feeCalculator;
    }

    public double[] rebalanceCommissions(double[] commissions, double filledQuantity, boolean takeSecs) {
        if (account.getClearingFirm() != ClearingFirm.TDW) {
            return commissions;
        }

        Spread spread = order.getSpread();

        if (spread == Spread.EXERCISE_STOCK || order.getSpread() == Spread.EXERCISE_CASH || order.getSpread() == Spread.EXERCISE_FUTURE) {
            return commissions;
        }

        // A shorter array, such as a single total, is replaced by one sized to the legs. It keeps
        // its first value in leg 0 and zeros elsewhere, so the caller's array is not written to in
        // this case.
        if (commissions.length < order.getLegsCount()) {
            double calculatedCommission = commissions[0];
            commissions = new double[order.getLegsCount()];
            commissions[0] = calculatedCommission;
        }

        ExecutionData fakeExecution = new ExecutionData(execution);
        fakeExecution.setQuantity(filledQuantity);
        double[] multipliers = getMultipliers(execution, order);

        for (int i = 0; i < fakeExecution.getLegsCount(); i++) {
            // For example, a leg multiplier of 2 with 5 filled gives a leg quantity of 10.
            fakeExecution.getLeg(i).setQuantity(multipliers[i] * filledQuantity);
        }

        double rebalanced = 0;
        int buyLegIndex = -1;

        for (int i = 0; i < commissions.length; i++) {
            double commission = commissions[i];

            // Excess carried from the previous selling leg is added to this leg before its own cap
            // is checked, so trimming can cascade across consecutive sell legs.
            if (!TosMath.isZero(rebalanced)) {
                commission = TosMath.roundEvenCents(rebalanced + commission);
                commissions[i] = commission;
                rebalanced = 0;
            }

            if (isSellTrade(order, execution.getLeg(i).getQuantity(), account, i)) {
                double grossValue = TosMath.roundEvenCents(Math.abs(fakeExecution.getLeg(i).getCost()));
                double secFee = takeSecs ? feeCalculator.calculateSECFeeByLegs(fakeExecution)[i] : 0;
                // Example: commission 5.00, SEC fee 0.10 and gross value 3.00 cap this leg at 2.90
                // and carry 2.10 forward. The cap never goes below 0, even when the SEC fee
                // exceeds the gross value.
                if (commission + secFee > grossValue) {
                    commissions[i] = Math.max(TosMath.roundEvenCents(grossValue - secFee), 0);
                    rebalanced += TosMath.roundEvenCents(commission - commissions[i]);
                }
            } else {
                if (!TosMath.isZero(rebalanced)) {
                    commissions[i] = TosMath.roundEvenCents(commissions[i] + rebalanced);
                    rebalanced = 0;
                }

                buyLegIndex = i;
            }
        }

        // Excess still left after the last leg goes to the last buying leg seen; with no buying
        // leg, it is not added to any leg.
        if (buyLegIndex != -1 && !TosMath.isZero(rebalanced)) {
            commissions[buyLegIndex] = TosMath.roundEvenCents(commissions[buyLegIndex] + rebalanced);
        }

        return commissions;
    }

    private static double[] getMultipliers(ExecutionData execution, OrderData order) {
        double[] multipliers = new double[execution.getLegsCount()];
        // Uses the spread's leg multipliers when the leg counts match. Otherwise each ratio is leg
        // quantity over order quantity; for example, a leg of 200 on an order of 100 gives 2.
        if (execution.getSpread().getLegsCount() == execution.getLegsCount()) {
            for (int i = 0; i < execution.getLegsCount(); i++) {
                multipliers[i] = execution.getSpread().getLegMultiplier(i);
            }
        } else {
            for (int i = 0; i < order.getLegsCount(); i++) {
                multipliers[i] = order.getLeg(i).getQuantity() / order.getQuantity();
            }
        }
        return multipliers;
    }

    /**
     * True only when the leg quantity is not positive, the summed balances for the instrument are
     * not negative, and that balance is not below the absolute quantity. For example, a balance of
     * 100 selling 50 is true, but selling 150 is false.
     */
    public static boolean isSellTrade(OrderData order, double quantity, Account account, int legIndex) {
        List<Balance> balances = account.getBalancesByInstrument(order.getLeg(legIndex).getInstrument());

        double openBalance = 0;
        for(Balance balance : balances) {
            openBalance += balance.getBalance();
        }

        if (openBalance < 0 || order.getLeg(legIndex).getQuantity() > 0) {
            return false;
        }

        double absQuantity = Math.abs(quantity);
        return TosMath.compare(openBalance, absQuantity) > -1;
    }
}
