/*
 * Predicate that decides which values the validating collections may store or look up. ANY accepts
 * everything, null included.
 */
package com.fenvetro.tos.thinkscript.script.util;

public interface ElementConstraint<E> {
    boolean isAcceptable(E element);

    // shortcut
    ElementConstraint<?> ANY = new ElementConstraint<Object>() {
        @Override
        public boolean isAcceptable(Object element) {
            return true;
        }
    };
}
