// Stand-in for the chart engine (com.fenvetro.toschart): how a chart is zoomed.
package com.fenvetro.toschart.core;

public enum ZoomState {
    NO_ZOOM,
    ZOOM_AUTO,
    ZOOM_MOST_RECENT
}
