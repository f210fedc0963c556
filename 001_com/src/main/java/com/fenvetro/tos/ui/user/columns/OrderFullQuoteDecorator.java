/*
 * Wraps a full-quote column for order rows, giving one sub-row per order leg. For the LAST column
 * it blanks every offset that has a leg. Every other offset, and every other column, reads through
 * the base decorator. Cells that are neither selected nor editable get a background colour chosen
 * from the order.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class OrderFullQuoteDecorator extends TosEntityColumnDecorator {
    /**
     * Set only when the wrapped column is named LAST. The ASK and BID columns are fetched from the
     * quote column registry for that case alone and stay null otherwise.
     */
    private boolean isLastColumn;
    private TosEntityColumn<FullQuoteEntity> askColumn;
    private TosEntityColumn<FullQuoteEntity> bidColumn;

    public OrderFullQuoteDecorator(TosEntityColumn<FullQuoteEntity> parent, String prefix) {
        super(parent, prefix);
        if ("LAST".equals(parent.getName())) {
            isLastColumn = true;
            askColumn = FullQuoteColumn.getColumns().get("ASK");
            bidColumn = FullQuoteColumn.getColumns().get("BID");
        }
    }

    @Override
    protected Object translateEntity(Object entity, int offset) {
        return null;
    }

    @Override
    protected int translateOffset(Object entity, int offset) {
        // The wrapped column is always read at offset 0.
        return 0;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, Object entity, int offset) {
        OrderDataNode order = (OrderDataNode) entity;
        // A null order, or an offset at or past the leg count, gives no leg. For example, with 2
        // legs an offset of 2 has no leg, so LAST falls through to the base lookup.
        OrderLeg leg = order != null && offset < order.getLegsCount() ? order.getLeg(offset) : null;
        if (isLastColumn && leg != null) {
            return null;
        }
        return super.getValueAt(cd, entity, offset);
    }

    @Override
    public int getEntityLength(Object entity) {
        // The row length is the leg count. A null entity or one that is not an OrderDataNode
        // throws here.
        return ((OrderDataNode) entity).getLegsCount();
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer component, NodeTable table, Object entity, int offset,
                                      boolean isSelected, boolean hasFocus, boolean isEditable, Object value)
    {
        super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
        // Selected or editable cells keep the background the base renderer set.
        if (!isSelected && !isEditable) {
            // The entity is cast to OrderBookEntity here but to OrderDataNode elsewhere, so a row
            // must be both.
            component.setBackground(OrderEntityColumnUtil.getOrderColor(component, (OrderBookEntity) entity));
        }
    }
}
