/*
 * Declares the two overview modes, SECTORS and HOLDINGS.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart;

public enum EtfPieChartOverviewMode {
    SECTORS,
    HOLDINGS,
}
