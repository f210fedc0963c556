package com.fenvetro.enumerable;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value of an open enumeration: a class whose constants, each with an ordinal and a name, are
 * its static instances. Unlike an enum, ordinals may have gaps, and the constants of each class
 * can be looked up with {@link #values(Class)}. A deserialized constant resolves to the one of
 * this process.
 */
public abstract class Enumerable<E extends Enumerable<E>> implements Comparable<E>, Serializable {
    private static final long serialVersionUID = 1L;

    private static final Map<Class<?>, List<Enumerable<?>>> CONSTANTS = new ConcurrentHashMap<>();

    private final int ordinal;
    private final String name;

    protected Enumerable(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
        register();
    }

    /**
     * Makes a constant known by its name only; its ordinal is the number of constants the class
     * made before it.
     */
    protected Enumerable(String name) {
        Class<?> enumerableClass = getClass();
        while (enumerableClass.getSuperclass() != Enumerable.class)
            enumerableClass = enumerableClass.getSuperclass();
        List<Enumerable<?>> constants = CONSTANTS.computeIfAbsent(enumerableClass, c -> new CopyOnWriteArrayList<>());
        this.ordinal = constants.size();
        this.name = name;
        register();
    }

    /**
     * A constant is one of its class and of each class above it up to Enumerable, so the constants
     * that subclasses of an enumeration make are among its values.
     */
    private void register() {
        for (Class<?> c = getClass(); c != Enumerable.class; c = c.getSuperclass())
            CONSTANTS.computeIfAbsent(c, k -> new CopyOnWriteArrayList<>()).add(this);
    }

    public final int ordinal() {
        return ordinal;
    }

    public final String name() {
        return name;
    }

    /**
     * Constants of a class sort by their ordinals, as enum constants do.
     */
    @Override
    public int compareTo(E other) {
        return Integer.compare(ordinal, other.ordinal());
    }

    /**
     * All constants of the class, in the order they were made.
     */
    public static <E extends Enumerable<E>> EnumerableSet<E> values(Class<E> enumerableClass) {
        try {
            Class.forName(enumerableClass.getName(), true, enumerableClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<Enumerable<?>> constants = CONSTANTS.computeIfAbsent(enumerableClass, c -> new CopyOnWriteArrayList<>());
        return new EnumerableSet<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public Iterator<E> iterator() {
                return (Iterator<E>) new ArrayList<>(constants).iterator();
            }

            @Override
            public int size() {
                return constants.size();
            }
        };
    }

    /**
     * Returns the constant of the class with the ordinal.
     *
     * @throws EnumerableNotFoundException when the class has none
     */
    public static <E extends Enumerable<E>> E findByCode(Class<E> enumerableClass, int ordinal) {
        for (E constant : values(enumerableClass))
            if (constant.ordinal() == ordinal)
                return constant;
        throw new EnumerableNotFoundException(enumerableClass, Integer.toString(ordinal));
    }

    /**
     * Returns the constant of the class with the name.
     *
     * @throws EnumerableNotFoundException when the class has none
     */
    public static <E extends Enumerable<E>> E findByName(Class<E> enumerableClass, String name) {
        E found = findByName(enumerableClass, name, null);
        if (found == null)
            throw new EnumerableNotFoundException(enumerableClass, name);
        return found;
    }

    /**
     * Returns the constant of the class with the name, or defValue when there is none.
     */
    public static <E extends Enumerable<E>> E findByName(Class<E> enumerableClass, String name, E defValue) {
        for (E constant : values(enumerableClass))
            if (constant.name().equals(name))
                return constant;
        return defValue;
    }

    protected Object readResolve() throws ObjectStreamException {
        for (Enumerable<?> constant : CONSTANTS.getOrDefault(getClass(), List.of()))
            if (constant.ordinal == ordinal)
                return constant;
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
