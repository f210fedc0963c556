package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;

/**
 * The set of account rules the gadget offers for configuration.
 */
public enum ItemGroup {
    /**
     * Every rule of every group.
     */
    ALL(null),
    FOREX(AccountDisplayingRule.Group.FOREX);

    private final AccountDisplayingRule.Group ruleGroup;

    ItemGroup(AccountDisplayingRule.Group ruleGroup) {
        this.ruleGroup = ruleGroup;
    }

    /**
     * Null stands for all groups, as {@link AccountDisplayingRule#values(AccountDisplayingRule.Group)} expects.
     */
    public AccountDisplayingRule.Group getRuleGroup() {
        return ruleGroup;
    }
}
