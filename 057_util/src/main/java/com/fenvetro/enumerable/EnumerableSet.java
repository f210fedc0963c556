package com.fenvetro.enumerable;

import java.util.AbstractSet;

/**
 * A set of constants of one {@link Enumerable} class, searchable by ordinal.
 */
public abstract class EnumerableSet<E extends Enumerable<E>> extends AbstractSet<E> {
    /**
     * @throws EnumerableNotFoundException when no constant has the ordinal
     */
    public E findByOrdinal(int ordinal) {
        E found = findByOrdinal(ordinal, null);
        if (found == null)
            throw new EnumerableNotFoundException("No constant with ordinal " + ordinal);
        return found;
    }

    /**
     * The constant with the ordinal, or defValue when there is none.
     */
    public E findByOrdinal(int ordinal, E defValue) {
        for (E e : this)
            if (e.ordinal() == ordinal)
                return e;
        return defValue;
    }

    /**
     * @throws EnumerableNotFoundException when no constant has the name
     */
    public E findByName(String name) {
        E found = findByName(name, null);
        if (found == null)
            throw new EnumerableNotFoundException("No constant with name " + name);
        return found;
    }

    /**
     * The constant with the name, or defValue when there is none.
     */
    public E findByName(String name, E defValue) {
        for (E e : this)
            if (e.name().equals(name))
                return e;
        return defValue;
    }
}
