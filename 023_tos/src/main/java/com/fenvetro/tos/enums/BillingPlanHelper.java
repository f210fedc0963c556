/*
 * Decides whether a billing plan suits an order, and computes commissions, closing commissions and
 * exercise fees. Most calculations split on Billing.isRuleBased: rule-based billing relies on the
 * first matching BillingRule, while other billing uses CommissionsCalculator or the billing's
 * indexed values. isPlanAvailable builds on getCommissions and compares a plan with REGULAR at the
 * same quantity.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.BillingRule;
import com.fenvetro.tos.data.BillingRuleParameter;
import com.fenvetro.tos.data.CommissionsCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.math.TosMath;

import java.util.Collection;
import java.util.List;

public class BillingPlanHelper {

    /**
     * REGULAR is always available; any other plan needs at least one qualifying order, so an empty
     * collection gives false.
     */
    public static boolean isPlanAvailable(BillingPlan billingPlan,
        AccountIdentity account, Billing billing, Collection<? extends OrderData> orders)
    {
        if (billingPlan == BillingPlan.REGULAR) {
            return true;
        }
        for (OrderData order : orders) {
            if (isPlanAvailable(billingPlan, account, billing, order)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlanAvailable(BillingPlan billingPlan,
        AccountIdentity account, Billing billing, OrderData order)
    {
        if (billingPlan == BillingPlan.REGULAR) {
            return true;
        }
        // FLAT_FEE qualifies only for STOCK spreads, only when the billing defines it, and only
        // when it costs strictly less than REGULAR for the whole order quantity; equal cost counts
        // as unavailable.
        if (billingPlan == BillingPlan.FLAT_FEE) {
            if (Double.isNaN(billing.getValue(2))) // no such plan
                return false;
            if (order.getSpread() != Spread.STOCK)
                return false;
            double regularPlanCommissions = getCommissions(
                billing, account, order, order.getQuantity(), BillingPlan.REGULAR);
            double thisPlanCommissions = getCommissions(
                billing, account, order, order.getQuantity(), billingPlan);
            if (regularPlanCommissions <= thisPlanCommissions) // worse plan
                return false;
            return true;
        }
        // Any plan besides REGULAR and FLAT_FEE is unavailable.
        return false;
    }

    public static double getRoundedCommissions(Billing billing, AccountIdentity account, OrderData order, double filled, BillingPlan plan) {
        double value = getCommissions(billing, account, order, filled, plan);
        // Rounds up to whole cents, less a 0.001-cent tolerance so that float noise adds no cent:
        // 1.2345 gives 123.449, ceil 124, so 1.24; 1.230004 gives 122.9994, ceil 123, so 1.23.
        return Math.ceil(value * 100 - 0.001) / 100;
    }

    public static double getClosingCommissions(Billing billing, OrderData order,
        double filled)
    {
        // Rule-based billing gets NaN here, and so do spreads other than SINGLE at the end.
        if (billing.isRuleBased()) {
            return Double.NaN;
        }
        if (order.getSpread().isForex()) {
            return 0;
        }
        if (order.getLegsCount() == 0 || filled == 0) {
            return 0;
        }
        if (order.isTradeOfferAssigned()) {
            if (Billing.isFreeTradeStockSpread(order)) {
                return 0;
            }
        }
        double phone = 0;
        if (OrderTag.PHONE_TAG.getTagString().equals(order.getTag())) {
            phone = billing.getValue(0);
        }
        if (order.getSpread() == Spread.SINGLE) {
            // Offset 18 reads the value at index 24 and any other offset reads index 23; the
            // phone-tag value is added to it.
            int offset = billing.getOffset(order.getLeg(0).getInstrument());
            int ccIndex = (offset == 18) ? 24 : 23;
            return TosMath.roundEvenCents(billing.getValue(ccIndex) + phone);
        }
        return Double.NaN;
    }

    /**
     * True as soon as any leg is a non-future option or a free-trade stock leg; an order with no
     * legs gives false.
     */
    public static boolean isTradeOfferZerosBaseCharge(OrderData order) {
        for (int i = 0; i < order.getLegsCount(); i++) {
            Instrument instrument = order.getLeg(i).getInstrument();

            if (instrument.isNonFutureOption() || Billing.isFreeTradeStockLeg(order.getLeg(i))) {
                return true;
            }
        }

        return false;
    }

    // Note: AccountIdentity is used only for rule-based billing
    public static double getCommissions(Billing billing, AccountIdentity account, OrderData order, double filled,
        BillingPlan plan)
    {
        if (order.getSpread().isForex()) {
            return 0;
        }
        // These returns come before the account check, so forex, legless or unfilled orders give 0
        // even with a null account.
        if (order.getLegsCount() == 0 || filled == 0) {
            return 0;
        }
        if (billing.isRuleBased()) {
            if (account == null) {
                throw new IllegalArgumentException("account must be provided in case of rule-based billing");
            }

            double commissions = 0;
            // Each leg takes the first rule that matches it, and unmatched legs add nothing; the
            // sum is rounded to even cents once, not per leg.
            for (int i = 0; i < order.getLegsCount(); i++) {
                BillingRule rule = findMatchingRule(billing.getBillingRules(), billing.isRuleBased(), account, order, i);
                if (rule != null) {
                    commissions += rule.calculateCommissions(order, filled, i);
                }
            }
            return TosMath.roundEvenCents(commissions);
        } else {
            return CommissionsCalculator.calculateRegularCommissions(order, filled, plan, billing);
        }
    }

    // NB! Method does not check for trade offers, use with care
    public static double getBaseCharge(Billing billing, Account account, OrderData order) {
        return CommissionsCalculator.calculateBaseCharge(billing, account, order);
    }

    public static BillingRule findMatchingRule(List<BillingRule> billingRules, boolean ruleBased,
        AccountIdentity account, OrderData order, int legIndex)
    {
        if (!ruleBased) {
            throw new UnsupportedOperationException("This method can be used only for rule-based billings");
        }
        // Rules are tried in list order and the first match wins; null means that no rule matched.
        for (BillingRule rule : billingRules) {
            if (rule.matches(account, order, legIndex)) {
                return rule;
            }
        }

        return null;
    }

    public static double getExerciseFee(Billing billing, Instrument underlying, double qty) {
        if (!billing.isRuleBased()) {
            return CommissionsCalculator.calculateExerciseCommissions(underlying, qty, billing);
        }
        // Rule-based fees use the matched rule's BASE_CHARGE parameter, or 0 when no rule matches.
        BillingRule rule = billing.findMatchingRule(underlying, OrderType.EXERCISE, qty);
        return rule != null ? rule.getParameter(BillingRuleParameter.BASE_CHARGE).doubleValue() : 0;
    }
}
