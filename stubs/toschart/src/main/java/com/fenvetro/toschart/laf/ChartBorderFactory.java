// Stand-in for the chart engine (com.fenvetro.toschart): makes the borders of the chart's user
// interface, sized in font-size units or pixels.
package com.fenvetro.toschart.laf;

import javax.swing.border.Border;

public interface ChartBorderFactory {
    Border createEmptyBorder(float inset);

    Border createEmptyBorder(float top, float left, float bottom, float right);

    Border createEmptyBorder(int inset);

    Border createEmptyBorder(int top, int left, int bottom, int right);

    Border createCompoundBorder(Border outsideBorder, Border insideBorder);

    Border createTitledBorder(String title);
}
