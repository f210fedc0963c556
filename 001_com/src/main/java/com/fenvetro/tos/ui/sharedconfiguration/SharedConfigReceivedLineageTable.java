/*
 * A Swing table of received shared config lineage lines, built on ActiveComponentTable for the
 * user action group with the given context and model, and with row selection turned off.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.tables.ActiveComponentTable;

/**
 * Table showing received shared config lineage lines; row selection is disabled.
 */
public class SharedConfigReceivedLineageTable extends ActiveComponentTable<SharedConfigReceivedLineageLine> {


    public SharedConfigReceivedLineageTable(ContextDescriptor cd, SharedConfigReceivedLineageTableModel model) {
        super(cd, ActionGroup.USER, model);
        setRowSelectionAllowed(false);
    }

}
