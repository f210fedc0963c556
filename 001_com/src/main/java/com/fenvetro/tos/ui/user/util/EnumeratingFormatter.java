/*
 * Joins strings into a localized enumeration by nesting pair formats recursively, then fills the
 * singular or plural format with the result.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;
import java.util.List;

/**
 * Formats a list of strings as an enumeration (for example "one", "one and two", "one, two and three")
 * and puts it into the singular format for a single element or into the plural format otherwise.
 */
public class EnumeratingFormatter {
    /**
     * Uses the localized defaults, whose fallbacks are "%1$s and %2$s" for the last pair and
     * "%1$s, %2$s" for the earlier ones.
     */
    public EnumeratingFormatter(String singularFormat, String pluralFormat) {
        this(singularFormat, pluralFormat, AND_PAIR_FORMAT, COMMA_PAIR_FORMAT);
    }

    public EnumeratingFormatter(String singularFormat, String pluralFormat, String singlePairFormat, String pairFormat) {
        this.singularFormat = singularFormat;
        this.pluralFormat = pluralFormat;
        this.singlePairFormat = singlePairFormat;
        this.pairFormat = pairFormat;
    }

    public String format(String... objects) {
        return format(Arrays.asList(objects));
    }

    public String format(List<String> objects) {
        if (objects.isEmpty()) {
            throw new IllegalArgumentException("Object list is null or empty");
        }
        // A single element goes straight into singularFormat; two or more are enumerated first and
        // passed as the one argument of pluralFormat.
        if (objects.size() == 1) {
            return String.format(singularFormat, objects.get(0));
        } else {
            return String.format(pluralFormat, enumerate(objects));
        }
    }

    /**
     * Recurses from the head: ["a", "b", "c"] gives pairFormat("a", singlePairFormat("b", "c")),
     * which with the defaults is "a, b and c". It needs at least two elements, which format
     * guarantees.
     */
    private String enumerate(List<String> objects) {
        if (objects.size() == 2) {
            return String.format(singlePairFormat, objects.get(0), objects.get(1));
        } else {
            return String.format(pairFormat, objects.get(0), enumerate(objects.subList(1, objects.size())));
        }
    }

    //
    // Private data
    //

    private static final String AND_PAIR_FORMAT = LocalizerHook.getString_u(
        "userbase.util.EnumeratingFormatter.AndPairFormat", "%1$s and %2$s");

    private static final String COMMA_PAIR_FORMAT = LocalizerHook.getString_u(
        "userbase.util.EnumeratingFormatter.CommaPairFormat", "%1$s, %2$s");

    private final String singularFormat;
    private final String pluralFormat;
    private final String singlePairFormat;
    private final String pairFormat;
}
