/*
 * Table model that shows, for each expiration on or after the analysis date, the probability of
 * the price ending in each band between the chart's sorted prices, or of touching each price.
 * updateData rebuilds the row labels, the column headers and a matrix of formatted percentages
 * from the AnalysisModel. getValueAt then reads straight from these, because the entities are
 * empty placeholders. Column 0 holds the labels, and each later column holds one expiration. When
 * the row or column count changes, the column list and entity list are recreated and a structure
 * change is fired; otherwise only a data change is fired.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProbabilityTableModel extends TosNodeTableModel<ProbabilityTableEntity> {
    /**
     * Format patterns with one %s slot that takes a formatted price, for example "below 10"; the
     * text may be localized.
     */
    private static final String BELOW = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityTableModel.Below", "below %s");
    private static final String ABOVE = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityTableModel.Above", "above %s");

    private static final long serialVersionUID = 7723602956474814728L;

    private final AnalysisModel analysisModel;
    private final List<String> rowNames = new ArrayList<String>();
    /**
     * Index 0 is an empty entry for the label column; index i > 0 describes the i-th expiration
     * that was kept.
     */
    private final List<ColumnData> columnsData = new ArrayList<ColumnData>();
    /**
     * Indexed [row][date] in ascending price order; it stays null unless updateData keeps at least
     * one expiration.
     */
    private String[][] values;

    public ProbabilityTableModel(ContextDescriptor cd, AnalysisModel analysisModel) {
        super(cd, new ArrayEntityList<ProbabilityTableEntity>(),
                TosColumnListFactory.createColumnList(ProbabilityTableColumn.getColumns(), ProbabilityTableColumn.NAME_COLUMN));
        this.analysisModel = analysisModel;
    }

    /**
     * Rebuilds labels, headers and values from the given expirations and from the model's current
     * prices and probability type.
     */
    public void updateData(List<ExpirationDate> expDates) {
        // The old sizes are saved before clearing so the end of the method can tell a data change
        // from a structure change.
        int rowNamesCount = rowNames.size();
        int colNamesCount = columnsData.size();

        rowNames.clear();
        columnsData.clear();
        values = null;

        // A null list leaves the table empty and returns before any table event is fired.
        if (expDates == null)
            return;

        String weightedSymbol = analysisModel.getWeightedSymbol();
        boolean underlyingIsFuture = SymbolUtil.isFuturesSymbol(weightedSymbol) ||
                    SymbolUtil.isFuturesOptionSymbol(weightedSymbol);

        List<Date> dates = new ArrayList<Date>();
        for (int i = 0; i < expDates.size(); i++) {
            ExpirationDate date = expDates.get(i);
            // Days to expiration, counted in expiration-day ids; a date before the analysis date
            // gives a negative count and is skipped.
            int days = Instrument.expirationDay(date.getTime()).day_id -
                    Instrument.expirationDay(analysisModel.getDateAsLong()).day_id;
            if (days >= 0) {
                // The label column is added once, and only when some date is kept, so with no kept
                // dates the column count is 0.
                if (columnsData.isEmpty()) {
                    columnsData.add(ColumnData.createEmptyColumnData());
                }
                String columnName = ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(
                        date.getTime(), underlyingIsFuture, true) + " (" + days + ")";
                columnsData.add(new ColumnData(columnName, date.getSettlementType()));
                dates.add(date);
            }
        }

        if (!dates.isEmpty()) {
            double[] prices = analysisModel.getChartModel().getSortedPrices();

            ProbabilityType probabilityType = analysisModel.getProbabilityControlModel().getProbabilityType();

            // Touching gives one row per price. The other types give one band per gap plus an open
            // band at each end, so prices 10, 20, 30 yield "below 10", "10-20", "20-30" and "above
            // 30".
            for (int i = 0; i < prices.length; i++) {
                if (probabilityType == ProbabilityType.TOUCHING) {
                    rowNames.add(analysisModel.formatPrice(prices[i]));
                } else {
                    if (i == 0) {
                        rowNames.add(String.format(BELOW, analysisModel.formatPrice(prices[0])));
                    }

                    if (i > 0)
                        rowNames.add(analysisModel.formatPrice(prices[i - 1]) + "-" + analysisModel.formatPrice(prices[i]));

                    if (i == prices.length - 1) {
                        rowNames.add(String.format(ABOVE, analysisModel.formatPrice(prices[i])));
                    }
                }
            }

            // Sized from the row labels so that the extra end band for ITM and OTM is included.
            values = new String[rowNames.size()][dates.size()];

            for (int i = 0; i < dates.size(); i++) {
                Date date = dates.get(i);
                // Lower bound of the band; starting at negative infinity makes row 0 the open band
                // below the first price.
                double prevPrice = Double.NEGATIVE_INFINITY;
                for (int j = 0; j < prices.length; j++) {
                    if (probabilityType == ProbabilityType.TOUCHING) {
                        values[j][i] = CommonFormatters.formatPercent(
                                analysisModel.getTouchingProbability(date, prices[j]));
                    } else {
                        // Row j covers prevPrice up to prices[j]; the boolean asks for the ITM
                        // probability rather than the OTM one.
                        values[j][i] = CommonFormatters.formatPercent(
                                analysisModel.getExpiringProbability(date, prevPrice,
                                        prices[j], probabilityType == ProbabilityType.ITM));
                    }
                    prevPrice = prices[j];
                }

                // ITM and OTM have one more row than there are prices; that row is filled here
                // with the band from the last price up to positive infinity.
                if (probabilityType == ProbabilityType.ITM ||
                        probabilityType == ProbabilityType.OTM) {
                    values[values.length - 1][i] =
                            CommonFormatters.formatPercent(
                                    analysisModel.getExpiringProbability(date, prevPrice,
                                            Double.POSITIVE_INFINITY, probabilityType == ProbabilityType.ITM));
                }
            }
        }

        // With the same counts, the current columns and entities still fit, so only the cell
        // contents are refreshed.
        if (rowNamesCount == rowNames.size() && colNamesCount == columnsData.size()) {
            fireTableDataChanged();
        } else {
            // Builds the column spec; for 3 columns it is
            // "NAME_COLUMN,VALUE_COLUMN1,VALUE_COLUMN2", matching the keys made by
            // getColumns(int).
            StringBuilder columns = new StringBuilder(ProbabilityTableColumn.NAME_COLUMN);
            for (int i = 1; i < getColumnCount(); i++) {
                columns.append(",").append(ProbabilityTableColumn.VALUE_COLUMN).append(i);
            }

            TosColumnList columnList = TosColumnListFactory.createColumnList(
                    ProbabilityTableColumn.getColumns(getColumnCount()), columns.toString());
            // Headers come from columnsData; column 0 keeps its empty header.
            for (int i = 1; i < columnsData.size(); i++) {
                ProbabilityTableColumn entityColumn = (ProbabilityTableColumn) columnList.get(i);
                entityColumn.setHeaderValue(columnsData.get(i).getColumnName());
            }
            setColumnList(columnList);

            // One placeholder entity per row keeps the size of the entity list in step with
            // getRowCount.
            ArrayEntityList<ProbabilityTableEntity> entityList = new ArrayEntityList<ProbabilityTableEntity>();
            for (int i = 0; i < getRowCount(); i++) {
                entityList.add(new ProbabilityTableEntity());
            }
            setEntityList(entityList);

            fireTableStructureChanged();
        }
    }

    @Override
    public int getRowCount() {
        return rowNames.size();
    }

    @Override
    public int getColumnCount() {
        return columnsData.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // rows are displayed from the highest price down
        row = getRowCount() - 1 - row;
        // With 4 rows, display row 0 maps to data row 3, the top band; column 0 gives the label,
        // and column c > 0 gives the value for expiration c - 1.
        if (col == 0) {
            return rowNames.get(row);
        }
        return values[row][col - 1];
    }

    @Override
    public String getColumnName(int col) {
        return columnsData.get(col).getColumnName();
    }

    /**
     * Column 0 has a null settlement type, so it is never reported as an AM column.
     */
    public boolean isAmSettlementColumn(int col) {
        return columnsData.get(col).getSettlementType() == SettlementType.AM;
    }

    /**
     * Header text and settlement type of one column, stored as a Pair.
     */
    private static class ColumnData extends Pair<String, SettlementType> {
        ColumnData(String columnName, SettlementType settlementType) {
            super(columnName, settlementType);
        }

        public String getColumnName() {
            return first;
        }

        public SettlementType getSettlementType() {
            return second;
        }

        static ColumnData createEmptyColumnData() {
            return new ColumnData("", null);
        }
    }

    /**
     * Column definitions for the table; cell text comes from the model's getValueAt, so the
     * per-entity getValueAt here returns null.
     */
    private static class ProbabilityTableColumn extends TosAbstractEntityColumn<ProbabilityTableEntity> {

        public static final String NAME_COLUMN = "NAME_COLUMN";
        public static final String VALUE_COLUMN = "VALUE_COLUMN";

        /**
         * Default map with one name column and one value column, used by the constructor and
         * whenever fewer than two columns are needed.
         */
        private static final Map<String, TosEntityColumn<?>> COLUMN_MAP = new HashMap<String, TosEntityColumn<?>>();

        static {
            addColumn("", NAME_COLUMN, false, 4);
            addColumn(VALUE_COLUMN, VALUE_COLUMN, false, 4);
        }

        protected ProbabilityTableColumn(
                Object columnHeaderText, String name,
                boolean isResizable, int alignment, boolean isComparable,
                Comparator<ProbabilityTableEntity> defaultComparator) {
            super(columnHeaderText, name, ColumnCategory.BASIC, isResizable, alignment, isComparable, defaultComparator);
        }

        private static void addColumn(String header, String name, boolean isComparable, int alignment) {
            addColumn(new ProbabilityTableColumn(header, name, false, alignment, isComparable, null));
        }

        public static Map<String, TosEntityColumn<?>> getColumns() {
            return Collections.unmodifiableMap(COLUMN_MAP);
        }

        private static <T extends TosEntityColumn<?>> T addColumn(T column) {
            COLUMN_MAP.put(column.getName(), column);
            return column;
        }

        public Object getValueAt(ContextDescriptor cd, ProbabilityTableEntity entity, int offset) {
            return null;
        }

        /**
         * Builds a new map with NAME_COLUMN and VALUE_COLUMN1 up to VALUE_COLUMN(n-1); with fewer
         * than two columns it returns the shared static map instead.
         */
        public static Map<String, ? extends EntityColumn> getColumns(int columnCount) {

            if (columnCount < 2) {
                return COLUMN_MAP;
            }

            Map<String, TosEntityColumn<?>> columnMap = new HashMap<String, TosEntityColumn<?>>();
            columnMap.put(NAME_COLUMN, new ProbabilityTableColumn("", NAME_COLUMN, false, 4, false, null));
            for (int i = 1; i < columnCount; i++) {
                columnMap.put(VALUE_COLUMN + i, new ProbabilityTableColumn("", VALUE_COLUMN + i, false, 4, false, null));
            }

            return columnMap;
        }
    }
}
