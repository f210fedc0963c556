package com.fenvetro.tos.math.validation.impl.rejects.dtbp;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Checks dtbp not available for the order.
 */
public final class DtbpNotAvailableRejectRule implements RejectRule {

    private static final String NAME = "DtbpNotAvailableRejectRule";

    /**
     * For whether the order is considered to be reject it determines order's reject code and does comparison it with
     * {@code RejectCode.OK} code.
     *
     * @param context the validation context
     * @return {@code RejectCode.OK} if no dtbp problem was detected, otherwise {@code RejectCode.DTBP_NOT_AVAILABLE} code
     */
    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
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
        // Both values NaN means no day trading buying power figure exists at all. A known
        // remaining value falls to DtbpMissingQuotesRejectRule instead.
        if (optionEffectSign < 0 && validationNumbers.getDayTradingBP().getResulting().isNaN()
                && Double.isNaN(account.getDTBPRemaining())) {
            // The message leaves out the remaining value because it is NaN on this path.
            DtbpErrorLog.logValidationProblem(
                    context.getIssuesCollector(),
                    NAME,
                    String.format("optionPB.effect.signum: [%s]; dayTradingPB.resulting is NaN and account.dtbpRemaining is NaN;",
                            optionEffectSign)
            );
            return RejectCode.DTBP_NOT_AVAILABLE;
        }
        return RejectCode.OK;
    }
}
