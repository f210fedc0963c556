/*
 * Callback that receives an account change, its affected symbols and the hard-reset flag.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;

import java.util.Set;

public interface AccountChangeListener {
	void onAccountChange(boolean hardReset, Account account, Set<String> affectedSymbols);
}
