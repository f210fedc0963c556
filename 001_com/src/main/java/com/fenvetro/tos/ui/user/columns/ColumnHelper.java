/*
 * Pins and bounds the width limits of a Swing TableColumn. The order of the min and max calls
 * matters because TableColumn clamps a new minimum to the current maximum, and raises a new
 * maximum to the current minimum.
 */
package com.fenvetro.tos.ui.user.columns;

import javax.swing.table.TableColumn;

public class ColumnHelper {

    public static void fixColumnWidth(TableColumn column, int width) {
        int curMax = column.getMaxWidth();
        // When the new width is above the current maximum, the maximum is raised first. For
        // example, with max 50 and width 100, setting min first would clamp it to 50.
        if (curMax < width) {
            setWidthInReverseOrder(column, width);
        } else {
            setWidthInNaturalOrder(column, width);
        }
    }

    private static void setWidthInNaturalOrder(TableColumn column, int width) {
        column.setMinWidth(width);
        column.setMaxWidth(width);
    }

    private static void setWidthInReverseOrder(TableColumn column, int width) {
        column.setMaxWidth(width);
        column.setMinWidth(width);
    }

    public static void setMinWidth(TableColumn column, int width) {
        int curMax = column.getMaxWidth();
        // A new minimum above the current maximum would be clamped, so the maximum is raised to it
        // first.
        if (width > curMax) {
            column.setMaxWidth(width);
        }
        column.setMinWidth(width);
    }

    public static void setMaxWidth(TableColumn column, int width) {
        int curMin = column.getMinWidth();
        // A new maximum below the current minimum would be raised back to it, so the minimum is
        // lowered first.
        if (width < curMin) {
            column.setMinWidth(width);
        }
        column.setMaxWidth(width);
    }

    public static void setAllWidth(TableColumn column, int minWidth, int maxWidth, int preferredWidth) {
        // If maxWidth is below minWidth, setMaxWidth lowers the minimum, so both bounds end at
        // maxWidth.
        setMinWidth(column, minWidth);
        setMaxWidth(column, maxWidth);
        column.setPreferredWidth(preferredWidth);
    }

    public static void setAllWidth(TableColumn column, int width) {
        setAllWidth(column, width, width, width);
    }
}
