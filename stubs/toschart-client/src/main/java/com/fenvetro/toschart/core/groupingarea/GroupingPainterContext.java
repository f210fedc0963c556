// Stand-in for the chart engine (com.fenvetro.toschart): what a grouping painter paints and with
// which look.
package com.fenvetro.toschart.core.groupingarea;

import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Graphics;
import java.util.Collection;

public interface GroupingPainterContext {
    Collection<Group> getGroups(Graphics g);

    boolean isHighlighted(Group group);

    ChartLookAndFeel getChartLookAndFeel();
}
