/*
 * A mutable, serializable named list of account entries identified by an integer id. An unnamed
 * list reports a synthetic name made of a fixed prefix and its id. Each entry carries its list id,
 * and setId keeps the entries in step. Static helpers collect account ids, index lists by id and
 * pool entries across lists.
 */
package com.fenvetro.tos.data;

import com.fenvetro.util.IntHashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class AccountList implements Serializable {

	public static final int ID_UNDEFINED = 0;

	public static final int NAME_DB_LENGTH = 40;

	public static final String ANONYMOUS_LIST_PREFIX = "ANONYMOUS_LIST_";

	private static final long serialVersionUID = 1751152020341807229L;

	private int id;

	private String name;

	private List<AccountListEntry> accountEntries;

	public AccountList(int id, String name) {
		this(id, name, new ArrayList<>(0));
	}

	public AccountList(int id, String name, Collection<AccountListEntry> accountEntries) {
		this.id = id;
		// A name equal to the synthetic one is stored as null. List 7 given "ANONYMOUS_LIST_7"
		// therefore keeps no name, and getName rebuilds it from the id, so after setId(9) the list
		// reports "ANONYMOUS_LIST_9".
		this.name = getAnonymousName(id).equals(name) ? null : name;
		// The entries are copied into a list the object owns, so adding to or removing from the
		// caller's collection later does not alter this list.
		this.accountEntries = new ArrayList<>(accountEntries);
	}

	public void addEntry(String accountCode) {
		accountEntries.add(new AccountListEntry(id, accountCode));
	}

	public void addEntry(AccountKey accountKey) {
		accountEntries.add(new AccountListEntry(id, accountKey));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
		// Entries compare and hash by list id, so an entry already placed in a hash-based set
		// under the old id will not be found there after this call.
		for (AccountListEntry entry : getAccountEntries()) {
			entry.setListId(id);
		}
	}

	@NotNull
	public String getName() {
		return this.name == null ? getAnonymousName(id) : this.name;
	}

	private static String getAnonymousName(int id) {
		return ANONYMOUS_LIST_PREFIX + id;
	}

	public List<AccountListEntry> getAccountEntries() {
		return accountEntries;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEmpty() {
		return accountEntries.isEmpty();
	}

	@Override
	public String toString() {
		// This returns the stored field, which is null for an unnamed list, unlike getName.
		return name;
	}

	public String listAllAccounts() {
		return StringUtils.join(accountEntries, ", ");
	}

	public void removeDuplicateEntries() {
		// The LinkedHashSet drops entries that share list id and account code and keeps the order
		// in which each first appeared.
		accountEntries = new ArrayList<>(new LinkedHashSet<>(accountEntries));
	}

	public static Set<Integer> getAccountIds(AccountList accountList) {
		if (accountList == null) {
			// A null list yields null, not an empty set. Entries with the same account id collapse
			// into one.
			return null;
		}
		Set<Integer> result = new HashSet<>(accountList.getAccountEntries().size());
		for (AccountListEntry e : accountList.getAccountEntries()) {
			result.add(e.getAccountId());
		}
		return result;
	}

	public static Map<Integer, AccountList> getIndexedList(Collection<AccountList> accountLists) {
		IntHashMap<AccountList> result = new IntHashMap<>();
		for (AccountList accountList : accountLists) {
			result.put(accountList.getId(), accountList);
		}
		return result;
	}

	public static Set<AccountListEntry> getEntries(Collection<AccountList> accountLists) {
		Set<AccountListEntry> accountListEntries = new HashSet<>();
		for (AccountList l : accountLists) {
			// Entry equality includes the list id, so the same account code in two different lists
			// gives two entries.
			accountListEntries.addAll(l.getAccountEntries());
		}
		return accountListEntries;
	}

}
