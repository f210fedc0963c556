/*
 * Records the changes between account lists as four collections: lists added, lists removed,
 * entries added and entries removed. Two static factories build it. One compares a single old list
 * with a single new one, the other compares maps of lists keyed by id. Both find the entry changes
 * as set differences, using AccountListEntry equality on list id and account code. Callers can
 * then test hasChanges, collect the affected list ids or get a counts summary.
 */
package com.fenvetro.tos.data;

import com.fenvetro.util.IntHashSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountListDelta implements Serializable {

	/**
	 * Shared instance returned when both single lists are null. Its collections are immutable
	 * empty ones.
	 */
	public static final AccountListDelta NO_CHANGES = new AccountListDelta(Collections.emptyList(),
			Collections.emptyList(), Collections.emptySet(), Collections.emptySet());

	private static final long serialVersionUID = 5500370169228769544L;

	private final Collection<AccountList> addedLists;

	private final Collection<AccountList> removedLists;

	private final Collection<AccountListEntry> addedEntries;

	private final Collection<AccountListEntry> removedEntries;

	public AccountListDelta(Collection<AccountList> addedLists, Collection<AccountList> removedLists,
			Collection<AccountListEntry> addedEntries, Collection<AccountListEntry> removedEntries) {
		// The collections are stored as given, without copying.
		this.addedLists = addedLists;
		this.removedLists = removedLists;
		this.addedEntries = addedEntries;
		this.removedEntries = removedEntries;
	}

	public Collection<AccountList> getAddedLists() {
		return addedLists;
	}

	public Collection<AccountList> getRemovedLists() {
		return removedLists;
	}

	public Collection<AccountListEntry> getAddedEntries() {
		return addedEntries;
	}

	public Collection<AccountListEntry> getRemovedEntries() {
		return removedEntries;
	}

	/**
	 * Only entry changes count here. A list added with no entries contributes no id.
	 */
	public Set<Integer> getAffectedListsIds() {
		Set<Integer> result = new IntHashSet();
		addedEntries.forEach(accountListEntry -> result.add(accountListEntry.getListId()));
		removedEntries.forEach(accountListEntry -> result.add(accountListEntry.getListId()));
		return result;
	}

	public boolean hasChanges() {
		return !addedLists.isEmpty() || !removedLists.isEmpty() || !addedEntries.isEmpty() || !removedEntries.isEmpty();
	}

	/**
	 * For example, one list added and two entries removed gives "Lists: 1 added, 0 removed;
	 * Entries: 0 added, 2 removed".
	 */
	public String getBriefDescription() {
		return String.format("Lists: %d added, %d removed; Entries: %d added, %d removed", addedLists.size(),
				removedLists.size(), addedEntries.size(), removedEntries.size());
	}

	/**
	 * When the old list is null, the new list and all its entries count as added, and a null new
	 * list is the mirror case. When both lists exist, no list is reported, and because entries
	 * compare by list id, a list whose id changed reports all its entries as removed and then
	 * re-added.
	 */
	public static AccountListDelta getDelta(AccountList oldList, AccountList newList) {
		if (oldList == null && newList == null) {
			return NO_CHANGES;
		}
		Set<AccountListEntry> oldEntries = oldList == null ? Collections.emptySet()
				: new HashSet<>(oldList.getAccountEntries());
		Set<AccountListEntry> newEntries = newList == null ? Collections.emptySet()
				: new HashSet<>(newList.getAccountEntries());
		return new AccountListDelta(oldList == null ? Collections.singleton(newList) : Collections.emptyList(),
				newList == null ? Collections.singleton(oldList) : Collections.emptyList(),
				setsDifference(newEntries, oldEntries), setsDifference(oldEntries, newEntries));
	}

	/**
	 * Lists are added or removed by key alone, so a list whose key appears in both maps is never
	 * reported, even if it was renamed. Entries from all lists are pooled before they are
	 * compared. For example, old {1:[A]} and new {1:[A,B], 2:[]} give list 2 added and entry B in
	 * list 1 added.
	 */
	public static AccountListDelta getDelta(Map<Integer, AccountList> oldListsByIds,
			Map<Integer, AccountList> newListsByIds) {
		Set<AccountListEntry> newEntries = new HashSet<>();
		for (AccountList accountList : newListsByIds.values()) {
			newEntries.addAll(accountList.getAccountEntries());
		}
		Set<AccountListEntry> oldEntries = new HashSet<>();
		for (AccountList accountList : oldListsByIds.values()) {
			oldEntries.addAll(accountList.getAccountEntries());
		}
		return new AccountListDelta(
				values(setsDifference(newListsByIds.keySet(), oldListsByIds.keySet()), newListsByIds),
				values(setsDifference(oldListsByIds.keySet(), newListsByIds.keySet()), oldListsByIds),
				setsDifference(newEntries, oldEntries), setsDifference(oldEntries, newEntries));
	}

	private static <K> Set<K> setsDifference(Set<K> minuend, Set<K> subtrahend) {
		// The minuend is copied, so neither argument is modified.
		Set<K> result = new HashSet<>(minuend);
		result.removeAll(subtrahend);
		return result;
	}

	private static <K, V> List<V> values(Set<K> keySet, Map<K, V> map) {
		List<V> result = new ArrayList<>();
		for (K key : keySet) {
			// Each key comes from the key set of this same map, so every lookup hits an existing
			// mapping.
			result.add(map.get(key));
		}
		return result;
	}

}
