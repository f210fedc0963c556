/*
 * A panel that lists covered call rolling strategies for one account in a table built by
 * RollingStrategiesPanel. An EntitySource supplies the strategies: one source derives them from
 * option balances, the other looks one up by strategy id. The list is filled once when the panel
 * is built and refilled when the account it refers to has a hard reset.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.orders.strategy.roller.CCREligiblePositionResolver;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.StrategiesProviderImpl;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewCCRStrategiesPanel extends JPanel implements AccountListener {

    private final ContextDescriptor cd;
    private final ArrayEntityList<CCRollingStrategy> strategiesList;
    private final EntitySource entitySource;
    private final AccountKey accountKey;

    public ViewCCRStrategiesPanel(ContextDescriptor cd, AccountKey accountKey, EntitySource entitySource) {
        this.cd = cd;
        this.entitySource = entitySource;
        this.accountKey = accountKey;

        setLayout(new BorderLayout());

        strategiesList = new ArrayEntityList<>();
        // Fills the list before the table is created, so the table starts with data and
        // resizeTableByContent can size the columns from it.
        updateEntities();

        TosNodeTable<CCRollingStrategy> table = RollingStrategiesPanel.createTable(cd, strategiesList);
        DetailsTableUtil.resizeTableByContent(table, false);

        JScrollPane scrollPane = DetailsTableUtil.createScrollPane(table, 30);
        add(scrollPane, BorderLayout.CENTER);

        // The agent's filter passes only accounts that accountKey refers to, and it delivers their
        // changes to accountChanged.
        new SingleAccountAgent(cd, account -> accountKey.isReferTo(account.getAccountKey())).setListener(this);
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets reload the list; other account updates, and updates for other accounts,
        // leave it as it is.
        if (hardReset && accountKey.isReferTo(account.getAccountKey()))
            updateEntities();
    }

    private void updateEntities() {
        strategiesList.setEntities(entitySource.getEntities(cd, accountKey));
    }

    /**
     * Supplies the strategies for an account; both implementations here return an empty list, not
     * null, when there is nothing to show.
     */
    public interface EntitySource {
        List<CCRollingStrategy> getEntities(ContextDescriptor cd, AccountKey accountKey);
    }

    public static class BalanceEntitySource implements EntitySource {

        private final List<Balance> balances;

        public BalanceEntitySource(List<Balance> balances) {
            this.balances = balances;
        }

        @Override
        public List<CCRollingStrategy> getEntities(ContextDescriptor cd, AccountKey accountKey) {

            // An unknown account, null balances or empty balances all give an empty list before a
            // resolver is created.
            Account account = AccountAgent.getAccount(cd, accountKey);
            if (account == null)
                return Collections.emptyList();
            if (balances == null || balances.isEmpty())
                return Collections.emptyList();

            List<CCRollingStrategy> strategies = new ArrayList<>();
            // Records option instrument ids already resolved, so each option is sent to the
            // resolver once. For example, two balances with instrument id 42 give one resolver
            // call, and non-option balances are skipped.
            Set<Integer> processedInstruments = new HashSet<>(balances.size());
            // A new resolver is built on each call, working from the strategies provider for this
            // context.
            CCREligiblePositionResolver resolver = CCREligiblePositionResolver.createProjectedAccountResolver(new StrategiesProviderImpl(cd));
            for (Balance balance : balances) {
                if (balance.getInstrument().isOption() && !processedInstruments.contains(balance.getInstrumentId())) {
                    List<CCRollingStrategy> workingStrategies = resolver.getWorkingCCRStrategiesByOption(account, balance.getInstrument());
                    strategies.addAll(workingStrategies);
                    processedInstruments.add(balance.getInstrumentId());
                }
            }
            return strategies;
        }
    }

    public static class StrategyIdEntitySource implements EntitySource {

        private final long strategyId;

        public StrategyIdEntitySource(long strategyId) {
            this.strategyId = strategyId;
        }

        @Override
        public List<CCRollingStrategy> getEntities(ContextDescriptor cd, AccountKey accountKey) {
            // A strategy id of 0 is treated as no strategy and returns an empty list without
            // looking up the account.
            if (strategyId == 0L)
                return Collections.emptyList();
            Account account = AccountAgent.getAccount(cd, accountKey);
            if (account == null)
                return Collections.emptyList();

            // Returns the first CCRollingStrategy in the account's order book with a matching id,
            // as a one-element list; when none matches, the result is empty.
            for (OrderStrategy strategy : account.getOrderBook().getOrderStrategies())
                if (strategy instanceof CCRollingStrategy && strategy.getStrategyId() == strategyId)
                    return Collections.singletonList((CCRollingStrategy)strategy);
            return Collections.emptyList();
        }
    }

}
