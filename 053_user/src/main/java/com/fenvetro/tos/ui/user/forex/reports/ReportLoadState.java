package com.fenvetro.tos.ui.user.forex.reports;

/**
 * Current Report Loading state
 * There is 3 possible states :
 * <ul>
 * <li>EMPTY - Neither loading or loaded anything</li>
 * <li>LOADING - In progress of report loading</li>
 * <li>READY - Report was loaded and ready to display</li>
 * </ul>
 */
public enum ReportLoadState {
    EMPTY,
    /**
     * Only while loading does the button act as cancel.
     */
    LOADING,
    READY;
}
