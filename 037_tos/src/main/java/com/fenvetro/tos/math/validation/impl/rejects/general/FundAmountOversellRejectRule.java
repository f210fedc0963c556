/*
 * Rejects amount-type sell orders on mutual funds whose amount exceeds an allowed share of the
 * current position value. getRejectCode walks the orders, finds the affected position by the first
 * leg's underlying symbol, and for fund sells compares the order price with price times balance
 * times the percentage from getMutualFundRulePercentage. The first order over its limit decides
 * the result, and the reject code depends on whether the instrument is a savings fund.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;
import com.fenvetro.tos.util.tda.InstrumentUtil;

/**
 * Checks, if an amount sell order have possibility to be realized
 */
public final class FundAmountOversellRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        for (OrderData order : context.getOrders()) {
            if (order.getType() != OrderType.AMOUNT) {
                continue;
            }
            // Only the first leg is read, so other legs of an amount order are not checked here.
            OrderLeg leg = order.getLeg(0);
            Instrument instrument = leg.getInstrument();
            Position position = context.getAffectedPositions()
                    .get(instrument.getUnderlyingSymbol());
            // An order with no affected position is skipped, not rejected.
            if (position == null) {
                continue;
            }
            if (leg.getOrderSide() == OrderSide.SELL) {
                if (isMutualFund(instrument)) {
                    Balance balance = position.getBalance(0);
                    // Example: price 20 and balance 100 in a non-IRA account with a non-savings
                    // fund give 20 * 100 * 0.95 = 1900.
                    double totalPrice = balance.getInstrument().getPrice() * balance.getBalance()
                            * getMutualFundRulePercentage(context.getAccount(), instrument);
                    // An amount at or below the limit, within the 1.0e-3 tolerance, passes; a NaN
                    // limit never passes and falls through to the reject below.
                    if (TosMath.compare(order.getPrice(), totalPrice, 1.0e-3) <= 0 && !Double.isNaN(totalPrice)) {
                        // not an issue, order price is less then the entire position.
                        continue;
                    }
                    return InstrumentUtil.isTDASavings(instrument) ? RejectCode.NO_FUND_OVERSELL : RejectCode.NO_AMOUNT_OVERSELL;
                }
            }
        }
        return RejectCode.OK;
    }

    /**
     * Utility function to get the Amount Sell brick percentage for Mutual Funds.
     * Depends on the account type and mutual fund.
     */
    private static double getMutualFundRulePercentage(Account account, Instrument instrument) {
        // Savings funds may be sold up to the full position value; other funds are capped at 90%
        // for IRA accounts and 95% otherwise.
        if (InstrumentUtil.isTDASavings(instrument)) {
            return 1.0;
        }
        return account.getKind().isIra() ? 0.90 : 0.95;
    }

    private static boolean isMutualFund(Instrument instrument) {
        return instrument.getType() == InstrumentType.FUND;
    }
}
