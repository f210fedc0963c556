package com.fenvetro.tos.thinkscript.gui;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class EditScriptDialogPanelTest {

    /**
     * The last plot's value ends at its own semicolon; a comparison in a later statement does not
     * make a plot of a number a condition.
     */
    @Test
    void aNumberPlotFollowedByAComparingDefinitionIsNoCondition() {
        assertFalse(EditScriptDialogPanel.isCondition("plot Data = close;\ndef rising = close > open;"));
    }
}
