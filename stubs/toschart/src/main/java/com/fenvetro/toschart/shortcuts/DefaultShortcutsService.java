// Stand-in for the chart engine (com.fenvetro.toschart): the keyboard shortcuts of a chart.
package com.fenvetro.toschart.shortcuts;

public class DefaultShortcutsService {
}
