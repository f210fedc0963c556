// Stand-in for the chart engine (com.fenvetro.toschart): the time the market data of a chart is
// at.
package com.fenvetro.toschart.central;

@FunctionalInterface
public interface TimeProvider {
    long getTime();
}
