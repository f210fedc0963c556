/*
 * Callback by which an AccountHistoryAgent reports that its filtered history changed.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

public interface AccountHistoryListener {
    public void accountHistoryChanged(AccountHistoryAgent agent);
}
