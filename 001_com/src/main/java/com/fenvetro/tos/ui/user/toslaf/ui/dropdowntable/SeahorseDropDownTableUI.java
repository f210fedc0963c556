/*
 * Table UI for tables whose "DropDownTable" client property is TRUE. For any other table, createUI
 * returns the plain table UI. It reserves a strip arrowOffset pixels wide at the left of one
 * chosen column and shifts that column's cell content to the right of it. Header tables not in
 * static mode draw a south or east arrow in the strip, depending on the expanded flag. In header
 * tables, presses on that column are swallowed unless static mode is on, and colors come from the
 * drop-down table color scheme. Every switch is read from client properties on each paint or
 * press, so changes take effect the next time either happens.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.dropdowntable;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableMouseInputListener;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableUI;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.CachedFontIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class SeahorseDropDownTableUI extends SeahorseTableUI {

    /**
     * A font size value, which the constructor converts to a pixel width stored in arrowOffset.
     */
    public static final float ARROW_WIDTH = 1.7f;
    private final Icon expandedIcon;
    private final Icon collapsedIcon;
    private final int arrowOffset;
    /**
     * One label is reused as the painting stamp for every arrow drawn through rendererPane.
     */
    private final JLabel iconLabel = UIName.set(new JLabel(), "SeahorseDropDownTableUI.1");

    @SuppressWarnings("UnusedDeclaration")
    public static ComponentUI createUI(final JComponent c) {
        if (Boolean.TRUE.equals(c.getClientProperty("DropDownTable"))) {
            return new SeahorseDropDownTableUI(LAFUtil.getCurrent(c));
        }
        return SeahorseTableUI.createUI(c);
    }

    public SeahorseDropDownTableUI(SeahorseLookAndFeel laf) {
        super(laf);

        expandedIcon = new CachedFontIcon(IconFontCharacter.ARROW_SOUTH, laf.getFontResolver(), false);
        collapsedIcon = new CachedFontIcon(IconFontCharacter.ARROW_EAST, laf.getFontResolver(), false);
        arrowOffset = laf.getFontSizeResolver().convertFontSizeToPixels(ARROW_WIDTH);
    }

    @Override
    protected void paintCell(Graphics g, Rectangle cellRect, int row, int column, Color defaultColor) {
        if (isArrowedColumn(column)) {
            // Copies the rectangle so the shift below does not change the caller's object. For
            // example, with x=0, width=100 and arrowOffset=12, the content is painted at x=12 with
            // width 88. The strip is reserved even when no arrow is drawn, so body rows stay
            // aligned with the header.
            cellRect = new Rectangle(cellRect);
            if (shouldPaintArrow()) {
                Icon icon = resolveIcon();
                iconLabel.setIcon(icon);
                iconLabel.setForeground(table.getTableHeader().getForeground());
                iconLabel.setSize(arrowOffset, cellRect.height);
                rendererPane.paintComponent(g, iconLabel, table, cellRect.x, cellRect.y, arrowOffset, cellRect.height, true);
            }
            cellRect.x += arrowOffset;
            cellRect.width -= arrowOffset;
        }
        super.paintCell(g, cellRect, row, column, defaultColor);
    }

    @Override
    protected SeahorseTableMouseInputListener createSeahorseMouseInputListener(MouseInputListener baseListener) {
        // Non-header tables keep the standard mouse listener.
        if (!isHeaderTable()) {
            return super.createSeahorseMouseInputListener(baseListener);
        }
        return new SeahorseTableMouseInputListener(table, this, baseListener) {
            @Override
            public void mousePressed(MouseEvent e) {
                // In a non-static header table, a press on the arrowed column returns here and
                // never reaches the base handling.
                if (!SeahorseDropDownTableUI.this.isStaticMode()
                        && SeahorseDropDownTableUI.this.isArrowedColumn(SeahorseDropDownTableUI.this.table.columnAtPoint(e.getPoint()))) {
                    return;
                }
                super.mousePressed(e);
            }
        };
    }

    protected boolean shouldPaintArrow() {
        return isHeaderTable() && !isStaticMode();
    }

    protected boolean isArrowedColumn(int column) {
        Object clientProperty = table.getClientProperty("DropDownTable.ArrowedColumnIndex");
        // A null property means no column has an arrow strip. A non-null value must be an Integer,
        // or the cast throws ClassCastException.
        return clientProperty != null && column == (int) clientProperty;
    }

    protected Icon resolveIcon() {
        // Only an explicit TRUE shows the expanded arrow. A missing or FALSE property shows the
        // collapsed arrow.
        if (Boolean.TRUE.equals(table.getClientProperty("DropDownTable.Expanded"))) {
            return expandedIcon;
        }
        return collapsedIcon;
    }

    protected TableColorScheme getDefaultTableColorScheme() {
        if (isHeaderTable()) {
            return laf.getColorScheme().getDropDownTableColorScheme();
        }
        return super.getDefaultTableColorScheme();
    }

    protected boolean isHeaderTable() {
        return Boolean.TRUE.equals(table.getClientProperty("DropDownTable.HeaderTable"));
    }

    protected boolean isStaticMode() {
        return Boolean.TRUE.equals(table.getClientProperty("DropDownTable.StaticMode"));
    }
}
