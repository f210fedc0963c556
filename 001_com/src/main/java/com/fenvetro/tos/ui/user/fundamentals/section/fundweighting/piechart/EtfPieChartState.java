package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart;

/**
 * States of the ETF holdings pie chart.
 */
enum EtfPieChartState {

    OVERVIEW_SECTORS,
    OVERVIEW_HOLDINGS,
    /**
     * Used whenever the tree's lead selection is not the root, including when nothing is selected.
     */
    CATEGORIES;

}
