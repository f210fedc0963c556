/*
 * Defines the columns of a fundamentals history table in which each row is one
 * FundamentalsHistoricalEntity: a label column plus one column per HistoryPeriod, each with its
 * own value lookup, renderer, header, tooltip and export. createColumnList builds the columns, and
 * TosColumnListFactory orders them by HISTORICAL_ENTITY_COLUMN_LIST; HistoricalTableModel passes
 * that list to its NodeTableModel. Each column keeps its period and the table's HistoryPeriodType,
 * and historical columns turn their depth into a concrete HistoricalPeriod through
 * getHistoricalPeriod. For quarterly tables, groupQuarterlyColumns and setupQuarterlySpanning read
 * the built table back to group historical columns by year and to merge cells across a year for
 * fields not reported quarterly.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoricalPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamentals.FundamentalsHistoryContainer;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SpanConfig;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsHistoricalEntity;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsPeriodStruct;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsRestatedStruct;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalNames;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.group.ColumnGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NonNls;

@NonNls
class HistoricalEntityColumn extends TosAbstractEntityColumn<FundamentalsHistoricalEntity> {

    /**
     * Shown in place of any missing current, change or historical value, so an absent number
     * renders as a dash instead of null.
     */
    private static final FormattedValue NO_VALUE_FORMATTED = FormattedValue.getValue("-");
    /**
     * These renderers are shared by every column instance; only the historical renderer is per
     * column, and the trend renderer is created on each getRenderer call.
     */
    private static final TableCellRenderer HEADER_RENDERER = UIName.set(new HistoricalHeaderRenderer(), "HistoricalEntityColumn.2"); //NON-NLS
    private static final TableCellRenderer LABEL_RENDERER = FundamentalsTables.createLabelRenderer();
    private static final TableCellRenderer CURRENT_RENDERER = FundamentalsTables.createHeaderLikeValueRenderer();
    private static final TableCellRenderer SIMPLE_RENDERER = FundamentalsTables.createValueRenderer();


    /**
     * Each comma-separated entry is a column name, a colon and a number. The names are looked up
     * against getName() of the built columns, which is LABEL or a period's enum name.
     */
    public static final String HISTORICAL_ENTITY_COLUMN_LIST = "LABEL:256," +
            HistoryPeriod.CURRENT + ":92," +
            HistoryPeriod.OVER_PREVIOUS + ":88," +
            HistoryPeriod.HISTORY_TREND + ":88," +
            HistoryPeriod.HISTORY_5 + ":92," +
            HistoryPeriod.HISTORY_4 + ":92," +
            HistoryPeriod.HISTORY_3 + ":92," +
            HistoryPeriod.HISTORY_2 + ":92," +
            HistoryPeriod.HISTORY_1 + ":92";

    /**
     * Null only for the label column, so every null check on period below means the label column.
     */
    private final HistoryPeriod period;
    /**
     * Comes from createColumnList and is the same for all columns of one list; it selects which
     * kind of history is used when periods and header names are resolved.
     */
    private final HistoryPeriodType periodType;
    /**
     * Built once per column and given this column, so each historical cell renderer is tied to its
     * own column.
     */
    private final TableCellRenderer historicalRenderer;

    /**
     * Creates one label column and one column for every HistoryPeriod value, stored in a map keyed
     * by column name; the factory then picks and orders them from the list string.
     */
    public static TosColumnList createColumnList(HistoryPeriodType periodType) {
        Map<String, HistoricalEntityColumn> columnMap = new HashMap<>();
        HistoricalEntityColumn column;

        // label is always the same 
        column = new HistoricalEntityColumn(null, periodType, true);
        columnMap.put(column.getName(), column);

        // add a column for every period, the exact order and presence are specified by HISTORICAL_ENTITY_COLUMN_LIST
        for (HistoryPeriod period : HistoryPeriod.values()) {
            column = new HistoricalEntityColumn(period, periodType, false);
            columnMap.put(column.getName(), column);
        }

        return TosColumnListFactory.createColumnList(columnMap, HISTORICAL_ENTITY_COLUMN_LIST);
    }

    /**
     * Walks the column model in view order and casts every column to HistoricalEntityColumn, so
     * the table must contain only columns of this type. Historical columns whose quarter falls in
     * the same year go into one ColumnGroup titled with that year, and non-historical columns stay
     * ungrouped. The groups come from a HashMap, so their order is not guaranteed.
     */
    public static Collection<ColumnGroup> groupQuarterlyColumns(NodeTable<?> table) {
        TableColumnModel columnModel = table.getColumnModel();
        Map<Integer, ColumnGroup> yearToGroup = new HashMap<>(); // <year, group of columns>

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            HistoricalEntityColumn entityColumn = ((HistoricalEntityColumn) table.getEntityColumn(i));
            if (entityColumn.isHistorical()) {
                int year = entityColumn.getYearOfHistoricalQuarter();
                ColumnGroup yearGroup = yearToGroup.get(year);

                if (yearGroup == null) {
                    // The first column of a year creates its group; later columns of the same year
                    // are appended in column order.
                    yearToGroup.put(year, yearGroup = new ColumnGroup(Integer.toString(year)));
                }
                yearGroup.add(columnModel.getColumn(i));
            }
        }
        return yearToGroup.values();
    }

    /**
     * Builds cell spans so that a field not reported quarterly shows one merged cell per year in a
     * quarterly table. Row r is taken to be fields.get(r), so fields must be in table row order.
     * For each such row, a span starts at the first historical column of a year, and its last
     * column moves to each later column of that year; for example, historical columns 4 to 7 in
     * one year give a span from 4 to 7 on that row. Quarterly-reported fields get no spans.
     */
    public static SpanConfig setupQuarterlySpanning(List<FundamentalType> fields, NodeTable<?> table) {
        SpanConfig spanConfig = new SpanConfig();
        for (int row = 0; row < fields.size(); row++) {
            if (!fields.get(row).isReportedQuarterly()) {
                Map<Integer, SpanConfig.Span> yearToSpan = new HashMap<>(); // <year, span>
                for (int column = 0; column < table.getColumnCount(); column++) {
                    HistoricalEntityColumn entityColumn = ((HistoricalEntityColumn) table.getEntityColumn(column));
                    if (entityColumn.isHistorical()) {
                        int year = entityColumn.getYearOfHistoricalQuarter();
                        SpanConfig.Span span = yearToSpan.get(year);

                        if (span == null) {
                            // The stored Span is updated in place by setLastColumn, so the map
                            // entry never needs replacing.
                            yearToSpan.put(year, new SpanConfig.Span(row, column, column));
                        } else {
                            span.setLastColumn(column);
                        }
                    }
                }
                // Spans are added only after the row's column scan, so each one already holds its
                // final last column.
                for (SpanConfig.Span span : yearToSpan.values()) {
                    spanConfig.add(span);
                }
            }
        }
        return spanConfig;
    }

    /**
     * The name is LABEL for the label column and the period's enum name otherwise; label text
     * aligns left and all value columns align right.
     */
    private HistoricalEntityColumn(HistoryPeriod period, HistoryPeriodType periodType, boolean isLabel) {
        super(null, period == null ? "LABEL" : period.name(), ColumnCategory.BASIC, false, isLabel ? SwingConstants.LEFT : SwingConstants.RIGHT, false, null);
        this.period = period;
        this.periodType = periodType;
        this.historicalRenderer = UIName.set(new HistoricalCellRenderer(this), "HistoricalEntityColumn.3"); //NON-NLS
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, FundamentalsHistoricalEntity entity, int offset) {
        if (period == null) { // label
            return entity.getType().getRowGuiName();
        }
        switch (period) {
            case CURRENT: { // value
                FundamentalsPeriodStruct current = entity.getCurrent();
                return current.value == null ? NO_VALUE_FORMATTED : FormattedValue.getDouble(current.value, entity.getType().getFormat());
            }
            case OVER_PREVIOUS: { // % of change
                FundamentalsPeriodStruct overPrevious = entity.getOverPrevious();
                return overPrevious.value == null ? NO_VALUE_FORMATTED : FormattedValue.getDouble(overPrevious.value, DoubleFormat.PERCENT);
            }
            case HISTORY_TREND: // trend sparkline
                return entity.getChartData();
            case HISTORY_5:
            case HISTORY_4:
            case HISTORY_3:
            case HISTORY_2:
            case HISTORY_1: {
                // Depth in history chooses which stored historical struct this column shows, and
                // it comes from the period, not from the column position.
                FundamentalsRestatedStruct historicalValue = entity.getHistorical(period.getDepthInHistory());
                return historicalValue.value == null ? NO_VALUE_FORMATTED : FormattedValue.getDouble(historicalValue.value, entity.getType().getFormat());
            }
            default:
                return null;
        }
    }

    /**
     * True only for a non-label column whose period reports itself as historical.
     */
    private boolean isHistorical() {
        return period != null && period.isHistorical();
    }

    /**
     * @param depthInHistory number of historical column
     * @param periodType     type of history desired
     * @return corresponding HistoricalPeriod in history
     */
    public static HistoricalPeriod getHistoricalPeriod(int depthInHistory, HistoryPeriodType periodType) {
        // Depth counts from one, but the container indexes from zero, so depth 1 maps to container
        // index 0.
        return FundamentalsHistoryContainer.getPeriod(periodType, depthInHistory - 1);
    }

    /**
     * Returns the year of historical period for this column, only applicable to quarterly historical columns.
     *
     * @return year of quarterly period
     */
    int getYearOfHistoricalQuarter() {
        if (period == null) {
            return getHistoricalPeriod(-1, HistoryPeriodType.QUARTERLY).getYear();
        }
        // Resolves against QUARTERLY whatever this column's own periodType is.
        return getHistoricalPeriod(period.getDepthInHistory(), HistoryPeriodType.QUARTERLY).getYear();
    }

    /**
     * This is the same field condition that setupQuarterlySpanning uses to merge cells. It also
     * makes the current and historical tooltips add Annual.
     */
    public boolean isAnnualHistoryForQuarters(FundamentalsHistoricalEntity entity) {
        return periodType == HistoryPeriodType.QUARTERLY && !entity.getType().isReportedQuarterly();
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<FundamentalsHistoricalEntity> table) {
        // The superclass setup runs first, so the renderers set here take precedence over any it
        // assigned.
        super.setupTableColumn(column, table);
        column.setCellRenderer(getRenderer());
        column.setHeaderRenderer(HEADER_RENDERER);
    }

    /**
     * The label, current and change columns share static renderers, the trend column gets a fresh
     * TrendCellRenderer on each call, and every other period uses this column's own historical
     * renderer.
     */
    private TableCellRenderer getRenderer() {
        if (period == null) {
            return LABEL_RENDERER;
        }
        switch (period) {
            case CURRENT:
                return CURRENT_RENDERER;
            case OVER_PREVIOUS:
                return SIMPLE_RENDERER;
            case HISTORY_TREND: {
                return UIName.set(new TrendCellRenderer(), "HistoricalEntityColumn.1"); //NON-NLS
            }
            default:
                return historicalRenderer;
        }
    }

    @Override
    public Object getHeaderValue() {
        // Historical columns are titled with the short form of the concrete period at their depth
        // for this table's period type. The label and the other columns take their name from
        // FundamentalNames, which receives a null period for the label.
        if (period != null && period.isHistorical()) {
            return getHistoricalPeriod(period.getDepthInHistory(), periodType).toShortString();
        }
        return FundamentalNames.getName(period, periodType);
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, FundamentalsHistoricalEntity entity, int offset) {
        if (period == null) { // label
            return super.getToolTipText(cd, entity, offset);
        }
        // The trend column, like any unlisted period, falls through to the superclass tooltip.
        switch (period) {
            case CURRENT: // value
                return getCurrentToolTipText(entity);
            case OVER_PREVIOUS: // % of change
                return getOverPreviousToolTipText(entity);
            case HISTORY_5:
            case HISTORY_4:
            case HISTORY_3:
            case HISTORY_2:
            case HISTORY_1:
                return getHistoricalToolTipText(entity);
            default:
                return super.getToolTipText(cd, entity, offset);
        }
    }

    /**
     * Returns text such as "<period> over <earlier period>" built from full period strings, or
     * null when the struct or either period is missing.
     */
    private static String getOverPreviousToolTipText(FundamentalsHistoricalEntity entity) {
        String text;
        FundamentalsPeriodStruct overPrevious = entity.getOverPrevious();
        if (overPrevious == null) {
            return null;
        }
        HistoricalPeriod period = overPrevious.period;
        HistoricalPeriod overPeriod = overPrevious.overPeriod;
        text = period == null || overPeriod == null ? null :
                String.format("%s over %s", period.toFullString(), overPeriod.toFullString());
        return text;
    }

    /**
     * Returns null when there is no current struct or no period. Otherwise it returns the full
     * period string, with " Annual" appended when a quarterly table shows a field reported only
     * annually.
     */
    private String getCurrentToolTipText(FundamentalsHistoricalEntity entity) {
        String text = null;
        FundamentalsPeriodStruct current = entity.getCurrent();
        if (current == null) {
            return null;
        }
        if (current.period != null) {
            text = current.period.toFullString();

            if (isAnnualHistoryForQuarters(entity)) {
                text += " Annual";
            }
        }
        return text;
    }

    /**
     * Combines up to two parts: "<year> Annual" for an annually reported field in a quarterly
     * table, then "restated" when the historical value at this column's depth is flagged. This
     * gives either "<year> Annual, restated" or just "restated", and null when neither applies.
     */
    private String getHistoricalToolTipText(FundamentalsHistoricalEntity entity) {
        String text = null;
        if (isAnnualHistoryForQuarters(entity)) {
            text = Integer.toString(getYearOfHistoricalQuarter()) + " Annual";
        }
        if (entity.getHistorical(this.period ==null?-1:this.period.getDepthInHistory()).restated) {
            text = text == null ? "restated" : text + ", restated";
        }
        return text;
    }

    @Override
    public void exportHeader(Exporter exporter) {
        // Header cells are always exported as text, aligned like the column's own cells.
        exporter.addTextColumn(getColumnStyle(getAlignment()), getExportedHeaderValue(), ColumnHint.DEFAULT_HINT);
    }

    // get header which describes full value of historical column
    private String getExportedHeaderValue() {
        if (period == null) {        // labels
            Object headerValue = getHeaderValue();
            return headerValue == null ? "" : headerValue.toString();
        }
        switch (period) {
            case CURRENT: // value
            case OVER_PREVIOUS: // % of change
            case HISTORY_TREND: { // sparkline
                Object headerValue = getHeaderValue();
                return headerValue == null ? "" : headerValue.toString();
            }
            case HISTORY_5:
            case HISTORY_4:
            case HISTORY_3:
            case HISTORY_2:
            case HISTORY_1: {
                // Exported historical headers use the full period string, where the on-screen
                // header uses the short one.
                return getHistoricalPeriod(period.getDepthInHistory(), periodType).toFullString();
            }
            default:
                return null;
        }
    }

    @Override
    public void export(ContextDescriptor cd, FundamentalsHistoricalEntity entity, int offset, Exporter exporter) {
        // A missing entity still emits one empty cell, so the row keeps a cell for this column.
        if (entity == null) {
            exporter.addEmptyCell(CellStyle.NORMAL);
            return;
        }

        // Uses getValueAt so exported cells match the table. A FormattedValue writes itself, and
        // any other object is exported as its text.
        Object item = getValueAt(cd, entity, offset);
        CellStyle style = CellStyle.NORMAL; // there should be no markable cells
        if (item == null)
            exporter.addEmptyCell(style);
        else if (item instanceof FormattedValue)
            ((FormattedValue) item).exportTo(style, exporter);
        else
            exporter.addTextCell(style, item.toString());
    }

    @Override
    public boolean isExportable() {
        return period != HistoryPeriod.HISTORY_TREND; // do not export sparklines
    }
}
