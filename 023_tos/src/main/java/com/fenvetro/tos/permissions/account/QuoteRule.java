package com.fenvetro.tos.permissions.account;

import com.fenvetro.security.auth.permissions.AbstractRule;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.Permission;

/**
 * Rule for real-time quotes permission checking.
 * <p>
 * The most valuable {@code QuoteRule} may overlap {@link QuoteSource} with its descendants or ancestors, so
 * {@link CompleteQuoteRule artificial} rule consisting of different rules for a group of {@link QuoteSource}
 * would be constructed firstly for proper quote source access computing.
 * <p>
 * After the {@code CompleteQuoteRule} constructed, the {@link #check(Permission)} shall be
 * used for finding the appropriate {@code QuoteRule} for requested {@code permission} and checks it just like a
 * regular rule.
 *
 * @see CompleteQuoteRule
 */
public class QuoteRule extends AbstractRule {

    private static final long serialVersionUID = -3417478887113081686L;

    private QuoteSource quoteSource;
    private Access access;
    private String key;

    static QuoteRule createFromSuffix(String suffix, String access) {
        // Unlike the account rule factories, an unknown source or access name throws
        // IllegalArgumentException instead of returning null.
        QuoteSource source = QuoteSource.valueOf(suffix);
        return new QuoteRule(source, Access.valueOf(access));
    }

    public QuoteRule(QuoteSource quoteSource, Access access) {
        this.access = access;
        this.quoteSource = quoteSource;
        // The key is computed once from the source and equals the matching QuotePermission name.
        key = QuotePermission.getKey(quoteSource);
    }

    public Access getAccess() {
        return access;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return access.name();
    }

    @Override
    public String getContext() {
        return QuotePermission.FACTORY_CONTEXT;
    }

    @Override
    public String getDescription() {
        return QuotePermission.composeDescription(quoteSource);
    }

    /**
     * The rule will be checked within the {@code CompleteQuoteRule}.
     * Appropriate {@link CompleteQuoteRule} should be constructed in order
     * to reuse original {@code QuoteRule} check routine.
     */
    @Override
    public Access check(Permission permission) {
        if (!(permission instanceof QuotePermission)) {
            return Access.NONE;
        }
        QuotePermission quotePermission = (QuotePermission) permission;
        return getAccessRuleForSource(quotePermission.getSource());
    }

    public Access getAccessRuleForSource(QuoteSource sourceToCheck) {
        // Covers every source this source contains. Otherwise gives NONE, so other rules in
        // CompleteQuoteRule can decide.
        return quoteSource.contains(sourceToCheck) ? access : Access.NONE;
    }

    /**
     * CompleteQuoteRule orders rules by this value, checking larger depths first and treating them
     * as more detailed.
     */
    public int getSourceDepth() {
        return quoteSource.getSourceDepth();
    }
}
