/*
 * Computes and applies pixel widths for the order editor table's columns, fitting them to the
 * table's current width. Columns are cached as Column objects built from the table's configured
 * columns and sorted into priority and second-class groups. Which priority order applies depends
 * on whether any listed order's instrument is an option or future. layoutColumnWidths either
 * scales every column proportionally or, when the table is too narrow, fills priority columns
 * first. Widths the user sets by dragging are kept by column name and saved to Preferences as
 * text.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityColumnDecorator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.ui.user.columns.InstrumentColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

public class OrderEditorTableLayout implements Configurable {

    @NonNls
    private static final String COMMA = ",";
    @NonNls
    private static final String COLON = ":";
    /**
     * Preference entry for the user's widths, stored as text through encodeConfiguration and read
     * back through decodeConfiguration.
     */
    private static final Node<Map<String, Double>> USER_DEFINED_WIDTHS =
        Node.withCodecs("USER_DEFINED_WIDTHS", OrderEditorTableLayout::encodeConfiguration,
            OrderEditorTableLayout::decodeConfiguration);
    /**
     * Order in which columns keep their width when space is short; STRIKE and EXPIRATION are
     * absent, so for stock-only lists those columns become second-class.
     */
    private static final ColumnType[] STOCK_PRIORITIES = new ColumnType[] {ColumnType.SIDE, ColumnType.QTY,
        ColumnType.PRICE, ColumnType.ORDER_TYPE, ColumnType.TIF, ColumnType.SYMBOL,
        ColumnType.OTHER};
    /**
     * Lists all nine ColumnType values, so with an option or future present every column is a
     * priority column and the second-class group is empty.
     */
    private static final ColumnType[] OPTION_FUTURES_PRIORITIES = new ColumnType[] {ColumnType.QTY,
        ColumnType.EXPIRATION, ColumnType.STRIKE, ColumnType.PRICE, ColumnType.ORDER_TYPE,
        ColumnType.SIDE, ColumnType.TIF, ColumnType.SYMBOL, ColumnType.OTHER};
    /**
     * Used when a configured column width is 0.
     */
    private static final int DEFAULT_COLUMN_WIDTH = 65;
    private static final Set<InstrumentType> OPTION_FUTURES_TYPES =
        EnumSet.of(InstrumentType.OPTION, InstrumentType.FUTURE);

    // construction-time variables
    private final OrderEditorTable table;

    // run-time state variables
    private Column lastResizedColumn;
    /**
     * Widths keyed by column name rather than index, so a width follows its column when the column
     * list is rebuilt.
     */
    private Map<String, Double> userDefinedWidths = new HashMap<>();
    private List<Column> columns;
    /**
     * Columns in the order they keep their width when shrinking; layoutColumnWidths moves a column
     * the user is dragging to the front.
     */
    private List<Column> priorities;
    private Collection<Column> secondClassColumns;
    /**
     * Maps each Swing TableColumn to its cached Column so the column being dragged can be found
     * whatever its view position.
     */
    private Map<TableColumn, Column> columnsByTableColumn = new HashMap<>();

    public OrderEditorTableLayout(OrderEditorTable table) {
        this.table = table;
        createColumnList(true);
        // Passing false makes list events rebuild only when the column count changes.
        table.getColumnList().addColumnListListener(columnList -> createColumnList(false));
    }

    public void updateColumnList() {
        createColumnList(true);
    }

    private void createColumnList(boolean force) {
        // A non-forced call with an unchanged column count leaves both the columns and the
        // priority groups as they are.
        if (!force && columns != null && columns.size() == table.getColumnCount()) {
            return;
        }
        // Even a forced call keeps the cached columns if the count matches and only recomputes the
        // priority groups from the current orders.
        if (columns == null || columns.size() != table.getColumnCount()) {
            columns = createColumnList(table);
            columnsByTableColumn = new HashMap<>();
            for (Column column : columns) {
                columnsByTableColumn.put(table.getColumnModel().getColumn(column.index), column);
            }
        }
        ColumnType[] priorityTypes = selectPriorityColumns(table.getModel().getEntityList());
        // Walks the priority types in order and collects every column of each type, so columns of
        // one type keep their index order.
        priorities = Arrays.stream(priorityTypes)
            .flatMap(type -> columns.stream().filter(column -> column.type == type))
            .collect(Collectors.toList());

        // Uses Column.equals, which compares only indexes.
        secondClassColumns = columns.stream()
            .filter(column -> !priorities.contains(column))
            .collect(Collectors.toList());
    }

    private static List<Column> createColumnList(OrderEditorTable table) {
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < table.getColumnCount(); i++) {
            ConfiguredEntityColumn<?> configuredColumn = table.getColumnList().getConfiguredColumn(i);
            EntityColumn<?> entityColumn = configuredColumn.column;
            String columnName = entityColumn.getName();
            // Decorated columns are matched by their undecorated name so they map to the same
            // ColumnType.
            if (entityColumn instanceof EntityColumnDecorator) {
                columnName = EntityColumnDecorator.undecorateName(columnName);
            }
            ColumnType type = ColumnType.findByName(columnName);
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            // The setWidth reference lets the layout write widths straight to the Swing column.
            columns.add(new Column(i, columnName, type, configuredColumn.getWidth(), tableColumn::setWidth));
        }
        return columns;
    }

    private static ColumnType[] selectPriorityColumns(List<OrderDataNode> orders) {
        Set<InstrumentType> instrumentTypes = orders.stream()
            .filter(Objects::nonNull)
            .map(OrderData::getInstrument)
            .filter(Objects::nonNull)
            .map(Instrument::getType)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        // A single option or future order among stocks is enough to switch to the option/futures
        // order; an empty list gives the stock order.
        return OPTION_FUTURES_TYPES.stream().anyMatch(instrumentTypes::contains) ?
            OPTION_FUTURES_PRIORITIES : STOCK_PRIORITIES;
    }

    /**
     * This method lays out the column widths of table, based on the current size(width) of the table, and the preferred
     * width of each column.
     */
    public void layoutColumnWidths() {
        // Set minimum width to 0 for all columns, in order to avoid conflicts when resizing them.
        for (int i = 0; i < columns.size(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setMinWidth(0);
            // The upper limit also stops any column from growing beyond the table.
            column.setMaxWidth(table.getWidth());
        }
        // Sums user-defined widths where present, else configured or default widths.
        double totalPreferredWidth = columns.stream()
            .map(this::getColumnPreferredWidth)
            .reduce(Double::sum)
            .orElse(0D);
        TableColumn resizingTableColumn = table.getResizingColumn();
        if (resizingTableColumn != null) {
            // The cached column is found by its TableColumn, which stays the same when columns are
            // reordered.
            Column resizingColumn = columnsByTableColumn.get(resizingTableColumn);
            // While dragging, the width is recorded on every layout pass; a width of 0 is stored
            // but does not promote the column, leaving it where it was.
            lastResizedColumn = resizingColumn;
            userDefinedWidths.put(resizingColumn.name, (double) Math.max(0, resizingTableColumn.getWidth()));
            if (resizingTableColumn.getWidth() > 0) {
                priorities.remove(resizingColumn);
                secondClassColumns.remove(resizingColumn);
                // Putting it first lets the dragged column keep its width ahead of all others when
                // shrinking.
                priorities.add(0, resizingColumn);
            }
        }
        else if (lastResizedColumn != null) {
            // After a drag ends, the stored width is rescaled so proportional distribution
            // reproduces the width the user saw; lastResizedColumn is then cleared so all columns
            // are distributed together.
            if (table.getWidth() > totalPreferredWidth) {
                userDefinedWidths.put(lastResizedColumn.name,
                    adjustResizedColumnWidth(table.getWidth(), lastResizedColumn, columns,
                        this::getColumnPreferredWidth));
            }
            lastResizedColumn = null;
        }
        // If table size is greater or equals to total given column width - distribute space among columns
        if (table.getWidth() >= totalPreferredWidth) {
            // While dragging, the dragged column is excluded, and the others share the width left
            // after its recorded width.
            List<Column> withoutResizing = columns.stream().filter(col -> col != lastResizedColumn)
                .collect(Collectors.toList());
            distributeSpace(withoutResizing,
                table.getWidth() - (lastResizedColumn != null ? userDefinedWidths.get(lastResizedColumn.name).intValue() : 0),
                this::getColumnPreferredWidth);
        } else {
            // Otherwise - shrink redundant columns
            shrinkColumns(table.getWidth(), priorities, secondClassColumns, this::getColumnPreferredWidth);
        }
    }

    /**
     * Produces text like QTY:65.0,PRICE:80.0 from name and width pairs joined by commas.
     */
    public static String encodeConfiguration(Map<String, Double> userDefinedWidths) {
        return userDefinedWidths.entrySet().stream()
            .map(entry -> entry.getKey() + COLON + entry.getValue())
            .collect(Collectors.joining(COMMA));
    }

    public static Map<String, Double> decodeConfiguration(String config) {
        return Stream.of(config.split(COMMA))
            .map(line -> line.split(COLON))
            .filter(pairArr -> pairArr.length > 1)
            .collect(HashMap::new,
                (map, arr) -> map.put(arr[0], Double.valueOf(arr[1])),
                Map::putAll);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // A missing entry leaves an empty map, so later get and put calls have a map to use.
        userDefinedWidths = node.get(USER_DEFINED_WIDTHS);
        if (userDefinedWidths == null) {
            userDefinedWidths = new HashMap<>();
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(USER_DEFINED_WIDTHS, userDefinedWidths);
    }

    /**
     * A user-defined width wins, even 0, which keeps a column dragged shut hidden.
     */
    private double getColumnPreferredWidth(Column column) {
        Double width = userDefinedWidths.get(column.name);
        return width != null ? width : column.getPreferredWidth();
    }

    /**
     * Classifies a column by its name for priority ordering; a type can match several column
     * names.
     */
    public enum ColumnType {
        QTY(OrderColumnCode.LEG_QTY.name(), OrderColumnCode.LINKED_QTY.name()), 
        PRICE(OrderColumnCode.LABELED_PRICE.name()),
        STRIKE(InstrumentColumn.STRIKE_COLUMN.getName()), 
        EXPIRATION(InstrumentColumn.EXPIRATION_COLUMN.getName()),
        ORDER_TYPE(OrderColumnCode.ORDER_TYPE.name()), 
        SIDE(OrderColumnCode.LEG_SIDE.name()), 
        TIF(OrderColumnCode.INSTR.name()),
        SYMBOL(InstrumentColumn.SYMBOL_COLUMN.getName(), InstrumentColumn.SYMBOL_SPC_COLUMN.getName()),
        /**
         * Has no names, so findByName only returns it as the fallback.
         */
        OTHER; 

        private final String[] names;

        ColumnType(String... names) {
            this.names = names;
        }

        /**
         * Returns the first type in declaration order that lists the name, and OTHER when none
         * does.
         */
        public static ColumnType findByName(String columnName) {
            for (int i = 0; i < values().length; i++) {
                ColumnType type = values()[i];
                for (int j = 0; j < type.names.length; j++) {
                    if (type.names[j].equals(columnName))
                        return type;
                }
            }
            return OTHER;
        }
    }

    /**
     * Snapshot of one table column: model index, name, type and configured width, plus a setter
     * writing into the Swing column.
     */
    public static class Column {
        private final int index;
        private final String name;
        private final ColumnType type;
        private final int preferredWidth;
        /**
         * Consumer that applies a width to the Swing column; all width changes go through it.
         */
        private final Consumer<Integer> tableColumn;

        public Column(int index, String name, ColumnType type, int preferredWidth, Consumer<Integer> tableColumn) {
            this.index = index;
            this.name = name;
            this.type = type;
            this.preferredWidth = preferredWidth;
            this.tableColumn = tableColumn;
        }

        public double getPreferredWidth() {
            return preferredWidth != 0 ? preferredWidth : DEFAULT_COLUMN_WIDTH;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * Equality and hash use only the index, which list remove and contains calls rely on.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Column) {
                return this.index == ((Column) obj).index;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(index);
        }

        @Override
        public String toString() {
            return "Column (" + type + ", preferredWidth = " + preferredWidth + ")";
        }
    }

    /**
     * Returns a new preferred width for the column that was dragged, such that proportional
     * scaling to tableWidth gives it back about the width of the table minus the other columns'
     * preferred widths. Example: tableWidth 500, its preferred width 100, others summing to 300:
     * ratio is 400/300, result 75; scaling 375 to 500 then gives it 100.
     */
    public static double adjustResizedColumnWidth(int tableWidth,
        Column lastResizedColumn, List<Column> allColumns,
        ToDoubleFunction<Column> preferredWidth) {
        // Calculate how many space other columns need.
        double otherColumnsPreferredSize = allColumns.stream()
            .filter(col -> col != lastResizedColumn)
            .mapToDouble(preferredWidth)
            .reduce(Double::sum)
            .orElse(0D);

        // Calculate old preferred width and size of last resized column
        double oldPrefWidth = preferredWidth.applyAsDouble(lastResizedColumn);

        // Calculate approximate size of all columns except the last resized column
        double otherColumnsOldSize = tableWidth - oldPrefWidth;

        // Calculate a ratio by which other columns need to be resized, and apply it to old preferred width.
        double otherColumnsRatio = otherColumnsOldSize / otherColumnsPreferredSize;
        // The floor of 1 stops a dragged column from collapsing to zero.
        return Math.max(oldPrefWidth / otherColumnsRatio, 1);
    }

    /**
     * Sets each column's width to its preferred width times width/total, truncated, then hands the
     * pixels lost to truncation out one each from the first column on. Example: width 100 and
     * three preferred widths of 30 give 33 each, sum 99, remainder 1, so widths are 34, 33, 33.
     */
    public static void distributeSpace(Collection<Column> columns, int width,
        ToDoubleFunction<Column> preferredWidth) {
        // Distribute table space among columns.
        double totalPreferredWidth = columns.stream().mapToDouble(preferredWidth).sum();
        // Can scale up or down, so this both widens columns and squeezes them into a smaller
        // space.
        double ratio = width / totalPreferredWidth;
        int widthSum = (int) columns.stream()
            .mapToDouble(preferredWidth)
            .map(w -> (int) (w * ratio))
            .sum();
        // Magic: give 1 pixel to first columns to in order to complete distribution of all table's space.
        AtomicInteger remainder = new AtomicInteger(width - widthSum);
        // The counter drops once per column, so exactly the remainder's count of leading columns
        // get the extra pixel.
        columns.forEach(column ->
            column.tableColumn.accept((int) (preferredWidth.applyAsDouble(column) * ratio) + (remainder.getAndDecrement() > 0 ? 1 : 0)));
    }

    /**
     * Gives each priority column its preferred width in order until the space runs out, then
     * either spreads what is left over the other columns or hides them. Example: width 200 and
     * priority widths 80, 80, 80 give 80, 80, 40 and leave 0, so every other column is set to 0.
     */
    public static void shrinkColumns(int tableWidth, List<Column> priorityColumns, Collection<Column> otherColumns,
        ToDoubleFunction<Column> preferredWidth) {
        int space = tableWidth;
        for (int i = 0; i < priorityColumns.size(); i++) {
            Column column = priorityColumns.get(i);
            int pref = (int) preferredWidth.applyAsDouble(column);

            // Decide which width the column will take.
            // Limit width by the left table space.
            int width = Math.min(pref, space);
            space -= width;
            column.tableColumn.accept(width);
        }
        // If there is some space left - distribute it among other columns.
        if (space > 0 && !otherColumns.isEmpty()) {
            distributeSpace(otherColumns, space, preferredWidth);
        }
        else {
            // otherwise - make all of them hidden.
            otherColumns.forEach(column -> column.tableColumn.accept(0));
        }
    }
}
