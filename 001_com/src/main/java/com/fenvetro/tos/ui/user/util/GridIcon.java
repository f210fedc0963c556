/*
 * Icon that draws a thumbnail of the current grid layout and marks the maximized cell in red. Its
 * drawing area is the width of "XXXX" by the line height in the owner's font, and it is recomputed
 * when the look and feel changes. Each paint reads the allocator's row count, column count and
 * maximized index.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

class GridIcon implements LAFAware, Icon {

    private final GridPanelAllocator allocator;
    private int gx, gy;
    private final JComponent owner;

    GridIcon(GridPanelAllocator allocator, JComponent owner) {
        this.allocator = allocator;
        FontMetrics fm = owner.getFontMetrics(owner.getFont());
        gx = fm.stringWidth("XXXX");
        gy = fm.getHeight();
        this.owner = owner;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int row_count = allocator.rowCount;
        int column_count = allocator.columnCount;
        int maximized_index = allocator.maximizedIndex;

        g.translate(x, y);
        g.setColor(UIManager.getColor("ComboBox.foreground"));

        // Cells are fitted into the area, then kept no taller than wide and at most three times
        // wider than tall. A 41 by 17 area with 2 rows and 2 columns gives cx 20 and cy 8, so a 40
        // by 16 grid is centred.
        int cx = (gx - 1) / column_count;
        int cy = (gy - 1) / row_count;
        if (cy > cx)
            cy = cx;
        if (cx > cy * 3)
            cx = cy * 3;

        int ix = cx * column_count;
        int iy = cy * row_count;

        g.translate((gx - ix) / 2, (gy - iy) / 2);
        int i;
        for (i = 0; i <= column_count; i++)
            g.drawLine(cx * i, 0, cx * i, iy);
        for (i = 0; i <= row_count; i++)
            g.drawLine(0, cy * i, ix, cy * i);
        // A negative index means nothing is maximized; otherwise the index is read row-major.
        if (maximized_index >= 0) {
            g.setColor(Color.red);
            g.fillRect(cx * (maximized_index % column_count) + 1,
                cy * (maximized_index / column_count) + 1,
                cx - 1, cy - 1);
        }
        // Both translations are undone, so the Graphics is left as it was received.
        g.translate(-((gx - ix) / 2), -((gy - iy) / 2));
        g.translate(-x, -y);
    }

    @Override
    public int getIconWidth() {
        // Reports 16 pixels beyond the drawn area; the grid is centred within the first gx pixels
        // only.
        return gx + 5 + 4 + 7;
    }

    @Override
    public int getIconHeight() {
        return gy;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (owner != null) {
            Font font = owner.getFont();
            // Without a font, the previous sizes are kept.
            if (font != null) {
                FontMetrics fontMetrics = owner.getFontMetrics(font);
                gx = fontMetrics.stringWidth("XXXX");
                gy = fontMetrics.getHeight();
            }
        }
    }
}
