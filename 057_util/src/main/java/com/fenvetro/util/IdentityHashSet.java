package com.fenvetro.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A set that tells its elements apart by identity ({@code ==}), not by {@code equals}.
 *
 * @param <E> the element type
 */
public class IdentityHashSet<E> extends AbstractSet<E> {
    private final Map<E, Boolean> elements = new IdentityHashMap<>();

    @Override
    public boolean add(E e) {
        return elements.put(e, Boolean.TRUE) == null;
    }

    @Override
    public boolean contains(Object o) {
        return elements.containsKey(o);
    }

    @Override
    public boolean remove(Object o) {
        return elements.remove(o) != null;
    }

    @Override
    public void clear() {
        elements.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return elements.keySet().iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
