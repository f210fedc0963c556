/*
 * ListActionRecord backed by a LinkedList, passing each call through to it. It adds poll to take
 * the first record.
 */
package com.fenvetro.tos.thinkscript.script.data;

import com.fenvetro.tos.thinkscript.script.ActionRecord;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LinkedListActionRecord implements ListActionRecord {
    private final LinkedList<ActionRecord> delegate = new LinkedList<>();

    @Override
    public Iterator<ActionRecord> iterator() {
        return delegate.iterator();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public void add(ActionRecord o) {
        delegate.add(o);
    }

    @Override
    public void add(int index, ActionRecord element) {
        delegate.add(index, element);
    }

    @Override
    public ActionRecord get(int index) {
        return delegate.get(index);
    }

    public ActionRecord poll() {
        // Removes and returns the head, or null when empty, whereas getLast throws
        // NoSuchElementException on an empty list.
        return delegate.poll();
    }

    @Override
    public ActionRecord getLast() {
        return delegate.getLast();
    }

    @Override
    public ActionRecord remove(int index) {
        return delegate.remove(index);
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
    public void addAll(int index, ListActionRecord list) {
        for (ActionRecord record : list) {
            // Goes through this.add so records land in order from index onward, as in
            // ArrayListActionRecord.
            add(index++, record);
        }
    }

    @Override
    public void addSubList(int startIndex, int endIndex, ListActionRecord c) {
        // Appends the range [startIndex, endIndex) of c's list at the end.
        delegate.addAll(c.getList().subList(startIndex, endIndex));
    }

    @Override
    public ActionRecord[] toArray() {
        return delegate.toArray(new ActionRecord[delegate.size()]);
    }

    @Override
    public List<ActionRecord> getList() {
        // Returns the live LinkedList, so edits made through it change this record.
        return delegate;
    }
}
