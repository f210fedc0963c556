/*
 * Holds a read-only list of AccountList objects, with an Integer-keyed map of them that
 * AccountList.getIndexedList builds on first request and then reuses. getDeepCopy rebuilds every
 * list and entry, so the copy shares no AccountList or AccountListEntry objects with this
 * instance.
 */
package com.fenvetro.span;

import com.fenvetro.tos.data.AccountList;
import com.fenvetro.tos.data.AccountListEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SpanAccountLists implements Serializable {

    private static final long serialVersionUID = 1353040465021079087L;

    /**
     * Shared instance that wraps an immutable empty list, so callers can use it instead of null.
     */
    public static final SpanAccountLists EMPTY = new SpanAccountLists(Collections.emptyList());

    private final List<AccountList> accountLists;
    /**
     * Transient, so it is not serialized: after deserialization it is null and getIndexedLists
     * rebuilds it on the next call.
     */
    private transient Map<Integer, AccountList> indexedLists;

    public SpanAccountLists(List<AccountList> accountLists) {
        // unmodifiableList is a view: nobody can change the list through this object, but later
        // changes to the caller's list still show through it.
        this.accountLists = Collections.unmodifiableList(accountLists);
    }

    public List<AccountList> getLists() {
        return accountLists;
    }

    public Map<Integer, AccountList> getIndexedLists() {
        if (null != indexedLists) return indexedLists;
        indexedLists = AccountList.getIndexedList(accountLists);
        return indexedLists;
    }

    public SpanAccountLists getDeepCopy() {
        List<AccountList> newAccountLists = new ArrayList<>();
        for (AccountList list : accountLists) {
            List<AccountListEntry> newEntryList = new ArrayList<>();
            for (AccountListEntry entry : list.getAccountEntries()) {
                // Each entry is rebuilt from the owning list's id and the entry's account code, so
                // only those two values carry into the copy.
                AccountListEntry newEntry = new AccountListEntry(list.getId(), entry.getAccountCode());
                newEntryList.add(newEntry);
            }
            AccountList newList = new AccountList(list.getId(), list.getName(), newEntryList);
            newAccountLists.add(newList);
        }
        return new SpanAccountLists(newAccountLists);
    }

}
