package com.fenvetro.enumerable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An unmodifiable copy of a set of constants.
 */
public class FinalEnumerableSet64<E extends Enumerable<E>> extends EnumerableSet<E> {
    private final List<E> elements;

    public FinalEnumerableSet64(EnumerableSet<E> source) {
        this.elements = Collections.unmodifiableList(new ArrayList<>(source));
    }

    /**
     * Makes the set of the constants in the collection, in its order; a repeated constant counts
     * once.
     */
    public FinalEnumerableSet64(Collection<? extends E> source) {
        this.elements = Collections.unmodifiableList(new ArrayList<>(new LinkedHashSet<>(source)));
    }

    /**
     * Makes the set of the given constants, in the given order; a repeated constant counts once.
     */
    @SafeVarargs
    public FinalEnumerableSet64(E... elements) {
        this.elements = Collections.unmodifiableList(new ArrayList<>(new LinkedHashSet<>(Arrays.asList(elements))));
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
