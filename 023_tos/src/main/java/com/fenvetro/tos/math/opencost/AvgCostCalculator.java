/*
 * Computes open cost by the average-cost method. A forward pass from the start point that
 * findStartBalance picks keeps a running balance and cost, and adds the cost of each opening
 * trade. On a closing trade the pass keeps the average open price and books profit against it.
 * calculateOpenCost loads the balance into the inherited fields and runs this pass with a visitor
 * that does nothing, so only the returned cost is used.
 */
package com.fenvetro.tos.math.opencost;

import com.fenvetro.tos.data.AbstractBalance;
import com.fenvetro.tos.data.AbstractBalanceAdjustment;
import com.fenvetro.tos.data.AdjustmentCostProvider;
import com.fenvetro.tos.enums.TransferType;

public class AvgCostCalculator<T extends AbstractBalanceAdjustment> extends CostCalculator<T> {
    @Override
    public double calculateOpenCost(AbstractBalance<T> objBalance) {
    	setCurrentBalance(objBalance.getBalance());
        setAdjustments(objBalance.getAdjustments());
        // Stops at the latest start point and lets rollovers be start points; both flags stay set
        // on the instance for later calls.
        setScanAll(false);
        setIgnoreRollClose(false);
        return calculateAdjustmentParameters((adjustment, effectAmount, costEffect, pl, isClosingTrade) -> {});
    }

    @Override
    public double calculateOpenCost(AbstractBalance<T> balance, AdjustmentCostProvider costFunction) {
        return calculateOpenCost(balance); //look at calculateOpenCost(AbstractBalance) - method get cost from adjustment without costProvider
    }

    @Override
    public double calculateAdjustmentParameters(AdjustmentVisitor<T> visitor) {
        if (adjustments.isEmpty()) {
            return 0;
        } else {
            AdjustmentCursor startBalance = findStartBalance();
            int firstIndex = startBalance.index;
            if (firstIndex < 0)
                return 0;
            AbstractBalanceAdjustment firstAdj = adjustments.get(firstIndex);
            // Keeps only the part of the start trade that lies past zero: with balance -5 before a
            // +10 trade, a +5 adjustment at half its cost remains.
            firstAdj = scale(firstAdj, firstAdj.getAmount() + startBalance.balance);
            int size = adjustments.size();
            double balance = 0;
            double cost = 0;
            for (int i = firstIndex; i < size; i++) {
                AbstractBalanceAdjustment adj = i == firstIndex ? firstAdj : adjustments.get(i);
                if (adj.getType() == TransferType.COST_CONVERSION)
                    continue;
                double nextBalance = balance + adj.getAmount();
                double nextCost;
                double plAmount = 0;
				boolean isClosingTrade = isClosing(adj, balance);
                if (isClosingTrade) {
                    // Balance 10 at cost 100 gives open price 10, and a -4 sale for -60 gives
                    // trade price 15. The partial close leaves cost 60 with profit 20, while a -15
                    // sale for -225 reopens at -5 with cost -75 and profit 50.
                    double openPrice = cost / balance;
                    double tradePrice = adj.getCost() / adj.getAmount();
                    if (diffSign(balance, nextBalance)) {
                        nextCost = tradePrice * nextBalance; // reopen
                        plAmount = (tradePrice - openPrice) * balance;
                    } else {
                        nextCost = openPrice * nextBalance;
                        plAmount = -(tradePrice - openPrice) * adj.getAmount();
                    }
                } else {
                    nextCost = cost + adj.getCost();
                }
                visitor.visit(adjustments.get(i), nextBalance - balance, nextCost - cost, plAmount, isClosingTrade);
                balance = nextBalance;
                cost = nextCost;
            }
            return cost;
        }
    }

}
