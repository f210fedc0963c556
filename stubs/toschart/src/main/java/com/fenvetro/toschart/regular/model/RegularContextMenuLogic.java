// Stand-in for the chart engine (com.fenvetro.toschart): how the context menu of a chart area puts
// together the items of its providers.
package com.fenvetro.toschart.regular.model;

/**
 * The items of each provider follow those of the one before.
 */
public class RegularContextMenuLogic {
}
