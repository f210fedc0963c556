/*
 * Builds the positions section for a total account when merging alike subgroups is enabled. The
 * constructor runs a PositionsSubgroupAggregator over the account's summaries and keeps two
 * results: the sorted list of merged subgroups and the map from each merged subgroup to its
 * accounts. create checks the user property and then hands off to the inherited
 * createForSingleAccount. That method calls back into the overrides below to build each section
 * and its components, and then combines them.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccount;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.factories.MergedAlikeSubgroupControlMenuFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools.PositionsSubgroupAggregator;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools.SubgroupNameProvider;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The factory creates section from positions subgroups belong to multiple accounts,
 * in situation, when merge alike subgroups on property set to true
 */
public class SectionFactoryOnMergeAlikeOn extends AbstractSectionFactoryOnSubgroupsModeOn {
    /**
     * A field initializer runs before the constructor body; the simple name provider leaves
     * account codes out of merged subgroup names.
     */
    private final SubgroupNameProvider provider = getSubgroupNameProvider();
    private final List<CompositePositionsSubgroup> subgroups;
    /**
     * Maps each merged subgroup to the accounts whose same-named subgroups were folded into it;
     * createSectionForSubgroup reads it to build one section that spans several accounts.
     */
    private final Map<CompositePositionsSubgroup, List<Account>> subgroupToAccount;

    public SectionFactoryOnMergeAlikeOn(ContextDescriptor cd, TotalAccount account, SubgroupUiCache cache) {
        super(cd, account, cache);
        // Aggregation runs once, eagerly, so the subgroups reflect the summaries at construction
        // time; later account changes need a new factory.
        List<AccountSummary> summaries = account.getSummary().getSummaries();
        PositionsSubgroupAggregator aggregator = new PositionsSubgroupAggregator(cd, summaries);
        aggregator.aggregate();
        subgroups = aggregator.getSubgroups();
        subgroupToAccount = aggregator.getSubgroupToAccount();
    }

    @Override
    public PositionsSection create() {
        // The property is read on every create call, so switching it off after construction makes
        // create return EMPTY.
        boolean mergeAlikeSubgroups = UserProperties.get(cd, UserProperty.MERGE_ALIKE_SUBGROUPS_ON);
        boolean totalAccount = account instanceof TotalAccount;
        if (mergeAlikeSubgroups && totalAccount) {
            return createForSingleAccount();
        }
        return PositionsSection.EMPTY;
    }

    @Override
    protected PositionsSubgroupSection createSectionForSubgroup(PositionsSubgroup subgroup) {
        // Subgroups that are not composite get no section here; the null return signals that.
        if (!subgroup.isComposite())
            return null;
        SubgroupSectionKey key = new SubgroupSectionKey(account, subgroup);
        // The lookup key is the same composite instance the aggregator stored, so a subgroup not
        // produced by this factory's aggregator finds no accounts.
        List<Account> accounts = subgroupToAccount.get(subgroup);
        return createSectionForMultipleAccounts(key, provider, accounts);
    }

    @Override
    protected List<Component> createComponentsForSection(PositionsSubgroup subgroup, PositionsSubgroupSection section, boolean first, boolean last) {
        if (!subgroup.isComposite())
            return Collections.emptyList();
        CompositePositionsSubgroup composite = (CompositePositionsSubgroup) subgroup;
        // The menu factory gets the full merged list plus this section's first/last flags, so the
        // menu can act on the section's place among all merged subgroups.
        MergedAlikeSubgroupControlMenuFactory factory = new MergedAlikeSubgroupControlMenuFactory(cd, cache, composite, subgroups, first, last);
        return createSectionComponentsWithDropDown(section, account, factory);
    }

    @Override
    protected PositionsSection aggregateIndividualSections(List<PositionsSubgroupSection> sections, List<Component> components) {
        return new PositionsSection(sections, components);
    }

    @Override
    protected Collection<PositionsSubgroup> getSubgroups() {
        // Returns a copy, so callers cannot change the factory's own list; the copy also widens
        // the element type to PositionsSubgroup.
        return new ArrayList<>(subgroups);
    }

    private static SubgroupNameProvider getSubgroupNameProvider() {
        return SubgroupNameProvider.SIMPLE_NAME_PROVIDER;
    }
}
