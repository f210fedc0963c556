/*
 * A table row that pairs one Statement with the currency and account key it was built with. All
 * three fields are fixed at construction. CashPeriodManager.updateValues creates one per sorted
 * statement, taking the key from the current account version.
 */
package com.fenvetro.tos.ui.user.accntstmt.viewbalances;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;

public class StatementNode {
    private final Currency currency;
    private final AccountKey accountKey;
    private final Statement statement;

    public StatementNode(Statement statement, Currency currency, AccountKey accountKey) {
        this.statement = statement;
        this.currency = currency;
        this.accountKey = accountKey;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Statement getStatement() {
        return statement;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    @Override
    public String toString() {
        // Returns null rather than a text when no statement is held.
        return statement != null ? statement.toString() : null;
    }

}
