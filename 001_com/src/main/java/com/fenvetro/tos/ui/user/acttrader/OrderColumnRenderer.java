/*
 * Renders an active-trader table cell holding a price row's order pills, preceded by preview pills
 * when the table holds the preview for that row. getTableCellRendererComponent captures per-cell
 * state: the row's PriceStat, a hide flag, the mouse position relative to the cell, and the table
 * given to the shared painter. paintComponent then draws the preview and the orders from left to
 * right. It stores the resulting pill bounds back in the PriceStat under this column's code. Buy
 * and sell pills can be switched off per instance, and both are suppressed while a screenshot is
 * in progress.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer allowing to show placed orders.
 */
public class OrderColumnRenderer extends LabelRenderer implements LAFAware, TableCellRenderer {

    /**
     * One painter shared by every instance: its table and look-and-feel are whatever the last
     * render call or look-and-feel update set.
     */
    private static final OrderPainter PAINTER = new OrderPainter();

    private final boolean showBuy;
    private final boolean showSell;
    private final ActiveTraderColumn.Code code;

    // released in cleanup()
    private ActiveTraderTable table;

    private boolean hideFlag;
    private PriceStat value;
    private Point cursorPosition;
    private boolean inScreenshotProcess;

    public OrderColumnRenderer(boolean showBuy, boolean showSell, ActiveTraderColumn.Code code) {
        this.showBuy = showBuy;
        this.showSell = showSell;
        this.code = code;
    }

    /**
     * Releases the reference to the table.
     */
    public void cleanup() {
        table = null;
    }

    public void onScreenshotProcessStateChange(ScreenshotBuilder.ProcessState processState) {
        // Any state other than START clears the flag, which restores buy and sell pills in
        // painting and sizing.
        inScreenshotProcess = processState == ScreenshotBuilder.ProcessState.START;
    }

    /**
     * A row is hidden if it is at or above the row under the top edge of the visible area, below
     * the row under the bottom edge, or not wholly inside the visible rectangle. For example, with
     * rows 10 to 20 in view, row 10 and a half-cut row 20 are hidden.
     */
    public static boolean shouldHideRow(JTable table, int currentRow) {
        Rectangle rect = table.getVisibleRect();
        int startRow = table.rowAtPoint(new Point(0, rect.y));
        int endRow = table.rowAtPoint(new Point(0, rect.y + rect.height - 1));
        return currentRow < startRow + 1 || currentRow > endRow || !rect.contains(
            table.getCellRect(currentRow, 0, true));
    }

    public PriceStat getValue() {
        return value;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        PAINTER.lookAndFeelUpdated(laf);
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        hideFlag = shouldHideRow(table, row);
        // The mouse position is shifted into cell-local coordinates because the painter draws
        // pills from the cell origin and compares the cursor with pill bounds in that frame.
        cursorPosition = GlobalMouseTracker.getMousePosition(table);
        if (cursorPosition != null) {
            Rectangle cellRect = table.getCellRect(row, column, false);
            cursorPosition.x -= cellRect.x;
            cursorPosition.y -= cellRect.y;
        }
        // The casts assume this renderer only serves ActiveTraderTable cells whose values are
        // PriceStat.
        this.table = (ActiveTraderTable) table;
        PAINTER.setTable(this.table);
        this.value = (PriceStat) value;
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred height is kept, but the width becomes the total width of the shown sell
        // and buy pills, measured on a mock graphics from x=0. Preview pills are not counted.
        Dimension size = super.getPreferredSize();
        Graphics2D g = GraphicsPrimitives.createMockGraphics(getFont());
        size.width = PAINTER.paintOrders(g, getValue(), showSell && !inScreenshotProcess, showBuy && !inScreenshotProcess);
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Hidden rows, cells with no room inside the insets and rows out of the market paint
        // nothing and leave their stored order locations as they were.
        if (hideFlag) {
            return;
        }

        int oldWidth = getWidth();
        int oldHeight = getHeight();
        Insets insets = getInsets();

        int x = insets.left;
        int y = insets.top;
        int maxX = oldWidth - insets.right;
        int maxY = oldHeight - insets.bottom;
        int valueH = maxY - y;
        int valueW = maxX - x;

        if (valueW <= 0 || valueH <= 0) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        PriceStat priceStat = getValue();
        if (priceStat.isOutFromMarket()) {
            return;
        }
        // Orders start at the x where the preview ended, so the pills never overlap it.
        x = paintPreview(g2);
        List<PriceStat.OrdersPosition> orderLayout = paintOrders(g2, x);
        // The layout is stored per column code, so the buy and sell columns of one row keep
        // separate pill positions.
        priceStat.setOrdersLocation(code, orderLayout);
    }

    private int paintPreview(Graphics2D g2) {
        // With no preview in the table the preview width is 0, and orders start at the cell's left
        // edge.
        if (!table.isPreviewNeeded()) {
            return 0;
        }
        int x = 0;
        PriceStat priceStat = getValue();
        // Preview is shown only for the row the table has the preview for.
        if (table.isWithPreview(priceStat)) {
            String msgBuy = priceStat.getModel().getPreviewMessage(priceStat, OrderSide.BUY, code);
            if (!msgBuy.isEmpty() && showBuy && !inScreenshotProcess) {
                // The buy preview is drawn first, then the sell preview, each advancing x by its
                // pill width. An empty message or a disabled side skips that pill.
                x += PAINTER.paintOrder(g2, ActiveTraderRendererDirection.PRV_BUY, x, 0, msgBuy);
            }
            String msgSell = priceStat.getModel().getPreviewMessage(priceStat, OrderSide.SELL, code);
            if (!msgSell.isEmpty() && showSell && !inScreenshotProcess) {
                x += PAINTER.paintOrder(g2, ActiveTraderRendererDirection.PRV_SELL, x, 0, msgSell);
            }
        }
        return x;
    }

    private List<PriceStat.OrdersPosition> paintOrders(Graphics2D g, int x) {
        List<PriceStat.OrdersPosition> orderLayout = new ArrayList<>();
        // Sell pills, then buy pills, are painted with cursor hover taken into account, and each
        // is appended to orderLayout with its bounds.
        PAINTER.paintOrders(g, getValue(), x, 0, showSell && !inScreenshotProcess, showBuy && !inScreenshotProcess,
            cursorPosition, orderLayout);
        return orderLayout;
    }
}
