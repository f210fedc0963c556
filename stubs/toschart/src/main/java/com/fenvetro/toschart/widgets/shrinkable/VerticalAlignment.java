// Stand-in for the chart engine (com.fenvetro.toschart): how a shrinkable layout places its
// components vertically.
package com.fenvetro.toschart.widgets.shrinkable;

public enum VerticalAlignment {
    /** Each component takes the whole height of the container. */
    FILL
}
