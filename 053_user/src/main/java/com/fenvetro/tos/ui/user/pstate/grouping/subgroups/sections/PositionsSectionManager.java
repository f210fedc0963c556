/*
 * Builds PositionsSection objects for an account and forwards reset and removal requests to one
 * SubgroupUiCache that it creates in its constructor and passes to every factory. Each call to
 * createPositionsSection picks a new factory from the subgroups mode and the merge-alike property
 * as they stand at that moment. A change to either setting therefore takes effect on the next call
 * without rebuilding the manager. Because the cache is shared across calls, UI state held there
 * outlives a single build, and the reset and remove methods are how callers clear it.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccount;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.AcceptorGroupingRule;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingForexPositionList;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionStatementSizeModel;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories.AbstractPositionsSectionFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories.SectionFactoryOfTotalAccount;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories.SectionFactoryOnMergeAlikeOn;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories.SectionFactoryOnSubgroupsModeOff;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories.SectionFactoryOnSubgroupsModeOn;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

/**
 * Creates {@link PositionsSection} instances with a factory chosen by the subgroups mode,
 * the {@link UserProperty#MERGE_ALIKE_SUBGROUPS_ON} property and the kind of {@link Account}.
 * Dropdowns and other subgroup UI elements are kept in a shared {@link SubgroupUiCache}.
 */
public class PositionsSectionManager {

    private final ContextDescriptor cd;
    private final SubgroupUiCache cache;

    public PositionsSectionManager(
        ContextDescriptor cd, BetaWeightingModel betaModel,
        BetaWeightingModel.WeakBetaWeightingListener weakBetaWeightingListener,
        GroupingPositionStatementSizeModel sizeModel,
        GroupingForexPositionList fxPositionList
    ) {
        this.cd = cd;
        // The cache is built once per manager, so the beta, size and forex models given here reach
        // every section this manager builds.
        this.cache = new SubgroupUiCache(
            cd, betaModel, weakBetaWeightingListener, sizeModel, fxPositionList
        );
    }

    public PositionsSection createPositionsSection(Account account) {
        // A fresh factory is made for each call and holds nothing beyond the context, the account
        // and the shared cache.
        return getFactory(account).create();
    }

    public void removeFromRuleMap(AcceptorGroupingRule... rules) {
        cache.removeFromRuleMap(rules);
    }

    public void resetGroupColumns() {
        cache.resetGroupColumns();
    }

    public void resetBetaWeights() {
        cache.resetBetaWeights();
    }

    public void removeGroups() {
        cache.removeAllSubgroups();
    }

    public void removeGroup(PositionsSubgroup subgroup) {
        cache.removeSubgroup(subgroup);
    }

    public void resetSorting() {
        cache.resetSorting();
    }

    private AbstractPositionsSectionFactory getFactory(Account account) {
        boolean subgroupsModeOn = PositionsSubgroupUiUtils.isSubgroupsModeOn(cd);
        boolean mergeAlikeOn = UserProperties.get(cd, UserProperty.MERGE_ALIKE_SUBGROUPS_ON);
        // instanceof is false for null, so a null account is routed to the mode-off factory or to
        // the plain mode-on factory.
        boolean totalAccount = account instanceof TotalAccount;
        // Mode off takes priority: the merge-alike property and the account kind are both ignored.
        if (!subgroupsModeOn) {
            return new SectionFactoryOnSubgroupsModeOff(cd, account, cache);
        }
        // Merge-alike only matters for a TotalAccount; a plain account with merge-alike on falls
        // through to the last branch.
        if (mergeAlikeOn && totalAccount) {
            return new SectionFactoryOnMergeAlikeOn(cd, (TotalAccount) account, cache);
        }
        // Example: with mode on and merge-alike off, a TotalAccount gets
        // SectionFactoryOfTotalAccount, while a plain account gets
        // SectionFactoryOnSubgroupsModeOn.
        if (totalAccount) {
            return new SectionFactoryOfTotalAccount(cd, (TotalAccount) account, cache);
        }
        return new SectionFactoryOnSubgroupsModeOn(cd, account, cache);
    }
}
