/*
 * Reports the received-lineage row under the pointer to the table's model as its active line, and
 * clears it when the pointer is off every row or crosses the table border. The model is read from
 * the table once, in the constructor.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SharedConfigLineageReceivedTableMouseListener extends MouseAdapter {

	private final SharedConfigReceivedLineageTable table;
	private final SharedConfigReceivedLineageTableModel model;

	public SharedConfigLineageReceivedTableMouseListener(SharedConfigReceivedLineageTable table) {
		this.table = table;
		model = (SharedConfigReceivedLineageTableModel) table.getModel();
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		Point point = event.getPoint();
		int currentRow = table.rowAtPoint(point);
		// rowAtPoint gives -1 when the point is below the last row; the upper bound check guards
		// the other end as well.
		if (0 <= currentRow && 
				currentRow < table.getRowCount()) {
			SharedConfigReceivedLineageLine line = table.getEntity(currentRow);
			model.setActiveLine(line);
		} else {
			model.setActiveLine(null);
		}
	}
	
	@Override
	public void mouseEntered(MouseEvent event) {
		model.setActiveLine(null);
	}
	
	@Override
	public void mouseExited(MouseEvent event) {
		model.setActiveLine(null);
	}
}
