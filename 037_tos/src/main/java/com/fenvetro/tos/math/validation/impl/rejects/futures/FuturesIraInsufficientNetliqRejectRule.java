/*
 * For futures orders from IRA_MGN accounts, rejects with IRA_FUTURES_INSUFFICIENT_NETLIQ when net
 * liquidation value is below the IRA futures net-liq requirement and the trade is not closing;
 * other account kinds and non-futures orders pass.
 */
package com.fenvetro.tos.math.validation.impl.rejects.futures;

import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsClosingTradeCheck;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class FuturesIraInsufficientNetliqRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.FUTURES))
            return RejectCode.OK;
        if (context.getAccount().getKind() == AccountKind.IRA_MGN) {
            double iraNetLiqReq = context.getValidationData().getFuturesIraNetLiqReq();
            // Unlike the non-IRA rule, closing is judged by the general IsClosingTradeCheck rather
            // than the futures-only scan, and futures options are not excluded.
            if (context.getAccount().getSummary().getNetLiq(0) < iraNetLiqReq && !IsClosingTradeCheck.check(context))
                return RejectCode.IRA_FUTURES_INSUFFICIENT_NETLIQ;
        }
        return RejectCode.OK;
    }
}
