package com.fenvetro.tos.ui.user.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Goes round a list of elements without end: after the last element comes the first again. It has
 * a next element whenever the list is not empty.
 */
public class CyclicIterator<E> implements Iterator<E> {

    private final List<E> elements = new ArrayList<>();
    private int index;

    /**
     * Replaces the elements and starts the cycle from the first of them.
     */
    public void setElements(List<? extends E> elements) {
        this.elements.clear();
        this.elements.addAll(elements);
        index = 0;
    }

    @Override
    public boolean hasNext() {
        return !elements.isEmpty();
    }

    @Override
    public E next() {
        if (elements.isEmpty())
            throw new NoSuchElementException();
        E element = elements.get(index);
        index = (index + 1) % elements.size();
        return element;
    }
}
