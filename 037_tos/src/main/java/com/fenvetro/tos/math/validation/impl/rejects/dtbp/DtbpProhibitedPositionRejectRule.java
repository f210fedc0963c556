package com.fenvetro.tos.math.validation.impl.rejects.dtbp;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Checks dtbp prohibited position for the order.
 */

public final class DtbpProhibitedPositionRejectRule implements RejectRule {

    private static final String NAME = "DtbpProhibitedPositionRejectRule";

    /**
     * For whether the order is considered to be reject it determines order's reject code and does comparison it with
     * {@code RejectCode.OK} code.
     *
     * @param context the validation context
     * @return {@code RejectCode.OK} if no dtbp problem was detected, otherwise {@code RejectCode.DTBP_PROHIBITED_POSITION} code
     */
    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        // Orders without ACTUAL_TRADE pass before any account data is read.
        if (!context.getFeatures().contains(OrderFeature.ACTUAL_TRADE)) {
            return RejectCode.OK;
        }
        AccountSummary account = context.getAccount().getSummary();
        ValidationData validationNumbers = context.getValidationData();
        // These guards match the other DTBP rules: pattern day trader, day trading limits present,
        // and no EM call.
        if (!account.isPatternDayTrader()) {
            return RejectCode.OK;
        }
        if (!account.hasDaytradingLimits()) {
            return RejectCode.OK;
        }
        if (account.hasRestriction(AccountRestriction.EM_CALL)) {
            return RejectCode.OK;
        }
        int optionEffectSign = validationNumbers.getOptionBP().getEffect().getSignum();
        // Unlike the NaN checks in the sibling rules, this looks only at illegal shares in the
        // resulting value, whatever that value is.
        if (optionEffectSign < 0 && validationNumbers.getDayTradingBP().getResulting().hasIllegalShares()) {
            // The recorded figure is the illegal shares coefficient, not the resulting buying
            // power.
            DtbpErrorLog.logValidationProblem(
                    context.getIssuesCollector(),
                    NAME,
                    String.format("optionPB.effect.signum: [%s]; dayTradingPB.resulting.illegalShares: [%s];",
                            optionEffectSign, validationNumbers.getDayTradingBP().getResulting().getIllegalSharesCoef())
            );
            return RejectCode.DTBP_PROHIBITED_POSITION;
        }
        return RejectCode.OK;
    }
}
