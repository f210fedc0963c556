/*
 * Rejects an actual trade with DTBP_BELOW_ZERO when the option buying-power effect is negative and
 * the resulting day-trading buying power is also negative, for accounts that have day-trading
 * limits and no EM call. Equity option spreads on non-futures are exempt. A positive initial DTBP
 * call rejects at once. Otherwise TDAML accounts take the embedded margin buying-power rule's
 * result, and other accounts are rejected, each reject being logged under this rule's name.
 */
package com.fenvetro.tos.math.validation.impl.rejects.dtbp;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountInitialValues;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.margin.MarginBPViolationsRejectRule;

/**
 * Checks day trading buying power below zero for the order.
 */
public final class DtbpBelowZeroRejectRule implements RejectRule {

    /**
     * Node name under which problems are recorded in the issues collector.
     */
    private static final String NAME = "DtbpBelowZeroRejectRule";

    /**
     * Held for the life of this rule and consulted only for TDAML accounts in the fallback branch.
     */
    private final MarginBPViolationsRejectRule bpRule = new MarginBPViolationsRejectRule(true);


    /**
     * For whether the order is considered to be reject it determines order's reject code and does comparison it with
     * {@code RejectCode.OK} code.
     *
     * @param context the validation context
     * @return {@code RejectCode.OK} if no problem was detected, otherwise {@code RejectCode} object
     */
    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.ACTUAL_TRADE)) {
            return RejectCode.OK;
        }
        // The exemption needs all three features; an option order that is not an equity spread
        // still goes through the checks below.
        if (context.getFeatures().contains(OrderFeature.ANY_OPTION) &&
                context.getFeatures().contains(OrderFeature.NON_FUTURES) &&
                context.getFeatures().contains(OrderFeature.EQUITY_SPREAD)) {
            return RejectCode.OK;
        }

        Account account = context.getAccount();
        ValidationData validationData = context.getValidationData();

        if (!account.getSummary().hasDaytradingLimits()) {
            return RejectCode.OK;
        }
        if (account.getSummary().hasRestriction(AccountRestriction.EM_CALL)) {
            return RejectCode.OK;
        }
        // Both signs must be negative: option effect signum -1 with resulting DTBP signum -1
        // enters the branch, while a zero on either side falls through to OK.
        int optionEffectSign = validationData.getOptionBP().getEffect().getSignum();
        if (optionEffectSign < 0 && validationData.getDayTradingBP().getResulting().getSignum() < 0) {
            AccountInitialValues initialValues = account.getInitialValues();
            // Missing initial values are treated as an unknown call (NaN), so they lead to the
            // margining-method branch.
            double dtbpCall = initialValues != null ? initialValues.getDTBPCall() : Double.NaN;
            boolean isDtbpCallNotNaN = !Double.isNaN(dtbpCall);
            boolean isDtbpCallPositive = TosMath.isPositive(dtbpCall);

            // Only a known positive call rejects directly; NaN, zero or negative values go to the
            // else branch.
            if (isDtbpCallNotNaN && isDtbpCallPositive) {
                DtbpErrorLog.logValidationProblem(
                        context.getIssuesCollector(),
                        NAME,
                        String.format("Account initial values properties is positive: [%s]", dtbpCall)
                );
                return RejectCode.DTBP_BELOW_ZERO;
            } else {
                MarginingMethod marginingMethod = account.getMarginingMethod();
                if (marginingMethod == MarginingMethod.TDAML) {

                    // For TDAML the margin rule's own code reaches the caller instead of
                    // DTBP_BELOW_ZERO, and nothing is logged here.
                    RejectCode bpRuleRejectCode = bpRule.getRejectCode(context);

                    if (bpRuleRejectCode != RejectCode.OK) {
                        return bpRuleRejectCode;
                    }
                    return RejectCode.OK;
                }
                DtbpErrorLog.logValidationProblem(
                        context.getIssuesCollector(),
                        NAME,
                        String.format("Margining method: %s; dtbpCall: [%s];", marginingMethod, dtbpCall)
                );
                return RejectCode.DTBP_BELOW_ZERO;
            }
        }
        return RejectCode.OK;
    }
}
