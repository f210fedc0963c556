/*
 * Wraps one ForexStatement as a row of the entity list used by ForexCashBalanceModel; its time
 * comes from the wrapped statement.
 */
package com.fenvetro.tos.ui.user.accntstmt.forex;

import com.fenvetro.tos.data.forex.statement.ForexStatement;

public class ForexStatementEntity {

    private final ForexStatement statement;

    public ForexStatementEntity(ForexStatement statement) {
        this.statement = statement;
    }

    public long getTime() {
        return statement.getTime();
    }

    public ForexStatement getStatement() {
        return statement;
    }
}
