package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.List;

public class PositionStatementUtil {

    private PositionStatementUtil() {}
    /**
     * @return Whether position should be shown in Statement.
     */
    public static boolean isPositionShown(Position position) {
        return !position.isHidden() && !position.isMoneyMarket();
    }

    /**
     * For TDA green accounts, replaces zeroed option and future balances that are already expired
     * by <b>real expiration</b> and have no working orders with empty balances.
     *
     * @param originalPosition position to check and update
     * @return the whole <b>original</b> position if filtering wasn't performed
     * or a {@link Position#clone()} with modified balances.
     */
    public static Position filterZeroedExpiredBalancesNgoms(Position originalPosition) {
        if (originalPosition == null || !originalPosition.getAccountKey().isTDAGreenAccount()) {
            return originalPosition;
        }
        // First pass: keep only option or future balances that are zero, have a nonzero real
        // expiration, and lie strictly past it.
        List<Balance> expiredBal = new ArrayList<>();
        for (Balance bal : originalPosition.getAllBalances()) {
            Instrument instrument = bal.getInstrument();
            long expiration = instrument.getRealExpiration();
            if (!instrument.isOption() && !instrument.isFuture()) {
                continue;
            }
            if (bal.getBalance() != 0 || expiration == 0) {
                continue;
            }
            // Counted against current trading time. The expiration day itself gives 0 and is not
            // treated as expired.
            int days = PricingParameters.daysToExpiration(expiration, TradingTime.getMillis());
            if (days < 0) {
                expiredBal.add(bal);
            }
        }
        if (expiredBal.isEmpty()) {
            return originalPosition;
        }

        // The clone is made lazily, only when a balance is actually replaced, so the original
        // position is never modified.
        Position modifiedPosition = null;
        for (Balance bal: expiredBal) {
            // Expired balances that still have working orders are left as they are.
            if (bal.hasWorkingOrders()) {
                continue;
            }
            if (modifiedPosition == null){
                modifiedPosition = originalPosition.clone();
            }
            // The replacement balance carries only the instrument.
            Balance emptyBalance = new Balance.Builder().setInstrument(bal.getInstrument()).build();
            modifiedPosition.putBalance(emptyBalance);
        }
        // The original is returned when every expired balance had working orders.
        return modifiedPosition != null ? modifiedPosition : originalPosition;
    }
}
