/*
 * Copies the given names into a TreeSet ordered by String.CASE_INSENSITIVE_ORDER and exposes it
 * only through an unmodifiable view. Names differing only in case collapse to the first one added,
 * and contains matches regardless of case, e.g. "rsi" finds "RSI".
 */
package com.fenvetro.tos.thinkscript.studies;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Studies group is immutable named set of study names, compared case-insensitively
 */
public class StudiesGroup {
    private final String name;
    private final Set<String> studies;

    public StudiesGroup(String name, String... studies) {
        this.name = name;
        final SortedSet<String> sortedStudies = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        sortedStudies.addAll(Arrays.asList(studies));
        this.studies = Collections.unmodifiableSortedSet(sortedStudies);
    }

    public String getName() {
        return name;
    }

    @NotNull
    public Set<String> getStudies() {
        return studies;
    }

    public boolean contains(String caseInsensetiveName) {
        return studies.contains(caseInsensetiveName);
    }

    @NonNls
    @Override
    public String toString() {
        // Wrapping the set in a singleton list prints it inside an extra pair of brackets.
        return "StudiesGroup{" +
            "name='" + name + '\'' +
            ", studies=" + Collections.singletonList(studies) +
            '}';
    }
}
