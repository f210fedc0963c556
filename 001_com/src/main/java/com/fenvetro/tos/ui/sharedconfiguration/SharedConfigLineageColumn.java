/*
 * Defines the columns of a node table of shared configuration lineage lines, one instance per
 * Column value, built once in a static block and handed out as a copy of a name-keyed map. Each
 * instance switches on its Column to give the cell value, sort key, click action, tooltip,
 * renderer and width. Parent lines fill name, type, user and login; other lines leave those blank
 * but still show timestamp, note and link. Icon columns get renderers and fixed widths in
 * setupTableColumn, while plain text columns keep the table defaults.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.sharedconfiguration.actions.CopyLineageLinkActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ExpandSharedConfigLineageAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.HideLineageLineActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowPreviewLineageActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewSharedLineageDialogActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.UrlLabelRenderer;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class SharedConfigLineageColumn extends TosAbstractEntityColumn<SharedConfigLineageLine> {
    private static final String OPEN_TOOLTIP = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigLineageColumn.OpenToolTip",
        "Click to open item"
    );

    private static final String PREVIEW_TOOLTIP = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.SharedConfigLineageColumn.PreviewToolTip",
        "Preview the shared item"
    );

    /**
     * Also used for the EXPAND, DELETE and HIDE renderers, and DELETE and HIDE cells both show it.
     */
    private static final Icon DELETE_ICON = TosIconFactory.getRemoveIcon();
    private static final Icon COPY_ICON = TosIconFactory.getCopyIcon();
    private static final Icon EXPANDED_ICON = TosIconFactory.getIcon(IconFontCharacter.ARROW_SOUTH);
    private static final Icon COLLAPSED_ICON = TosIconFactory.getIcon(IconFontCharacter.ARROW_EAST);
    private static final Icon PREVIEW_ICON = TosIconFactory.getIcon(IconFontCharacter.SEARCH);

    /**
     * Keyed by enum constant name and filled only by the static block below; getColumns hands out
     * copies.
     */
    private static final Map<String, TosEntityColumn<SharedConfigLineageLine>> COLUMN_MAP = new HashMap<>();
    static {
        // Static fields initialise in textual order, so the icons, tooltips and COLUMN_MAP above
        // are set before these constructors run. The flags are resizable then comparable: only
        // NAME through LOGIN are sortable, URL is resizable but not sortable, and COPY and PREVIEW
        // are centered.
        addColumn(Column.EXPAND, false, false);
        addColumn(Column.NAME, true, true);
        addColumn(Column.TYPE, true, true);
        addColumn(Column.TIMESTAMP, true, true);
        addColumn(Column.NOTE, true, true);
        addColumn(Column.USER, true, true);
        addColumn(Column.LOGIN, true, true);
        addColumn(Column.URL, true, false);
        addColumn(Column.COPY, false, false, SwingConstants.CENTER);
        addColumn(Column.DELETE, false, false);
        addColumn(Column.HIDE, false, false);
        addColumn(Column.PREVIEW, false, false, SwingConstants.CENTER);
        addColumn(Column.POPUP, false, false);
    }

    /**
     * Selects the branch taken by every switch in this class.
     */
    private final Column column;

    /**
     * Pixel widths of the COPY and PREVIEW captions in a label's font, measured for every
     * instance; only the COPY and PREVIEW columns use them in setupTableColumn.
     */
    private final int copyLinkWidth;
    private final int previewLinkWidth;


    private SharedConfigLineageColumn(Column column, boolean isResizable, boolean isComparable, int alignment) {
        super(column.guiName, column.name(), ColumnCategory.BASIC, isResizable, alignment, isComparable, null);
        this.column = column;

        // A fresh named JLabel only supplies the font metrics for measuring the captions; it is
        // never shown.
        JLabel label = UIName.set(new JLabel(), "SharedConfigItemColumn.2");
        copyLinkWidth = label.getFontMetrics(label.getFont()).stringWidth(Column.COPY.guiName);
        previewLinkWidth = label.getFontMetrics(label.getFont()).stringWidth(Column.PREVIEW.guiName);

        // Only sortable columns get the pair of LineageColumnComparator instances.
        if (isComparable) {
            setComparators(new LineageColumnComparator(this, true),
                           new LineageColumnComparator(this, false));
        }
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, SharedConfigLineageLine entity, int offset) {
        // Icon columns return Icon objects and text columns strings; POPUP returns the line
        // itself, which the LineageIconRenderer set in setupTableColumn receives as its cell
        // value.
        switch (column) {
        case EXPAND:
            // The arrow appears only on a parent line with children to show: south when expanded,
            // east when collapsed.
            if (entity.isParentLine()) {
                if (!entity.hasChildrenToShow()) {
                    return "";
                }
                return entity.isExpanded() ? EXPANDED_ICON : COLLAPSED_ICON;
            }
            return "";
        case NAME:
            if (entity.isParentLine()) {
                return entity.getShareName();
            }
            return "";
        case TYPE:
            if (entity.isParentLine()) {
                return entity.getType().getGuiName();
            }
            return "";
        case TIMESTAMP:
            // Formatted in the JVM's default time zone.
            return CommonFormatters.formatDateTime(entity.getTimestamp(), TimeZone.getDefault());
        case NOTE:
            return entity.getNotes();
        case USER:
            if (entity.isParentLine()) {
                return entity.getUserName();
            }
            return "";
        case LOGIN:
            if (entity.isParentLine()) {
                return entity.getTOSLoginName();
            }
            return "";
        case URL:
            return entity.getUrl();
        case COPY:
            return COPY_ICON;
        case DELETE:
        case HIDE:
            return DELETE_ICON;
        case PREVIEW:
            return PREVIEW_ICON;
        case POPUP:
            return entity;
        default:
            return null;
        }
    }

    @Override
    @Nullable
    public ActionKey getActionKey(
        ContextDescriptor cd,
        int splitterIndex,
        int offset,
        @Nullable List<SharedConfigLineageLine> selected)
    {
        // Clicks act only when exactly one line is selected; null, empty or multiple selections
        // give no action.
        if (selected == null || selected.size() != 1) {
            return null;
        }
        // POPUP maps to the hide action; DELETE, HIDE and the text columns return no key here.
        switch (column) {
        case EXPAND:
            return ExpandSharedConfigLineageAction.KEY;
        case URL:
            return ShowViewSharedLineageDialogActionItem.KEY;
        case COPY:
            return CopyLineageLinkActionItem.KEY;
        case PREVIEW:
            return ShowPreviewLineageActionItem.KEY;
        case POPUP:
            return HideLineageLineActionItem.KEY;
        default:
            return null;
        }
    }

    @Override
    public ComparableValue getComparableAt(SharedConfigLineageLine entity, ComparableValue value) {
        // Text columns sort by their displayed string, got through getValueAt with a null context,
        // so non-parent lines sort as empty strings in NAME, TYPE, USER and LOGIN. TIMESTAMP sorts
        // by raw time, so the order is chronological rather than by formatted text.
        switch (column) {
        case NAME:
        case TYPE:
        case NOTE:
        case USER:
        case LOGIN:
            return value.setObject(getValueAt(null, entity, 0));
        case TIMESTAMP:
            return value.setTime(entity.getTimestamp());
        default:
            return value.setNA();
        }
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<SharedConfigLineageLine> sharedConfigItemNodeTable) {
        // The default width, used for EXPAND, DELETE, HIDE and POPUP, is the preview icon width
        // plus 2; a 16-pixel icon gives 18.
        int width = PREVIEW_ICON.getIconWidth() + 2;
        switch (this.column) {
        case EXPAND:
        case DELETE:
        case HIDE:
            NodeTableCellRenderer tcr =
                UIName.set(new NodeTableCellRenderer(DELETE_ICON), "SharedConfigItemColumn.1");
            column.setCellRenderer(tcr);
            break;
        case COPY:
            // COPY and PREVIEW are sized to their caption text plus 8 pixels.
            width = copyLinkWidth + 8;
            break;
        case URL:
            column.setCellRenderer(UIName.set(new UrlLabelRenderer(), "SharedConfigItemColumn.3"));
            // URL returns before the fixing below, so it keeps its width and stays resizable.
            return;
        case POPUP:
            column.setCellRenderer(UIName.set(new LineageIconRenderer(), "SharedConfigItemColumn.4"));
            break;
        case PREVIEW:
            width = previewLinkWidth + 8;
            break;
        default:
            // Text columns keep the default renderer and width.
            return;
        }
        // Every column reaching here gets a fixed, applied width with resizing turned off.
        ColumnHelper.fixColumnWidth(column, width);
        column.setWidth(width);
        column.setResizable(false);
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, SharedConfigLineageLine entity, int offset) {
        switch (column) {
        case URL:
            return OPEN_TOOLTIP;
        case PREVIEW:
            return PREVIEW_TOOLTIP;
        default:
            // Other columns fall back to the base class tooltip.
            return super.getToolTipText(cd, entity, offset);
        }
    }

    protected static void addColumn(Column column, boolean isResizable, boolean isComparable) {
        // Defaults to left alignment.
        addColumn(column, isResizable, isComparable, SwingConstants.LEFT);
    }

    protected static void addColumn(Column column, boolean isResizable, boolean isComparable, int alignment) {
        COLUMN_MAP.put(column.name(), new SharedConfigLineageColumn(column, isResizable, isComparable, alignment));
    }

    public static Map<String, TosEntityColumn<SharedConfigLineageLine>> getColumns() {
        // A new HashMap lets callers change their map without touching the shared one; the column
        // objects inside are still shared.
        return new HashMap<>(COLUMN_MAP);
    }

    /**
     * Each constant carries its header text; icon-only columns use an empty header.
     */
    public enum Column {
        @NonNls EXPAND(""),
        NAME(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageColumn.Name", "Name")),
        TYPE(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageColumn.Type", "Type")),
        TIMESTAMP(LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLineageColumn.Timestamp",
            "Date and time"
        )),
        NOTE(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageColumn.Note", "Note")),
        USER(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageColumn.User", "User")),
        LOGIN(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageColumn.Login", "User")),
        URL(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigLineageColumn.Link", "Link")),
        COPY(LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLineageColumn.CopyLink",
            "Copy link"
        )),
        DELETE(""),
        HIDE(""),
        PREVIEW(LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLineageColumn.Preview",
            "Preview"
        )),
        POPUP("");

        /**
         * Also measured by the constructor to size the COPY and PREVIEW columns.
         */
        private final String guiName;

        Column(String guiName) {
            this.guiName = guiName;
        }
    }
}
