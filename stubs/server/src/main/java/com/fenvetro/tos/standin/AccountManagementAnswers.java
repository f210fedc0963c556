/*
 * Part of the trading server stand-in (stubs/server): AccountManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.TransferInvalidException;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountDiff;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountPacked;
import com.fenvetro.tos.data.AccountUncompressed;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers what the client asks of a user's accounts: the accounts of the data file that the user
 * holds, each as the server keeps it (its summary, positions and order book at its version), and
 * what changed since the version the client holds.
 */
public class AccountManagementAnswers {
    private final TradingServerStandIn server;

    public AccountManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    /**
     * The user's accounts; the user may trade each (and adjust a paper account), so each is listed
     * whatever permission is asked.
     */
    public Collection<UserAccountSummary> findAccountSummariesByUser(UserKey user, AccountPermission accountPermission)
        throws UserNotFoundException
    {
        List<UserAccountSummary> result = new ArrayList<>();
        for (String code : server.findUser(user).accounts) {
            AccountBook book = server.getAccounts().find(AccountKey.createByCode(code));
            result.add(new UserAccountSummary(book.summary(), book.isPaper() ? AccountPermission.ADJUST : AccountPermission.TRADE));
        }
        return result;
    }

    public AccountPacked getAccountPacked(AccountVersion accountVersion) throws AccountNotFoundException {
        return new AccountUncompressed(book(accountVersion.getAccountKey()).snapshot());
    }

    /**
     * What changed in the account since the version the client holds (the second version): a diff
     * of the changed balances and orders, or the whole account when no diff can be made.
     */
    public AccountDiff getAccountDelta(AccountVersion wanted, AccountVersion known) throws AccountNotFoundException {
        AccountBook book = book(known.getAccountKey());
        Account account = book.snapshot();
        return AccountDiff.createDiff(account, new AccountVersion(account.getAccountKey(), known));
    }

    /**
     * The account as it was at the end of the day.
     */
    public Account getAccountHistoric(AccountVersion accountVersion, int day) throws AccountNotFoundException {
        return book(accountVersion.getAccountKey()).historic(day);
    }

    /**
     * The member accounts of a group's master account: the data file groups no accounts.
     */
    public IntSet getAccountGroup(int accountGroupId) {
        return new IntHashSet();
    }

    /**
     * The subgroups users made of the accounts' positions.
     */
    public Map<Integer, List<PositionsSubgroup>> getPositionsSubgroups(List<Integer> accountIds) {
        Map<Integer, List<PositionsSubgroup>> result = new HashMap<>();
        for (Integer accountId : accountIds)
            result.put(accountId, server.getAccounts().getSubgroups().get(accountId));
        return result;
    }

    public Map<Integer, List<PositionsSubgroup>> getPositionsSubgroupsByIds(int accountId, Set<Long> ids) {
        Map<Integer, List<PositionsSubgroup>> result = new HashMap<>();
        result.put(accountId, server.getAccounts().getSubgroups().get(accountId, ids));
        return result;
    }

    public void updatePositionsSubgroups(PositionsSubgroupsDiff diff) {
        server.getAccounts().getSubgroups().update(diff);
    }

    public Map<PositionsSubgroupKey, Map<String, String>> getPositionsSubgroupProperties(List<Integer> keys) {
        return server.getAccounts().getSubgroups().getProperties(keys);
    }

    public void updatePositionsSubgroupProperties(Map<PositionsSubgroupKey, Map<String, String>> instances) {
        server.getAccounts().getSubgroups().updateProperties(instances);
    }

    /**
     * The day's prices, forex conversion rates and overnight rates of forex financing, from the
     * data file's rates and the market.
     */
    public Collection<PriceItem> findPricesForDay(int day) {
        return server.getForexFinancing().getPrices(day);
    }

    public List<ConversionRate> findForexConversionRatesForDay(int day) {
        return server.getForexFinancing().getConversionRates(day);
    }

    public Collection<OvernightRate> findOvernightRatesForDay(int day) {
        return server.getForexFinancing().getOvernightRates(day);
    }

    /**
     * Turns Auto Position Effect on or off for the caller's accounts; the accounts that are not
     * the caller's are the ones that failed.
     */
    public List<AccountKey> updateAutoPositionEffect(Map<AccountKey, Boolean> accounts) {
        StandInData.User user = server.getSessions().current().user;
        List<AccountKey> failed = new ArrayList<>();
        accounts.forEach((key, on) -> {
            AccountBook book = server.getAccounts().find(key);
            if (book == null || !user.accounts.contains(book.getCode()))
                failed.add(key);
            else
                server.getAccounts().setAutoPositionEffect(book, on);
        });
        return failed;
    }

    /**
     * Adjusts a paper account of the caller: its margin type, its cash balance, or a reset.
     *
     * @throws AccountNotFoundException when the account is not a paper account of the caller
     */
    public void adjustDemoAccount(AdjustDemoAccountInfo info) throws AccountNotFoundException {
        AccountBook book = book(info.getAccountKey());
        if (!book.isPaper())
            throw new AccountNotFoundException("Account " + book.getCode() + " is not a paper account");
        server.getAccounts().adjustDemoAccount(book, info);
    }

    /**
     * Adjusts paper accounts of the caller by transfers of cash or of positions; the transfers made.
     */
    public Collection<Transfer> makeTransfersWithResult(Collection<Transfer> transfers)
        throws AccountNotFoundException, TransferInvalidException
    {
        return server.getAccounts().makeTransfers(transfers, server.getSessions().current().user);
    }

    public void makeTransfers(Collection<Transfer> transfers) throws AccountNotFoundException, TransferInvalidException {
        makeTransfersWithResult(transfers);
    }

    /**
     * The timeline of a covered-call rolling strategy: the client asks with the strategy's id
     * (the service names the long a start time, which a number that is no strategy's id stays):
     * the strategy, those it replaced and those that replaced it.
     */
    public List<OrderStrategy> loadOrderStrategiesTimeline(int accountId, long strategyIdOrStartTime)
        throws AccountNotFoundException
    {
        AccountBook book = book(AccountKey.createById(accountId));
        OrderStrategy strategy = book.getStrategy(strategyIdOrStartTime);
        if (strategy == null)
            return server.getAccounts().strategiesSince(book, strategyIdOrStartTime);
        long root = strategy.getRefStrategyId() != 0 ? strategy.getRefStrategyId() : strategy.getStrategyId();
        List<OrderStrategy> chain = new ArrayList<>();
        for (OrderStrategy s : book.getStrategies())
            if (s.getStrategyId() == root || s.getRefStrategyId() == root)
                chain.add(s.copy());
        return chain;
    }

    /**
     * The orders and fills of the account in the options of the strategies' underlyings, from the
     * time the first of the strategies was made to the time the last closed (or now).
     */
    public List<OrderBookEntity> loadOrdersForStrategies(int accountId, Collection<Long> strategyIds)
        throws AccountNotFoundException
    {
        List<OrderBookEntity> result = new ArrayList<>();
        if (strategyIds.isEmpty())
            return result;
        AccountBook book = book(AccountKey.createById(accountId));
        long from = Long.MAX_VALUE;
        long to = 0;
        Set<String> underlyings = new HashSet<>();
        for (Long id : strategyIds) {
            OrderStrategy s = book.getStrategy(id);
            if (!(s instanceof CCRollingStrategy))
                continue;
            from = Math.min(from, s.getTime());
            to = Math.max(to, s.getCloseTime() == 0 ? Long.MAX_VALUE : s.getCloseTime());
            underlyings.add(((CCRollingStrategy) s).getRolledInstrument().getUnderlyingSymbol());
        }
        for (OrderData order : book.getOrders())
            if (order.getTime() >= from && order.getTime() <= to && order.getLegs().stream()
                .anyMatch(l -> l.getInstrument().isOption() && underlyings.contains(l.getInstrument().getUnderlyingSymbol())))
                result.add(order);
        for (ExecutionData execution : book.getExecutions())
            if (execution.getTime() >= from && execution.getTime() <= to && result.stream()
                .anyMatch(o -> o.getOrderId() == execution.getOrderId()))
                result.add(execution);
        return result;
    }

    /**
     * The account of the key, which the user of the call holds.
     */
    private AccountBook book(AccountKey key) throws AccountNotFoundException {
        return server.getAccounts().find(key, server.getSessions().current().user);
    }
}
