/*
 * One account's membership in an account list, made of a list id and an account key. Equality and
 * hash use only the list id and the account code, so two entries for the same code in the same
 * list match even if their keys differ in other fields.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class AccountListEntry implements Serializable, Comparable<AccountListEntry> {

	private static final long serialVersionUID = 275371313406506758L;

	private int listId;

	private AccountKey accountKey;

	public AccountListEntry(int accountListId, String accountCode) {
		this.listId = accountListId;
		this.accountKey = AccountKey.createByCode(accountCode);
	}

	public AccountListEntry(int accountListId, AccountKey accountKey) {
		this.listId = accountListId;
		// A null key is replaced by AccountKey.UNDEFINED, so the code and id getters have a key to
		// read from.
		this.accountKey = accountKey != null ? accountKey : AccountKey.UNDEFINED;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public AccountKey getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(AccountKey accountKey) {
		this.accountKey = accountKey;
	}

	public String getAccountCode() {
		return accountKey.getAccountCode();
	}

	public int getAccountId() {
		return accountKey.getAccountId();
	}

	public void setAccountCode(String accountCode) {
		this.accountKey = AccountKey.createByCode(accountCode);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AccountListEntry)) {
			return false;
		}
		AccountListEntry accountEntry = (AccountListEntry) obj;
		return listId == accountEntry.getListId() && accountKey.getAccountCode().equals(accountEntry.getAccountCode());
	}

	@Override
	public int hashCode() {
		// For example, list 2 with a code hashing to 10 gives 2 + 310 = 312.
		return listId + 31 * accountKey.getAccountCode().hashCode();
	}

	@Override
	public String toString() {
		return accountKey.getAccountCode();
	}

	@Override
	public int compareTo(@NotNull AccountListEntry o) {
		// Entries are ordered by the value from hashCode, so two unequal entries with the same
		// hash compare as 0.
		return Integer.compare(this.hashCode(), o.hashCode());
	}

}
