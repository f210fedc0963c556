/*
 * Part of the trading server stand-in (stubs/server): AccountManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountPacked;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountUncompressed;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.CashBalance;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.multicurrency.ConvertibleParam;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers what the client asks of a user's accounts at its start: the accounts of the data file
 * that the user holds, with their cash in dollars. Positions and orders are not answered here yet.
 */
public class AccountManagementAnswers {
    private final TradingServerStandIn server;
    /** Whether Auto Position Effect is on, by account id, as users set it while the server runs. */
    private final Map<Integer, Boolean> autoPositionEffect = new ConcurrentHashMap<>();

    public AccountManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    /**
     * The user's accounts; the user may trade each, so each is listed whatever permission is asked.
     */
    public Collection<UserAccountSummary> findAccountSummariesByUser(UserKey user, AccountPermission accountPermission)
        throws UserNotFoundException
    {
        List<UserAccountSummary> result = new ArrayList<>();
        for (String code : server.findUser(user).accounts)
            result.add(new UserAccountSummary(summary(server.getData().findAccount(code)), AccountPermission.TRADE));
        return result;
    }

    public AccountPacked getAccountPacked(AccountVersion accountVersion) throws AccountNotFoundException {
        StandInData.Account account = find(accountVersion.getAccountKey());
        if (account == null || !server.getSessions().current().user.accounts.contains(account.code))
            throw new AccountNotFoundException("No account " + accountVersion.getAccountKey());
        return new AccountUncompressed(new Account(summary(account), Collections.emptyMap(),
            OrderBook.createOrderBook(Collections.emptyList(), TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION)));
    }

    /**
     * The accounts' subgroups of positions: the data file holds none, so each account has none.
     */
    public Map<Integer, List<PositionsSubgroup>> getPositionsSubgroups(List<Integer> accountIds) {
        Map<Integer, List<PositionsSubgroup>> result = new HashMap<>();
        for (Integer accountId : accountIds)
            result.put(accountId, new ArrayList<>());
        return result;
    }

    public Map<PositionsSubgroupKey, Map<String, String>> getPositionsSubgroupProperties(List<Integer> keys) {
        return new HashMap<>();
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
            StandInData.Account account = find(key);
            if (account == null || !user.accounts.contains(account.code))
                failed.add(key);
            else
                autoPositionEffect.put(account.id, on);
        });
        return failed;
    }

    private StandInData.Account find(AccountKey key) {
        for (StandInData.Account account : server.getData().accounts)
            if (account.id == key.getAccountId() || account.code.equals(key.getAccountCode()))
                return account;
        return null;
    }

    private AccountSummary summary(StandInData.Account account) {
        int dayId = InstrumentUtil.convertTimeToDayId(System.currentTimeMillis());
        AccountIdentity identity = new AccountIdentity.Builder().setAccountId(account.id).setAccountCode(account.code)
            .setName(account.title).setStatus(AccountStatus.FUNDED).setVersion(1).setLastDayId(dayId).build();
        return new AccountSummary.Builder(identity).setDayId(dayId)
            .setTDAAccountData(new TDAAccountData.Builder()
                .setAutoPositionEffect(autoPositionEffect.getOrDefault(account.id, false)).build())
            .setCashBalances(CashBalance.createBalanceList(new CashBalance(Instrument.USD, account.cash, 0,
                0, ConvertibleParam.newInstance(0, 0), 0, ConvertibleParam.newInstance(0, 0),
                new double[] {account.cash}, new double[] {1})))
            .build();
    }
}
