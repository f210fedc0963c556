/*
 * Adapts the shared transaction result calculator to order transactions. Without a margin result
 * the given account is processed; otherwise processing uses that result's current account. Before
 * the next transaction, the previous transaction's order is added to that current account, so
 * orders build up one after another. A transaction matches a type name only when every part's main
 * underlying security type equals it, ignoring case.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.OrderTransaction;
import com.ameritrade.jasom.margins.service.domain.Transaction;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

public class MLOrderTransactionResultCalculator extends AbstractMLTransactionResultCalculator {
    public MLOrderTransactionResultCalculator(MLAccountMapper accountMapper, MLOrderTransactionMapper transactionMapper,
                                              boolean stopOnMarginError, MLTradingType tradingType) {
        super(accountMapper, transactionMapper, stopOnMarginError, tradingType);
    }

    @Override
    protected Account selectAccountToProcess(Account tdaAccount, MarginResult marginResult) {
        return marginResult == null ? tdaAccount : marginResult.getCurrentAccount();
    }

    @Override
    protected void prepareForNextTransaction(MarginResult marginResult, Transaction previousTransaction) {
        // The cast assumes every transaction handled here is an OrderTransaction, which is what
        // MLOrderTransactionMapper produces.
        marginResult
            .getCurrentAccount()
            .addOrder(((OrderTransaction) previousTransaction).getOrder());
    }

    @Override
    protected boolean isMatchingTransactionType(Transaction transaction, String transactionType) {
        // An order with no parts matches any type name, because allMatch on an empty stream
        // returns true.
        return transaction instanceof OrderTransaction &&
            ((OrderTransaction) transaction)
                .getOrder()
                .getOrderParts()
                .stream()
                .allMatch(part -> transactionType.equalsIgnoreCase(part.getSecurity()
                        .getMainUnderlyingSecurity()
                        .getType()));
    }
}
