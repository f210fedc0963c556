/*
 * Shows the arrow column's header icon only when the table's model is the top model. The flag is
 * assigned before the superclass setup runs, so that setup sees the current value. The cast needs
 * an OptionsTimeSalesTableModel.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;

import javax.swing.table.TableColumn;

class OptionsTimeSalesArrowColumn extends ArrowColumn<OptionsTSHistoryData> {

	@Override
	public void setupTableColumn(TableColumn column, NodeTable<OptionsTSHistoryData> table) {
		showHeaderIcon = ((OptionsTimeSalesTableModel) table.getModel()).isTopModel();
		super.setupTableColumn(column, table);
	}
}
