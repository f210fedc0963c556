/*
 * ListActionRecord backed by an ArrayList. Each method passes through to that list, so bad indexes
 * raise its usual exceptions.
 */
package com.fenvetro.tos.thinkscript.script.data;

import com.fenvetro.tos.thinkscript.script.ActionRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayListActionRecord implements ListActionRecord {
    private final List<ActionRecord> delegate;

    public ArrayListActionRecord() {
        // Starts with zero capacity; the list grows on the first add.
        this(0);
    }

    public ArrayListActionRecord(int size) {
        delegate = new ArrayList<ActionRecord>(size);
    }

    public ArrayListActionRecord(ListActionRecord list) {
        // Presizes to the source's size, then copies references in iteration order; the records
        // themselves are shared.
        this(list.size());

        for (ActionRecord r : list) {
            delegate.add(r);
        }
    }

    @Override
    public ActionRecord get(int index) {
        return delegate.get(index);
    }

    @Override
    public ActionRecord getLast() {
        // On an empty list this asks for index -1 and throws IndexOutOfBoundsException.
        return delegate.get(delegate.size() - 1);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Iterator<ActionRecord> iterator() {
        return delegate.iterator();
    }

    @Override
    public void add(ActionRecord element) {
        delegate.add(element);
    }

    @Override
    public void add(int index, ActionRecord element) {
        delegate.add(index, element);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public ActionRecord remove(int index) {
        return delegate.remove(index);
    }

    @Override
    public void addAll(int index, ListActionRecord c) {
        for (ActionRecord record : c) {
            // Inserts in order starting at index: adding [a, b] at 2 puts a at 2 and b at 3.
            delegate.add(index++, record);
        }
    }

    @Override
    public String toString() {
        return "ArrayListActionRecord{" +
            "size()=" + delegate.size() +
            '}';
    }

    @Override
    public void addSubList(int startIndex, int endIndex, ListActionRecord c) {
        // Appends c's elements from startIndex up to but not including endIndex to the end of this
        // list.
        delegate.addAll(c.getList().subList(startIndex, endIndex));
    }

    @Override
    public ActionRecord[] toArray() {
        return delegate.toArray(new ActionRecord[delegate.size()]);
    }

    @Override
    public List<ActionRecord> getList() {
        // Returns the backing list itself, so changes made through it show here.
        return delegate;
    }
}
