/*
 * Defines the columns of the overnight rate table and how each one reads, sorts, colors and
 * exports an OvernightRateEntity. Every column instance holds one SupportedColumns code, and each
 * per-cell method switches on that code to pick the entity getter. The static setup registers one
 * empty column, one arrow column and six code-based columns in a shared map keyed by column name,
 * which getColumns exposes read-only. Cell text comes from getValueAt, which export reuses, while
 * sorting goes through getComparableAt on the unformatted values.
 */
package com.fenvetro.tos.ui.user.forex.rollover;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.EmptyEntityColumn;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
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

class OvernightRateEntityColumn extends TosAbstractEntityColumn<OvernightRateEntity> {

    /**
     * Declared before ARROW_COLUMN because Java runs static initializers in text order, and
     * addColumn would otherwise find this map still null. A HashMap keeps no registration order,
     * so callers get the columns by name only.
     */
    private static final Map<String, TosEntityColumn<OvernightRateEntity>> COLUMN_MAP =
            new HashMap<String, TosEntityColumn<OvernightRateEntity>>();
    public static final ArrowColumn<OvernightRateEntity> ARROW_COLUMN = addColumn(new ArrowColumn<OvernightRateEntity>(true));

    /**
     * The localized headers must also come before the static block below, which reads them while
     * registering columns.
     */
    private static final String CLOSE_PRICE = LocalizerHook.getString_u("userbase.forex.rollover.OvernightRateEntityColumn.ClosePrice", "Close Price");
    private static final String LONG_SWAP = LocalizerHook.getString_u("userbase.forex.rollover.OvernightRateEntityColumn.LongSwap", "Long Swap");
    private static final String LONG_P_L = LocalizerHook.getString_u("userbase.forex.rollover.OvernightRateEntityColumn.LongPL", "Long P/L");
    private static final String SHORT_SWAP = LocalizerHook.getString_u("userbase.forex.rollover.OvernightRateEntityColumn.ShortSwap", "Short Swap");
    private static final String SHORT_P_L = LocalizerHook.getString_u("userbase.forex.rollover.OvernightRateEntityColumn.ShortPL", "Short P/L");

    static {
        // Headers and codes pair as follows: "Close Price" reads LONG_CLOSE_PRICE, "Long Swap"
        // reads LONG_PL, "Long P/L" reads CONVERTED_LONG_PL, and the short pair follows the same
        // pattern.
        addColumn(EmptyEntityColumn.<OvernightRateEntity>create());
        addColumn(new OvernightRateEntityColumn(Labels.SYMBOL, SupportedColumns.SYMBOL, true, SwingConstants.LEFT, true));
        addColumn(new OvernightRateEntityColumn(CLOSE_PRICE, SupportedColumns.LONG_CLOSE_PRICE, true, SwingConstants.RIGHT, true));
        addColumn(new OvernightRateEntityColumn(LONG_SWAP, SupportedColumns.LONG_PL, true, SwingConstants.RIGHT, true));
        addColumn(new OvernightRateEntityColumn(LONG_P_L, SupportedColumns.CONVERTED_LONG_PL, true, SwingConstants.RIGHT, true));
        addColumn(new OvernightRateEntityColumn(SHORT_SWAP, SupportedColumns.SHORT_PL, true, SwingConstants.RIGHT, true));
        addColumn(new OvernightRateEntityColumn(SHORT_P_L, SupportedColumns.CONVERTED_SHORT_PL, true, SwingConstants.RIGHT, true));
    }

    /**
     * Registers under column.getName() and returns the same column, so a field can be initialized
     * and registered in one expression. A second column with an equal name replaces the first in
     * the map.
     */
    private static <T extends TosEntityColumn<OvernightRateEntity>> T addColumn(T column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    public static Map<String, TosEntityColumn<OvernightRateEntity>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    private final SupportedColumns code;

    OvernightRateEntityColumn(Object header, SupportedColumns code, boolean isResizable, int alignment, boolean isComparable) {
        // The code's enum constant name is passed as the column's name, so the keys of COLUMN_MAP
        // match SupportedColumns constant names.
        super(header, code.name(), ColumnCategory.BASIC, isResizable, alignment, isComparable, null);
        this.code = code;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, OvernightRateEntity entity, int modifiersEX) {
        // Returns formatted text. Raw prices go through formatPrice, the unconverted P/L values
        // through formatMoneySpecial, and the converted P/L values through formatMoney.
        switch (code) {
            case SYMBOL:
                return entity.getSymbol();
            case QUANTITY:
                return CommonFormatters.formatQuantity(entity.getQuantity());
            case CONV_RATE:
                return InstrumentFormatters.formatPrice(entity.getConversionRate());
            case LONG_CLOSE_PRICE:
                return InstrumentFormatters.formatPrice(entity.getLongClosePrice());
            case LONG_OPEN_PRICE:
                return InstrumentFormatters.formatPrice(entity.getLongOpenPrice());
            case LONG_PL:
                return InstrumentFormatters.formatMoneySpecial(entity.getLongPL());
            case CONVERTED_LONG_PL:
                return InstrumentFormatters.formatMoney(entity.getConvertedLongPL());
            case SHORT_CLOSE_PRICE:
                return InstrumentFormatters.formatPrice(entity.getShortClosePrice());
            case SHORT_OPEN_PRICE:
                return InstrumentFormatters.formatPrice(entity.getShortOpenPrice());
            case SHORT_PL:
                return InstrumentFormatters.formatMoneySpecial(entity.getShortPL());
            case CONVERTED_SHORT_PL:
                return InstrumentFormatters.formatMoney(entity.getConvertedShortPL());
            default:
                throw new IllegalArgumentException("Invalid column code: " + code);
        }
    }

    @Override
    public ComparableValue getComparableAt(OvernightRateEntity entity, ComparableValue cv) {
        // Feeds the raw entity value into the reused ComparableValue, so sorting compares numbers
        // and not the formatted strings from getValueAt.
        switch (code) {
            case SYMBOL:
                return cv.set(entity.getSymbol());
            case QUANTITY:
                return cv.set(entity.getQuantity());
            case CONV_RATE:
                return cv.set(entity.getConversionRate());
            case LONG_CLOSE_PRICE:
                return cv.set(entity.getLongClosePrice());
            case LONG_OPEN_PRICE:
                return cv.set(entity.getLongOpenPrice());
            case LONG_PL:
                return cv.set(entity.getLongPL());
            case CONVERTED_LONG_PL:
                return cv.set(entity.getConvertedLongPL());
            case SHORT_CLOSE_PRICE:
                return cv.set(entity.getShortClosePrice());
            case SHORT_OPEN_PRICE:
                return cv.set(entity.getShortOpenPrice());
            case SHORT_PL:
                return cv.set(entity.getShortPL());
            case CONVERTED_SHORT_PL:
                return cv.set(entity.getConvertedShortPL());
            default:
                throw new IllegalArgumentException("Invalid column code: " + code);
        }
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(NodeTable<OvernightRateEntity> table, boolean isSelected, boolean hasFocus, int row, int column, Object value) {
        // Custom coloring applies unless the cell is selected, or is focused and editable at once;
        // those cases keep the inherited scheme.
        if (!isSelected && (!hasFocus || !table.isCellEditable(row, column))) {
            OvernightRateEntity entity = table.getEntity(row);

            // Open price and P/L columns of one side are all colored by that side's converted P/L.
            // Any other code, such as SYMBOL, leaves pl at 0.0 and is colored as a zero result.
            double pl = 0.0;
            switch (code) {
                case LONG_OPEN_PRICE:
                case LONG_PL:
                case CONVERTED_LONG_PL:
                    pl = entity.getConvertedLongPL();
                    break;
                case SHORT_OPEN_PRICE:
                case SHORT_PL:
                case CONVERTED_SHORT_PL:
                    pl = entity.getConvertedShortPL();
                    break;
            }

            // The sign of pl against zero picks the trend direction, so a converted short P/L of
            // -12.5 colors the whole short group by the same direction.
            TrendDirection coloring = TrendDirection.valueOf(TosMath.compare(pl, 0.0));
            return PriceValueColoringUtil.getColor(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS, coloring, false);
        }

        return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void export(ContextDescriptor cd, OvernightRateEntity entity, int modifiersEX, Exporter exporter) {
        // A missing entity still writes one empty cell, so the exported columns stay aligned.
        if (entity == null)
            exporter.addEmptyCell(CellStyle.NORMAL);
        else {
            // Reuses the display value. A FormattedValue writes itself, any other non-null value
            // is exported as its string, and null becomes an empty cell.
            Object item = getValueAt(cd, entity, modifiersEX);
            if (item instanceof FormattedValue) {
                FormattedValue value = (FormattedValue) item;
                value.exportTo(CellStyle.NORMAL, exporter);
            } else if (item != null)
                exporter.addTextCell(CellStyle.NORMAL, item.toString());
            else
                exporter.addEmptyCell(CellStyle.NORMAL);
        }
    }

}
