// Stand-in for the chart engine (com.fenvetro.toschart): one Fibonacci pattern a chart looks for,
// as it is stored.
package com.fenvetro.toschart.patterns.model;

/**
 * The stand-in has no Fibonacci pattern search, so the model holds nothing; charts keep the ones
 * they have.
 */
public final class FibonacciPatternStorableModel {
}
