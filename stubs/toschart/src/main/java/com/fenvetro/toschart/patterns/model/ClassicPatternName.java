// Stand-in for the chart engine (com.fenvetro.toschart): the classic chart patterns that the
// pattern search finds.
package com.fenvetro.toschart.patterns.model;

/**
 * A classic chart pattern. The stand-in has no pattern search, so it knows no patterns.
 */
public enum ClassicPatternName {
    ;

    /**
     * The name shown for the pattern: its constant's name in words, e.g. "Head and shoulders" for
     * HEAD_AND_SHOULDERS.
     */
    public String getName() {
        String words = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
