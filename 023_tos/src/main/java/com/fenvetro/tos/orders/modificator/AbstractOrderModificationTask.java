/*
 * Base for order modification tasks that allows every task by default and gives subclasses a
 * helper to read how much of a leg's instrument an account holds.
 */
package com.fenvetro.tos.orders.modificator;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.orders.PositionEffectCalculator;

public abstract class AbstractOrderModificationTask implements OrderModificationTask {

    @Override
    public boolean isAllowed(OrderModificationContext context) {
        return true;
    }

    protected static double getPositionQuantity(OrderLeg leg, Account account) {
        Instrument instrument = leg.getInstrument();
        String symbol = instrument.getUnderlyingSymbol();
        Position position = account.getPosition(symbol);
        // With no position under the leg's underlying symbol nothing is held, so the quantity is
        // 0.
        if (position != null) {
            Balance balance = position.findBalance(instrument);
            return PositionEffectCalculator.eliminateFractionalDividends(balance);
        }
        return 0;
    }
}
