/*
 * Decides whether the buying power effect of the orders is acceptable, checking in order: market
 * orders without prices, a non-negative BP effect, a non-negative resulting effective BP, a day
 * trade exemption, and finally prohibited positions before the generic below-zero reject. For PM
 * block accounts the free coefficients of every grouped account are first added to the shared
 * resulting option and stock BP numbers, so that every later read sees them. The effective BP is
 * stock BP only for TDAML accounts whose order legs are all marginable, and option BP otherwise.
 */
package com.fenvetro.tos.math.validation.impl.rejects.margin;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.PMBlockAccountSummary;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationNumberSet;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.HasNonNegativeBpEffectCheck;
import com.fenvetro.tos.math.validation.impl.checks.IsDayTradeAccountCheck;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;
import com.fenvetro.tos.tda.margin.TDAMarginHelper;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class MarginBPViolationsRejectRule implements RejectRule {

    private static final Logging log = Logging.getLogging(MarginBPViolationsRejectRule.class);
    private static final String NAME = "MarginBPViolationsRejectRule";

    /**
     * When it is {@code true} then orders of day trade accounts never get a free buying power exemption
     */
    private final boolean forced;

    public MarginBPViolationsRejectRule(boolean forced) {
        this.forced = forced;
    }

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {

        Account account = context.getAccount();
        List<OrderData> orders = context.getOrders();

        // The summary cast is guarded, so a PM block account with another summary type gets no
        // free coefficients.
        if (account.isPMBlockAccount() && account.getSummary() instanceof PMBlockAccountSummary) {
            PMBlockAccountSummary summary = (PMBlockAccountSummary) account.getSummary();
            // This changes the context's validation data in place, so running the rule twice on
            // one context adds the coefficients twice.
            for (AccountSummary accountSummary : summary.getAccountsGroup()) {
                context.getValidationData().getOptionBP().getResulting()
                    .addFreeCoef(accountSummary.getOptionBP());
                context.getValidationData().getStockBP().getResulting()
                    .addFreeCoef(accountSummary.getStockBP());
            }
        }

        /*
         * Market orders without pricing are rejected unless the account is TDAML
         * and the context allows skipping the missing price check
         */
        if (marketOrdersMissingPricing(orders, context.getInstrumentPricing(), account)) {

            // Only a TDAML account whose context allows skipping the check goes on with unpriced
            // market orders, and then only a warning is logged.
            if (account.getMarginingMethod() != MarginingMethod.TDAML
                || !context.skipMarketOrderMissingPriceCheck()) {
                return RejectCode.MISSING_QUOTES;
            }
            log.warn("Account A#" + account.getAccountId() +
                " is being allowed to place one or more market orders without pricing information available." +
                " This may allow the account to exceed its current buying power of " + getEffectiveBP(context).getOriginal());
        }

        HasNonNegativeBpEffectCheck hasNonNegativeBpEffectCheck = new HasNonNegativeBpEffectCheck(context);
        if (hasNonNegativeBpEffectCheck.check()) {
            return RejectCode.OK;
        }

        // A resulting BP of exactly zero has signum 0 and passes.
        MarginingBPNumber resultingBuyingPower = getEffectiveBP(context).getResulting();
        if (resultingBuyingPower.getSignum() >= 0) {
            return RejectCode.OK;
        }

        // Precondition for the dayTradeAccount, to be able to reject order based on order feature.
        IsDayTradeAccountCheck isDayTradeAccountCheck = new IsDayTradeAccountCheck(context, context.getIssuesCollector());
        // Orders of a day trade account with visible DTBP and without options, futures or unmarginable stocks
        // are not rejected for negative buying power.
        boolean isBPFree = !forced && isDayTradeAccountCheck.check() &&
            isNotDTBPHidden(context) &&
            hasNotOrderFeature(context, OrderFeature.ANY_OPTION) &&
            hasNotOrderFeature(context, OrderFeature.FUTURES) &&
            hasNotOrderFeature(context, OrderFeature.UNMARGINABLE_STOCK);

        // The day trade exemption applies only to negative resulting BP; when forced is true it is
        // never granted.
        if (isBPFree) {
            return RejectCode.OK;
        }

        // Illegal shares are reported as a prohibited position before the generic below-zero
        // reject.
        if (resultingBuyingPower.hasIllegalShares()) {
            logInIssuesCollector(context, String.format("ResultingBuyingPower has illegal shares: %s", resultingBuyingPower.getIllegalSharesCoef()));
            return RejectCode.BP_PROHIBITED_POSITION;
        }

        return RejectCode.BP_BELOW_ZERO;
    }

    /**
     * Checks that Day Trader Buying Power is not hidden
     *
     * @param context current order validation context
     * @return {@code true} if Day Trader Buying Power isn't hidden, {@code false} otherwise.
     */
    private boolean isNotDTBPHidden(OrderValidationContext context) {
        // When DTBP is hidden the reason is recorded in the issues collector, showing whether the
        // identity is not a pattern day trader and whether the EM_CALL restriction is set.
        boolean isNotDTBPHidden = !context.getAccount().getSummary().isDtbpHidden();
        if (isNotDTBPHidden) {
            return true;
        }
        logInIssuesCollector(context, String.format("DTBP is hidden. Either account identity is not DayTrader [%s] or it has EM_CALL restriction [%s]",
            !context.getAccount().getSummary().getIdentity().isPatternDayTrader(),
            context.getAccount().getSummary().hasRestriction(AccountRestriction.EM_CALL)));
        return false;
    }

    /**
     * Returns true when the feature is absent; otherwise records the feature name as an issue and
     * returns false.
     */
    private boolean hasNotOrderFeature(OrderValidationContext context, OrderFeature orderFeature) {
        boolean hasNotOrderFeature = !context.getFeatures().contains(orderFeature);
        if (hasNotOrderFeature) {
            return true;
        }
        logInIssuesCollector(context, String.format("Context features contains %s", orderFeature.name()));
        return false;
    }

    private void logInIssuesCollector(OrderValidationContext context, String message) {
        // The message is recorded while the NAME node is open, and try-with-resources closes the
        // node afterwards.
        try (IssuesCollector ignored = context.getIssuesCollector().tryNode(NAME)) {
            context.getIssuesCollector().recordProblem(message);
        }
    }

    /**
     * Logs an error for each market order that has a leg without a price, and returns true if
     * there is at least one such order.
     */
    private static boolean marketOrdersMissingPricing(List<OrderData> orders, InstrumentPricing pricing, Account account) {
        List<OrderData> marketOrdersMissingPricing = orders.stream()
            .filter(order -> OrderType.MARKET.equals(order.getType()))
            .filter(order -> orderLegsMissingPricing(order, pricing))
            .collect(Collectors.toList());

        for (OrderData order : marketOrdersMissingPricing) {
            log.error("The following order for account A#" + account.getAccountId() +
                " is missing pricing information to validate buying power effect: " + order);
        }

        return !marketOrdersMissingPricing.isEmpty();
    }

    /**
     * A NaN price on any leg counts as missing pricing.
     */
    private static boolean orderLegsMissingPricing(OrderData order, InstrumentPricing pricing) {
        return order.getLegs().stream()
            .anyMatch(leg -> Double.isNaN(pricing.getPrice(leg.getInstrument())));
    }

    private static ValidationNumberSet getEffectiveBP(OrderValidationContext ctx) {
        if (isStockBPEffective(ctx)) {
            return ctx.getValidationData().getStockBP();
        }
        return ctx.getValidationData().getOptionBP();
    }

    private static boolean isStockBPEffective(OrderValidationContext ctx) {
        return ctx.getAccount().getMarginingMethod() == MarginingMethod.TDAML && isMarginableOnly(ctx);
    }

    /**
     * allMatch returns true when there are no orders or no legs, so an empty order set counts as
     * marginable only.
     */
    private static boolean isMarginableOnly(OrderValidationContext ctx) {
        TosMarginingContext marginingContext = ctx.getMarginingContext();
        AccountSummary account = ctx.getAccount().getSummary();
        return ctx.getOrders().stream()
            .map(OrderData::getLegs)
            .flatMap(Collection::stream)
            .allMatch(leg -> TDAMarginHelper.isMarginable(marginingContext, account, leg.getInstrument()));
    }
}
