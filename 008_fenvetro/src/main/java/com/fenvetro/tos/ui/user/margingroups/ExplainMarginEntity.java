/*
 * Immutable record that pairs a position's margining with its account and an extra explanation
 * string. ExplainMarginingMap creates these records, and MarginGroupsModel expands each one into
 * table rows.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.math.PositionMargining;

public class ExplainMarginEntity {
    private final PositionMargining positionMargining;
    private final Account account;
    private final String extraExplanation;

    public ExplainMarginEntity(PositionMargining positionMargining, Account account, String extraExplanation) {
        this.positionMargining = positionMargining;
        this.account = account;
        this.extraExplanation = extraExplanation;
    }

    public PositionMargining getPositionMargining() {
        return positionMargining;
    }

    public Account getAccount() {
        return account;
    }

    public String getExtraExplanation() {
        return extraExplanation;
    }
}
