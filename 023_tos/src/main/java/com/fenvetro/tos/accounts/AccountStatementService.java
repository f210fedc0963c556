package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Service method for retrieving bulk account statements (i.e. not only account cash, all account positions (equity, futures, forex) as well).
 * Bulk account statements, returned by these methods, do not contain their transactions, they only contain datestamp, account information and balances info.
 * In order to pull transactions for a particular statement, {@link StatementService#getStatementDetails(Statement)}
 */
@RMIServiceInterface
public interface AccountStatementService {
    /**
     * Retrieves a collection of bulk statements (that do not contain any details for them, but have start and end daily balances)
     * for a particular account.
     * The bulk statements include: all cash statements and all positions statements (excluding mutual funds).
     * @param accountIdentity an AccountIdentity to retrieve statements for
     * @param from number of first statement to retrieve
     * @param to number of last statement to retrieve
     * @return a collection of bulk statements with beginning and ending balances
     * @throws AccountNotFoundException
     */
    Collection<Statement> getStatement(AccountVersion accountIdentity, int from, int to) throws RemoteException, AccountNotFoundException;

    /**
     * Retrieves a collection of bulk statements (that do not contain any details for them, but have start and end daily balances)
     * for a provided currency. Positions statements for this case will always contain beginning and ending balances as well as all valid trades.
     * If the currency is omitted or null, it returns only cash statements (like {@link AccountStatementService#getCashStatements(AccountVersion, int, int, Currency)}).
     * If the currency is set, it will return all the statements for the specified currency and all other positions statements
     * @param accountIdentity an AccountIdentity to retrieve statements for
     * @param from number of first statement to retrieve
     * @param to number of last statement to retrieve
     * @param currency a currency to filter cash statement with. If omitted or null, will return only cash statements
     * @return a collection of bulk statements
     * @throws RemoteException on connection error
     * @throws AccountNotFoundException if an invalid accountId is provided
     */
    Collection<Statement> getStatement(AccountVersion accountIdentity, int from, int to, Currency currency) throws RemoteException, AccountNotFoundException;

    /**
     * Retrieves a collection of bulk statements (that do not contain any details for them, but have start and end daily balances)
     * containing only the cash transactions
     * @param accountIdentity an AccountIdentity to retrieve statements for
     * @param from number of first statement to retrieve
     * @param to number of last statement to retrieve
     * @param currency a currency to filter cash statements with, can be skipped or null. In this case, will return all cash statements for all currencies
     * @return a collection of cash statements
     * @throws RemoteException on connection error
     * @throws AccountNotFoundException if an invalid accountId is provided
     */
    Collection<Statement> getCashStatements(AccountVersion accountIdentity, int from, int to, Currency currency) throws RemoteException, AccountNotFoundException;

    /**
     * Retrieves a collection of bulk statements (that do not contain any details for them, but have start and end daily balances)
     * containing only cash ng future accounts transactions, based on the statements by version
     * @param accountIdentity an AccountIdentity to retrieve statements for
     * @param from number of first statement to retrieve
     * @param to number of last statement to retrieve
     * @param currency a currency to filter cash statements with, can be set as null. In this case, will return all cash statements for all currencies
     * @return a collection of cash statements
     * @throws RemoteException on connection error
     * @throws AccountNotFoundException if an invalid accountId is provided
     */
    Collection<Statement> getFuturesCashStatements(AccountVersion accountIdentity, int from, int to, Currency currency) throws RemoteException, AccountNotFoundException;

    /**
     * Retrieves a bulk statements collection (that does not contain details)
     * @param accountIdentity an AccountIdentity to retrieve statements for
     * @param from number of first statement to retrieve
     * @param to number of last statement to retrieve
     * @param currencyFilter a currency to filter cash statement with. If omitted or null, will return only cash statements
     * @param includeTransactions if true, bulk statements contain all the transactions in them. Otherwise the transactions collection will be empty
     * @return a collection of bulk statements with beginning and ending balances. The statements contain transactions only if {@param includeTransactions} is set to true
     * @throws AccountNotFoundException
     * @throws RemoteException on connection error
     */
    Collection<Statement> getStatement(AccountVersion accountIdentity, int from, int to, Currency currencyFilter, boolean includeTransactions) throws AccountNotFoundException, RemoteException;

    /**
     * The same as {@link AccountStatementService#getStatement(AccountVersion, int, int, Currency, boolean)}, but the
     * returned statements will store the history of transactions and will be orders according to a timeline
     * @param account an Account to retrieve statements for
     * @param currencyFilter a currency to filter cash statement with. If omitted or null, will return only cash statements
     * @param includeTransactions if true, bulk statements contain all the transactions in them. Otherwise the transactions collection will be empty
     * @return a collection of bulk statements with beginning and ending balances. The statements contain transactions only if {@param includeTransactions} is set to true
     * @throws AccountNotFoundException
     * @throws RemoteException on connection error
     */
    Collection<Statement> getStatement(Account account, Currency currencyFilter, boolean includeTransactions) throws AccountNotFoundException, RemoteException;

    /**
     * The same as {@link AccountStatementService#getStatement(AccountVersion, int, int, Currency, boolean)}, but only
     * the cash statements are returned
     */
    Collection<Statement> getCashStatements(Account account, Currency currencyFilter, boolean includeTransactions) throws AccountNotFoundException, RemoteException;

    /**
     * Account-based futures cash counterpart of getFuturesCashStatements(AccountVersion, int, int,
     * Currency), shaped like getCashStatements(Account, Currency, boolean). It takes no from/to
     * range. The boolean decides whether each returned statement carries its transactions, and a
     * null currencyFilter is passed through to the service like in the other Account-based
     * overloads. Failures surface as AccountNotFoundException or RemoteException, matching the
     * other methods of this service.
     */
    Collection<Statement> getFuturesCashStatements(Account accountGroup, Currency currencyFilter, boolean pullTransactions) throws AccountNotFoundException, RemoteException;
}
