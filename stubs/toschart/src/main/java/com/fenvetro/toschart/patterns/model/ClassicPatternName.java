// Stand-in for the chart engine (com.fenvetro.toschart): the classic chart patterns that the
// pattern search finds.
package com.fenvetro.toschart.patterns.model;

/**
 * A classic chart pattern. The stand-in has no pattern search, so it knows no patterns.
 */
public enum ClassicPatternName {
}
