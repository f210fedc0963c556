/*
 * Table model whose only addition is a topModel flag, fixed at construction. The arrow and time
 * columns read it to decide on the header icon and the "Today's biggest" caption.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

class OptionsTimeSalesTableModel extends TosNodeTableModel<OptionsTSHistoryData> {

	private final boolean topModel;

	public OptionsTimeSalesTableModel(ContextDescriptor cd, EntityList<OptionsTSHistoryData> entityList, TosColumnList columnList, boolean topModel) {
		super(cd, entityList, columnList);
		this.topModel = topModel;
	}

	public boolean isTopModel() {
		return topModel;
	}

}
