/*
 * Compares each analysed position with the account's position on the same underlying. It emits a
 * single-leg limit trade for each nonzero account balance that the analysed position lacks or
 * holds at zero. Underlyings absent from the account produce no trades.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates trades closing account balances that are missing or zero in the analysed positions.
 */
public class PositionCloseTradesProvider {
    public PositionCloseTradesProvider() {}

    public List<OrderData> findPositionCloseTrades(AnalysisArgument argument) {
        List<OrderData> posTrades = new ArrayList<OrderData>();
        for (Position adjustedPosition : argument.getMarginedPositions()) {
            Position originalPosition = argument.getAccount().getTotalPosition(adjustedPosition.getUnderlyingSymbol());
            // Nothing to close when the account holds no position on this underlying.
            if (originalPosition == null)
                continue;
            for (int i = 0; i < originalPosition.getBalanceCount(); i++) {
                Balance originalBalance = originalPosition.getBalance(i);
                if (TosMath.isZero(originalBalance.getBalance()))
                    continue;
                Balance adjustedBalance = adjustedPosition.findBalance(originalBalance.getInstrument());
                // For example an account balance of 100 with no matching adjusted balance, or one
                // at zero, yields a trade of -100.
                if (adjustedBalance == null || TosMath.isZero(adjustedBalance.getBalance())) {
                    OrderData trade = createPositionCloseTrade(originalBalance);
                    posTrades.add(trade);
                }
            }
        }
        return posTrades;
    }

    public static OrderData createPositionCloseTrade(Balance originalBalance) {
        // The negated balance turns a long 5 into a sale of 5 and a short 5 into a purchase of 5;
        // the trade is flagged as closing and priced at the balance's open price.
        OrderLeg leg = new OrderLeg(originalBalance.getInstrument(), -originalBalance.getBalance());
        OrderData trade = new OrderData(Spread.SINGLE, OrderType.LIMIT, Collections.singletonList(leg));
        trade.setAnalysePositionCloseTrade(true);
        trade.getLeg(0).setPositionEffect(PositionEffect.CLOSING);
        trade.setPrice(originalBalance.getOpenPrice());
        return trade;
    }
}
