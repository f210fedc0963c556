package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiffContainer;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistribution;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * API wrapper for {@link PositionsGroupsCentral}.
 */
public class PositionsGroupsAgent extends BaseAgent<PositionsGroupsCentral> {

    /**
     * Only one listener is kept; setting a new one replaces the previous one.
     */
    private PositionsSubroupsListener listener;

    public PositionsGroupsAgent(ContextDescriptor cd) {
        super(cd, PositionsGroupsCentral.KEY);
    }

    void positionsSubgroupsChanged(Collection<Integer> accountIds) {
        // With no listener set, change notifications are dropped.
        if (listener != null)
            listener.positionsSubgroupsChanged(accountIds);
    }

    public List<PositionsSubgroup> getPositionsSubgroups(AccountKey accountKey) {
        // Without a central, queries return empty results instead of failing.
        if (central == null)
            return Collections.emptyList();
        return central.getPositionsSubgroups(accountKey);
    }

    public Map<Integer, List<PositionsSubgroup>> getAllPositionsSubgroups(List<AccountKey> accountKeys) {
        if (central == null)
            return Collections.emptyMap();
        return central.getAllPositionsSubgroups(accountKeys);
    }

    public SubgroupsDistribution splitAccountBySubgroups(Account account) {
        if (central == null)
            return SubgroupsDistribution.EMPTY;
        return central.splitAccountBySubgroups(account);
    }

    public void setListener(PositionsSubroupsListener listener) {
        this.listener = listener;
    }

    /**
     * See {@link #getPositionsSubgroups(AccountKey)}
     */
    public static List<PositionsSubgroup> getCurrentAccountPositionsSubgroups(ContextDescriptor cd) {
        PositionsGroupsCentral central = getCentral(cd);
        AccountKey currentAccountKey = CurrentAccountProperty.KEY.getAccountKey(cd);

        return central == null ? Collections.emptyList() : central.getPositionsSubgroups(currentAccountKey);
    }

    /**
     * See {@link #getPositionsSubgroups(AccountKey)}
     */
    public static List<PositionsSubgroup> getPositionsSubgroups(ContextDescriptor cd, AccountKey accountKey) {
        PositionsGroupsCentral central = getCentral(cd);
        return central == null ? Collections.emptyList() : central.getPositionsSubgroups(accountKey);
    }

    /**
     * See {@link #getAllPositionsSubgroups(List)}
     */
    public static Map<Integer, List<PositionsSubgroup>> getAllPositionsSubgroups(ContextDescriptor cd, List<AccountKey> accountKeys) {
        PositionsGroupsCentral central = getCentral(cd);
        if (central == null)
            return Collections.emptyMap();

        return central.getAllPositionsSubgroups(accountKeys);
    }

    /**
     * See {@link PositionsGroupsCentral#savePositionsSubgroups(PositionsSubgroupsDiffContainer)}
     */
    public static void savePositionsSubgroups(ContextDescriptor cd, PositionsSubgroupsDiffContainer diffContainer) {
        PositionsGroupsCentral central = getCentral(cd);
        if (central != null)
            central.savePositionsSubgroups(diffContainer);
    }

    /**
     * See {@link PositionsGroupsCentral#splitAccountBySubgroups(Account)}
     */
    public static SubgroupsDistribution splitAccountBySubgroups(ContextDescriptor cd, Account account) {
        PositionsGroupsCentral central = getCentral(cd);
        return central == null ? SubgroupsDistribution.EMPTY : central.splitAccountBySubgroups(account);
    }

    /**
     * Returns account of which the passed subgroup is part of.
     * @param subgroup subgroup to get account of.
     *
     * @return account of which the passed subgroup is part of.
     * null if there is no such account or such subgroup
     */
    public static Account getAccountOfSubgroup(ContextDescriptor cd, PositionsSubgroup subgroup) {
        // subgroups with account id 0 are resolved against the current account
        Account totalAccount = subgroup.getAccountId() != 0 ? AccountAgent.getAccount(cd, subgroup.getAccountId()) :
                AccountAgent.getCurrentAccount(cd);

        return getAccountOfSubgroup(cd, totalAccount, subgroup);
    }

    /**
     * Returns account of which the passed subgroup is part of.
     * @param totalAccount corresponding total account
     * @param subgroup subgroup to get account of.
     *
     * @return account of which the passed subgroup is part of.
     * null if there is no such account
     */
    public static Account getAccountOfSubgroup(ContextDescriptor cd, Account totalAccount, PositionsSubgroup subgroup) {
        if (totalAccount == null)
            return null;

        // Account id -1 is returned as it is, without consulting the central.
        if (totalAccount.getAccountId() == -1)
            return totalAccount;

        PositionsGroupsCentral central = getCentral(cd);
        return central == null ? null : central.getAccountOfSubgroup(totalAccount, subgroup);
    }

    /**
     * Returns {@code true} if the position with the passed symbol is split between subgroups.
     */
    public static boolean isPositionSplitted(ContextDescriptor cd, Account account, String symbol) {
        PositionsGroupsCentral central = getCentral(cd);
        // Each call asks the central to split the account, then checks the symbols split between
        // subgroups.
        return central != null && central.splitAccountBySubgroups(account).getSplittedPositions().contains(symbol);
    }

    /**
     * Returns current subgroup in this context
     */
    public static PositionsSubgroup getCurrentSubgroup(ContextDescriptor cd) {
        return CurrentSubgroupProperty.KEY.getSubgroup(cd);
    }

    /**
     * Returns subgroup for the passed transferId.
     */
    public static PositionsSubgroup getSubgroupForTransfer(ContextDescriptor cd, long transferId) {
        PositionsGroupsCentral central = getCentral(cd);
        return central == null ? PositionsSubgroup.UNDEFINED : central.getSubgroupForTransfer(transferId);
    }

    public static PositionsSubgroup getSubgroupForBalances(ContextDescriptor cd, List<Balance> balances) {
        PositionsGroupsCentral central = getCentral(cd);
        if (central == null)
            return PositionsSubgroup.UNDEFINED;

        List<PositionsSubgroup> subgroups = new ArrayList<>();
        for (Balance balance : balances) {
            for (BalanceAdjustment adjustment : balance.getAdjustments()) {
                PositionsSubgroup subgroup = getSubgroupForTransfer(cd, adjustment.getTransferId());
                // Collects distinct subgroups from all adjustments of all balances in first-seen
                // order. Transfers without a subgroup are skipped.
                if (subgroup != PositionsSubgroup.UNDEFINED && !subgroups.contains(subgroup))
                    subgroups.add(subgroup);
            }
        }

        // The choice among the collected subgroups, including when none were found, is left to
        // extractSubgroup.
        return PositionsGroupsCentral.extractSubgroup(subgroups);
    }

    /**
     * Returns subgroup for order with passed orderId.
     */
    public static PositionsSubgroup getSubgroupForOrder(ContextDescriptor cd, long orderId) {
        PositionsGroupsCentral central = getCentral(cd);
        return central == null ? PositionsSubgroup.UNDEFINED : central.getSubgroupForOrder(orderId);
    }

    /**
     * Returns subgroup for the passed order in the account.
     *
     * First, account is split by subgroups, and then for each subgroup we check whether its position contains
     * a visible balance of the order's only instrument.
     * If exactly one of the subgroups matches, the subgroup is returned,
     * otherwise {@link PositionsSubgroup#UNDEFINED} is returned
     */
    public static PositionsSubgroup getSubgroupForOrder(ContextDescriptor cd, Account account, OrderDataNode order) {
        // Without a central the distribution is EMPTY, so nothing matches and the result is
        // UNDEFINED.
        SubgroupsDistribution distribution = splitAccountBySubgroups(cd, account);
        Map<Long, Account> subgroupsToAccounts = distribution.getSubgroupsToAccounts();

        Set<Instrument> affectedInstruments = new HashSet<>();
        for (OrderLeg leg : order.getLegs())
            affectedInstruments.add(leg.getInstrument());

        // Orders with no legs, or with legs on different instruments, yield UNDEFINED; several
        // legs on the same instrument count as one. Example: a spread on two option symbols gives
        // size 2, so UNDEFINED.
        if (affectedInstruments.size() != 1)
            return PositionsSubgroup.UNDEFINED;

        Instrument affectedInstrument = affectedInstruments.toArray(new Instrument[1])[0];
        String affectedUnderlying = affectedInstrument.getUnderlyingSymbol();
        String affectedSymbol = affectedInstrument.getSymbol();

        Set<Long> matchingSubgroups = new HashSet<>();

        for (Map.Entry<Long, Account> inSubgroupAccount : subgroupsToAccounts.entrySet()) {
            Long subgroupId = inSubgroupAccount.getKey();
            Account subgroupAccount = inSubgroupAccount.getValue();
            // Positions are keyed by underlying symbol; balances inside are then matched on the
            // exact instrument symbol.
            Position subgroupPosition = subgroupAccount.getTotalPositions().get(affectedUnderlying);

            if (subgroupPosition == null || subgroupPosition.isEmpty())
                continue;

            for (Balance b : subgroupPosition.getAllBalances()) {
                // Hidden balances never make a subgroup match.
                if (!b.isHidden() && Objects.equals(affectedSymbol, b.getInstrument().getSymbol()))
                    matchingSubgroups.add(subgroupId);

            }
        }

        // No match, or the instrument held in more than one subgroup, gives UNDEFINED.
        if (matchingSubgroups.size() != 1)
            return PositionsSubgroup.UNDEFINED;

        Long matchingSubgroupId = matchingSubgroups.toArray(new Long[1])[0];

        if (Objects.equals(matchingSubgroupId, Long.valueOf(-1L)))
            // id -1 does not map to a real subgroup
            return PositionsSubgroup.UNDEFINED;
        // else we map obtained subgroups by id into appropriate value object
        List<PositionsSubgroup> subgroups = getPositionsSubgroups(cd, account.getAccountKey());
        for (PositionsSubgroup ps : subgroups)
            if (ps.getSubgroupId() == matchingSubgroupId)
                return ps;

        return PositionsSubgroup.UNDEFINED;
    }

    /**
     * See {@link PositionsGroupsCentral#getCustomOrderComparator()}
     */
    public static Comparator<PositionsSubgroup> getCustomOrderComparator(ContextDescriptor cd) {
        PositionsGroupsCentral central = getCentral(cd);
        // Ordering used when no central is present.
        return central == null ? PositionsSubgroup.CODE_ID_COMPARATOR : central.getCustomOrderComparator();
    }

    private static PositionsGroupsCentral getCentral(ContextDescriptor cd) {
        return PositionsGroupsCentral.KEY.getValue(cd);
    }
}
