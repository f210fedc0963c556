/*
 * Defines the columns of the current-values table. Each instance carries a Code that chooses the
 * value read from a CurrentEntity, the cell and header renderers, the tooltip and the export
 * behaviour. createColumnList builds a map of columns for a group and passes it to
 * TosColumnListFactory together with a layout string. The layout string, picked by group, sets
 * which columns appear and their widths. An export writes headers styled by alignment and cells as
 * FormattedValue or text; the change-from-average column reports itself as not exportable.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.CustomLabelTextCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalGroup;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentEntity;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class CurrentEntityColumn extends TosAbstractEntityColumn<CurrentEntity> {

    private static final String CURRENT_HEADER = LocalizerHook
            .getString_u("userbase.fundamentals.section.basicnumbers.CurrentEntityColumn.Current", "Current");

    /**
     * Format with a single %s, which getToolTipText fills with the formatted percentage.
     */
    private static final String CHANGE_FROM_5_YEAR_AVERAGE = LocalizerHook
            .getString_u("userbase.fundamentals.section.basicnumbers.CurrentEntityColumn.ChangeFrom5YearAverage",
                    "Change from 5 year average: %s");

    private static final String THREE_YR_AVG = LocalizerHook
            .getString_u("userbase.fundamentals.section.basicnumbers.CurrentEntityColumn.ThreeYrAvg", "3yr Avg");

    private static final String FIVE_YR_AVG = LocalizerHook
            .getString_u("userbase.fundamentals.section.basicnumbers.CurrentEntityColumn.FiveYrAvg", "5yr Avg");

    /**
     * Each constant's name is passed to the superclass as the column name and also appears in the
     * layout strings below.
     */
    public enum Code {
        LABEL,
        CHANGE_FROM_AVERAGE,
        CURRENT,
        AVERAGE_3_YEARS,
        AVERAGE_5_YEARS,
    }

    /**
     * Label-scheme adapter whose foreground is the table header foreground; value headers use it,
     * while the label header uses FundamentalsTables.HEADER_COLOR_GETTER.
     */
    private static final ResourceGetter<ComponentColorScheme> VALUES_HEADER_COLOR_GETTER = new SingleResourceGetter<>(
            laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
                @Override
                public Color getForegroundColor() {
                    return laf.getColorScheme().getTableHeaderRendererColorScheme().getForegroundColor();
                }
            });

    private static final TableCellRenderer LABEL_HEADER_RENDERER = createHeaderRenderer(SwingConstants.LEFT,
            FundamentalsTables.HEADER_COLOR_GETTER);

    private static final TableCellRenderer VALUES_HEADER_RENDERER = createHeaderRenderer(SwingConstants.LEFT,
            VALUES_HEADER_COLOR_GETTER);

    private static final TableCellRenderer LABEL_RENDERER = FundamentalsTables.createLabelRenderer();

    /**
     * Renderers are static, so all tables built from these columns share the same instances.
     */
    private static final TableCellRenderer CHANGE_FROM_AVERAGE_RENDERER = UIName.set(new ChangeFromAverageRenderer(),
            "CurrentEntityColumn.1");

    private static final TableCellRenderer SIMPLE_RENDERER = FundamentalsTables.createValueRenderer();

    /**
     * Layout strings are comma-separated CODE:width pairs. This one is used for VALUATION_TOTAL: a
     * label of 310 and current of 120, 430 in total.
     */
    private static final String CURRENT_ONLY_COLUMN_LIST =
            Code.LABEL.name() + ":" + 310 + "," +
                    Code.CURRENT.name() + ":" + 120;

    /**
     * Used for VALUATION: label, current and 5-year average, 330 in total.
     */
    private static final String CURRENT_5YR_COLUMN_LIST =
            Code.LABEL.name() + ":" + 230 + "," +
                    Code.CURRENT.name() + ":" + 50 + "," +
                    Code.AVERAGE_5_YEARS.name() + ":" + 50;

    /**
     * Used for every other group: all five codes, 200 + 19 + 3 × 77 = 450 in total.
     */
    private static final String LONG_COLUMN_LIST =
            Code.LABEL.name() + ":" + 200 + "," +
                    Code.CHANGE_FROM_AVERAGE.name() + ":" + 19 + "," +
                    Code.CURRENT.name() + ":" + 77 + "," +
                    Code.AVERAGE_3_YEARS.name() + ":" + 77 + "," +
                    Code.AVERAGE_5_YEARS.name() + ":" + 77;

    /**
     * LABEL, CHANGE_FROM_AVERAGE and CURRENT are always added; 3-year average only for
     * GROWTH_RATES; 5-year average for every group except VALUATION_TOTAL. For example, VALUATION
     * gets four columns while its layout lists three. The label header is the group heading; the
     * change column has a null header.
     */
    private static Map<String, CurrentEntityColumn> createColumnMap(String heading, FundamentalGroup group) {
        Map<String, CurrentEntityColumn> map = new HashMap<>();
        addColumn(map, new CurrentEntityColumn(Code.LABEL, heading, true));
        addColumn(map, new CurrentEntityColumn(Code.CHANGE_FROM_AVERAGE, null, false));
        addColumn(map, new CurrentEntityColumn(Code.CURRENT, CURRENT_HEADER, false));
        if (group == FundamentalGroup.GROWTH_RATES) {
            addColumn(map, new CurrentEntityColumn(Code.AVERAGE_3_YEARS, THREE_YR_AVG, false));
        }
        if (group != FundamentalGroup.VALUATION_TOTAL) {
            addColumn(map, new CurrentEntityColumn(Code.AVERAGE_5_YEARS, FIVE_YR_AVG, false));
        }
        return map;

    }

    /**
     * A column with a name already in the map replaces the earlier one.
     */
    private static void addColumn(Map<String, CurrentEntityColumn> map, CurrentEntityColumn column) {
        map.put(column.getName(), column);
    }

    public static TosColumnList createColumnList(String heading, FundamentalGroup group) {
        Map<String, CurrentEntityColumn> columnMap = createColumnMap(heading, group);
        if (group == FundamentalGroup.VALUATION) {
            return TosColumnListFactory.createColumnList(columnMap, CURRENT_5YR_COLUMN_LIST);
        } else if (group == FundamentalGroup.VALUATION_TOTAL) {
            return TosColumnListFactory.createColumnList(columnMap, CURRENT_ONLY_COLUMN_LIST);
        } else {
            return TosColumnListFactory.createColumnList(columnMap, LONG_COLUMN_LIST);
        }
    }

    /**
     * Chooses the branch in every switch of this class.
     */
    private final Code code;

    /**
     * Only label columns are left-aligned; all others are right-aligned, and exportHeader relies
     * on this alignment.
     */
    private CurrentEntityColumn(Code code, String headerValue, boolean alignLeft) {
        super(headerValue, code.name(), ColumnCategory.BASIC, false,
                alignLeft ? SwingConstants.LEFT : SwingConstants.RIGHT, false, null);
        this.code = code;
    }

    /**
     * CURRENT values for total shares outstanding are cast to long, which truncates toward zero
     * (1234.9 becomes 1234), and then formatted with the field's format. The 3-year column shows
     * "-" for fields that do not support it. Every Code constant has a case, so the default branch
     * returns null only for a constant added later.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, CurrentEntity entity, int offset) {
        FundamentalType field = entity.getField();
        switch (code) {
            case LABEL:
                return field.getRowGuiName();
            case CHANGE_FROM_AVERAGE:
                return entity.getChangeFromAverage();
            case CURRENT:
                if (field == FundamentalType.TOTAL_SHARES_OUTSTANDING) {
                    return FormattedValue.getLong((long) entity.getCurrent(), field.getFormat());
                }
                return FormattedValue.getDouble(entity.getCurrent(), field.getFormat());
            case AVERAGE_3_YEARS:
                if (!field.isSupports3YearAvg()) {
                    return FormattedValue.getValue("-");
                }
                return FormattedValue.getDouble(entity.getAverage3Years(), field.getFormat());
            case AVERAGE_5_YEARS:
                return FormattedValue.getDouble(entity.getAverage5Years(), field.getFormat());
            default:
                return null;
        }
    }

    /**
     * Picks the cell renderer by code after the superclass setup. The header renderer is the label
     * one for LABEL and the values one for every other code.
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<CurrentEntity> table) {
        super.setupTableColumn(column, table);
        switch (code) {
            case LABEL:
                column.setCellRenderer(LABEL_RENDERER);
                break;
            case CHANGE_FROM_AVERAGE:
                column.setCellRenderer(CHANGE_FROM_AVERAGE_RENDERER);
                break;
            case CURRENT:
            case AVERAGE_3_YEARS:
            case AVERAGE_5_YEARS:
                column.setCellRenderer(SIMPLE_RENDERER);
                break;
        }
        column.setHeaderRenderer(code == Code.LABEL ? LABEL_HEADER_RENDERER : VALUES_HEADER_RENDERER);
    }

    /**
     * Header cells use bold font and the shared size scheme; both callers pass LEFT, so every
     * header is left-aligned whatever the cell alignment.
     */
    private static CustomLabelTextCellRenderer createHeaderRenderer(
            int alignment, ResourceGetter<ComponentColorScheme> colorSchemeGetter
    ) {
        CustomLabelTextCellRenderer renderer = UIName.set(new CustomLabelTextCellRenderer(), "CurrentEntityColumn.2");
        renderer.setSizeSchemeGetter(FundamentalsTables.RENDERER_SIZE_SCHEME_GETTER);
        renderer.setColorSchemeGetter(colorSchemeGetter);
        renderer.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        renderer.setHorizontalAlignment(alignment);
        return renderer;
    }

    /**
     * Only the change column has its own tooltip, showing the change as a percentage inside the
     * localized sentence.
     */
    @Override
    public String getToolTipText(ContextDescriptor cd, CurrentEntity entity, int offset) {
        if (code == Code.CHANGE_FROM_AVERAGE) {
            return String.format(CHANGE_FROM_5_YEAR_AVERAGE,
                    CommonFormatters.formatPercent(entity.getChangeFromAverage()));
        } else {
            return super.getToolTipText(cd, entity, offset);
        }
    }

    /**
     * Export style follows the column alignment: LEFT and CENTER map directly, anything else
     * becomes RIGHT. A null header, as on the change column, is written as an empty string.
     */
    @Override
    public void exportHeader(Exporter exporter) {
        ColumnStyle style;
        if (getAlignment() == SwingConstants.LEFT) {
            style = ColumnStyle.LEFT;
        } else if (getAlignment() == SwingConstants.CENTER) {
            style = ColumnStyle.CENTER;
        } else {
            style = ColumnStyle.RIGHT;
        }

        exporter.addTextColumn(style,
                (getHeaderValue() != null ? getHeaderValue().toString() : ""), ColumnHint.DEFAULT_HINT);
    }

    /**
     * A null entity still writes one empty cell, so the row keeps one cell per column.
     * FormattedValue items export themselves; other values are written as text, all in NORMAL
     * style.
     */
    @Override
    public void export(ContextDescriptor cd, CurrentEntity entity, int offset, Exporter exporter) {
        if (entity == null) {
            exporter.addEmptyCell(CellStyle.NORMAL);
            return;
        }
        Object item = getValueAt(cd, entity, offset);
        CellStyle style = CellStyle.NORMAL;

        if (item == null) {
            exporter.addEmptyCell(style);
        } else if (item instanceof FormattedValue) {
            ((FormattedValue) item).exportTo(style, exporter);
        } else {
            exporter.addTextCell(style, item.toString());
        }
    }

    /**
     * The change column is the only one left out of exports.
     */
    @Override
    public boolean isExportable() {
        return code != Code.CHANGE_FROM_AVERAGE;
    }
}
