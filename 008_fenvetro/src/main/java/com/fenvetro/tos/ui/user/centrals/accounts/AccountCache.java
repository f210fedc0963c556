/*
 * Caches accounts by their numeric id, with lookups, a bulk presence check, and pruning to a given
 * id set.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongIterator;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;

import java.util.Collection;
import java.util.Collections;

public class AccountCache {
	private final LongMap<Account> cachedAccounts = new LongHashMap<>();
	/**
	 * A read-only wrapper built once around the map's values, which getAccounts hands out so
	 * callers can't change the cache through it.
	 */
	private final Collection<Account> immutable = Collections.unmodifiableCollection(cachedAccounts.values()); 
	
	public boolean containsAll(LongSet keys) {
		// Returns true when the key set is empty, and false at the first id that isn't cached.
		LongIterator longIterator = keys.longIterator();
		while (longIterator.hasNext()) {
			if (!cachedAccounts.containsKey(longIterator.next()))
				return false;
		}
		return true;
	}
	
	public void retainAll(LongSet keys) {
		// Removes entries through the key iterator, so the map can change while it is being
		// walked.
		LongIterator longIterator = cachedAccounts.longKeySet().longIterator();
		while (longIterator.hasNext()) 
			if (!keys.contains(longIterator.next()))
				longIterator.remove();
	}

	public Account addAccount(Account account) {
		// An account with the same id replaces the earlier entry, and the method returns what the
		// map's put returns.
		return cachedAccounts.put(account.getAccountId(), account);
	}

	public Account getAccount(long accountId) {
		return cachedAccounts.get(accountId);
	}

	public int size() {
		return cachedAccounts.size();
	}

	public Collection<Account> getAccounts() {
		return immutable;
	}
}
