/*
 * Wraps margin-service orders as order transactions for the margin calculation, building the list
 * once in the constructor. An order becomes an OrderTransaction if it has no relationship or is
 * the main order of its own relationship. Other members of a relationship are left out, so a
 * linked group yields one transaction. The getters expose that fixed list.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderTransaction;
import com.ameritrade.jasom.margins.service.domain.Relationship;
import com.ameritrade.jasom.margins.service.domain.Transaction;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.tda.margin.mapping.api.TransactionMapper;

import java.util.ArrayList;
import java.util.List;

public class MLOrderTransactionMapper implements TransactionMapper {
    private static final Logging log = Logging.getLogging(MLOrderTransactionMapper.class);

    static {
        log.configureDebugEnabled(false);
    }

    private final List<Transaction> transactions;

    public MLOrderTransactionMapper(List<com.ameritrade.jasom.margins.service.domain.Order> transactionOrders) {
        transactions = createTransactions(transactionOrders);
    }

    private static List<Transaction> createTransactions(List<Order> tdaOrders) {
        List<Transaction> result = new ArrayList<>(tdaOrders.size());
        for (Order tdaOrder : tdaOrders) {
            Relationship relationship = tdaOrder.getRelationship();
            // This is an identity comparison, so an order counts as main only if it is the exact
            // object the relationship names.
            if (relationship == null || relationship.getMainOrder() == tdaOrder) {
                result.add(createOrderTransaction(tdaOrder));
            }
        }

        return result;
    }

    private static OrderTransaction createOrderTransaction(Order tdaOrder) {
        OrderTransaction result = new OrderTransaction();

        result.setOrder(tdaOrder);
        result.setTransactionType(Transaction.TransactionType.Order);

        return result;
    }

    @Override
    public boolean hasTransactions() {
        return !transactions.isEmpty();
    }

    @Override
    public List<Transaction> getTransactions() {
        // Returns the internal list itself rather than a copy.
        return transactions;
    }
}
