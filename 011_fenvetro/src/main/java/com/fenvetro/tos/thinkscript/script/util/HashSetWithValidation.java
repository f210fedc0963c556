/*
 * A HashSet whose add, contains and remove first check the element against a constraint. It also
 * holds the shared check and the accept-all helper used by the other validating collections.
 */
package com.fenvetro.tos.thinkscript.script.util;

import java.util.HashSet;

public class HashSetWithValidation<E> extends HashSet<E> {
    private final ElementConstraint<E> constraint;

    public HashSetWithValidation(ElementConstraint<E> constraint) {
        this.constraint = constraint;
    }

    @Override
    public boolean add(E o) {
        assertElement(constraint, o);
        return super.add(o);
    }

    @Override
    public boolean contains(Object o) {
        assertElement(constraint, (E)o);
        return super.contains(o);
    }

    @Override
    public boolean remove(Object o) {
        assertElement(constraint, (E)o);
        return super.remove(o);
    }

    /**
     * Single check point for every validating collection: a rejected element throws
     * IllegalStateException naming it.
     */
    public static <E> void assertElement(ElementConstraint<E> constraint, E element) {
        if (!constraint.isAcceptable(element))
            throw new IllegalStateException("Element not acceptable here: " + element);
    }

    @SuppressWarnings("unchecked")
    public static <E> ElementConstraint<E> acceptAny() {
        return (ElementConstraint<E>)ElementConstraint.ANY;
    }
}
