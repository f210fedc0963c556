/*
 * Decides whether the account qualifies for day-trade treatment of the current orders, optionally
 * recording why it does not. The shared context supplies the account, orders and margining
 * context. The instrument test is also exposed as a static method for callers that hold only a
 * summary and an instrument.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.REGTSpecialRuleType;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.util.functional.FunctionalUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Check if account should be treated as "day trade account" for the purpose of validation of order.
 * Account should be accepted as "day trade account" if the following conditions met:
 * - account has day trading limits in its summary (see {@link AccountSummary#hasDaytradingLimits()}).
 * - account has {@link AccountKind#DAY_TRADE} specified in its kind (see {@link Account#getKind()}).
 * - account net liquidation is more or equal 25000 (see {@link AccountSummary#getNetLiq(int)}).
 * - none of the orders contains any {@link REGTSpecialRuleType} instrument with "buying power restriction"
 */
public class IsDayTradeAccountCheck {
    private static final String NAME = IsDayTradeAccountCheck.class.getSimpleName();

    private final Account account;
    private final List<OrderData> orders;
    private final TosMarginingContext marginingContext;
    /**
     * Stays null unless the two-argument constructor is used, in which case failure reasons are
     * recorded; with null they are silently dropped.
     */
    private IssuesCollector issuesCollector;

    public IsDayTradeAccountCheck(OrderValidationContext context) {
        this.account = context.getAccount();
        this.orders = context.getOrders();
        this.marginingContext = context.getMarginingContext();
        this.issuesCollector = null;
    }

    public IsDayTradeAccountCheck(OrderValidationContext context, IssuesCollector issuesCollector) {
        this(context);
        this.issuesCollector = issuesCollector;
    }

    /**
     * See description for class
     */
    public boolean check() {
        // Missing inputs or an empty order list give false rather than an exception.
        if (orders == null || orders.isEmpty() || account == null || marginingContext == null) {
            logValidationProblem(String.format(
                "Returned false because params are null or empty: account=[%s], orders=%s, marginContext=%s",
                account, orders, marginingContext));
            return false;
        }

        // A restricted instrument in any order overrides all other conditions, so it is checked
        // before the account tests.
        if (hasBuyingPowerRestrictionInstrument()) {
            return false;
        }

        // Short-circuit evaluation means only the first failing condition is recorded.
        return hasDayTradingLimits() && isDayTradeAccount() && isNetLiqEqOrHigherDTThreshold();
    }

    private void logValidationProblem(String problem) {
        if (issuesCollector != null) {
            // The node returned by tryNode is closed by try-with-resources even if recording
            // throws.
            try (IssuesCollector ignored = issuesCollector.tryNode(NAME)) {
                issuesCollector.recordProblem(problem);
            }
        }
    }

    private boolean hasDayTradingLimits() {
        boolean hasDayTradeLimits = account.getSummary().hasDaytradingLimits();
        if (!hasDayTradeLimits) {
            logValidationProblem("Account does not have day trade limits");
        }
        return hasDayTradeLimits;
    }

    private boolean isDayTradeAccount() {
        boolean isDayTradeAccount = account.getKind() == AccountKind.DAY_TRADE;
        if (!isDayTradeAccount) {
            logValidationProblem(String.format("Account kind [%s] is not %s",
                account.getKind(), AccountKind.DAY_TRADE));
        }
        return isDayTradeAccount;
    }

    private boolean isNetLiqEqOrHigherDTThreshold() {
        // The threshold is inclusive: a net liquidation of 25000.0 passes and 24999.99 fails.
        boolean isNetLiqEqOrHigherDTThreshold = account.getSummary().getNetLiq(1) >= 25000.0;
        if (!isNetLiqEqOrHigherDTThreshold) {
            logValidationProblem(String.format("Account summary net liq [%s] is less then DT_THRESHOLD [%s]",
                account.getSummary().getNetLiq(1), 25000));
        }
        return isNetLiqEqOrHigherDTThreshold;
    }

    private boolean hasBuyingPowerRestrictionInstrument() {
        for (OrderData order : orders) {
            Instrument underlyingInstrument = order.getUnderlyingInstrument();
            // Orders without an underlying instrument are skipped rather than treated as
            // restricted.
            if (underlyingInstrument == null) {
                continue;
            }
            if(isBuyingPowerRestrictedInstrument(marginingContext, account.getSummary(), underlyingInstrument)) {
                logValidationProblem(String.format("Account has buying power restriction. Account: [%s], order: [%s]",
                    account, order));
                // Stops at the first restricted order, so at most one such problem is recorded.
                return true;
            }
        }
        return false;
    }

    public static boolean isBuyingPowerRestrictedInstrument(TosMarginingContext marginingContext,
        AccountSummary accountSummary,
        Instrument underlyingInstrument) {
        // Passes the three rule types, in this order, to findValue together with the rule lookup
        // for the symbol, the isBuyingPowerRestricted test and false as the fallback value.
        return FunctionalUtils.findValue(type -> marginingContext.getRegTSpecialRule(
            accountSummary, type, underlyingInstrument.getSymbol()),
            Arrays.asList(REGTSpecialRuleType.REGT_ACCT_CUSIP, REGTSpecialRuleType.REGT_SHORTFALL_ACCT_CUSIP,
                REGTSpecialRuleType.CUSIP),
            REGTSpecialRule::isBuyingPowerRestricted, b -> b,
            false);
    }
}
