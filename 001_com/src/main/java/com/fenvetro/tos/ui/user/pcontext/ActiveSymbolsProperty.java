/*
 * Typed key that stores a read-only copy of a set of symbol strings in a property context; reads
 * return an empty set when nothing is stored.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 *  Property containing the active symbols of a source context.
 */
public class ActiveSymbolsProperty extends PropertyKey<Set<String>> {
    public static final ActiveSymbolsProperty KEY = new ActiveSymbolsProperty();

    public Set<String> getActiveSymbols(PropertyContext src) {
        Set<String> activeSymbols = getValue(src);
        return activeSymbols != null ? activeSymbols : Collections.emptySet();
    }

    public void setActiveSymbols(PropertyContext src, Set<String> activeSymbols) {
        // The input is copied before wrapping, so later changes to the caller's set don't show
        // through; a null argument throws in the HashSet constructor.
        setValue(src, Collections.unmodifiableSet(new HashSet<>(activeSymbols)));
    }
}
