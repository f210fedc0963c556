/*
 * Callback pair through which PositionSummaryUpdater reports each refresh of the summary data.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;

public interface PositionSummaryListener {
    void beforeRefresh();
    void positionSummaryUpdated(String refSymbol, Account account, Position position, Balance balance);
}
