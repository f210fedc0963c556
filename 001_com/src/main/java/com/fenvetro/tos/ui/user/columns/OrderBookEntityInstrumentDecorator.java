/*
 * Adapts an instrument column so it can show values for an order book row. For each offset it asks
 * an order helper for that offset's instrument, then hands the value lookup to the decorated
 * column. An offset with no instrument yields a null cell.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.helper.OrderBookEntityColumnHelper;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;

public class OrderBookEntityInstrumentDecorator extends TosEntityColumnDecorator<OrderBookEntity> {

    public OrderBookEntityInstrumentDecorator(TosEntityColumn<Instrument> parent, String prefix) {
        super(parent, prefix);
    }

    @Override
    protected Object translateEntity(OrderBookEntity orderEntity, int offset) {
        // A new helper is made on every call, with null as its first argument, and it picks the
        // instrument at this offset.
        return OrderBookEntityColumnHelper.createHelper(null, orderEntity).getInstrument(offset);
    }

    @Override
    protected int translateOffset(Object entity, int offset) {
        // The parent column is always read at offset 0.
        return 0;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, OrderBookEntity entity, int offset) {
        // Null is returned when there is no instrument at this offset, so the parent never sees a
        // missing entity. translateEntity runs a second time inside the base lookup.
        return translateEntity(entity, offset) == null ? null : super.getValueAt(cd, entity, offset);
    }
}
