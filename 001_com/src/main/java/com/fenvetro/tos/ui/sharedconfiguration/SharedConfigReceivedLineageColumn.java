/*
 * Defines the columns of the received lineage table and how each one turns a lineage line into a
 * cell value, a sort key, an action, a renderer and a width. A static block creates one instance
 * per Column constant and stores it in a shared map that getColumns hands out as a copy. Lines
 * that are not shown parent lines leave their lineage-level cells blank, so that information
 * appears only once per lineage. The column's action fires only when exactly one line is selected.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.sharedconfiguration.actions.CopyReceivedLineageLinkActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ExpandSharedConfigReceivedLineageAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.HideReceivedLineageLineActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewLatestReceivedSharedLineageDialogActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewReceivedSharedLineageDialogActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.user.columns.ColumnHelper.fixColumnWidth;
import static com.fenvetro.tos.util.CommonFormatters.formatDateTime;

/**
 * Implementation of <code>TosEntityColumn</code> class which represents shown columns for {@link SharedConfigReceivedLineageTable}.
 */
public class SharedConfigReceivedLineageColumn extends TosAbstractEntityColumn<SharedConfigReceivedLineageLine> {


    /**
     * Tooltip for the PREVIEW column only; every other column uses the inherited tooltip.
     */
    private static final String PREVIEW_TOOLTIP = getString_u("userbase.sharedconfiguration.SharedConfigLineageColumn.PreviewToolTip", "Preview the shared item");

    private static final Icon EXPANDED_ICON = TosIconFactory.getIcon(IconFontCharacter.ARROW_SOUTH);
    private static final Icon COLLAPSED_ICON = TosIconFactory.getIcon(IconFontCharacter.ARROW_EAST);
    private static final Icon COPY_ICON = TosIconFactory.getCopyIcon();
    private static final Icon PREVIEW_ICON = TosIconFactory.getIcon(IconFontCharacter.SEARCH);
    private static final Icon POPUP_ICON = TosIconFactory.getIcon(IconFontCharacter.MENU);

    /**
     * Keyed by Column.name(), which is also the identifier passed to the superclass; being a
     * HashMap, it keeps no column order.
     */
    private static final Map<String, TosEntityColumn<SharedConfigReceivedLineageLine>> COLUMN_MAP = new HashMap<>();

    static {
        // EXPAND, COPY, PREVIEW and POPUP are neither resizable nor comparable; the others are
        // both.
        addColumn(Column.EXPAND, false, false);
        addColumn(Column.NAME, true, true);
        addColumn(Column.RECEIVED_NAME, true, true);
        addColumn(Column.TYPE, true, true);
        addColumn(Column.CREATEDBY, true, true);
        addColumn(Column.TIMESTAMP, true, true);
        addColumn(Column.UPDATE, true, true);
        addColumn(Column.COPY, false, false, SwingConstants.CENTER);
        addColumn(Column.PREVIEW, false, false, SwingConstants.CENTER);
        addColumn(Column.POPUP, false, false);
    }

    /**
     * Shorthand that left-aligns the column.
     */
    protected static void addColumn(Column column, boolean isResizable, boolean isComparable) {
        addColumn(column, isResizable, isComparable, SwingConstants.LEFT);
    }

    protected static void addColumn(Column column, boolean isResizable, boolean isComparable, int preferredAlignment) {
        COLUMN_MAP.put(column.name(), new SharedConfigReceivedLineageColumn(column, isResizable, isComparable, preferredAlignment));
    }

    public static Map<String, TosEntityColumn<SharedConfigReceivedLineageLine>> getColumns() {
        // Returns a new map, so callers can add or remove entries without changing COLUMN_MAP.
        return new HashMap<>(COLUMN_MAP);
    }

    /**
     * Each constant's guiName is the localized header text; EXPAND and POPUP have empty headers.
     */
    public enum Column {
        EXPAND (""),
        RECEIVED_NAME(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.ReceivedName", "Received name")),
        NAME(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.Name", "Name")),
        TYPE(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.Type", "Type")),
        CREATEDBY(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.CreatedBy", "Created By")),
        TIMESTAMP(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.Timestamp", "Date and time")),
        UPDATE(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.Update", "Updates")),
        COPY(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.CopyLink", "Copy link")),
        PREVIEW(getString_u("userbase.sharedconfiguration.SharedConfigReceivedLineageColumn.Preview", "Preview")),
        POPUP("");

        private final String guiName;

        Column(String guiName) {
            this.guiName = guiName;
        }
    }

    /**
     * Pixels added to the measured header text width of the COPY and PREVIEW columns.
     */
    private static final int PADDING = 8;

    private final Column column;
    /**
     * Each instance measures both the COPY and PREVIEW header texts, though only the instance for
     * that column uses its width.
     */
    private final int copyLinkWidth;
    private final int previewLinkWidth;

    private SharedConfigReceivedLineageColumn(Column column, boolean isResizable, boolean isComparable, int p) {
        super(column.guiName, column.name(), ColumnCategory.BASIC, isResizable, p, isComparable, null);
        this.column = column;
        // A fresh JLabel supplies the default label font whose metrics are used to measure the
        // header texts.
        JLabel label = UIName.set(new JLabel(), "SharedConfigReceivedLineageColumn.2");
        copyLinkWidth = label.getFontMetrics(label.getFont()).stringWidth(Column.COPY.guiName);
        previewLinkWidth = label.getFontMetrics(label.getFont()).stringWidth(Column.PREVIEW.guiName);

        // Only comparable columns get comparators, one built with each flag value.
        if (isComparable) {
            setComparators(new ReceivedLineageColumnComparator(this, true), new ReceivedLineageColumnComparator(this, false));
        }

    }

    /**
     * @see TosEntityColumn#getValueAt(ContextDescriptor, Object, int)
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, SharedConfigReceivedLineageLine entity, int offset) {
        switch (column) {
            case EXPAND:
                // An arrow appears only on a shown parent line that has children to show, pointing
                // down when the lineage is expanded and right when it is collapsed.
                if (entity.isShownParentLine() && entity.hasChildrenToShow() ) {
                    return entity.isExpanded() ? EXPANDED_ICON : COLLAPSED_ICON;
                } else {
                    return "";
                }
            case RECEIVED_NAME:
                if (entity.isShownParentLine()) {
                    return entity.getReceivedName();
                } else {
                    return "";
                }
            case NAME:
                return entity.getName();
            case TYPE:
                if (entity.isShownParentLine()) {
                    return entity.getType().getGuiName();
                } else {
                    return "";
                }
            case CREATEDBY:
            case UPDATE:
                // CREATEDBY and UPDATE hand back the whole line so that the renderers set in
                // setupTableColumn can read what they need from it.
                return entity;
            case TIMESTAMP:
                // The timestamp is formatted in the JVM's default time zone.
                return formatDateTime(entity.getTimestamp(), TimeZone.getDefault());
            case COPY:
                return COPY_ICON;
            case PREVIEW:
                return PREVIEW_ICON;
            case POPUP:
                // The menu icon appears only on the model's active line.
                return entity.isActiveLine() ? POPUP_ICON : "";
            default:
                return null;
        }
    }

    /**
     * @see TosEntityColumn#getActionKey(ContextDescriptor, int, int, List)
     */
    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<SharedConfigReceivedLineageLine> selected) {
        // A null selection, an empty one or more than one line gives no action.
        if (selected == null || selected.size() != 1)
            return null;
        switch (column) {
            case EXPAND:
                return ExpandSharedConfigReceivedLineageAction.KEY;
            case UPDATE:
                return ShowViewLatestReceivedSharedLineageDialogActionItem.KEY;
            case COPY:
                return CopyReceivedLineageLinkActionItem.KEY;
            case PREVIEW:
                return ShowViewReceivedSharedLineageDialogActionItem.KEY;
            case POPUP:
                // Hiding is offered only when the selected line is the active one, matching the
                // icon shown in that cell.
                return selected.get(0).isActiveLine() ? HideReceivedLineageLineActionItem.KEY : null;
            default:
                return null;
        }
    }

    /**
     * @see TosEntityColumn#getComparableAt(Object, ComparableValue)
     */
    @Override
    public ComparableValue getComparableAt(SharedConfigReceivedLineageLine entity, ComparableValue value) {
        switch (column) {
            case RECEIVED_NAME:
            case NAME:
            case TYPE:
                // The sort key reuses the displayed value, so non-parent lines sort as empty
                // strings in RECEIVED_NAME and TYPE; the null context is never read by these
                // cases.
                return value.setObject(getValueAt(null, entity, 0));
            case UPDATE:
                // Sorts lines by whether their lineage can be updated, which is false for every
                // non-parent line.
                return value.set(entity.canBeUpdated());
            case TIMESTAMP:
                return value.setTime(entity.getTimestamp());
            default:
                // Every other column, CREATEDBY included, yields a non-comparable value.
                return value.setNA(); // mark as non-comparable value
        }
    }

    /**
     * @see TosEntityColumn#setupTableColumn(TableColumn, NodeTable)
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<SharedConfigReceivedLineageLine> sharedConfigItemNodeTable) {
        // Every column first gets the default renderer, whose preferred width is the starting
        // width.
        NodeTableCellRenderer tcr = UIName.set(new NodeTableCellRenderer(PREVIEW_ICON), "SharedConfigItemColumn.1");
        column.setCellRenderer(tcr);
        int width = tcr.getPreferredSize().width;
        // EXPAND and POPUP keep the renderer width, while COPY and PREVIEW use the header text
        // width plus padding, so a 50-pixel header gives 58. CREATEDBY and UPDATE swap in their
        // own renderer, and the text columns keep the default one; all of these return with their
        // width left alone.
        switch (this.column) {
            case EXPAND:
            case POPUP:
                break;
            case CREATEDBY:
                CreatedByCellRenderer createdByCr = UIName.set(new CreatedByCellRenderer(), "SharedConfigItemColumn.2");
                column.setCellRenderer(createdByCr);
                return;
            case UPDATE:
                column.setCellRenderer(UIName.set(new UpdaterAvailableCellRenderer(), "SharedConfigItemColumn.3"));
                return;
            case COPY:
                width = copyLinkWidth + PADDING;
                break;
            case PREVIEW:
                width = previewLinkWidth + PADDING;
                break;
            default:
                return;
        }

        // Only EXPAND, POPUP, COPY and PREVIEW reach this point, where they are fixed at the
        // chosen width and made non-resizable.
        fixColumnWidth(column, width);
        column.setWidth(width);
        column.setResizable(false);
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, SharedConfigReceivedLineageLine entity, int offset) {
        if (this.column == Column.PREVIEW) {
            return PREVIEW_TOOLTIP;
        } else {
            return super.getToolTipText(cd, entity, offset);
        }
    }
}
