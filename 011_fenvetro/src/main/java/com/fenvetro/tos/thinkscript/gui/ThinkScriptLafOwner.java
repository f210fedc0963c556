package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.toschart.laf.AggregationLookAndFeel;

/**
 * Hands the script editor and the panels around it the looks they are drawn with.
 */
public interface ThinkScriptLafOwner {
    ThinkScriptLaf getThinkScriptLaf();

    /**
     * The look of the time period menus.
     */
    AggregationLookAndFeel getAggregationLookAndFeel();
}
