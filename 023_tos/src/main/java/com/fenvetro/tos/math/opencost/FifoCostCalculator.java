/*
 * Computes open cost by FIFO. calculateOpenCost walks back from the current balance and sums the
 * latest opening trades that make it up. calculateAdjustmentParameters walks forward from
 * findStartBalance's start with two cursors: the main index adds opening lots to a pool and visits
 * every adjustment, and ClosingIterator yields closing parts, each matched once the pool covers
 * it. Each match stores profit and cost change at the closing's index, and the main cursor passes
 * these to the visitor at that index.
 */
package com.fenvetro.tos.math.opencost;

import com.fenvetro.tos.data.AbstractBalance;
import com.fenvetro.tos.data.AbstractBalanceAdjustment;
import com.fenvetro.tos.data.AdjustmentCostProvider;

public class FifoCostCalculator<T extends AbstractBalanceAdjustment> extends CostCalculator<T> {

    @Override
    public double calculateOpenCost(AbstractBalance<T> balance) {
       return calculateOpenCost(balance, AbstractBalanceAdjustment::getCost);
    }

    @Override
    public double calculateOpenCost(AbstractBalance<T> balance, AdjustmentCostProvider costFunction) {
        double bal = balance.getBalance();
        double openCost = 0;

        // bal is the part of the current balance still to be explained by older trades. Closing
        // trades are skipped because they add nothing to the open position.
        for (int i = balance.getAdjustmentCount(); --i >= 0; ) {
            AbstractBalanceAdjustment ba = balance.getAdjustment(i);
            double amount = ba.getAmount();
            double cost = costFunction.apply(ba).doubleValue();
            if (!isOpening(ba, bal))
                continue;
            // E.g. balance 10 with a last +6 costing 72 and, before it, +8 costing 80: 72 is added
            // and bal drops to 4. Then 80*4/8 = 40 is added and bal reaches -4, giving 112.
            openCost += Math.abs(amount) > Math.abs(bal) ? cost * bal / amount : cost;
            bal -= amount;
            if (bal <= 0 && amount > 0 || bal >= 0 && amount < 0)
                break; //done - reopen found
        }
        return openCost;
    }

    @Override
    public double calculateAdjustmentParameters(AdjustmentVisitor<T> visitor) {
        if (adjustments.isEmpty()) {
            return 0;
        } else {
          
            AdjustmentCursor firstAdjInfo = findStartBalance();
            int firstIndex = firstAdjInfo.index;
            if (firstIndex < 0)
                return 0;
          
            AbstractBalanceAdjustment firstAdj = adjustments.get(firstIndex);
            firstAdj = scale(firstAdj, firstAdj.getAmount() + firstAdjInfo.balance);
           
            double balance = 0;
            double openingCost = 0;

            double openingBalance = 0;
            AbstractBalanceAdjustment opening = null;

            // Per-index profit and open-cost change, written when a closing part is matched and
            // read when the main loop visits that index.
            double[] plAmount = new double[adjustments.size()];
            double[] openCostEffect = new double[adjustments.size()];

            int index = firstIndex - 1;

          
            ClosingIterator closingIterator = new ClosingIterator(firstIndex, firstAdj);
            AbstractBalanceAdjustment closing = closingIterator.next();
            
            while (true) {
                // Advances the main cursor while there is no pool yet, no closing is left, or the
                // next closing is larger than the pool.
                if (opening == null || closing == null || Math.abs(closing.getAmount()) > Math.abs(openingBalance)) {
                    index++;
                    if (index >= adjustments.size())
                        break;
                    AbstractBalanceAdjustment adj = index == firstIndex ? firstAdj : adjustments.get(index);

                    double prevBalance = balance;
                    balance += adj.getAmount();
                    
                    final AbstractBalanceAdjustment openingAdj;
                    final boolean isCrossZero = isCrossZero(adj, prevBalance);
                    if (isCrossZero) {
                        // A crossing trade adds only its reopening part, e.g. -15 on balance 10
                        // adds a -5 lot at a third of its cost.
                        openingAdj = scale(adj, balance); //adjustment is a reopen
                    } else if (isOpening(adj, prevBalance)) {
                        openingAdj = adj; //adjustment opening balance
                    } else {
                        visitor.visit(adjustments.get(index), adj.getAmount(), openCostEffect[index], plAmount[index], true);
                        continue; //simple closing
                    }
                    opening = openingAdj;
                    openingBalance += openingAdj.getAmount();
                    openingCost += openingAdj.getCost();
                    // Added rather than assigned, so that a cost change already stored here for a
                    // crossing trade's closing part is kept next to its reopening cost.
                    openCostEffect[index] += openingAdj.getCost();
                    visitor.visit(adjustments.get(index), adj.getAmount(), openCostEffect[index], plAmount[index], isCrossZero);
                    continue;
                }

                // Shrinks the pool. The scaled opening below then values the whole remaining pool
                // at the unit price of the last opening lot.
                openingBalance += closing.getAmount(); // closing has the opposite sign
                if (opening.getAmount() != 0)
                    opening = scale(opening, openingBalance);
                // Profit is the close's proceeds, minus its cost, less the open cost removed: pool
                // 10 at 100 closed by -4 for -60 gives -100 + 60 + 60 = 20.
                double closingPl = -openingCost + opening.getCost() - closing.getCost();
                plAmount[closingIterator.index] = closingPl;
                openCostEffect[closingIterator.index] = opening.getCost() - openingCost; // = openCloseCost
                openingCost = opening.getCost();
                closing = closingIterator.next();
            }

            // Cost of the pool left open after every adjustment has been visited.
            return openingCost;
        }
    }

    /** 
     * Iterates through adjustments and returns only adjustments that close the balance.
     * If adjustment crosses zero balance, this adjustment is scaled only to the part that closes balance.
     */
    private class ClosingIterator {
        /**
         * Running balance from the start index, kept separately from the main loop's balance.
         */
        private double balance;
        private int index;

        private final int firstIndex;
        private final AbstractBalanceAdjustment firstAdj;

        ClosingIterator(int firstIndex, AbstractBalanceAdjustment firstAdj) {
            this.firstIndex = firstIndex;
            this.firstAdj = firstAdj;
            this.index = firstIndex - 1;
        }

        public AbstractBalanceAdjustment next() {
            while (++index < adjustments.size()) {
                AbstractBalanceAdjustment adj = index == firstIndex ? firstAdj : adjustments.get(index);
                double prevBalance = balance;
                balance += adj.getAmount();
                if (isCrossZero(adj, prevBalance))
                    return scale(adj, -prevBalance);
                if (isClosing(adj, prevBalance))
                    return adj;
            }
            return null;
        }

    }

}
