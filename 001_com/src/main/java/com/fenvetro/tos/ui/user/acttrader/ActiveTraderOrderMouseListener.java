/*
 * Ties mouse events on an ActiveTraderTable to its order preview and flip display. Moving the
 * mouse draws a preview and leaving clears it. A single left click on an order cell toggles that
 * price row's flip state and repaints.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.user.actions.ActionReason;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ActiveTraderOrderMouseListener extends MouseAdapter {
    private final ActiveTraderTable table;

    public ActiveTraderOrderMouseListener(ActiveTraderTable table) {
        this.table = table;
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        table.drawPreviewOrder(me);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        table.removePreviewOrder();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
            int row = table.rowAtPoint(e.getPoint());
            int columnIndex = table.columnAtPoint(e.getPoint());
            // Negative values mean the point lies outside any row or column.
            if (row >= 0 && columnIndex >= 0) {
                ActiveTraderColumn column = (ActiveTraderColumn) table.getEntityColumn(columnIndex);
                if (column.getCode().isOrderColumn()) {
                    // A pressed event with the same data is built so the table can be asked
                    // whether a menu action applies at this point. If it does, the click ends here
                    // without toggling.
                    MouseEvent pressed = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_PRESSED,
                        e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                        e.isPopupTrigger(), e.getButton());
                    if (table.getActionContext(pressed, ActionReason.MENU) != null) {
                        return;
                    }
                    PriceStat entity = table.getEntity(row);
                    if (column.getCode() == ActiveTraderColumn.Code.BUY_ORDER) {
                        entity.showTogetherBuyFlip();
                    } else if (column.getCode() == ActiveTraderColumn.Code.SELL_ORDER) {
                        entity.showTogetherSellFlip();
                    } else if (column.getCode() == ActiveTraderColumn.Code.ORDER) {
                        entity.showTogetherBuyFlip();
                        entity.showTogetherSellFlip();
                    }
                    table.repaint();
                }
            }
        }
    }
}
