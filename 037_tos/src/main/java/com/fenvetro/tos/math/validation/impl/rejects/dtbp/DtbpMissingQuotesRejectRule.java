package com.fenvetro.tos.math.validation.impl.rejects.dtbp;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Checks missing quotes for the order.
 */

public final class DtbpMissingQuotesRejectRule implements RejectRule {

    private static final String NAME = "DtbpMissingQuotesRejectRule";

    /**
     * For whether the order is considered to be reject it determines order's reject code and does comparison it with
     * {@code RejectCode.OK} code.
     *
     * @param context the validation context
     * @return {@code RejectCode.OK} if no missing quotes problem was detected, otherwise {@code RejectCode.MISSING_QUOTES} code
     */
    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.ACTUAL_TRADE)) {
            return RejectCode.OK;
        }
        AccountSummary account = context.getAccount().getSummary();
        ValidationData validationNumbers = context.getValidationData();
        // Only pattern day traders with day trading limits and no EM call reach the quote check.
        if (!account.isPatternDayTrader()) {
            return RejectCode.OK;
        }
        if (!account.hasDaytradingLimits()) {
            return RejectCode.OK;
        }
        if (account.hasRestriction(AccountRestriction.EM_CALL)) {
            return RejectCode.OK;
        }
        // Only a negative option buying-power effect is checked; zero or positive effects pass.
        int optionEffectSign = validationNumbers.getOptionBP().getEffect().getSignum();
        // A NaN resulting value with a known remaining DTBP counts as missing quotes. When
        // remaining is also NaN, DtbpNotAvailableRejectRule applies instead, so the two conditions
        // exclude each other.
        if (optionEffectSign < 0 && validationNumbers.getDayTradingBP().getResulting().isNaN()
                && !Double.isNaN(account.getDTBPRemaining())) {
            DtbpErrorLog.logValidationProblem(
                    context.getIssuesCollector(),
                    NAME,
                    String.format("optionPB.effect.signum: [%s]; dayTradingPB.resulting is NaN; account.dtbpRemaining: [%s]",
                            optionEffectSign, account.getDTBPRemaining())
            );
            return RejectCode.MISSING_QUOTES;
        }
        return RejectCode.OK;
    }

}
