/*
 * Defines the columns of the in-conversion table. A static block builds one shared map, keyed by
 * internal name, that holds an arrow column and nine instances of this class, each tagged with a
 * numeric code. Each instance switches on its code to produce the displayed text, the sort key and
 * the exported cell for the same entity field. The three switches must therefore stay aligned when
 * a column is added or changed. Cell backgrounds are tinted from the counter currency amount
 * unless the cell is selected or being edited. Callers get the columns only through a read-only
 * view of the map.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

class InConversionEntityColumn extends TosAbstractEntityColumn<InConversionEntity> {

    /**
     * Keyed by each column's internal name, such as "TIME", and filled once by the static block.
     * Because HashMap.put overwrites, a duplicate name would silently replace the earlier column.
     */
    private static final Map<String, TosEntityColumn<InConversionEntity>> COLUMN_MAP = new HashMap<>();

    /**
     * Chooses which entity field the three switches read; valid codes are 1 to 9. Any other code
     * throws in getValueAt and getComparableAt but exports an empty cell.
     */
    private final int columnCode;

    /**
     * The header strings are localized with the English text as fallback. They are declared above
     * the static block because static initializers run in textual order; if they were moved below
     * it, the columns would be built with null headers.
     */
    private static final String CURRENCY_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.CurrencyColumn", "Currency");
    private static final String ORDER_TYPE_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.OrderTypeColumn", "Order Type");
    private static final String SIDE_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.SideColumn", "Side");
    private static final String BASE_CURRENCY_AMOUNT_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.BaseCurrencyAmountColumn", "Base Currency Amount");
    private static final String CONVERSION_RATE_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.ConversionRateColumn", "Conversion Rate");
    private static final String COUNTER_CURRENCY_AMOUNT_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.CounterCurrencyAmountColumn", "Counter Currency Amount");
    private static final String SETTLEMENT_DATE_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.SettlementDateColumn", "Settlement Date");
    private static final String STATUS_COLUMN = LocalizerHook.getString_u("usermonitor.accntstmt.InConversionEntityColumn.StatusColumn", "Status");

    static {
        // ArrowColumn is not an instance of this class, so it has no column code and is stored
        // under whatever name it reports.
        addColumn(new ArrowColumn());
        // The header and GUI name are the same localized label. The third argument is the fixed
        // key used in the map, and InConversionPanel looks up "TIME" by that key for its default
        // sort.
        addColumn(Labels.TIME, Labels.TIME, "TIME", 1, true, SwingConstants.CENTER);
        addColumn(CURRENCY_COLUMN, CURRENCY_COLUMN, "CURRENCY", 2, true, SwingConstants.LEFT);
        addColumn(ORDER_TYPE_COLUMN, ORDER_TYPE_COLUMN, "ORDER_TYPE", 3, true, SwingConstants.LEFT);
        addColumn(SIDE_COLUMN, SIDE_COLUMN, "SIDE", 4, true, SwingConstants.LEFT);
        addColumn(BASE_CURRENCY_AMOUNT_COLUMN, BASE_CURRENCY_AMOUNT_COLUMN, "BASE_CURRENCY_AMOUNT", 5, true, SwingConstants.RIGHT);
        addColumn(CONVERSION_RATE_COLUMN, CONVERSION_RATE_COLUMN, "CONVERSION_RATE", 6, true, SwingConstants.RIGHT);
        addColumn(COUNTER_CURRENCY_AMOUNT_COLUMN, COUNTER_CURRENCY_AMOUNT_COLUMN, "COUNTER_CURRENCY_AMOUNT", 7, true, SwingConstants.RIGHT);
        addColumn(SETTLEMENT_DATE_COLUMN, SETTLEMENT_DATE_COLUMN, "SETTLEMENT_DATE", 8, true, SwingConstants.CENTER);
        addColumn(STATUS_COLUMN, STATUS_COLUMN, "STATUS", 9, true, SwingConstants.CENTER);
    }

    /**
     * Builds one coded column and registers it through the generic overload below.
     */
    private static void addColumn(String header, String guiName, @NonNls String name, int columnCode, boolean isComparable, int alignment) {
        addColumn(new InConversionEntityColumn(header, guiName, name, columnCode, isComparable, alignment));
    }

    /**
     * Generic so that callers keep the concrete column type, and it returns the column it was
     * given.
     */
    private static <T extends TosEntityColumn<InConversionEntity>> T addColumn(T column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    /**
     * The view is backed by COLUMN_MAP rather than copied, and callers cannot modify it.
     */
    static Map<String, TosEntityColumn<InConversionEntity>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    private InConversionEntityColumn(String header, String guiName, @NonNls String name, int columnCode, boolean isComparable, int alignment) {
        super(header, name, ColumnCategory.BASIC, true, alignment, isComparable, null);
        this.columnCode = columnCode;
        // The GUI name is set after construction, because the superclass constructor here takes
        // only the header and the name.
        setGuiName(guiName);
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer component, NodeTable<InConversionEntity> table, Object entity, int offset, boolean isSelected, boolean hasFocus, boolean isEditable, Object value) {
        super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
        // A selected row, or a focused cell that is editable, keeps the colors set by super so the
        // highlight stays visible; only other cells are tinted.
        if (isSelected || (hasFocus && isEditable)) {
            return;
        }
        // The tint depends only on the counter currency amount, so every column in a row gets the
        // same color. The cast assumes every entity in the table is an InConversionEntity.
        component.setBackground(OrderEntityColumnUtil.getOrderColor(component, ((InConversionEntity) entity).getCounterCurrencyAmount()));
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, InConversionEntity entity, int offset) {
        // Returns formatted text, not raw values. For example, code 5 formats the base amount with
        // formatMoney, while code 7 formats the counter amount with formatMoneySpecial.
        switch (columnCode) {
        case 1:
            return CommonFormatters.formatDateTime(entity.getTime());
        case 2:
            return entity.getCurrencyCode();
        case 3:
            // Order type and side are shown by their enum constant names, and status is shown by
            // its id, with no localization.
            return entity.getOrderType().name();
        case 4:
            return entity.getSide().name();
        case 5:
            return InstrumentFormatters.formatMoney(entity.getBaseCurrencyAmount());
        case 6:
            return InstrumentFormatters.formatPrice(entity.getConversionRate());
        case 7:
            return InstrumentFormatters.formatMoneySpecial(entity.getCounterCurrencyAmount());
        case 8:
            return CommonFormatters.formatSettlementDate(entity.getSettlementDayId());
        case 9:
            return entity.getStatus().getId();
        default:
            throw new IllegalArgumentException("Invalid column code:" + columnCode);
        }
    }

    @Override
    public ComparableValue getComparableAt(InConversionEntity entity, ComparableValue value) {
        // Sorting uses the raw values rather than the formatted text, so times and amounts compare
        // numerically instead of as strings. The passed ComparableValue is filled and returned, so
        // no new object is allocated per call.
        switch (columnCode) {
        case 1:
            return value.set(entity.getTime());
        case 2:
            return value.set(entity.getCurrencyCode());
        case 3:
            return value.set(entity.getOrderType());
        case 4:
            return value.set(entity.getSide());
        case 5:
            return value.set(entity.getBaseCurrencyAmount());
        case 6:
            return value.set(entity.getConversionRate());
        case 7:
            return value.set(entity.getCounterCurrencyAmount());
        case 8:
            return value.set(entity.getSettlementDayId());
        case 9:
            return value.set(entity.getStatus());
        default:
            throw new IllegalArgumentException("Invalid column code:" + columnCode);
        }
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void export(ContextDescriptor cd, InConversionEntity entity, int offset, Exporter exporter) {
        // Mirrors getValueAt: every value, including amounts and rates, goes out as a NORMAL text
        // cell holding the same formatted string shown on screen.
        switch (columnCode) {
        case 1:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatDateTime(entity.getTime()));
            return;
        case 2:
            exporter.addTextCell(CellStyle.NORMAL, entity.getCurrencyCode());
            return;
        case 3:
            exporter.addTextCell(CellStyle.NORMAL, entity.getOrderType().name());
            return;
        case 4:
            exporter.addTextCell(CellStyle.NORMAL, entity.getSide().name());
            return;
        case 5:
            exporter.addTextCell(CellStyle.NORMAL, InstrumentFormatters.formatMoney(entity.getBaseCurrencyAmount()));
            return;
        case 6:
            exporter.addTextCell(CellStyle.NORMAL, InstrumentFormatters.formatPrice(entity.getConversionRate()));
            return;
        case 7:
            exporter.addTextCell(CellStyle.NORMAL, InstrumentFormatters.formatMoneySpecial(entity.getCounterCurrencyAmount()));
            return;
        case 8:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatSettlementDate(entity.getSettlementDayId()));
            return;
        case 9:
            exporter.addTextCell(CellStyle.NORMAL, entity.getStatus().getId());
            return;
        default:
            // Unlike the other two switches, an unknown code writes an empty cell instead of
            // throwing, so the exported row keeps one cell per column.
            exporter.addEmptyCell(CellStyle.NORMAL);
        }
    }
}
