// Stand-in for the chart engine (com.fenvetro.toschart): the keyboard shortcuts of a chart.
package com.fenvetro.toschart.shortcuts;

public enum Shortcuts {
    UNDO,
    REDO,
    DUPLICATE_DRAWING,
    SETTINGS_DIALOG,
    TIMEFRAME_SETTINGS_DIALOG,
    STUDIES_DIALOG,
    ZOOM_IN,
    ZOOM_OUT
}
