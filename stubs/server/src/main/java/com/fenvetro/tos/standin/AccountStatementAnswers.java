/*
 * Part of the trading server stand-in (stubs/server): AccountStatementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.FuturesStatement;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.util.TimeDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Answers the account statement of a period of days (day ids, both included) from the account's
 * history: the cash lines (for each day the balance it starts with, then each transfer of cash: the
 * funding, the cash side of each trade with the fees of its execution) with the balance after each,
 * and the futures lines (each trade of a future with the profit or loss it settled in cash).
 */
public class AccountStatementAnswers {
    static final String START_BALANCE = "Cash balance at the start of business day";

    private final TradingServerStandIn server;

    public AccountStatementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<Statement> getCashStatements(AccountVersion accountIdentity, int from, int to, Currency currency)
        throws AccountNotFoundException
    {
        return cash(book(accountIdentity).getTransfers(), from, to);
    }

    public Collection<Statement> getFuturesCashStatements(AccountVersion accountIdentity, int from, int to,
        Currency currency) throws AccountNotFoundException
    {
        return futures(book(accountIdentity).getTransfers(), from, to);
    }

    /**
     * The cash lines and the futures lines together: the cash lines, in which each trade of a future
     * is already listed with the profit or loss it settled and the fees of its execution.
     */
    public Collection<Statement> getStatement(AccountVersion accountIdentity, int from, int to, Currency currency)
        throws AccountNotFoundException
    {
        return getCashStatements(accountIdentity, from, to, currency);
    }

    public Collection<Statement> getStatement(AccountVersion accountIdentity, int from, int to)
        throws AccountNotFoundException
    {
        return getStatement(accountIdentity, from, to, Currency.USD);
    }

    /**
     * Each day's start-of-day balance line, then its lines; the client keeps the lines of a narrower
     * period it asks, so each day's balance line is there for a period starting that day.
     */
    static List<Statement> cash(List<Transfer> transfers, int from, int to) {
        double balance = 0;
        for (Transfer t : transfers)
            if (t.getInstrument().isUsd() && t.getTradeDayId() < from)
                balance += t.getAmount();
        List<Statement> result = new ArrayList<>();
        for (int day = from; day <= to; day++) {
            result.add(new Statement(day, TimeDef.SERVER.getById(day).day_start, Statement.START_OF_DAY_BALANCE, null,
                START_BALANCE, 0, 0, 0, balance, false));
            Statement statement = null;
            long execution = 0;
            for (Transfer t : transfers) {
                if (!t.getInstrument().isUsd() || t.getTradeDayId() != day)
                    continue;
                if (statement == null || !t.isCommissionFeeTransfer() || t.getExecutionId() == 0
                    || t.getExecutionId() != execution)
                {
                    statement = new Statement();
                    result.add(statement);
                    execution = t.getExecutionId();
                }
                statement.addConvertedCashTransfer(t, t.getAmount());
                balance += t.getAmount();
                statement.setBalance(balance);
            }
        }
        return result;
    }

    /**
     * Each trade of a future with what its cash side settled.
     */
    static List<Statement> futures(List<Transfer> transfers, int from, int to) {
        List<Statement> result = new ArrayList<>();
        double balance = 0;
        for (Transfer t : transfers) {
            if (!t.getInstrument().isFuture())
                continue;
            double settled = settled(transfers, t);
            balance += settled;
            if (t.getTradeDayId() < from || t.getTradeDayId() > to)
                continue;
            FuturesStatement statement = new FuturesStatement();
            statement.addConvertedFuturesTransfer(t, settled);
            statement.setBalance(balance);
            result.add(statement);
        }
        return result;
    }

    /** The cash that the trade's execution moved. */
    private static double settled(List<Transfer> transfers, Transfer trade) {
        for (Transfer t : transfers)
            if (t.getInstrument().isUsd() && t.getExecutionId() == trade.getExecutionId() && t.getTime() == trade.getTime()
                && t.getOrderId() == trade.getOrderId())
                return t.getAmount();
        return 0;
    }

    private AccountBook book(AccountVersion version) throws AccountNotFoundException {
        return server.getAccounts().find(version.getAccountKey(), server.getSessions().current().user);
    }
}
