/*
 * Supplies the colours for a high-low graph: a zero-line colour and a bar colour for each
 * non-empty value.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.hilowgraph;

import com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph.HighLowGraphValue;

import java.awt.Color;

public interface HighLowGraphColorScheme {

    Color getZeroLineColor();

    Color getBarColor(HighLowGraphValue value) throws IllegalArgumentException;

}
