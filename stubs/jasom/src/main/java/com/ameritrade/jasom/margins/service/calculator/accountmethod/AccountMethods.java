// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator.accountmethod;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.rate.caching.MarginsProcessingRule;
import com.ameritrade.jasom.margins.service.rate.caching.RulesCache;
import com.ameritrade.jasom.margins.service.rate.caching.RulesCacheManager;

/**
 * Account level calls: the equity a margin account must keep to borrow or hold short positions,
 * and to hold uncovered short options.
 */
public class AccountMethods {
    private final Account account;

    public AccountMethods(Account account) {
        this.account = account;
    }

    /**
     * @return how much the equity is below the minimum equity of a margin account that borrows or
     * is short; 0 otherwise.
     */
    public double getMinimumEquityCallAmount(AccountBalance balance) {
        if (!account.isMarginAccount())
            return 0;
        boolean borrows = balance.getTotalCashAmount() < 0;
        for (Position p : account.getPositions())
            borrows |= !p.isBuy();
        if (!borrows)
            return 0;
        return Math.max(0, rate(MarginsProcessingRule.MarginsProcessingRuleType.MINIMUMEQUITY) - balance.getEquityAmount());
    }

    /**
     * @return how much the equity is below the minimum for uncovered short options, when the
     * account holds any; 0 otherwise.
     */
    public double getShortOptionEquityCallAmount(AccountBalance balance) {
        if (!account.getHasNakedCall() && account.getShortPutMaxLoss() <= 0)
            return 0;
        return Math.max(0, rate(MarginsProcessingRule.MarginsProcessingRuleType.NAKEDOPTIONMINEQUITY) - balance.getEquityAmount());
    }

    private double rate(MarginsProcessingRule.MarginsProcessingRuleType type) {
        RulesCache cache = RulesCacheManager.getInstance().getCache();
        MarginsProcessingRule rule = cache == null ? null : cache.getMarginsProcessingRule(type, account.getAccountID());
        return rule == null || Double.isNaN(rule.getRate()) ? 0 : rule.getRate();
    }
}
