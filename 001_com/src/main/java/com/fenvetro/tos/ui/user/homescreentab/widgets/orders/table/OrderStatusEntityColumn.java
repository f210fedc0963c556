/*
 * Supplies the two columns of a table of orders: one shows an order's localized description, the
 * other its status text. Each constant of the nested Field enum becomes one column, and the static
 * map built from them, keyed by the constant's name, is how callers get the columns. Each column
 * holds its Field and asks that Field's function for the cell text of a given order.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders.table;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.orders.FilterStatus;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Static column map is main API of this class
 */
public class OrderStatusEntityColumn extends TosAbstractEntityColumn<OrderData> {

    /**
     * Resolved once at class load; the second argument is the fallback text when no localized
     * string exists.
     */
    private static final String ORDER_HEADER =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.orders.table.Order",
            "Order");
    private static final String STATUS_HEADER =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.orders.table.Status",
            "Status");

    /**
     * Supplies both this column's header and its cell text.
     */
    private final Field field;

    protected OrderStatusEntityColumn(Field field) {
        // The header comes from the Field and the identifier from its enum name, so the identifier
        // matches this column's key in COLUMN_MAP.
        super(field.guiName, field.toString(), ColumnCategory.PORTFOLIO, true, 2, false, null);
        this.field = field;
    }

    @Override
    public String getValueAt(ContextDescriptor cd, OrderData entity, int offset) {
        // The context and offset are ignored; the text depends only on the order.
        return field.valueFunction.apply(entity);
    }


    /**
     * Its constants read ORDER_HEADER and STATUS_HEADER while initializing, which works only
     * because those fields are assigned before COLUMN_MAP first touches this enum.
     */
    enum Field {
        ORDER(ORDER_HEADER, orderData -> orderData.getLocalizedGUIDescription(true)),
        STATUS(STATUS_HEADER, FilterStatus::getStatusString);

        String guiName;
        Function<OrderData, String> valueFunction;

        Field(String guiName, Function<OrderData, String> valueFunction) {
            this.guiName = guiName;
            this.valueFunction = valueFunction;
        }
    }

    /**
     * Must stay below the header fields, or Field would initialize while the headers are still
     * null; yields keys "ORDER" and "STATUS".
     */
    private static final Map<String, TosEntityColumn<OrderData>> COLUMN_MAP =
        Arrays.stream(Field.values()).map(OrderStatusEntityColumn::new)
            .collect(Collectors.toMap(column -> column.field.name(), Function.identity()));

    /**
     * Each call wraps the same shared map in a new read-only view.
     */
    public static Map<String, TosEntityColumn<OrderData>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }
}
