/*
 * Builds the positions section for one account when subgroups mode is on. The constructor first
 * resolves the subgroup-to-account mapping, then fetches the account's subgroups, keeping only
 * those the resolver maps to an account, and finally picks a name provider from that result.
 * create delegates to the inherited createForSingleAccount. That method calls
 * createSectionForSubgroup and createComponentsForSection for each subgroup, then
 * aggregateIndividualSections; subclasses change only that last step.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.filters.PositionsSubgroupFilter;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.filters.SubgroupHasAccountFilter;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.factories.IndividualSubgroupControlMenuFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools.AccountOfSubgroupResolver;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools.SubgroupNameProvider;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools.SubgroupsOfAccountResolver;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

/**
 * The factory creates section from account positions,
 * in situation, when
 *  * mode is set to ON
 */
public class SectionFactoryOnSubgroupsModeOn extends AbstractSectionFactoryOnSubgroupsModeOn {
    private final List<PositionsSubgroup> subgroups;
    private final SubgroupNameProvider nameProvider;
    private final AccountOfSubgroupResolver accountResolver;

    public SectionFactoryOnSubgroupsModeOn(ContextDescriptor cd, Account account, SubgroupUiCache cache) {
        super(cd, account, cache);
        // Must be built before subgroups, because the SubgroupHasAccountFilter used for them is
        // given this resolver.
        accountResolver = new AccountOfSubgroupResolver(cd, account);
        subgroups = getSubgroups(account, new SubgroupHasAccountFilter(accountResolver));
        // Must come after subgroups is assigned, because getSubgroupNameProvider reads the
        // subgroups field.
        nameProvider = getSubgroupNameProvider();
    }

    @Override
    public PositionsSection create() {
        return createForSingleAccount();
    }

    @Override
    public PositionsSubgroupSection createSectionForSubgroup(PositionsSubgroup subgroup) {
        // The key uses the account that owns the subgroup, as resolved by id, rather than the
        // factory's own account.
        Account accountOfSubgroup = accountResolver.getAccountOfSubgroup(subgroup);
        SubgroupSectionKey key = new SubgroupSectionKey(accountOfSubgroup, subgroup);
        return createSectionForSubgroup(key, nameProvider);
    }

    @Override
    public List<Component> createComponentsForSection(PositionsSubgroup subgroup, PositionsSubgroupSection section, boolean first, boolean last) {
        Account accountOfSubgroup = accountResolver.getAccountOfSubgroup(subgroup);
        // A subgroup with no resolved owner gets no drop-down components.
        if (accountOfSubgroup == null) {
            return Collections.emptyList();
        }
        IndividualSubgroupControlMenuFactory factory = new IndividualSubgroupControlMenuFactory(cd, cache, subgroup, accountOfSubgroup.getAccountKey(), first, last);
        return createSectionComponentsWithDropDown(section, accountOfSubgroup, factory);
    }

    @Override
    public PositionsSection aggregateIndividualSections(List<PositionsSubgroupSection> sections, List<Component> components) {
        return new PositionsSection(sections, components);
    }

    @Override
    public List<PositionsSubgroup> getSubgroups() {
        // Returns the internal list itself, not a copy.
        return subgroups;
    }

    private List<PositionsSubgroup> getSubgroups(Account account, PositionsSubgroupFilter filter) {
        return new SubgroupsOfAccountResolver(cd, account, filter).getSubgroups();
    }

    private SubgroupNameProvider getSubgroupNameProvider() {
        // Example: one subgroup that is custom gives canonical names (these carry the account
        // code); two subgroups, or one non-custom subgroup, give simple names.
        return (subgroups.size() == 1 && PositionsSubgroup.isCustomSubgroup(subgroups.get(0))) ?
                SubgroupNameProvider.CANONICAL_NAME_PROVIDER : SubgroupNameProvider.SIMPLE_NAME_PROVIDER;
    }
}
