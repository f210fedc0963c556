// Stand-in for the chart engine (com.fenvetro.toschart): the icons of the corporate actions
// (splits, dividends, earnings, conference calls, videos) a chart marks.
package com.fenvetro.toschart.corporateactions.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface CorporateActionsLaf {
    Color getBriefLegendColor();

    Icon getSplitIcon();

    Icon getSplitSmallIcon();

    Icon getDividendIcon();

    Icon getDividendSmallIcon();

    Icon getEarningsIcon();

    Icon getEarningsSmallIcon();

    Icon getEarningsUnconfirmedIcon();

    Icon getEarningsUnconfirmedSmallIcon();

    Icon getConferenceCallIcon();

    Icon getConferenceCallSmallIcon();

    Icon getVideoIcon();
}
