/*
 * Publishes the price of the table row under the mouse to the shared LAST_HOVERED_PRICE value for
 * the table's context, and resets it to NaN when the pointer leaves the table.
 */
package com.fenvetro.tos.ui.user.acttrader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * @see ActiveTraderGadget#LAST_HOVERED_PRICE
 */
class ActiveTraderPriceMouseListener extends MouseAdapter {
	private final ActiveTraderTable table;

	public ActiveTraderPriceMouseListener(ActiveTraderTable table) {
		this.table = table;
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		int row = table.rowAtPoint(event.getPoint());
		// rowAtPoint gives -1 off the rows, for example below the last row; the last published
		// price is then left unchanged.
		if (row < 0)
			return;
		PriceStat priceEntity = table.getModel().getEntity(row);
		ActiveTraderGadget.LAST_HOVERED_PRICE.setValue(table.getContextDescriptor(), priceEntity.price());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		ActiveTraderGadget.LAST_HOVERED_PRICE.setValue(table.getContextDescriptor(), Double.NaN);
	}
}
