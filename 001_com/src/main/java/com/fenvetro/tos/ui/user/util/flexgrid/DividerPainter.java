/*
 * Paints flex grid dividers, normally, on hover and while dragged, and reports their thickness; as
 * LAFAware it follows look-and-feel changes.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface DividerPainter extends LAFAware {
    void paintDivider(Graphics graphics, boolean horisontal, boolean hover, Rectangle bounds);

    void paintDraggingDivider(Graphics g, boolean horisontal, Rectangle bounds);

    int getDividerSize();
}
