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
import java.util.function.Predicate;

/**
 * Answers the account statement of a period of days (day ids, both included) from the account's
 * history: the cash lines (for each day the balance it starts with, then each transfer of cash: the
 * funding, the cash side of each trade with the fees of its execution) with the balance after each,
 * and the futures lines of the futures account's cash (for each day the balance it starts with, then
 * each trade of a future with the profit or loss it settled and the fees charged on it). The cash
 * lines alone leave out the cash of the futures account, which the futures lines tell; the combined
 * statement lists both as cash lines.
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
        AccountBook book = book(accountIdentity);
        return cash(book.getTransfers(), t -> !book.isFuturesCash(t), from, to);
    }

    public Collection<Statement> getFuturesCashStatements(AccountVersion accountIdentity, int from, int to,
        Currency currency) throws AccountNotFoundException
    {
        AccountBook book = book(accountIdentity);
        return futures(book.getTransfers(), book::isFuturesCash, from, to);
    }

    /**
     * The cash lines and the futures lines together: the cash lines with the cash of the futures
     * account, each trade of a future listed with the profit or loss it settled and the fees of its
     * execution.
     */
    public Collection<Statement> getStatement(AccountVersion accountIdentity, int from, int to, Currency currency)
        throws AccountNotFoundException
    {
        return cash(book(accountIdentity).getTransfers(), t -> true, from, to);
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
    static List<Statement> cash(List<Transfer> transfers, Predicate<Transfer> listed, int from, int to) {
        double balance = 0;
        for (Transfer t : transfers)
            if (t.getInstrument().isUsd() && listed.test(t) && t.getTradeDayId() < from)
                balance += t.getAmount();
        List<Statement> result = new ArrayList<>();
        for (int day = from; day <= to; day++) {
            result.add(startOfDay(day, balance));
            Statement statement = null;
            long execution = 0;
            for (Transfer t : transfers) {
                if (!t.getInstrument().isUsd() || !listed.test(t) || t.getTradeDayId() != day)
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
     * As the cash lines, for the futures account: each day's start-of-day balance line, then each
     * trade of a future that day with the cash of the futures account that follows it in the
     * history (what its cash side settled, the fees charged on it); the balance is the futures
     * account's cash after it.
     */
    static List<Statement> futures(List<Transfer> transfers, Predicate<Transfer> futuresCash, int from, int to) {
        double balance = 0;
        for (Transfer t : transfers)
            if (futuresCash.test(t) && t.getTradeDayId() < from)
                balance += t.getAmount();
        List<Statement> result = new ArrayList<>();
        for (int day = from; day <= to; day++) {
            result.add(new FuturesStatement(startOfDay(day, balance)));
            Transfer trade = null;
            FuturesStatement statement = null;
            for (Transfer t : transfers) {
                if (t.getTradeDayId() != day)
                    continue;
                if (t.getInstrument().isFuture()) {
                    trade = t;
                    statement = new FuturesStatement();
                    statement.addConvertedFuturesTransfer(t, 0);
                    statement.setBalance(balance);
                    result.add(statement);
                } else if (statement != null && futuresCash.test(t)) {
                    if (t.isCommissionFeeTransfer())
                        statement.addConvertedCashTransfer(t, t.getAmount());
                    else
                        statement.addConvertedFuturesTransfer(trade, t.getAmount());
                    balance += t.getAmount();
                    statement.setBalance(balance);
                }
            }
        }
        return result;
    }

    private static Statement startOfDay(int day, double balance) {
        return new Statement(day, TimeDef.SERVER.getById(day).day_start, Statement.START_OF_DAY_BALANCE, null,
            START_BALANCE, 0, 0, 0, balance, false);
    }

    private AccountBook book(AccountVersion version) throws AccountNotFoundException {
        return server.getAccounts().find(version.getAccountKey(), server.getSessions().current().user);
    }
}
