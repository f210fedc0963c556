/*
 * Lists the account filters for the report, each printed through toString as its display label.
 */
package com.fenvetro.tos.data.risks.expiration;

import java.util.EnumSet;

/**
 * Supported account scopes for Expiration Risk report.
 */
public enum AccountScope {

	ALL_ACCOUNTS("All accounts"),
	UNCLAIMED_ACCOUNTS("Unclaimed accounts"),
	MY_CLAIMED_ACCOUNTS("My claimed accounts"),
	ACCOUNTS_CLAIMED_BY("Accounts claimed by");
	private String name;

	private AccountScope(final String name) {
		this.name = name;
	}

	/**
	 * Groups the two scopes that select claimed accounts.
	 */
	public static final EnumSet<AccountScope> CLAIMED = EnumSet.of(MY_CLAIMED_ACCOUNTS, ACCOUNTS_CLAIMED_BY);

	@Override
	public String toString() {
		return name;
	}
}
