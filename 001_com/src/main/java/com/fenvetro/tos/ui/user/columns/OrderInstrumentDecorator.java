/*
 * Shows instrument columns on order rows, with one sub-row per leg. Each offset maps to that leg's
 * instrument, and offsets past the last leg show null. Edits to the EXPIRATION, STRIKE and TYPE
 * columns go to an order editing helper obtained on each call. Every other column defers to the
 * base decorator for both the editability check and the write. setValueAt and isCellEditableAt
 * branch on the same three names, so adding an editable field means changing both.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;

import org.jetbrains.annotations.NonNls;

public class OrderInstrumentDecorator extends TosEntityColumnDecorator<OrderData> {

    public OrderInstrumentDecorator(TosEntityColumn<Instrument> parent, @NonNls String prefix) {
        super(parent, prefix);
    }

    @Override
    protected Object translateEntity(OrderData order, int offset) {
        // An offset at or past the leg count gives null. For example, with 3 legs, offset 3 shows
        // an empty cell.
        return offset < order.getLegsCount() ? order.getLeg(offset).getInstrument() : null;
    }

    @Override
    protected int translateOffset(Object entity, int offset) {
        return 0;
    }

    @Override
    public int getEntityLength(OrderData entity) {
        // The row length is the leg count, so a single-leg order gets one sub-row.
        return entity.getLegsCount();
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, OrderData order, int offset) {
        return translateEntity(order, offset) == null ? null : super.getValueAt(cd, order, offset);
    }

    @Override
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        // A new provider is made on every edit, and it picks the helper for this particular order.
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editing_helper = provider.getHelper((OrderData) entity);
        if (parent.getName().equals("EXPIRATION")) {
            // The value must be an ExpirationDate, or the cast throws. The offset selects which
            // leg changes.
            editing_helper.setExpiration(offset, (ExpirationDate) value);
        } else if (parent.getName().equals("STRIKE")) {
            editing_helper.setStrike(offset, (Strike) value);
        } else if (parent.getName().equals("TYPE")) {
            // The editor supplies the type as its localized display text, which is converted back
            // to an OptionType.
            editing_helper.setOptionType(offset, OptionType.fromLocalizedGuiName((String) value));
        } else {
            super.setValueAt(cd, entity, offset, value);
        }
    }

    @Override
    public boolean isCellEditableAt(OrderData entity, int offset) {
        // Editability mirrors setValueAt, so a column only accepts a value the helper can apply.
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editing_helper = provider.getHelper(entity);
        if (parent.getName().equals("EXPIRATION")) {
            return editing_helper.isExpirationEditable(offset);
        } else if (parent.getName().equals("STRIKE")) {
            return editing_helper.isStrikeEditable(offset);
        } else if (parent.getName().equals("TYPE")) {
            return editing_helper.isOptionTypeEditable(offset);
        } else {
            return super.isCellEditableAt(entity, offset);
        }
    }

}
