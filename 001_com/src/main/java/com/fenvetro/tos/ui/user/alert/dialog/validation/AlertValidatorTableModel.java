/*
 * Table model for the alert condition editor. On every read and write of a cell, it forwards the
 * threshold, offset, operator and exchange values to the price validator held in this model's
 * context. The validator is looked up through AlertEditorValidator each time, so it follows
 * whichever validator is currently set. When that validator is not a PriceAlertValidator, the
 * cells behave as in OrderEditorModel. Each forwarded value makes the validator fire a change,
 * which re-evaluates the editor's validity.
 */
package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.market.AlertConditionFakeTableColumn;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class AlertValidatorTableModel extends OrderEditorModel {

    public AlertValidatorTableModel(ContextDescriptor cd, EditorEntityAgent agent,
                                    TosColumnList emptyColumnList)
    {
        super(cd, agent, emptyColumnList);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        super.setValueAt(value, row, column);
        sendDataIfNeeded(value, row, column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Reads also push the value, so the validator gets the shown cell contents even when they
        // were never edited.
        Object value = super.getValueAt(row, column);
        sendDataIfNeeded(value, row, column);
        return value;
    }

    private void sendDataIfNeeded(Object value, int row, int column) {
        // Returns null when no AlertEditorValidator is bound to the context or its validator is
        // not price-based.
        PriceAlertValidator priceValidator = AlertEditorValidator.getValidatorOfType(PriceAlertValidator.class, cd);
        if (priceValidator == null) {
            return;
        }
        EntityColumn<? extends OrderData> entityColumn = getEntityColumn(column);
        if (entityColumn == AlertConditionFakeTableColumn.THRESHOLD_COLUMN3D) {
            if (value instanceof Number) {
                sendPrice(priceValidator, (Number) value);
            }
        } else if (entityColumn == AlertConditionFakeTableColumn.OFFSET_VALUE_COLUMN3D) {
            if (value instanceof Number) {
                OrderDataNode data = getEntity(row);
                sendOffset(priceValidator, (Number) value, data.isPriceFixed());
            }
        } else if (entityColumn == AlertConditionFakeTableColumn.OPERATOR_COLUMN3D) {
            // The operator cell holds the localized label, which is mapped back to a
            // ConditionOperator.
            sendOperator(priceValidator, ConditionOperator.findByLocalizedMessage((String) value));
        } else if (entityColumn == AlertConditionFakeTableColumn.EXCHANGE_COLUMN3D &&
                priceValidator instanceof MarketAlertValidator) {
            sendExchange((MarketAlertValidator) priceValidator, (Exchange) value);
        }
    }

    private static void sendPrice(PriceAlertValidator validator, Number value) {
        validator.setPrice(value.doubleValue());
    }

    private static void sendOffset(PriceAlertValidator validator, Number value, boolean isLocked) {
        // The lock flag is set first so the notification fired by setOffset sees both new values.
        // While the price is locked, the offset is not required.
        validator.setPriceLocked(isLocked);
        validator.setOffset(value.doubleValue());
    }

    private static void sendOperator(PriceAlertValidator validator, ConditionOperator value) {
        validator.setOperator(value);
    }

    private static void sendExchange(MarketAlertValidator validator, Exchange value) {
        validator.setExchange(value);
    }
}
