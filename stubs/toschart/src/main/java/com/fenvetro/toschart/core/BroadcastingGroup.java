// Stand-in for the chart engine (com.fenvetro.toschart): the group of charts a chart shares its symbol with.
package com.fenvetro.toschart.core;

public enum BroadcastingGroup {
    SHARED,
    ISOLATED
}
