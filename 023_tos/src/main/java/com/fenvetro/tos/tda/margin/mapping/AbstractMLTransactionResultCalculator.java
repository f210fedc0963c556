package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.Effect;
import com.ameritrade.jasom.margins.service.domain.MarginRequest;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.MarginTransactionRequest;
import com.ameritrade.jasom.margins.service.domain.Transaction;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.tda.margin.mapping.api.MLResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.api.TransactionMapper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * This is an abstract class for calculating balance effect for order, position or simulated trades as a transaction request.
 */
@SuppressWarnings("FieldCanBeLocal")
public abstract class AbstractMLTransactionResultCalculator implements MLResultCalculator {
    /**
     * Filters match by transaction type name through the subclass's isMatchingTransactionType.
     */
    private final Predicate<Transaction> FOREX_TRANSACTION_FILTER = t -> isMatchingTransactionType(t, "Forex");
    private final Predicate<Transaction> FUTURES_TRANSACTION_FILTER = t -> isMatchingTransactionType(t, "Futures");
    /**
     * Accepts every transaction that is neither forex nor futures.
     */
    private final Predicate<Transaction> SECURITIES_TRANSACTION_FILTER = FOREX_TRANSACTION_FILTER.negate().and(FUTURES_TRANSACTION_FILTER.negate());

    /**
     * Accumulates the effects of every processed request; nothing shown here ever resets it.
     */
    private final Effect effect = new Effect();

    protected final AccountSummary accountSummary;
    private final TransactionMapper transactionMapper;
    private final MLAccountMapper accountMapper;
    protected final boolean stopOnMarginError;

    protected MarginResult result;

    private Account originalAccount;
    private Predicate<Transaction> transactionFilter;

    /**
     * Prepares the {@link AbstractMLTransactionResultCalculator} instance for processing transactions.
     *
     * @param stopOnMarginError Whether to stop transaction processing on a margin calculation failure or not.
     */
    protected AbstractMLTransactionResultCalculator(MLAccountMapper accountMapper, TransactionMapper transactionMapper, boolean stopOnMarginError, MLTradingType tradingType) {
        this.transactionMapper = transactionMapper;
        this.stopOnMarginError = stopOnMarginError;
        this.accountMapper = accountMapper;

        accountSummary = accountMapper.getTosSummary();
        // Without transactions, the rules cache is not set up and the original account and filter
        // stay null.
        if (!transactionMapper.hasTransactions())
            return;
        MLRulesCache.getInstance(accountMapper.getMarginingContext()).setUp(accountMapper.getTosSummary());
        if (originalAccount == null) {
            originalAccount = accountMapper.createAccount(tradingType);
            transactionFilter = getFilterForAccount(originalAccount);
        }
    }

    /**
     * Calculates margin requirements for transactions as of the given time for the current state of the account.
     * @param calculationTime The time in milliseconds since January 1, 1970.
     */
    public MarginResult processTransactions(long calculationTime) {
        result = processTransactions(originalAccount, transactionMapper.getTransactions(), calculationTime);
        return result;
    }

    /**
     * Sets the starting state of the account used by processTransactions method.
     */
    public void setOriginalAccount(Account account) {
        // A null account is ignored, and the previous account and its filter stay in place.
        if (account != null) {
            originalAccount = account;
            transactionFilter = getFilterForAccount(account);
        }
    }

    @Override
    public MarginResult getResult() {
        return result;
    }

    /**
     * Returns the transaction to balance effect conversion result after
     * {@link #processTransactions(long) processTransactions} method calling.
     */
    public Effect getTransactionEffect() {
        return effect;
    }

    /**
     * Estimates balance impact of given transactions on initial account and returns result of last estimation
     * @param tdaAccount Initial account before transactions were applied.
     * @param transactions List of transactions
     * @param calculationTime The time in milliseconds since January 1, 1970.
     * @return effect of the last transaction on the account
     */
    protected MarginResult processTransactions(Account tdaAccount, List<Transaction> transactions, long calculationTime) {
        MarginResult marginResult = null;
        // A set, so a warning repeated by several transactions is reported once in the returned
        // result.
        Set<MarginsError> warnings = new HashSet<>();
        for (Transaction transaction : transactions) {
            // The account and filter are reselected before the filter check. A skipped transaction
            // leaves marginResult unchanged, so the next one is processed against the same state.
            Account account = selectAccountAndFilterToProcess(tdaAccount, marginResult);
            if (!transactionFilter.test(transaction))
                continue;
            marginResult = processRequest(account, transaction, calculationTime);
            warnings.addAll(marginResult.getWarnings());
            // On a stop, the failing transaction's result is returned with all warnings gathered
            // so far, and prepareForNextTransaction is not called.
            if (shouldStop(marginResult)) {
                if (!warnings.isEmpty())
                    marginResult.setWarnings(new ArrayList<>(warnings));
                return marginResult;
            }
            prepareForNextTransaction(marginResult, transaction);
        }
        // If no transaction passed the filter, the result is null and replaces any earlier result.
        if (marginResult != null && !warnings.isEmpty())
            marginResult.setWarnings(new ArrayList<>(warnings));
        result = marginResult;
        return marginResult;
    }

    protected abstract void prepareForNextTransaction(MarginResult marginResult, Transaction transaction);

    /**
     * Selects account for processing transaction
     *
     * @param tdaAccount     Original account from request
     * @param marginResult Margin result
     * @return account selected for processing next transaction
     */
    private Account selectAccountAndFilterToProcess(Account tdaAccount, MarginResult marginResult) {
        Account selectedAccount = selectAccountToProcess(tdaAccount, marginResult);
        transactionFilter = getFilterForAccount(selectedAccount);
        return selectedAccount;
    }

    protected abstract Account selectAccountToProcess(Account tdaAccount, MarginResult marginResult);

    /**
     * Processes one transaction
     *
     * @param account     Original account from request or account which was altered by estimated effects of one or more
     *                    previous transactions.
     * @param transaction Next transaction
     * @param calculationTime The time in milliseconds since January 1, 1970.
     * @return exact effect of this transaction applied to this account.
     */
    protected MarginResult processRequest(Account account, Transaction transaction, long calculationTime) {
        MarginTransactionRequest marginRequest = createMarginRequest(account, transaction, calculationTime);
        MarginResult process = marginRequest.process();
        // The engine's transaction effect is recorded before any custom result replaces the
        // returned value.
        effect.add(marginRequest.getTransaction().getEffect());
        // Only orders can get a custom margin result.
        if (transaction.getTransactionType() == Transaction.TransactionType.Order && accountMapper.isCustomMarginResultRequired(process)) {
            return MLBalanceResultCalculator.customMarginResultCalculator(account, accountMapper, calculationTime, null, process);
        }
        return process;
    }

    /**
     * Creates margin transaction request
     *
     * @param account     Original account from request or account which was altered by estimated effects of one or more
     *                    previous transactions.
     * @param transaction Next transaction
     * @param calculationTime The time in milliseconds since January 1, 1970.
     * @return created request
     */
    protected MarginTransactionRequest createMarginRequest(Account account, Transaction transaction, long calculationTime) {
        MarginTransactionRequest marginRequest = new MarginTransactionRequest(
                account,
                transaction,
                MarginRequest.Pricing.RealTime);
        marginRequest.setErrorLevel(MarginsError.ErrorLevel.Conditional);
        // Only the instant comes from calculationTime; the calendar uses the default time zone and
        // locale.
        Calendar requestDate = Calendar.getInstance();
        requestDate.setTimeInMillis(calculationTime);
        marginRequest.setRequestDate(requestDate);
        return marginRequest;
    }

    private boolean shouldStop(MarginResult marginResult) {
        // Errors are checked on every result, even when stopOnMarginError is false. Stopping looks
        // only at this transaction's own warnings, not the accumulated set.
        MLMappingHelper.checkErrors(accountSummary, marginResult);
        return stopOnMarginError && !marginResult.getWarnings().isEmpty();
    }

    private Predicate<Transaction> getFilterForAccount(Account tdaAccount) {
        // Any funds type other than Forex or Futures is treated as securities.
        switch (tdaAccount.getTradingFundsType()) {
            case Forex:
                return FOREX_TRANSACTION_FILTER;
            case Futures:
                return FUTURES_TRANSACTION_FILTER;
            default:
                return SECURITIES_TRANSACTION_FILTER;
        }
    }

    protected abstract boolean isMatchingTransactionType(Transaction transaction, String transactionType);
}
