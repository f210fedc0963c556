// Stand-in for the chart engine (com.fenvetro.toschart): where the pattern search gets its results.
package com.fenvetro.toschart.patterns.service;

/**
 * The source of pattern search results that a {@link PatternService} asks.
 */
public interface PatternDataProvider {
}
