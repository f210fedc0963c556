// Stand-in for the chart engine (com.fenvetro.toschart): paints the brackets of grouped orders side
// by side.
package com.fenvetro.toschart.core.groupingarea;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Each group gets a column of the group width, after an indent; its bracket runs from the top to
 * the bottom row of the group, with a tick at each order.
 */
public class GroupingPainter {
    private static final int MAX_GROUPS = 8;

    private final GroupingPainterContext context;
    private final BracketType bracketType;
    private final int tableToTextFieldSpace;
    private final int minSide;
    private final int outerSide;

    public GroupingPainter(GroupingPainterContext context, BracketType bracketType, int tableToTextFieldSpace,
                           int minSide, int outerSide) {
        this.context = context;
        this.bracketType = bracketType;
        this.tableToTextFieldSpace = tableToTextFieldSpace;
        this.minSide = minSide;
        this.outerSide = outerSide;
    }

    protected GroupingPainterContext getContext() {
        return context;
    }

    public int getIndent() {
        return tableToTextFieldSpace;
    }

    public int getGroupWidth() {
        return minSide + outerSide;
    }

    public int getMaxGroups() {
        return MAX_GROUPS;
    }

    public void paint(Graphics2D g) {
        int index = 0;
        for (Group group : context.getGroups(g)) {
            int x = columnX(index++);
            boolean highlighted = context.isHighlighted(group);
            g.setColor(highlighted
                ? context.getChartLookAndFeel().getHighlightGroupingColor(group.getGroupingColor())
                : context.getChartLookAndFeel().getGroupingColor(group.getGroupingColor()));
            g.setStroke(new BasicStroke(highlighted ? 2f : 1f));
            int outerX = bracketType == BracketType.LEFT ? x : x + minSide;
            int innerX = bracketType == BracketType.LEFT ? x + minSide : x;
            g.drawLine(outerX, group.getTop(), outerX, group.getBottom());
            for (Integer y : group.getCoords()) {
                g.drawLine(outerX, y, innerX, y);
            }
        }
    }

    /**
     * Whether the point lies in the column of the group, between its top and bottom rows.
     */
    protected boolean isMouseOver(Group group, Point p) {
        int index = 0;
        for (Group each : context.getGroups(null)) {
            if (each == group) {
                int x = columnX(index);
                return p.x >= x && p.x < x + getGroupWidth() && p.y >= group.getTop() && p.y <= group.getBottom();
            }
            index++;
        }
        return false;
    }

    private int columnX(int index) {
        return getIndent() + index * getGroupWidth();
    }
}
