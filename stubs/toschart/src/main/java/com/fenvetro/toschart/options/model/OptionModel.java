// Stand-in for the chart engine (com.fenvetro.toschart): the options a chart marks.
package com.fenvetro.toschart.options.model;

/**
 * The stand-in marks no options, so there is nothing to set.
 */
public class OptionModel {
}
