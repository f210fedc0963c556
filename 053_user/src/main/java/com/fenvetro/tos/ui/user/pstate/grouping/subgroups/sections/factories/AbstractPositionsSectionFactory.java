/*
 * Base class for the section factories: it turns a key of account and subgroup, plus a list of
 * accounts, into a PositionsSubgroupSection. Positions are gathered from every non-null account
 * with futures grouped, then sorted by underlying symbol. They are offered to the dropdown panels
 * that the shared cache holds for the key, and panels that neither accept them nor stay visible
 * when empty are dropped. The title comes from a SubgroupNameProvider, or is empty for the
 * undefined subgroup; subclasses decide in create which keys and accounts to build.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools.SubgroupNameProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class AbstractPositionsSectionFactory {

    protected final ContextDescriptor cd;
    protected final Account account;
    protected final SubgroupUiCache cache;

    protected AbstractPositionsSectionFactory(ContextDescriptor cd, Account account, SubgroupUiCache cache) {
        this.cd = cd;
        this.account = account;
        this.cache = cache;
    }

    public abstract PositionsSection create();

    /**
     * The undefined subgroup gets an empty title and only the given account's positions.
     */
    protected PositionsSubgroupSection createSectionForUndefinedSubgroup(Account account) {
        SubgroupSectionKey key = new SubgroupSectionKey(account, PositionsSubgroup.UNDEFINED);
        return createSectionForSubgroup("", key, Collections.singletonList(account));
    }

    protected PositionsSubgroupSection createSectionForSubgroup(SubgroupSectionKey key, SubgroupNameProvider provider) {
        String sectionTitle = provider.getSubgroupName(cd, key.getSubgroup(), key.getAccount());
        List<Account> accounts = Collections.singletonList(key.getAccount());
        return createSectionForSubgroup(sectionTitle, key, accounts);
    }

    /**
     * The key's account chooses the title and the cached panels, while positions come from all
     * given accounts. One section can thus show several accounts' positions under one account's
     * panels.
     */
    protected PositionsSubgroupSection createSectionForMultipleAccounts(
        SubgroupSectionKey key, SubgroupNameProvider provider, List<Account> accounts
    ) {
        String sectionTitle = provider.getSubgroupName(cd, key.getSubgroup(), key.getAccount());
        return createSectionForSubgroup(sectionTitle, key, accounts);
    }

    private PositionsSubgroupSection createSectionForSubgroup(
        String sectionTitle, SubgroupSectionKey key, List<Account> accounts
    ) {
        // Positions are gathered before panels are filtered, because the filter asks each panel
        // whether it accepts these positions.
        List<Position> positions = collectPositionsFromMultipleAccounts(accounts);
        List<PositionAcceptorPanel> positionPanels = createPositionAcceptorPanels(key, positions, sectionTitle);
        return new PositionsSubgroupSection(sectionTitle, key.getSubgroup(), positionPanels);
    }

    private List<Position> collectPositionsFromMultipleAccounts(List<Account> accounts) {
        // Null entries are skipped. Each account's positions pass through groupFutures with the
        // context's currency converter and coerced-strike calculator, then everything is merged
        // into one flat list.
        return accounts.stream()
            .filter(Objects::nonNull)
            .map(account -> PositionAcceptorPanel.groupFutures(
                CurrencyConverterProperty.getCurrencyConverter(cd), account.getTosPositions(),
                CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)))
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    }

    protected List<PositionAcceptorPanel> createPositionAcceptorPanels(
        SubgroupSectionKey key, List<Position> positions, String title
    ) {
        // This works on a copy of the list the cache returns, so removing rejected panels below
        // does not touch that list.
        List<PositionAcceptorPanel> positionPanels = getPositionAcceptorPanels(key);
        List<Position> positionsWithGroupedFutures = sortPositions(positions);
        acceptPositions(key, positionPanels, positionsWithGroupedFutures);
        return positionPanels;
    }

    private List<PositionAcceptorPanel> getPositionAcceptorPanels(SubgroupSectionKey key) {
        Account account = key.getAccount();
        PositionsSubgroup subgroup = key.getSubgroup();
        List<PositionAcceptorPanel> dropDowns = cache.getDropdowns(account, subgroup);
        return new ArrayList<>(dropDowns);
    }

    private static List<Position> sortPositions(List<Position> positions) {
        List<Position> positionsWithGroupedFutures = new ArrayList<>(positions);
        // List.sort is stable, so positions with the same underlying symbol keep their gathering
        // order, account by account.
        positionsWithGroupedFutures.sort(Comparator.comparing(Position::getUnderlyingSymbol));
        return positionsWithGroupedFutures;
    }

    private static void acceptPositions(
        SubgroupSectionKey key, List<PositionAcceptorPanel> positionPanels,
        List<Position> positionsWithGroupedFutures
    ) {
        Account keyAccount = key.getAccount();
        // Panels are visited in their natural order, but removals hit positionPanels, so the
        // returned list keeps the cache's order minus the rejected panels.
        List<PositionAcceptorPanel> sortedPositionPanels = copyAndSort(positionPanels);
        // All isAccepted calls share this one copy, kept apart from the list later passed to
        // accept, so isAccepted cannot alter what accept receives.
        List<Position> positionsCopy = new ArrayList<>(positionsWithGroupedFutures);
        for (PositionAcceptorPanel panel: sortedPositionPanels) {
            boolean accepted = panel.isAccepted(keyAccount, positionsCopy);
            boolean visibleWhenEmpty = panel.isVisibleWhenEmpty();
            // A panel stays if it accepts the positions for the key account or is visible when
            // empty. For example, a panel with no matching positions but visibleWhenEmpty true is
            // still initialized and shown.
            if (accepted || visibleWhenEmpty) {
                panel.initialize(true);
                panel.accept(keyAccount, positionsWithGroupedFutures);
            } else {
                // Removing by object inside the loop works because positionPanels is a separate
                // list from the sorted copy being iterated.
                positionPanels.remove(panel);
            }
        }
    }

    private static List<PositionAcceptorPanel> copyAndSort(List<PositionAcceptorPanel> positionPanels) {
        List<PositionAcceptorPanel> sorted = new ArrayList<>(positionPanels);
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Pairs the account and subgroup that select the cached panels and the title. It has no equals
     * or hashCode, so two keys holding the same values are not equal as objects.
     */
    protected static class SubgroupSectionKey {

        private final Account account;
        private final PositionsSubgroup subgroup;

        public SubgroupSectionKey(Account account, PositionsSubgroup subgroup) {
            this.account = account;
            this.subgroup = subgroup;
        }

        public Account getAccount() {
            return account;
        }

        public PositionsSubgroup getSubgroup() {
            return subgroup;
        }
    }

}
