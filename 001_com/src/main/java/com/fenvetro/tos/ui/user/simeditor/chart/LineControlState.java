package com.fenvetro.tos.ui.user.simeditor.chart;

/**
 * Two states toggled by LineSwitchButton, which starts in BOTH_LINE.
 */
public enum LineControlState {
    /** No line. */
    NONE_LINE,
    /** Line shown. */
    BOTH_LINE
}
