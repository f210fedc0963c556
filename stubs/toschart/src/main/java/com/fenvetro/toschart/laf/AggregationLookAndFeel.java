// Stand-in for the chart engine (com.fenvetro.toschart): the icons and colors of the time period
// menu.
package com.fenvetro.toschart.laf;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.awt.Color;

import javax.swing.Icon;

public interface AggregationLookAndFeel {
    Icon getAggregationPeriodIcon(ChartAggregationPeriod period);

    Icon getFavoriteTimePeriodSelectedIcon();

    Icon getFavoriteTimePeriodUnselectedIcon();

    Color getTimePeriodMenuForeground();

    Color getTimePeriodMenuBackground();

    Color getTimePeriodMenuSelectedForeground();

    Color getTimePeriodMenuSelectedBackground();

    Color getTimePeriodMenuDisabledForeground();

    Icon getCustomTimePeriodIcon();

    Icon getCustomTickPeriodIcon();
}
