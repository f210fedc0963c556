/*
 * Serializable, iterable list of ActionRecord, implemented by array-backed and linked variants.
 * Adds getLast, index-based bulk insert and a sub-range append. EMPTY is a shared, unmodifiable
 * instance that always reports size zero.
 */
package com.fenvetro.tos.thinkscript.script.data;

import com.fenvetro.tos.thinkscript.script.ActionRecord;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public interface ListActionRecord extends Iterable<ActionRecord>, Serializable {
    public boolean isEmpty();

    public int size();

    @Override
    Iterator<ActionRecord> iterator();

    public ActionRecord get(int index);

    public ActionRecord getLast();

    public void add(ActionRecord element);

    public void add(int index, ActionRecord element);

    /**
     * Inserts every record of list in order, the first at index and each next one after it.
     */
    void addAll(int index, ListActionRecord list);

    /**
     * Appends elements startIndex inclusive to endIndex exclusive of c's getList() to the end, so
     * c must not be EMPTY.
     */
    void addSubList(int startIndex, int endIndex, ListActionRecord c);

    public ActionRecord remove(int index);

    public void clear();

    public ActionRecord[] toArray();

    /**
     * Implementations return their backing list, not a copy.
     */
    public List<ActionRecord> getList();

    /**
     * Shared by all users, so it must never change; as an interface field it is implicitly public,
     * static and final.
     */
    static ListActionRecord EMPTY = new ListActionRecord() {
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public Iterator<ActionRecord> iterator() {
            return Collections.<ActionRecord>emptyList().iterator();
        }

        @Override
        public ActionRecord get(int index) {
            // Throws for every index, since there are no elements.
            throw new ArrayIndexOutOfBoundsException(index);
        }

        @Override
        public ActionRecord getLast() {
            // Reports -1 as the index, matching the empty-list case of the other implementations.
            throw new ArrayIndexOutOfBoundsException(-1);
        }

        @Override
        public void add(int index, ActionRecord record) {
            throw new UnsupportedOperationException("ListActionRecord");
        }

        @Override
        public void add(ActionRecord record) {
            throw new UnsupportedOperationException("ListActionRecord");
        }

        @Override
        public void addAll(int index, ListActionRecord list) {
            throw new UnsupportedOperationException("ListActionRecord");
        }

        @Override
        public ActionRecord remove(int index) {
            throw new UnsupportedOperationException("ListActionRecord");
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("ListActionRecord");
        }

        @Override
        public void addSubList(int startIndex, int endIndex, ListActionRecord list) {
            throw new UnsupportedOperationException("ListActionRecord");
        }

        @Override
        public ActionRecord[] toArray() {
            // Unlike the other implementations, throws instead of returning an empty array, so
            // callers should test isEmpty first.
            throw new UnsupportedOperationException("ListActionRecord");
        }

        @Override
        public List<ActionRecord> getList() {
            // Also throws rather than returning an empty list, so passing EMPTY as the source to
            // addSubList fails here.
            throw new UnsupportedOperationException("ListActionRecord");
        }
    };
}
