// Stand-in for the chart engine (com.fenvetro.toschart): something the chart engine releases when
// it no longer needs it.
package com.fenvetro.toschart.core;

@FunctionalInterface
public interface Closeable {
    void close();
}
