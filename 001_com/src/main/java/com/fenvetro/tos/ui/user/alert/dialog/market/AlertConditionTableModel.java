/*
 * Table model for the trigger condition table. After the usual cell write, it tells the market
 * alert model to revert its alert condition whenever the price mode, threshold or offset value
 * column was edited.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertValidatorTableModel;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.tables.TosColumnList;

/**
 * Table Model for trigger options Table
 */
public class AlertConditionTableModel extends AlertValidatorTableModel {
    private final MarketAlertModel alertModel;

    public AlertConditionTableModel(ContextDescriptor context,
                                    EditorEntityAgent agent,
                                    TosColumnList columns,
                                    MarketAlertModel alertModel) {
        super(context, agent, columns);

        this.alertModel = alertModel;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The superclass stores the value first, so revertAlertCondition runs after the edit has
        // been applied.
        super.setValueAt(aValue, rowIndex, columnIndex);

        EntityColumn<? extends OrderData> entityColumn = getEntityColumn(columnIndex);
        // Columns are matched by identity against the static constants, so operator and exchange
        // edits never trigger a revert.
        if (entityColumn == AlertConditionFakeTableColumn.PRICE_MODE_COLUMN3D
            || entityColumn == AlertConditionFakeTableColumn.THRESHOLD_COLUMN3D
            || entityColumn == AlertConditionFakeTableColumn.OFFSET_VALUE_COLUMN3D) {
            alertModel.revertAlertCondition();
        }
    }
}
