/*
 * Gathers a pending change for one account: affected symbols, remargin and hard-reset flags
 * combined by OR, and the listeners to notify. fire delivers the change to each listener. getKey
 * gives the account id for FailureLimiter, and the request time tracks how long ago the change was
 * last requested.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class AccountChange implements FailureLimiter.KeyProvider<Integer> {

	private Account account;
	private final Set<String> symbols;
	private boolean hardReset;
	private boolean remargin;
	/**
	 * An unmodifiable view of symbols, so it reflects later additions and clears.
	 */
	private final Set<String> immutableSymbols;
	private final Set<AccountChangeListener> listeners;
	private final Set<AccountChangeListener> immutableListeners;
	/**
	 * Zero until updateRequestTime is called, so timeSinceRequest then returns the full current
	 * epoch milliseconds.
	 */
	private long lastRequestTime;

	public boolean isRemargin() {
		return remargin;
	}

	public AccountChange(Account account, Set<String> symbols, boolean remargin, boolean hardReset, AccountChangeListener listener) {
		this.account = account;
		this.symbols = new HashSet<>(symbols);
		this.immutableSymbols = Collections.unmodifiableSet(this.symbols);
		this.remargin = remargin;
		this.hardReset = hardReset;

		this.listeners = new HashSet<>(Collections.singleton(listener));
		this.immutableListeners = Collections.unmodifiableSet(this.listeners);
	}

	/**
	 * The copy gets its own symbol and listener sets, so later edits to one change do not affect
	 * the other.
	 */
	public AccountChange(AccountChange change) {
		this.account = change.account;
		this.symbols = new HashSet<>(change.symbols);
		this.immutableSymbols = Collections.unmodifiableSet(this.symbols);
		this.remargin = change.remargin;
		this.hardReset = change.hardReset;

		this.listeners = new HashSet<>(change.listeners);
		this.immutableListeners = Collections.unmodifiableSet(this.listeners);

		this.lastRequestTime = change.lastRequestTime;
	}

	public Account getAccount() {
		return account;
	}

	/**
	 * Resets the pending updates but keeps the account and the last request time.
	 */
	public void clearUpdates() {
		this.symbols.clear();
		this.remargin = false;
		this.hardReset = false;
		this.listeners.clear();
	}

	public void addSymbols(Collection<String> symbols) {
		this.symbols.addAll(symbols);
	}

	public void addListener(AccountChangeListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * OR-merging means that once a flag is set it stays true until clearUpdates.
	 */
	public void affectRemargin(boolean remargin) {
		this.remargin |= remargin;
	}
	public void affectHardReset(boolean hardReset) {
		this.hardReset |= hardReset;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	@Override
	public Integer getKey() {
		return account.getAccountId();
	}

	public void updateRequestTime() {
		lastRequestTime = System.currentTimeMillis();
	}

	public long timeSinceRequest() {
		return System.currentTimeMillis() - lastRequestTime;
	}

	/**
	 * Listeners receive the live symbols set, not the unmodifiable view.
	 */
	public void fire() {
		for (AccountChangeListener listener : listeners)
			listener.onAccountChange(hardReset, account, this.symbols);
	}
}
