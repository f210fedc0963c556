/*
 * A table of shared configuration items backed by a SharedConfigItemTableModel, registered under
 * ActionGroup.USER, with row selection turned off.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.tables.ActiveComponentTable;

public class SharedConfigItemTable extends ActiveComponentTable<SharedConfigItem> {

	public SharedConfigItemTable(
		ContextDescriptor cd, SharedConfigItemTableModel model)
	{
		super(cd, ActionGroup.USER, model);

		setRowSelectionAllowed(false);
	}
}
