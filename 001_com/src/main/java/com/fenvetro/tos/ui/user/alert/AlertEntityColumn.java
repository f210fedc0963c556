/*
 * Defines the columns of the alert table as shared instances, one per Column code plus an arrow
 * column, built once in the static initializer and registered in a name-keyed map that getColumns
 * returns. For each row node, getValueAt, export and getComparableAt switch on the column code to
 * produce the shown value, the exported cell and the sort key, mostly by passing the node's alert
 * data to the alert formatter classes. Column widths are declared in font-size units, converted to
 * pixels in lookAndFeelUpdated and applied in setupTableColumn. setupTableColumn reads the pixel
 * ranges that lookAndFeelUpdated stores, so it needs that method to have run first; until then the
 * width fields are null.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.alert.alertbook.ActionsColumnCell;
import com.fenvetro.tos.ui.user.alert.alertbook.NotesColumnRenderer;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumnWithEditableHeader;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Color;
import java.awt.Component;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

/**
 * An {@link TosEntityColumn Entity column} for alerts.
 */
public class AlertEntityColumn extends TosAbstractEntityColumnWithEditableHeader<OrderDataNode, 
    TosNodeTableWithEditableHeader<OrderDataNode>>
{
    /**
     * Kept as direct references to two of the registered columns so that other code can use them
     * without a lookup in the map.
     */
    public static final AlertEntityColumn ACTIONS_COLUMN;
    public static final AlertEntityColumn THRESHOLD_COLUMN;
    /**
     * Shown in place of an alert ID that is zero or negative.
     */
    private static final String UNDEFINED = Numeric.N_A;

    /**
     * Widths in font-size units as (min, pref); lookAndFeelUpdated turns each into a pixel range.
     * A null bound is carried through as null and is then not applied.
     */
    private static final Range<Float> TIME_COLUMN_WIDTH_FS = new Range<>(4f, 8f);
    private static final Range<Float> ALERT_ID_COLUMN_WIDTH_FS = new Range<>(6f, 6f);
    private static final Range<Float> SOURCE_COLUMN_WIDTH_FS = new Range<>(0f, 8f);
    private static final Range<Float> DESCRIPTION_COLUMN_WIDTH_FS = new Range<>(4f, 15f);
    /**
     * The preferred width is null, so setColumnWidth sets only a minimum width for the trigger
     * column and leaves its preferred width alone.
     */
    private static final Range<Float> THRESHOLD_COLUMN_WIDTH_FS = new Range<>(8f, null);
    private static final Range<Float> VALUE_COLUMN_WIDTH_FS = new Range<>(2.5f, 5f);
    private static final Range<Float> USER_COLUMN_WIDTH_FS = new Range<>(4f, 8f);
    private static final Range<Float> STATUS_WIDTH_FS = new Range<>(3f, 6f);
    private static final Range<Float> OPTIONS_WIDTH_FS = new Range<>(3f, 10f);
    private static final Range<Float> NOTES_COLUMN_WIDTH_FS = new Range<>(3f, 10f);
    private static final Range<Float> ACTIONS_COLUMN_WIDTH = new Range<>(3.5f, 3.5f);
    
    /**
     * Each code's name() becomes the column's internal name and its key in COLUMN_MAP, and every
     * per-cell method switches on it.
     */
    protected enum Column {
        TIME, ALERT_ID, SOURCE, DESCRIPTION, THRESHOLD, CUR_VALUE, USER, STATUS, NOTES, OPTIONS, ACTIONS
    }

    /**
     * A pair of minimum and preferred width, used in font-size units (Float) and in pixels
     * (Integer); either bound may be null.
     */
    private static class Range<T> {
        public final T min;
        public final T pref;

        public Range(T min, T pref) {
            this.min = min;
            this.pref = pref;
        }
    }

    /**
     * Fixed at construction; it picks the branch in every switch below, so one class serves all
     * eleven codes.
     */
    private final Column columnCode;

    /**
     * Pixel widths for this instance, null until lookAndFeelUpdated sets them and replaced on each
     * later call.
     */
    private Range<Integer> timeColumnWidth;
    private Range<Integer> alertIdColumnWidth;
    private Range<Integer> sourceColumnWidth;
    private Range<Integer> descriptionColumnWidth;
    private Range<Integer> thresholdColumnWidth;
    private Range<Integer> valueColumnWidth;
    private Range<Integer> userColumnWidth;
    private Range<Integer> statusColumnWidth;
    private Range<Integer> notesColumnWidth;
    private Range<Integer> actionColumnWidth;
    private Range<Integer> optionColumnWidth;

    /**
     * HashMap, so it keeps no insertion order; columns built from a code use the enum name as key
     * and the arrow column uses its own getName(). Putting a second column under the same key
     * replaces the first.
     */
    private static final Map<String, TosEntityColumn<OrderDataNode>> COLUMN_MAP = new HashMap<>();

    /**
     * Header texts are looked up through the localizer, with the English text as the fallback.
     */
    private static final String SENT
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Sent", "Sent");
    private static final String ALERT_ID
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.AlertId", "Alert ID");
    private static final String CONTEXT
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Context", "Context");
    private static final String OPTIONS
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Options", "Options");
    private static final String STATUS
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Status", "Status");
    private static final String NOTES
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Notes", "Notes");
    private static final String ACTIONS
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Actions", "Actions");
    private static final String CURRENT
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Current", "Current");
    private static final String USER
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.User", "User");
    private static final String TRIGGER
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Trigger", "Trigger");
    private static final String SOURCE
        = LocalizerHook.getString_u("userbase.alert.AlertEntityColumn.Source", "Source");

    static {
        // The arrow column is built inline rather than from a Column code, so it has no width
        // range or switch branch here.
        addColumn(new ArrowColumn<OrderDataNode>() {
            @Override
            public void configureCellRenderer(ConfigurableRenderer component, NodeTable<OrderDataNode> table,
                Object entity, int offset, boolean isSelected, boolean hasFocus, boolean isEditable, Object value)
            {
                super.configureCellRenderer(component, table, entity, offset,
                        isSelected, hasFocus, isEditable, value);
                // Only unselected cells get their background from getAlertColor; selected cells
                // keep whatever colour the super call set.
                if (!isSelected) {
                    component.setBackground(getAlertColor(component));
                }
            }
        });
        addColumn(SENT, Column.TIME, true, SwingConstants.LEFT);
        addColumn(ALERT_ID, Column.ALERT_ID, true, SwingConstants.LEFT);
        addColumn(CONTEXT, Column.DESCRIPTION, true, SwingConstants.LEFT);
        addColumn(OPTIONS, Column.OPTIONS, true, SwingConstants.LEFT);
        addColumn(STATUS, Column.STATUS, true, SwingConstants.LEFT);
        addColumn(NOTES, Column.NOTES, true, SwingConstants.LEFT);
        // Built with isComparable false; getComparableAt throws for ACTIONS, so sorting on it has
        // to stay off.
        ACTIONS_COLUMN = addColumn(ACTIONS, Column.ACTIONS, false, SwingConstants.LEFT);
        addColumn(CURRENT, Column.CUR_VALUE, true, SwingConstants.LEFT);
        addColumn(USER, Column.USER, true, SwingConstants.LEFT);
        THRESHOLD_COLUMN = addColumn(TRIGGER, Column.THRESHOLD, true, SwingConstants.LEFT);
        addColumn(SOURCE, Column.SOURCE, true, SwingConstants.LEFT);
    }

    /**
     * Builds a column for the code with no comparator and stores it under the code's name; called
     * only from the static initializer.
     */
    private static AlertEntityColumn addColumn(String header, Column columnCode, boolean isComparable, int alignment) {
        AlertEntityColumn result = new AlertEntityColumn(header, columnCode, isComparable, null, alignment);
        COLUMN_MAP.put(columnCode.name(), result);
        return result;
    }

    /**
     * Generic so that the caller gets the column back with its own type, while it is stored under
     * its own name.
     */
    private static <T extends TosEntityColumn<OrderDataNode>> T addColumn(T column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    private AlertEntityColumn(String header, Column columnCode, boolean isComparable, Comparator<?> cmp, int alignment)
    {
        // Every alert column uses the BASIC category and the enum name as its internal name.
        super(header, columnCode.name(), ColumnCategory.BASIC, true, alignment, isComparable, cmp);
        this.columnCode = columnCode;
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
        @Nullable List selected)
    {
        // Only the notes column maps to an action (editing the alert's notes); every other column
        // returns null.
        if (columnCode == Column.NOTES) {
            return AlertActionItem.EDIT_ALERT_NOTES;
        }
        return null;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, OrderDataNode order, int offset) {
        // The node is converted to alert data once up front and each branch reads from that.
        AlertData alert = order.convertAsIsAlert();
        switch (columnCode) {
            case NOTES:
                // Getting a value for the notes column throws, so callers must not ask for it.
                throw new IllegalStateException(); // unused
            case ACTIONS:
                // The actions column gets the whole node as its value rather than text.
                return order;
            case TIME:
                return CommonFormatters.formatDateTime(alert.getTime(), TimeZoneManager.getCurrentTimeZone(cd));
            case ALERT_ID:
                // An ID of zero or below shows as UNDEFINED; for example 0 gives UNDEFINED while
                // 42 gives 42.
                if (alert.getAlertId() <= 0)
                    return UNDEFINED;
                return alert.getAlertId();
            case DESCRIPTION:
                // The description is built with true here and in export, but with false for the
                // sort key, so the sort key can differ from the shown text.
                return AlertDescriptionFormatter.getDescription(alert, cd, true);
            case OPTIONS:
                return AlertColumnFormatter.getOptions(alert);
            case STATUS:
                return AlertColumnFormatter.getStatus(cd, alert);
            case CUR_VALUE:
                return AlertColumnFormatter.getCurValue(cd, order, alert);
            case THRESHOLD:
                return AlertThresholdFormatter.getThreshold(cd, alert);
            case SOURCE:
                return AlertColumnFormatter.getSource(alert);
            case USER:
                return alert.getUserCode();
            // All eleven codes have a case above, so this is reached only if a code is added to
            // the enum without a matching case.
            default:
                throw new IllegalArgumentException("Invalid column code:" + columnCode);
        }
    }

    @Override
    public boolean isExportable() {
        // Seven codes are exported; SOURCE, USER, NOTES and ACTIONS are not.
        switch (columnCode) {
            case TIME:
            case ALERT_ID:
            case DESCRIPTION:
            case OPTIONS:
            case STATUS:
            case CUR_VALUE:
            case THRESHOLD:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Only the actions column reacts to hovering.
     */
    @Override
    public boolean isHoverable() { return columnCode == Column.ACTIONS; }

    /**
     * Each call adds exactly one cell, including an empty one through the default branch, so
     * exported rows keep their column alignment.
     */
    @Override
    public void export(ContextDescriptor cd, OrderDataNode order, int offset, Exporter exporter) {
        AlertData alert = order.convertAsIsAlert();
        switch (columnCode) {
            case TIME:
                // A time of 0 is exported as an empty cell, while getValueAt formats it as a date
                // all the same.
                if (alert.getTime() == 0L)
                    exporter.addEmptyCell(CellStyle.NORMAL);
                else
                    exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatDateTime(alert.getTime(), TimeZoneManager.getCurrentTimeZone(cd)));
                break;
            case ALERT_ID:
                // Valid IDs go out as number cells with a plain integer format, so they stay
                // numeric in the export; zero or negative IDs become empty cells.
                if (alert.getAlertId() <= 0)
                    exporter.addEmptyCell(CellStyle.NORMAL);
                else
                    exporter.addNumberCell(CellStyle.NORMAL, alert.getAlertId(), DoubleFormat.INTEGER_PLAIN);
                break;
            case DESCRIPTION:
                exporter.addTextCell(CellStyle.NORMAL, AlertDescriptionFormatter.getDescription(alert, cd, true));
                break;
            case OPTIONS:
                exporter.addTextCell(CellStyle.NORMAL, AlertColumnFormatter.getOptions(alert));
                break;
            case STATUS:
                exporter.addTextCell(CellStyle.NORMAL, AlertColumnFormatter.getStatus(cd, alert));
                break;
            case CUR_VALUE:
                exporter.addTextCell(CellStyle.NORMAL, AlertColumnFormatter.getCurValue(cd, order, alert));
                break;
            case THRESHOLD:
                exporter.addTextCell(CellStyle.NORMAL, AlertThresholdFormatter.getThreshold(cd, alert));
                break;
            default:
                exporter.addEmptyCell(CellStyle.NORMAL);
                break;
        }
    }

    @Override
    public ComparableValue getComparableAt(OrderDataNode order, ComparableValue value) {
       // A null node sorts as N/A in every column.
       if (order == null)
            return value.setNA();
        switch(columnCode) {
            case NOTES:
                // Notes sort by whether a note exists: a nonzero note id gives true, and 0 gives
                // false.
                return value.set(order.getUserNoteId() != 0);
            case ACTIONS:
                throw new IllegalStateException(); // unused
            case TIME:
                // Time, ID, current value and source sort on values read from the node directly;
                // description, options, status and threshold sort on the formatted text.
                return value.setTime(order.getTime());
            case ALERT_ID:
                // Sorting uses the node's ticket id, while the shown and exported value comes from
                // the alert's getAlertId.
                return value.set(order.getTicketId());
            case DESCRIPTION:
                return value.set(AlertDescriptionFormatter.getDescription(order.convertAsIsAlert(),
                        value.getContextDescriptor(), false));
            case OPTIONS:
                return value.set(AlertColumnFormatter.getOptions(order.convertAsIsAlert()));
            case STATUS:
                return value.set(AlertColumnFormatter.getStatus(value.getContextDescriptor(), order.convertAsIsAlert()));
            case CUR_VALUE:
                // An alert whose status is final sorts as N/A instead of by its current value.
                if (order.getAlertStatus().isFinal())
                    return value.setNA();
                return value.set(order.getAlertCurrentValue());
            case THRESHOLD:
                return value.set(AlertThresholdFormatter.getThreshold(value.getContextDescriptor(),
                        order.convertAsIsAlert()));
            case SOURCE:
                // Source sorts by the alert type's GUI name.
                return value.set(order.getAlertField().getAlertType().getGuiName());
            default:
                return value.setNA();
        }
    }

    public static Map<String, TosEntityColumn<OrderDataNode>> getColumns() {
        // Returns the stored map itself, so changes made by a caller affect every later lookup.
        return COLUMN_MAP;
    }

    public static Color getAlertColor(Component component) {
        // Hands back the component's current background unchanged.
        return component.getBackground();
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<OrderDataNode> table) {
        // Applies this code's pixel width first, then installs custom cells for NOTES and ACTIONS,
        // and calls the super method last for all codes.
        switch (columnCode) {
            case NOTES:
                setColumnWidth(column, notesColumnWidth);
                column.setCellRenderer(UIName.set(new NotesColumnRenderer(), "AlertEntityColumn.1"));
                break;
            case ACTIONS:
                setColumnWidth(column, actionColumnWidth);
                // Renderer and editor are two separate ActionsColumnCell instances.
                column.setCellRenderer(new ActionsColumnCell());
                column.setCellEditor(new ActionsColumnCell());
                break;
            case TIME:
                setColumnWidth(column, timeColumnWidth);
                break;
            case ALERT_ID:
                setColumnWidth(column, alertIdColumnWidth);
                break;
            case DESCRIPTION:
                setColumnWidth(column, descriptionColumnWidth);
                break;
            case OPTIONS:
                setColumnWidth(column, optionColumnWidth);
                break;
            case STATUS:
                setColumnWidth(column, statusColumnWidth);
                break;
            case CUR_VALUE:
                setColumnWidth(column, valueColumnWidth);
                break;
            case THRESHOLD:
                setColumnWidth(column, thresholdColumnWidth);
                break;
            case SOURCE:
                setColumnWidth(column, sourceColumnWidth);
                break;
            case USER:
                setColumnWidth(column, userColumnWidth);
                break;
        }
        super.setupTableColumn(column, table);
    }

    private static void setColumnWidth(TableColumn column, Range<Integer> width) {
        // A preferred width sets both the preferred and the current width. A minimum goes through
        // ColumnHelper, and null bounds are skipped; for example, the trigger column gets only a
        // minimum.
        if (width.pref != null) {
            column.setPreferredWidth(width.pref);
            column.setWidth(width.pref);
        }
        if (width.min != null) {
            ColumnHelper.setMinWidth(column, width.min);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Every width is converted again on each look-and-feel change, so the pixel widths follow
        // the new font size; the super call comes after all fields are set.
        timeColumnWidth = convertFontSizeToPixels(laf, TIME_COLUMN_WIDTH_FS);
        alertIdColumnWidth = convertFontSizeToPixels(laf, ALERT_ID_COLUMN_WIDTH_FS);
        sourceColumnWidth = convertFontSizeToPixels(laf, SOURCE_COLUMN_WIDTH_FS);
        descriptionColumnWidth = convertFontSizeToPixels(laf, DESCRIPTION_COLUMN_WIDTH_FS);
        thresholdColumnWidth = convertFontSizeToPixels(laf, THRESHOLD_COLUMN_WIDTH_FS);
        valueColumnWidth = convertFontSizeToPixels(laf, VALUE_COLUMN_WIDTH_FS);
        userColumnWidth = convertFontSizeToPixels(laf, USER_COLUMN_WIDTH_FS);
        statusColumnWidth = convertFontSizeToPixels(laf, STATUS_WIDTH_FS);
        notesColumnWidth = convertFontSizeToPixels(laf, NOTES_COLUMN_WIDTH_FS);
        actionColumnWidth = convertFontSizeToPixels(laf, ACTIONS_COLUMN_WIDTH);
        optionColumnWidth = convertFontSizeToPixels(laf, OPTIONS_WIDTH_FS);
        super.lookAndFeelUpdated(laf);
    }

    //converting col. wdth. from units of fonts size to pixels
    private static Range<Integer> convertFontSizeToPixels(SeahorseLookAndFeel laf, Range<Float> widthFs) {
        // Each bound is converted on its own, and a null bound stays null; for example, the
        // trigger range (8, null) becomes (pixels for 8, null).
        Integer min = widthFs.min != null ? LAFUtil.convertFontSizeToPixels(laf, widthFs.min) : null;
        Integer pref = widthFs.pref != null ? LAFUtil.convertFontSizeToPixels(laf, widthFs.pref) : null;
        
        return new Range<Integer>(min, pref);
    }

}
