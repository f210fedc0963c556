// Stand-in for the chart engine (com.fenvetro.toschart): how a found chart pattern is drawn.
package com.fenvetro.toschart.patterns.model;

/**
 * The stand-in draws every pattern the same plain way, so there is nothing to choose.
 */
public final class PatternDisplayParameters {
}
