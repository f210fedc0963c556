/*
 * Callback for account changes; AnyAccountAgent sends a null account and symbols after unmuting.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;

import java.util.Set;

public interface AccountListener {
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols);
}
