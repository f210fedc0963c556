/*
 * Builds the set of table columns for order book rows, keyed by each column's internal name. The
 * constructor registers a fixed list of order columns, then one decorated column for each
 * instrument column. Every addColumn overload builds a column through createInstance and ends in a
 * single map put. createInstance and getArrowColumn are protected so a subclass can supply other
 * column types. Because the constructor calls them, a subclass override runs before that
 * subclass's own fields are initialised.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.columns.order.OrderStatusComparator;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class OrderBookEntityColumnsCreator {

    /**
     * Numeric column codes, each distinct, passed to every column at construction so a column
     * knows which field it shows.
     */
    public static final int TIME = 1;
    public static final int ORDER_ID = 2;
    public static final int DESCRIPTION = 3;
    public static final int STATUS = 4;
    public static final int NOTES = 5;
    public static final int SPREAD = 6;
    public static final int LEG_SIDE = 7;
    public static final int LEG_QTY = 8;
    public static final int PRICE = 9;
    public static final int INSTR = 10;
    public static final int TIME_PLACED = 11;
    public static final int EXEC_TIME = 12;
    public static final int DETAILS = 13;
    public static final int LEG_POS_EFFECT = 14;
    public static final int MARKER = 15;
    public static final int TAX_LOT = 16;
    public static final int DUPLICATE_ORDER = 17;
    public static final int OPPOSITE_ORDER = 18;

    /**
     * Localized headers are resolved once when the class loads, and the English text is the
     * fallback.
     */
    private final static String ORDER_ID_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.OrderId", "Order ID");
    private final static String STATUS_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.Status", "Status");
    private final static String SPREAD_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.Spread", "Spread");
    private final static String SIDE_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.Side", "Side");
    private final static String POS_EFFECT_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.PosEffect", "Pos Effect");
    private final static String TAX_LOT_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.TaxLot", "Tax Lot");
    private final static String TIF = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.TIF", "TIF");
    private final static String TIME_PLACED_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.TimePlaced", "Time Placed");
    private final static String EXEC_TIME_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.ExecTime", "Exec Time");
    private final static String SELL_OUT_ROLLING_COL = LocalizerHook.getString_u("userbase.columns.OrderBookEntityColumnsCreator.SellOutRolling", "Sell-Out/Rolling");

    /**
     * Keyed by getName(), so a column with a repeated name replaces the earlier one. HashMap
     * iteration does not follow registration order.
     */
    private final Map<String, TosEntityColumn<OrderBookEntity>> columns = new HashMap<>();

    public OrderBookEntityColumnsCreator() {
        // The arrow column is built by an overridable hook and stored under whatever name it
        // reports.
        addColumn(getArrowColumn());
        addColumn(Labels.TIME, "TIME", TIME, true, SwingConstants.LEFT);

        addColumn(ORDER_ID_COL, "ORDER_ID", ORDER_ID, true, SwingConstants.LEFT);

        addColumn(Labels.DESCRIPTION, "DESCRIPTION", DESCRIPTION, true, SwingConstants.LEFT);

        // Uses the overload with a separate GUI name. The header is empty, and the visible name
        // comes from the notes constant.
        addColumn("", UserNotesCommon.NOTES_COLUMN_GUI_NAME, "NOTES", NOTES, true, SwingConstants.LEFT);

        // Sorting for this column comes from the supplied comparator, and the comparable flag is
        // passed as false.
        addColumn(STATUS_COL, "STATUS", STATUS, new OrderStatusComparator(), SwingConstants.LEFT);

        addColumn(SPREAD_COL, "SPREAD", SPREAD, true, SwingConstants.LEFT);

        addColumn(SIDE_COL, "LEG_SIDE", LEG_SIDE, true, SwingConstants.LEFT);

        addColumn(Labels.QTY, "LEG_QTY", LEG_QTY, true, SwingConstants.RIGHT);

        addColumn(POS_EFFECT_COL, "LEG_POS_EFFECT", LEG_POS_EFFECT, true, SwingConstants.LEFT);

        addColumn(TAX_LOT_COL, "TAX_LOT", TAX_LOT, true, SwingConstants.LEFT);

        addColumn(Labels.PRICE, "PRICE", PRICE, true, SwingConstants.RIGHT);

        addColumn(TIF, "INSTR", INSTR, true, SwingConstants.LEFT);

        addColumn(TIME_PLACED_COL, "TIME_PLACED", TIME_PLACED, true, SwingConstants.LEFT);

        addColumn(EXEC_TIME_COL, "EXEC_TIME", EXEC_TIME, true, SwingConstants.LEFT);

        // Details has an empty header and is the only left-aligned column registered as not
        // comparable.
        addColumn("", "DETAILS", DETAILS, false, SwingConstants.LEFT);

        addColumn("", SELL_OUT_ROLLING_COL, "MARKER", MARKER, true, SwingConstants.LEFT);

        // The duplicate and opposite order columns have empty header and GUI name, are centered
        // and are not comparable.
        addColumn("", "", "DUPLICATE_ORDER", DUPLICATE_ORDER, false, SwingConstants.CENTER);

        addColumn("", "", "OPPOSITE_ORDER", OPPOSITE_ORDER, false, SwingConstants.CENTER);

        // One column is added for each entry in the instrument column registry, each wrapped so it
        // can read from an order book row under prefix "I".
        Map<String, InstrumentColumn> instrumentColumns = InstrumentColumn.getColumns();
        for (InstrumentColumn instrument : instrumentColumns.values()) {
            addColumn(new OrderBookEntityInstrumentDecorator(instrument, "I"));
        }
    }

    /**
     * Goes to the createInstance variant with a GUI name, which always passes a null comparator.
     */
    private void addColumn(String header, String guiName, @NonNls String name, int columnCode, boolean isComparable,
                           int alignment)
    {
        addColumn(createInstance(header, guiName, name, columnCode, isComparable, alignment));
    }

    /**
     * Used for plain columns: no GUI name and no comparator.
     */
    private void addColumn(String header, @NonNls String name, int columnCode, boolean isComparable, int alignment) {
        addColumn(createInstance(header, name, columnCode, isComparable, null, alignment));
    }

    /**
     * Used for comparator-sorted columns, and it always sets the comparable flag to false.
     */
    private void addColumn(String header, @NonNls String name, int columnCode, Comparator<OrderBookEntity> cmp,
                           int alignment)
    {
        addColumn(createInstance(header, name, columnCode, false, cmp, alignment));
    }

    /**
     * Every overload ends here. The column's own name becomes the key, so a second column with
     * that name overwrites the first.
     */
    private void addColumn(TosEntityColumn<OrderBookEntity> column) {
        columns.put(column.getName(), column);
    }

    /**
     * Returns the live map, so changes a caller makes are seen by every later caller.
     */
    public Map<String, TosEntityColumn<OrderBookEntity>> getColumns() {
        return columns;
    }

    /**
     * Factory hook for columns without a GUI name. Override it to substitute a column subclass.
     */
    protected OrderBookEntityColumn createInstance(
        String header, String name, int columnCode, boolean isComparable, Comparator<OrderBookEntity> cmp, int alignment)
    {
        return new OrderBookEntityColumn(header, name, columnCode, isComparable, cmp, alignment);
    }

    /**
     * Factory hook for columns with a GUI name. The comparator is always null here.
     */
    protected OrderBookEntityColumn createInstance(
        String header, String guiName, String name, int columnCode, boolean isComparable, int alignment)
    {
        return new OrderBookEntityColumn(header, guiName, name, columnCode, isComparable, null, alignment);
    }

    /**
     * Hook for the leading arrow column, called first in the constructor.
     */
    protected TosEntityColumn<OrderBookEntity> getArrowColumn() {
        return new ArrowColumn<>();
    }
}
