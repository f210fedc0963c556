package com.fenvetro.tos.permissions.account;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.Permission;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Composes a set of {@link QuoteRule quote rules} and defines a final {@code Access} rule.
 * <p>
 * It is composed in order to respect the  priority of the {@code QuoteSources}.
 * <p>
 * The most valuable {@link QuoteRule quote rule} shall be concretized according to quote sources' priority.
 * More detailed quote source overrides more generic one,
 * and if there are more than one source defined on the same level, {@link #STRICTNESS_ORDER strictest} one is applied.
 */
public class CompleteQuoteRule implements AccessRule {

    /**
     * Index gives strictness: DENY beats ALLOW, which beats NONE. An Access outside this list gets
     * index -1 and loses to all of them.
     */
    private static List<Access> STRICTNESS_ORDER =
        Collections.unmodifiableList(Arrays.asList(Access.NONE, Access.ALLOW, Access.DENY));

    private List<QuoteRule> sortedRules;

    public CompleteQuoteRule(List<QuoteRule> quoteRules) {
        // Sorts the caller's list in place, so it must be mutable and the caller sees the new
        // order.
        Collections.sort(quoteRules, createComparator());
        this.sortedRules = quoteRules;
    }

    private static Comparator<QuoteRule> createComparator() {
        return new Comparator<QuoteRule>() {
            public int compare(QuoteRule rule1, QuoteRule rule2) {
                // Orders by descending depth, so deeper (more detailed) sources are checked first.
                int difference = rule1.getSourceDepth() - rule2.getSourceDepth();
                return difference * (-1);
            }
        };
    }

    @Override
    public Access check(Permission permission) {
        // An empty rule list or a non-quote permission gives NONE.
        if (!(permission instanceof QuotePermission) || sortedRules.isEmpty()) {
            return Access.NONE;
        }
        QuoteRule firstRule = sortedRules.get(0);
        int sourceDepth = firstRule.getSourceDepth();
        Access access = firstRule.check(permission);
        // The first rule is checked again here, which leaves the result unchanged. At the first
        // depth change the loop stops if a non-NONE result exists. Example: with depths 2, 2, 1,
        // where the depth-2 rules give ALLOW and DENY, DENY is returned and depth 1 is never
        // consulted. If both give NONE, the depth-1 rule decides.
        for (QuoteRule rule : sortedRules) {
            if (sourceDepth != rule.getSourceDepth() && access != Access.NONE) {
               return access;
            }
            sourceDepth = rule.getSourceDepth();
            access = getMoreStrictAccess(access, rule.check(permission));
        }
        return access;
    }

    private static Access getMoreStrictAccess(Access access1, Access access2) {
        return getStrictnessIndex(access1) < getStrictnessIndex(access2) ? access2 : access1;
    }

    private static int getStrictnessIndex(Access access) {
        return STRICTNESS_ORDER.indexOf(access);
    }

    @Override
    public String getDescription() {
        return "Complete quote rule";
    }

    @Override
    public String getContext() {
        return QuotePermission.FACTORY_CONTEXT;
    }
}
