/*
 * Margin result calculator for transactions built by MLTransactionMapper. When a margin result is
 * given, its projected account is processed instead of the mapped account. Requests for
 * transactions the mapper marked as position-closing are limited to quantity and cash effect.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.MarginTransactionRequest;
import com.ameritrade.jasom.margins.service.domain.StockTransaction;
import com.ameritrade.jasom.margins.service.domain.Transaction;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

public class MLTransactionResultCalculator extends AbstractMLTransactionResultCalculator {
    /**
     * Same mapper passed to the superclass; kept here to query its position-close marks.
     */
    private final MLTransactionMapper mlTransactionMapper;

    public MLTransactionResultCalculator(MLAccountMapper accountMapper, MLTransactionMapper mlTransactionMapper,
        boolean stopOnMarginError, MLTradingType tradingType)
    {
        super(accountMapper, mlTransactionMapper, stopOnMarginError, tradingType);
        this.mlTransactionMapper = mlTransactionMapper;
    }

    @Override
    protected Account selectAccountToProcess(Account tdaAccount, MarginResult marginResult) {
        return marginResult == null ? tdaAccount : marginResult.getProjectedAccount();
    }

    @Override
    protected void prepareForNextTransaction(MarginResult marginResult, Transaction previousTransaction) {
    }

    @Override
    protected MarginTransactionRequest createMarginRequest(Account account, Transaction transaction, long calculationTime) {
        MarginTransactionRequest marginRequest = super.createMarginRequest(account, transaction, calculationTime);

        // The mapper's set holds the transaction objects it created, so only those same instances
        // match.
        if (mlTransactionMapper.isPositionCloseTransaction(transaction)) {
            marginRequest.setMarginProcessingLevel(MarginTransactionRequest.MarginProcessingLevel.QuantityandCashEffectOnly);
        }

        return marginRequest;
    }

    @Override
    protected boolean isMatchingTransactionType(Transaction transaction, String transactionType) {
        // Only stock transactions can match; the underlying security type is compared ignoring
        // case.
        return transaction instanceof StockTransaction && transactionType.equalsIgnoreCase(((StockTransaction) transaction).getPosition().getSecurity().getMainUnderlyingSecurity().getType());
    }
}
