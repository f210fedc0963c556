package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistribution;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistributor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.util.SupplierConsumerExecutionStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class to perform account splitting by positions subgroups.
 *
 * This class is not thread safe; its methods are expected to be called on EDT.
 */
public class PositionGroupsAccountDistributor {
    /**
     * Map of all distributions by account id.
     * These records are populated once per account every time the splitting is done.
     * These records are never cleared.
     */
    private final Map<Integer, SubgroupsDistribution> accountsToDistributions = new HashMap<>();
    /**
     * Map of all account for which the distribution is done.
     * These records are populated once per account every time the splitting is done.
     * These records are never cleared.
     */
    private final Map<Integer, Account> idsToAccounts = new HashMap<>();
    private final ContextDescriptor cd;
    /**
     * Strategy of serial splitting of account.
     */
    private final SupplierConsumerExecutionStrategy serialExecutionStrategy = new SerialExecutionStrategy();
    /**
     * Strategy of single thread splitting with edt result consuming.
     */
    private final SupplierConsumerExecutionStrategy separateThreadStrategy;

    /**
     * Calculator passed to the subgroups distributor.
     */
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    PositionGroupsAccountDistributor(@NotNull ContextDescriptor cd, @NotNull Consumer<String> onError) {
        this.cd = cd;
        // onError receives the message of failures from background splits.
        separateThreadStrategy = new SeparateThreadWithEdtConsumerStrategy(onError);
        // Resolved once per distributor and reused for every split.
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
    }

    /**
     * Used from edt to force now the split of account.
     * The separation will be performed on the calling thread and now.
     */
    public SubgroupsDistribution splitAccountBySubgroupsNow(Account account,
        List<PositionsSubgroup> subgroups, boolean isMarginRequired)
    {
        // Null accounts and account id 0 never reach the maps.
        if (!subgroupsAllowedForAccount(account))
            return SubgroupsDistribution.EMPTY;

        // The serial strategy runs the split and its consumer on this thread, so the maps are
        // filled before the lookup below. Since there is no hard rebuild, an up-to-date cached
        // result is reused.
        splitAccountBySubgroups(account, subgroups, false,
            isMarginRequired,
            () -> {},
            serialExecutionStrategy);
        // Returns the cached distribution, which is the earlier one if it was still up to date.
        return accountsToDistributions.get(account.getAccountId());
    }

    /**
     * Delegates to {@link #splitAccountBySubgroups(Account, List, boolean, boolean, Runnable, SupplierConsumerExecutionStrategy)}
     * First, the account splitting would be performed on separate Thread, after that {@code externalEventDispatchThreadCallback}
     * will be called on edt.
     * If {@code hardRebuild} is true, the splitting will be performed even in the case when there is ready result already.
     * If {@code hardRebuild} is false, the splitting will be performed if and only if there is no ready result
     * or result is outdated.
     * This method should be called from edt only.
     *
     * @param account                            the account to split
     * @param hardRebuild                        if true, the result will be rebuild anyway. If false, the result will be
     *                                           rebuilt if and only if actual data is absent or outdated.
     * @param externalEventDispatchThreadCallback the callback to perform after splitting is done.
     */
    public void splitAccountBySubgroupsLater(Account account, List<PositionsSubgroup> subgroups,
            boolean hardRebuild, Runnable externalEventDispatchThreadCallback)
    {
        splitAccountBySubgroups(account, subgroups, hardRebuild, true, externalEventDispatchThreadCallback,
            separateThreadStrategy);
    }

    /**
     * For passed arguments delegates to {@link #distributeAccount(Account, List, boolean, Runnable, SupplierConsumerExecutionStrategy)}
     * if and only if the argument {@code hardRebuild} is true, or {@link #isAccountDistributionUpToDate(Account, boolean) }
     * returns false.
     * This method should be called from edt only.
     * The callback passed will be called once the distribution is done.
     *
     * @param account                           the account to split
     * @param hardRebuild                       if true, the result will be rebuild anyway. If false, the result will be
     *                                          rebuilt if and only if actual data is absent or outdated.
     * @param externalEventDispatchThreadRunnable the runnable to perform after splitting is done.
     * @param executionStrategy                 the strategy that should be used to split account and pass result to edt.
     */
    private void splitAccountBySubgroups(Account account, List<PositionsSubgroup> subgroups,
            boolean hardRebuild, boolean isMarginRequired,
            Runnable externalEventDispatchThreadRunnable, SupplierConsumerExecutionStrategy executionStrategy)
    {
        // For null or id 0 accounts the callback still runs, though nothing is split or cached.
        if (!subgroupsAllowedForAccount(account)) {
            externalEventDispatchThreadRunnable.run();
            return;
        }
        // Without a hard rebuild, an up-to-date distribution is kept and nothing is scheduled; the
        // callback is then not run at all.
        if (hardRebuild || !isAccountDistributionUpToDate(account, isMarginRequired))
            distributeAccount(account, subgroups, isMarginRequired, externalEventDispatchThreadRunnable, executionStrategy);
    }

    /**
     * Performs distribution of account using provided {@code executionStrategy}.
     * The {@code externalEdtRunnable} will be invoked once the distribution is done.
     */
    private void distributeAccount(
        Account account,
        List<PositionsSubgroup> subgroups,
        boolean isMarginRequired,
        Runnable externalEdtRunnable,
        SupplierConsumerExecutionStrategy executionStrategy)
    {
        // Writes the unsynchronized maps, hence the EDT check. Both maps are updated before the
        // callback, so the callback sees the new result.
        Consumer<SubgroupsDistribution> edtConsumer = subgroupsDistribution -> {
            if (!Threads.checkThread())
                throw new IllegalStateException("This consumer is expected to be called from EventDispatchThread");
            int accountId = account.getAccountId();
            // A later split for the same account id replaces both entries; nothing is ever
            // removed.
            idsToAccounts.put(accountId, account);
            accountsToDistributions.put(accountId, subgroupsDistribution);
            externalEdtRunnable.run();
        };

        // The strategy decides which thread runs the split and where edtConsumer is invoked.
        SubgroupsDistributor.splitAccountBySubgroups(
            CurrencyConverterProperty.getCurrencyConverter(cd),
            MarginingContextProperty.getMarginingContext(cd),
            subgroups,
            account, isMarginRequired, edtConsumer, executionStrategy, coercedStrikeCalculator);
    }

    /**
     * Re-splits account positions by subgroups.
     * Should be called on EDT only
     */
    public void processAccountChanged(boolean hardReset, Account account, List<PositionsSubgroup> subgroups,
            Set<String> affectedSymbols)
    {
        // only accounts that have already been distributed are re-split
        if (subgroupsAllowedForAccount(account) && idsToAccounts.containsKey(account.getAccountId())) {
            // Splits in the background with margining required. hardReset becomes hardRebuild, so
            // false re-splits only when the cached result is outdated.
            splitAccountBySubgroupsLater(account, subgroups, hardReset, () -> {});
        }
    }

    /**
     * Checks whether current distribution for the accountId is not outdated.
     * This method should be called from EventDispatchThread only.
     *
     * @param account the account to check
     * @return true if the distribution for current account id is not older than the passed account version
     */
    private boolean isAccountDistributionUpToDate(Account account, boolean isMarginRequired) {
        SubgroupsDistribution distribution = accountsToDistributions.get(account.getAccountId());
        // A missing or empty distribution always counts as outdated, so it is rebuilt on every
        // request.
        if (distribution == null || distribution.isEmpty())
            return false;
        // A distribution built without margining cannot serve a request that needs it; one built
        // with margining serves both kinds.
        if (isMarginRequired && !distribution.isMarginingDone()) {
            return false;
        }
        int accountVersion = account.getAccountVersion().getVersion();
        // The version is taken from whichever subgroup account the map yields first.
        final Account subgroupAccount = distribution.getSubgroupsToAccounts().values().iterator().next();
        int distributionVersion = subgroupAccount.getAccountVersion().getVersion();

        // Example: account version 8 against a distribution built at version 7 is outdated; 7
        // against 7, or 7 against 8, is up to date.
        return accountVersion <= distributionVersion;
    }

    /**
     * Used to extract passed account by account id.
     *
     * @param accountId the id of account to extract
     * @return actual account. Might be out of sync with data provider as the distribution for new accounts is not
     * performed without direct request.
     */
    public Account getAccountById(int accountId) {
        // Null for accounts never split here; otherwise the account as of its last split, which
        // may lag newer data.
        return idsToAccounts.get(accountId);
    }

    /**
     * Check whether splitting positions on subgroups is allowed for passed account or not
     * @param account account to check
     * @return {@code true} if positions subgroups are allowed for this account
     */
    private static boolean subgroupsAllowedForAccount(Account account) {
        return account != null && subgroupsAllowedForAccountId(account.getAccountId());
    }

    /**
     * Check whether splitting positions on subgroups is allowed for account with passed accountId or not.
     * Splitting is not allowed for account id {@code 0}.
     * @param accountId id of account to check
     * @return {@code true} if positions subgroups are allowed for this account
     */
    private static boolean subgroupsAllowedForAccountId(int accountId) {
        return accountId != 0;
    }
}
