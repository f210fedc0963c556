/*
 * Editing strategy for the portfolio threshold table that allows edits only to the operator,
 * threshold, price mode and offset columns. When the chosen metric is a profit/loss field, a
 * negative threshold is clamped to zero. Other columns, and values that are not FormattedValue, go
 * to the default strategy unchanged.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PortfolioAlertEditingStrategy extends TosDefaultEditingStrategy<OrderDataNode> {

    /**
     * The column codes are joined with commas into the single string the base constructor takes.
     */
    public static final String EDITABLE_COLUMNS = Stream.of(OrderColumnCode.OPERATOR, OrderColumnCode.THRESHOLD,
            OrderColumnCode.PRICE_MODE, OrderColumnCode.OFFSET_VALUE)
        .map(Enum::toString)
        .collect(Collectors.joining(","));

    /**
     * Read on each edit, so the clamp uses the metric chosen at the time of the edit.
     */
    private final PortfolioAlertFieldDataProvider dataProvider;

    public PortfolioAlertEditingStrategy(PortfolioAlertFieldDataProvider dataProvider) {
        super(EDITABLE_COLUMNS);
        this.dataProvider = dataProvider;
    }

    @Override
    public Object setValueAt(
        ContextDescriptor cd,
        EntityColumn<OrderDataNode> entityColumn,
        OrderDataNode entity, int offset, Object value)
    {
        if (!entityColumn.getName().equals(OrderColumnCode.THRESHOLD.toString()))
            return super.setValueAt(cd, entityColumn, entity, offset, value);

        // profit/loss thresholds are not allowed to be negative
        if (dataProvider.getField().isProfitLossField() && value instanceof FormattedValue) {
            FormattedValue formattedValue = (FormattedValue) value;
            // Example: entering -250 for a profit/loss metric stores 0 in the same number format.
            if (TosMath.isNegative(formattedValue.doubleValue()))
                value = FormattedValue.getDouble(0, formattedValue.getDoubleFomat());
        }
        return super.setValueAt(cd, entityColumn, entity, offset, value);
    }
}
