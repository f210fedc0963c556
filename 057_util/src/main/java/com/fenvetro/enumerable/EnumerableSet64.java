package com.fenvetro.enumerable;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A modifiable set of constants of one {@link Enumerable} class, in the order they were added.
 */
public class EnumerableSet64<E extends Enumerable<E>> extends EnumerableSet<E> {
    private final Set<E> elements = new LinkedHashSet<>();

    @Override
    public boolean add(E element) {
        return elements.add(element);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
