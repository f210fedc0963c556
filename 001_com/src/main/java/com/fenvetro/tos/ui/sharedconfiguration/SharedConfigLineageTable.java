/*
 * Lineage table with row selection turned off; it holds the line under the mouse pointer as plain
 * state, which its mouse listener writes.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.tables.ActiveComponentTable;

public class SharedConfigLineageTable extends ActiveComponentTable<SharedConfigLineageLine> {

	/**
	 * Null whenever the pointer is not over a row.
	 */
	private SharedConfigLineageLine lineUnderMouse;

	public SharedConfigLineageTable(ContextDescriptor cd, SharedConfigLineageTableModel model) {
        super(cd, ActionGroup.USER, model);
		setRowSelectionAllowed(false);
	}

	public void setLineUnderMouse(SharedConfigLineageLine lineUnderMouse) {
		this.lineUnderMouse = lineUnderMouse;
	}

	public void clearLineUnderMouse() {
		this.lineUnderMouse = null;
	}

	public SharedConfigLineageLine getLineUnderMouse() {
		return lineUnderMouse;
	}
}
