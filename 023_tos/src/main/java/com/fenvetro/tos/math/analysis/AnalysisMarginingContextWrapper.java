/*
 * Decorates a margining context so that, during analysis, special margin rules for underlyings
 * with an expected price range are widened to cover that range. Each override first asks the
 * wrapped target for its rule. It returns that rule unchanged unless the rule type qualifies, the
 * symbol is non-null and the data provider holds a non-empty range for the symbol.
 * Portfolio-margin rules get the range bounds added to their price-move scenarios. Reg T shortfall
 * rules get the range's absolute size as their rate when the current rate is NaN or does not
 * exceed it.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.instruments.InstrumentIdentifiers;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.mrp.MarginProfileParameter;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.REGTSpecialRuleType;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMarginingContextAdapter;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collection;

public class AnalysisMarginingContextWrapper extends TosMarginingContextAdapter {
    private final AnalysisMarginContextDataProvider dataProvider;

    public AnalysisMarginingContextWrapper(TosMarginingContext target, AnalysisMarginContextDataProvider dataProvider) {
        super(target);
        this.dataProvider = dataProvider;
    }

    @Override
    public TDAPMSpecialRule getPMSpecialRule(AccountSummary account, TDAPMSpecialRule.Type pmtype,
            REGTSpecialRuleType rtType, String symbol)
    {
        // The target's rule is fetched before any checks so each early exit can hand it back
        // untouched.
        TDAPMSpecialRule originalRule = target.getPMSpecialRule(account, pmtype, rtType, symbol);

        if (!specialRuleSuitableForPMEnhancement(pmtype, rtType, symbol) ||
                CollectionUtils.isEmpty(dataProvider.getPnrAccomplishableUnderlyingToEprs()))
        {
            return originalRule;
        }

        Collection<TDAPMSpecialRule> existingPmRules = dataProvider.getPmSpecialRules(account, symbol);

        // When the provider already lists portfolio-margin rules for this account and symbol but
        // the target returned none, the result is null rather than a new rule built from the
        // range.
        if (!CollectionUtils.isEmpty(existingPmRules) && originalRule == null) {
            return null;
        }

        AnalysisEprPriceHolder eprHolder = dataProvider.getPnrAccomplishableUnderlyingToEprs().get(symbol);
        if (eprHolder == null || eprHolder.isEmpty()) {
            return originalRule;
        }

        // With a null original rule this creates a new CUSIP rule whose price moves start from the
        // symbol's group scenarios.
        return getUpdatedPmSpecialRule(symbol, originalRule, getUpdatedPriceMoves(originalRule, eprHolder, symbol),
            pmtype);
    }

    @Override
    public REGTSpecialRule getRegTSpecialRule(AccountSummary account, REGTSpecialRuleType type, String symbol) {
        REGTSpecialRule originalRule = target.getRegTSpecialRule(account, type, symbol);

        if (!specialRuleSuitableForRegTEnhancement(type, symbol) ||
                CollectionUtils.isEmpty(dataProvider.getPnrAccomplishableUnderlyingToEprs()))
        {
            return originalRule;
        }

        AnalysisEprPriceHolder eprHolder = dataProvider.getPnrAccomplishableUnderlyingToEprs().get(symbol);
        if (eprHolder == null || eprHolder.isEmpty()) {
            return originalRule;
        }

        if (isEprGreaterThanCurrentRate(account, originalRule, target, eprHolder)) {
            return getUpdatedRegTSpecialRule(symbol, originalRule, type, eprHolder.getAbsEprByDirection());
        }

        return originalRule;
    }

    private static boolean isEprGreaterThanCurrentRate(AccountSummary account, REGTSpecialRule originalRule,
            TosMarginingContext target, AnalysisEprPriceHolder eprHolder)
    {
        double defaultRate = target.getMarginParameters(account, false)
                .getValue(MarginProfileParameter.NORMAL_MAINTENANCE_RATE);
        // Without an existing rule, the account's normal maintenance rate from its margin
        // parameters is the baseline.
        double currentRateForEprRule = originalRule != null ? originalRule.getRate() : defaultRate;

        double eprRate = eprHolder.getAbsEprByDirection();

        // Example: current 0.25 against a range size of 0.30 compares at or below zero, so 0.30 is
        // applied. A current rate of 0.40 keeps the original. A NaN current rate always lets the
        // range rate apply.
        return Double.isNaN(currentRateForEprRule) || TosMath.compare(currentRateForEprRule, eprRate) <= 0;
    }

    private static boolean specialRuleSuitableForPMEnhancement(TDAPMSpecialRule.Type pmtype, REGTSpecialRuleType rtType,
            String symbol)
    {
        return (pmtype == TDAPMSpecialRule.Type.STOCK || pmtype == TDAPMSpecialRule.Type.SECURITY
                || pmtype == TDAPMSpecialRule.Type.INDEX) && rtType.requiresSymbol() && symbol != null;
    }

    private static boolean specialRuleSuitableForRegTEnhancement(REGTSpecialRuleType rtType, String symbol) {
        // Only the account-CUSIP shortfall rule type is widened for Reg T.
        return rtType == REGTSpecialRuleType.REGT_SHORTFALL_ACCT_CUSIP && symbol != null;
    }

    private double[] getUpdatedPriceMoves(TDAPMSpecialRule specialRule, AnalysisEprPriceHolder epr, String symbol) {
        double[] originalPriceMoves = getOriginalPriceMoves(specialRule, symbol);

        // Only the first and last moves are compared with the bounds. Example: moves [-0.1, 0,
        // 0.1] with range [-0.15, 0.08] need only the lower bound, giving [-0.15, -0.1, 0, 0.1].
        boolean lowerEprNeeded = TosMath.compare(originalPriceMoves[0], epr.getLower()) > 0;
        boolean upperEprNeeded = TosMath.compare(originalPriceMoves[originalPriceMoves.length - 1], epr.getUpper()) < 0;

        if (!lowerEprNeeded && !upperEprNeeded) {
            return originalPriceMoves;
        }

        int additionalPriceMovesCount = lowerEprNeeded && upperEprNeeded ? 2 : 1;
        double[] updatedPriceMoves = new double[originalPriceMoves.length + additionalPriceMovesCount];
        // The original moves shift right by one slot when the lower bound is prepended, which
        // leaves index 0 free for it.
        System.arraycopy(originalPriceMoves, 0, updatedPriceMoves, lowerEprNeeded ? 1 : 0, originalPriceMoves.length);

        if (lowerEprNeeded) {
            updatedPriceMoves[0] = epr.getLower();
        }
        if (upperEprNeeded) {
            // The upper bound goes into the last slot, one further along when the lower bound was
            // also inserted.
            updatedPriceMoves[originalPriceMoves.length + (lowerEprNeeded ? 1 : 0)] = epr.getUpper();
        }

        return updatedPriceMoves;
    }

    private double[] getOriginalPriceMoves(TDAPMSpecialRule specialRule, String symbol) {
        // A missing rule, or one with no price moves, falls back to the scenarios of the symbol's
        // group in the target's RBM parameters.
        return (specialRule != null && specialRule.getPriceMoves().length > 0)
                ? specialRule.getPriceMoves()
                : target.getRBMParameters().getGroupForUnderlying(symbol).getScenarios();
    }

    private static TDAPMSpecialRule getUpdatedPmSpecialRule(String symbol, TDAPMSpecialRule originalRule,
            double[] priceMoves, TDAPMSpecialRule.Type pmtype)
    {
        if (originalRule != null) {
            // An existing rule is copied through its builder with only the price moves replaced.
            return new TDAPMSpecialRule.Builder(originalRule).setPriceMoves(priceMoves).build();
        }

        return new TDAPMSpecialRule.Builder()
                .setIdentifiers(new InstrumentIdentifiers(symbol, symbol))
                .setPmType(pmtype)
                .setType(REGTSpecialRuleType.CUSIP)
                .setPriceMoves(priceMoves)
                .build();
    }

    private static REGTSpecialRule getUpdatedRegTSpecialRule(String symbol, REGTSpecialRule originalRule,
            REGTSpecialRuleType type, double rate)
    {
        if (originalRule != null) {
            return new REGTSpecialRule.Builder(originalRule).setRate(rate).build();
        }

        // A new Reg T rule uses the symbol for both identifiers and carries only the type and
        // rate.
        return new REGTSpecialRule.Builder()
                .setIdentifiers(new InstrumentIdentifiers(symbol, symbol))
                .setType(type)
                .setRate(rate)
                .build();
    }
}
