/*
 * Defines the columns of the options statistics table. Each column is an instance of one class,
 * and an integer code selects which value of an OptionsStatisticsEntity it shows. A static block
 * registers one prototype per code in a name-keyed map, which getColumns exposes read-only. The
 * code also decides the cell's foreground color, alignment, bold font, separator border and
 * editability. The OS_NAME column gets a renderer that shows a gear icon on Delta name rows. A
 * mouse press on such a row notifies the table through DeltaRangesCellActionListener instead of
 * editing the cell.
 */
package com.fenvetro.tos.ui.user.qsheet.optionsstatistics;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.OptionsTSData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.fullquote.EditConsumingRenderer;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.qsheet.OptionColors;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

public class OptionsStatisticColumn extends TosAbstractEntityColumn<OptionsStatisticsEntity> {
    // ========== Static Fields ==========

    private static final int OS_UNDERLYING_STATS_NAME = 1;
    private static final int OS_UNDERLYING_STATS = 2;
    private static final int OS_NAME = 3;
    private static final int OS_CALLS = 4;
    private static final int OS_PUTS = 5;
    private static final int OS_TOTAL = 6;
    private static final int OS_SIZZLES_NAME = 7;
    private static final int OS_SIZZLES = 8;
    private static final int OS_CALLS_P = 9;
    private static final int OS_PUTS_P = 10;
    private static final int OS_TOTAL_P = 11;
    private static final int EMPTY = 12;

    /**
     * Name-to-column registry filled by the static block; a later registration under the same name
     * replaces the earlier one.
     */
    private static final Map<String, TosEntityColumn<OptionsStatisticsEntity>> COLUMN_MAP = new HashMap<>();
    /**
     * Color for the thin separator borders, with a separate palette color for dark schemes and for
     * bright schemes.
     */
    private static final ResourceGetter<Color> SEPARATOR_COLOR_GETTER = new ResourceGetter<Color>() {
        @Override
        public Color getDarkResource(SeahorseLookAndFeel laf) { return laf.getColorPalette().getColor(ColorKey.D_102, 0.15f); }
        @Override
        public Color getBrightResource(SeahorseLookAndFeel laf) { return laf.getColorPalette().getColor(ColorKey.B_202, 0.10f); }
    };

    static {
        addColumn("OS_UNDERLYING_STATS_NAME", OS_UNDERLYING_STATS_NAME, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_UNDERLYING_STATS", OS_UNDERLYING_STATS, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_NAME", OS_NAME, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_CALLS", OS_CALLS, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_CALLS_P", OS_CALLS_P, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_PUTS", OS_PUTS, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_PUTS_P", OS_PUTS_P, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_TOTAL", OS_TOTAL, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_TOTAL_P", OS_TOTAL_P, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_SIZZLES_NAME", OS_SIZZLES_NAME, SwingConstants.RIGHT, ColumnCategory.BASIC);
        addColumn("OS_SIZZLES", OS_SIZZLES, SwingConstants.LEFT, ColumnCategory.BASIC);
        addColumn("EMPTY", EMPTY, SwingConstants.RIGHT, ColumnCategory.BASIC);
    }

    /**
     * Also available to subclasses for registering extra columns; it returns the column so the
     * call can be chained.
     */
    protected static TosEntityColumn<OptionsStatisticsEntity> addColumn(
        TosEntityColumn<OptionsStatisticsEntity> column)
    {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    private static TosEntityColumn<OptionsStatisticsEntity> addColumn(@NonNls String name,
                                                                      int columnCode,
                                                                      int aligment,
                                                                      ColumnCategory category)
    {
        // Registered columns carry no header or GUI name, are not comparable and have no
        // comparator.
        return addColumn(new OptionsStatisticColumn(null, null, name, columnCode, aligment, false, category, null));
    }

    // ========== Instance Fields ==========

    private final int columnCode;

    // ========== Constructors ==========

    protected OptionsStatisticColumn(String header, String guiName, String name, int columnCode,
                                     int aligment, boolean comparable, ColumnCategory category,
                                     Comparator<OptionsStatisticsEntity> comparator)
    {
        super(header, name, category, true, aligment, comparable, comparator);
        setGuiName(guiName);
        this.columnCode = columnCode;
    }

    // ========== Public Methods ==========

    @Override
    public Object getValueAt(ContextDescriptor cd, OptionsStatisticsEntity entity, int offset) {
        // Calls, puts and total share one entity getter, parameterised by trading type, and the
        // percentage columns do the same. EMPTY and any unknown code yield null, so those cells
        // render blank.
        switch (columnCode) {
        case OS_UNDERLYING_STATS_NAME:
            return entity.getUnderlyingStatsName();
        case OS_UNDERLYING_STATS:
            return entity.getUnderlyingStats();
        case OS_NAME:
            return entity.getOptionsStatsName();
        case OS_CALLS:
            return entity.getOptionsStats(OptionsTSData.TradingType.CALL);
        case OS_PUTS:
            return entity.getOptionsStats(OptionsTSData.TradingType.PUT);
        case OS_TOTAL:
            return entity.getOptionsStats(OptionsTSData.TradingType.TOTAL);
        case OS_SIZZLES_NAME:
            return entity.getSizzleName();
        case OS_SIZZLES:
            return entity.getSizzle();
        case OS_CALLS_P:
            return entity.getDeltaPercent(OptionsTSData.TradingType.CALL);
        case OS_PUTS_P:
            return entity.getDeltaPercent(OptionsTSData.TradingType.PUT);
        case OS_TOTAL_P:
            return entity.getDeltaPercent(OptionsTSData.TradingType.TOTAL);
        case EMPTY:
            return null;
        }
        return null;
    }

    @Override
    public boolean isCellEditableAt(OptionsStatisticsEntity entity, int modelIndex) {
        switch (columnCode) {
        case OS_NAME:
            // The name cell is editable only on Delta name rows; every other column defers to the
            // base rule.
            return entity.isDeltaName();
        }
        return super.isCellEditableAt(entity, modelIndex);
    }

    @Override
    public void setupTableColumn(TableColumn tableColumn, NodeTable<OptionsStatisticsEntity> nodeTable) {
        super.setupTableColumn(tableColumn, nodeTable);
        // A fresh renderer is made for each table column it is set up on. Both renderer classes
        // are inner classes, so they read this column's code.
        tableColumn.setCellRenderer(columnCode == OS_NAME ? new OsNameRenderer() : new Renderer());
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
        NodeTable<OptionsStatisticsEntity> nodeTable, boolean selected, boolean focused, int row, int col, Object value)
    {
        // Label columns return null. Calls, puts and total, plain or percent, each get the
        // matching option foreground getter, so a percentage column is colored like its value
        // column.
        switch (columnCode) {
        case OS_UNDERLYING_STATS_NAME:
        case OS_NAME:
        case OS_SIZZLES_NAME:
            return null;
        case OS_CALLS:
        case OS_CALLS_P:
            return OptionColors.CALL_FOREGROUND_GETTER;
        case OS_PUTS:
        case OS_PUTS_P:
            return OptionColors.PUT_FOREGROUND_GETTER;
        case OS_TOTAL:
        case OS_TOTAL_P:
            return OptionColors.TOTAL_FOREGROUND_GETTER;
        }
        return null;
    }

    @Override
    public int getAlignment() {
        // Decided by the column code alone, not by the alignment given at registration. The
        // underlying statistics and sizzle value columns are left aligned, and all others right
        // aligned.
        return columnCode == OS_UNDERLYING_STATS || columnCode == OS_SIZZLES ?
            SwingConstants.LEFT : SwingConstants.RIGHT;
    }

    public static Map<String, TosEntityColumn<OptionsStatisticsEntity>> getColumns() {
        // Read-only view of the live map, so later registrations still show through it.
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    // ========== Nested Types ==========

    private class Renderer extends NodeTableCellRenderer {

        /**
         * Separator on the cell's left edge, used by the sizzle name column.
         */
        public final SeahorseMatteBorder leftBorder = new SeahorseMatteBorder(
            0f, 0.10f, 0f, 0f, SEPARATOR_COLOR_GETTER);
        /**
         * Separator on the cell's right edge, used by the underlying statistics column.
         */
        public final SeahorseMatteBorder rightBorder = new SeahorseMatteBorder(
            0f, 0f, 0f, 0.10f, SEPARATOR_COLOR_GETTER);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Font and border are set on every call because one renderer instance is reused for
            // all rows of the column. A non-bold row has to clear what an earlier bold row set.
            setFontSettings(isBold(getEntity(table, row)) ? FontSettings.BOLD_FONT_SETTINGS : null);
            setBorder(getCellBorder());
            return this;
        }

        protected OptionsStatisticsEntity getEntity(JTable table, int row) {
            // Requires the table to be a NodeTable of these entities; any other table makes the
            // cast throw ClassCastException.
            return ((NodeTable<OptionsStatisticsEntity>) table).getEntity(row);
        }

        private Border getCellBorder() {
            if(columnCode == OS_UNDERLYING_STATS)
                return rightBorder;

            if(columnCode == OS_SIZZLES_NAME)
                return leftBorder;

            return null;
        }

        /**
         * The bold flag comes from the entity only for the name, the plain calls, puts and total,
         * and the sizzle name. Every other column is never bold.
         */
        private boolean isBold(OptionsStatisticsEntity entity) {
            switch (columnCode) {
            case OS_NAME:
                return entity.isBoldOptionsStatsName();

            case OS_CALLS:
            case OS_PUTS:
            case OS_TOTAL:
                return entity.isBoldOptionsStats();

            case OS_SIZZLES_NAME:
                return entity.isBoldSizzleName();
            }
            return false;
        }

    }

    private class OsNameRenderer extends Renderer implements EditConsumingRenderer {
        /**
         * Gear icon shown next to the text on Delta name rows.
         */
        private final Icon icon = TosIconFactory.getGearIcon();

        @Override
        public boolean consumeEditEvent(ContextDescriptor cd, JTable table, int row, int column, Rectangle rendererBounds, EventObject e) {
            // On a Delta name row, any mouse event is reported to the table and consumed, and true
            // is returned. The table must implement DeltaRangesCellActionListener, or the cast
            // throws. Other rows and non-mouse events return false and are left untouched.
            if(getEntity(table, row).isDeltaName() && e instanceof MouseEvent) {
                ((DeltaRangesCellActionListener)table).deltaRangesCellPressed();
                ((MouseEvent) e).consume();
                return true;
            }
            return false;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Right-to-left orientation moves the gear icon to the other side of the text on Delta
            // name rows. Both branches set the orientation and the icon, because the same renderer
            // also paints ordinary rows.
            if(getEntity(table, row).isDeltaName()) {
                setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                setIcon(icon);
            } else {
                setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                setIcon(null);
            }
            return this;
        }
    }
}
