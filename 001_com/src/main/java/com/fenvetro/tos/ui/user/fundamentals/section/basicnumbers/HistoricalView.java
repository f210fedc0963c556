/*
 * Builds a vertically stacked panel of historical fundamentals: one shared column header, then
 * four titled tables, one per fundamental group, with fixed gaps between them and an inset panel
 * above and below. The header comes from a throwaway table whose column model every section table
 * then adopts. So all tables share columns and widths, and in quarterly mode they also share
 * column grouping. Each table is stored in an insertion-ordered map under its group's GUI name,
 * and exportTo walks that map to write one combined export table in display order.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalGroup;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsHistoricalEntity;
import com.fenvetro.tos.ui.user.centrals.fundamentals.HistoricalDataProvider;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.group.GroupableTableHeader;
import com.fenvetro.tos.ui.user.tables.span.SpanTable;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

class HistoricalView extends JPanel {
    /**
     * Vertical gap between consecutive sections, converted from one font-size unit to pixels once,
     * when the class is initialized.
     */
    private static final int INTER_SECTION_GAP = UIMetrics.convertFSToPixels(1f);

    /**
     * Size scheme applied to each inset panel made by createVerticalInsetPanel, built from a
     * FontSizeDimension with factor 1.3f.
     */
    private static final ResourceGetter<LayoutSizeScheme> INSET_PANEL_SIZE_SCHEME_GETTER =
        new FixedResourceGetter<LayoutSizeScheme>(new LayoutSizeSchemeImpl(new FontSizeDimension(null, 1.3f)));

    /**
     * The four groups shown, in the same order in which createContent adds their sections.
     */
    static final List<FundamentalGroup> FUNDAMENTAL_GROUPS = Arrays.asList(
        FundamentalGroup.SHARE_VALUES,
        FundamentalGroup.PROFITABILITY,
        FundamentalGroup.ACTIVITY_RATIOS,
        FundamentalGroup.FINANCIAL_RATIOS
    );

    private final ContextDescriptor cd;
    private final HistoryPeriodType periodType;
    private final HistoricalDataProvider dataProvider;

    /**
     * Section tables keyed by group GUI name; LinkedHashMap keeps insertion order, so exportTo
     * writes sections in the order they appear on screen. If two groups had the same GUI name, the
     * later table would replace the earlier one here and only it would be exported.
     */
    private final Map<String, TosNodeTable<FundamentalsHistoricalEntity>> tables =
        new LinkedHashMap<String, TosNodeTable<FundamentalsHistoricalEntity>>(4);

    public HistoricalView(ContextDescriptor cd, HistoryPeriodType periodType,
        HistoricalDataProvider dataProvider)
    {
        super(new VerticalFlowLayout());
        this.cd = cd;
        this.periodType = periodType;
        this.dataProvider = dataProvider;
        // Fields are assigned before this call because the header and the section tables are built
        // from cd, periodType and dataProvider.
        createContent();
    }

    private void createContent() {
        JTableHeader tableHeader = createTableHeader();
        add(tableHeader);
        add(createVerticalInsetPanel());
        // The header's column model is created first and handed to every section, which is why the
        // header must be built before any addSection call.
        TableColumnModel columnModel = tableHeader.getColumnModel();
        addSection(FundamentalGroup.SHARE_VALUES, columnModel);
        add(Box.createVerticalStrut(INTER_SECTION_GAP));
        addSection(FundamentalGroup.PROFITABILITY, columnModel);
        add(Box.createVerticalStrut(INTER_SECTION_GAP));
        addSection(FundamentalGroup.ACTIVITY_RATIOS, columnModel);
        add(Box.createVerticalStrut(INTER_SECTION_GAP));
        addSection(FundamentalGroup.FINANCIAL_RATIOS, columnModel);
        add(createVerticalInsetPanel());
    }

    private static JPanel createVerticalInsetPanel() {
        CustomPanel insetPanel = UIName.set(new CustomPanel(), "HistoricalView.4");
        insetPanel.setLayoutSizeSchemeGetter(INSET_PANEL_SIZE_SCHEME_GETTER);
        return insetPanel;
    }

    private JTableHeader createTableHeader() {
        // A model with no fields gives a table with no rows; the table only supplies a header and
        // a column model and is itself never added to the panel.
        NodeTableModel<FundamentalsHistoricalEntity> tableModel = new HistoricalTableModel(
            Collections.<FundamentalType>emptyList(), periodType, dataProvider);
        TosNodeTable<FundamentalsHistoricalEntity> fake =
            UIName.set(new TosNodeTable<FundamentalsHistoricalEntity>(cd, null, tableModel), "HistoricalView.5");
        // Keeps the column model from being rebuilt from the model, so the columns the section
        // tables share stay in place.
        fake.setAutoCreateColumnsFromModel(false);
        // Quarterly periods get a groupable header whose column groups come from
        // HistoricalEntityColumn; the header is installed on the fake table before the groups are
        // added.
        if (periodType == HistoryPeriodType.QUARTERLY) {
            GroupableTableHeader groupableHeader = UIName.set(
                new GroupableTableHeader(fake.getColumnModel()), "HistoricalView.2");
            fake.setTableHeader(groupableHeader);
            groupableHeader.addColumnGroups(HistoricalEntityColumn.groupQuarterlyColumns(fake));
        }
        JTableHeader tableHeader = fake.getTableHeader();
        // Dragging columns is off, since a reorder in the shared column model would move the
        // columns of every section at once.
        tableHeader.setReorderingAllowed(false);
        return tableHeader;
    }

    private void addSection(FundamentalGroup group, TableColumnModel columnModel) {
        // Each section is a title line followed by its table, and the table is also recorded for
        // export.
        add(FundamentalsTables.createSectionHeader(group.getGuiName()));

        TosNodeTable<FundamentalsHistoricalEntity> table = createTable(group.getElements(), columnModel);
        add(table);
        tables.put(group.getGuiName(), table);
    }

    private TosNodeTable<FundamentalsHistoricalEntity> createTable(List<FundamentalType> fields,
        TableColumnModel columnModel)
    {
        NodeTableModel<FundamentalsHistoricalEntity> tableModel =
            new HistoricalTableModel(fields, periodType, dataProvider);
        SpanTable<FundamentalsHistoricalEntity> table = UIName.set(
            new BasicNumbersTable<FundamentalsHistoricalEntity>(cd, tableModel), "HistoricalView.3");
        // Auto-creation is off so model events don't replace the shared column model, which keeps
        // this table aligned with the single header.
        table.setAutoCreateColumnsFromModel(false);
        table.setColumnModel(columnModel);
        // In quarterly mode, spanning is computed per section from that section's own fields,
        // while the column grouping lives in the shared header.
        if (periodType == HistoryPeriodType.QUARTERLY) {
            table.setSpanConfig(HistoricalEntityColumn.setupQuarterlySpanning(fields, table));
        }
        return table;
    }

    private static void exportAdditionalHeader(String tableName, ColumnList columnList, Exporter exporter) {
        // Writes one summary row with a cell for each exportable column: the first such cell holds
        // the upper-cased table name and the rest are empty. For example, three exportable columns
        // and the name "Profitability" give PROFITABILITY, blank, blank. With no exportable
        // columns the row has no cells.
        exporter.beginRow(RowStyle.SUMMARY);
        boolean first = true;
        for (EntityColumn<?> column : columnList) {
            if (!EntityExporter.isExportable(column, exporter))
                continue;
            if (first) {
                exporter.addTextCell(CellStyle.NORMAL, tableName.toUpperCase());
                first = false;
            } else
                exporter.addEmptyCell(CellStyle.NORMAL);
        }
        exporter.endRow();
    }

    public void exportTo(Exporter exporter) {
        // The column header is written once, from the first table's column list, and that same
        // list sizes every section's label rows; entities are written with each table's own column
        // list. An empty map gives a table with no rows.
        exporter.beginTable(TableStyle.NORMAL, "");
        ColumnList columns = null;
        for (Map.Entry<String, TosNodeTable<FundamentalsHistoricalEntity>> entry : tables.entrySet()) {
            if (columns == null) {
                columns = entry.getValue().getModel().getColumnList();
                EntityExporter.exportHeader(1, new ColumnList[] {columns}, exporter);
            }
            // Before each section come two rows: a spacer whose first exportable cell has empty
            // text, then a row holding the section name.
            exportAdditionalHeader("", columns, exporter);
            exportAdditionalHeader(entry.getKey(), columns, exporter);
            EntityExporter.exportEntities(cd,
                new List[] {EntityExporter.getEntities(entry.getValue().getModel(), null)},
                new ColumnList[] {entry.getValue().getModel().getColumnList()},
                exporter, false);
        }
        exporter.endTable();
    }
}
