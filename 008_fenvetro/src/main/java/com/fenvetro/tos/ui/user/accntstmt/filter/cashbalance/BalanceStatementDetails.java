/*
 * Reduces plain and forex statements to a code and an amount, so one set of filter predicates can
 * test both kinds.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance;

import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.data.forex.statement.ForexStatement;

/**
 * Wrapper for statements to use in filtering.
 */
public class BalanceStatementDetails {

    private final String code;
    private final double amount;

    public BalanceStatementDetails(Statement statement) {
        this(statement.getCode(), statement.getAmount());
    }

    public BalanceStatementDetails(ForexStatement statement) {
        // Forex statements supply their type's name as the code that filter predicates compare.
        this(statement.getType().getName(), statement.getAmount());
    }

    private BalanceStatementDetails(String code, double amount) {
        this.code = code;
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }
}
