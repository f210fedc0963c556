/*
 * Builds one table column per Column constant for tables of shared configuration items. Each
 * column is created once in the static initializer and stored in a map keyed by the constant's
 * name, and getColumns hands that same map to callers, who pick columns by name. A single switch
 * on the constant inside each method decides that column's behavior: the cell value, the sort key,
 * the action for a click on one selected item, the tooltip, and the renderer and fixed width.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.actions.CopyLinkActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.DeleteSharedConfigActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.HideSharedConfigActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowPreviewActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewSharedDialogActionItem;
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

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class SharedConfigItemColumn extends TosAbstractEntityColumn<SharedConfigItem> {
	/**
	 * Both icons are loaded once and shared by every column instance; DELETE and HIDE cells both
	 * show DELETE_ICON.
	 */
	private static final Icon DELETE_ICON = TosIconFactory.getRemoveIcon();
	private static final Icon COPY_ICON = TosIconFactory.getCopyIcon();

	/**
	 * Keyed by Column.name() and filled by the static initializer. It must stay declared above
	 * that block, because static fields and blocks run in textual order and an uninitialized map
	 * would be null at the first put.
	 */
	private static final Map<String, TosEntityColumn<SharedConfigItem>> COLUMN_MAP = new HashMap<String, TosEntityColumn<SharedConfigItem>>();
	private static final String DOUBLE_CLICK_TO_PREVIEW = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.DoubleClickToPreview",
			"Double-click to preview"); // NLS

	/**
	 * guiName is the header text. DELETE and HIDE have an empty header because they only show an
	 * icon.
	 */
	public enum Column {
		NAME(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.Name", "Name")),
		TYPE(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.Type", "Type")),
		TIMESTAMP(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.Timestamp", "Date and time")),
		NOTE(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.Note", "Note")),
		USER(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.User", "User")),
		LOGIN(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.Login", "User")),
		URL(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.Link", "Link")),
		COPY(LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigItemColumn.Column.CopyLink", "Copy link")),
		DELETE(""),
		HIDE("");
		private final String guiName;

		Column(String guiName) {
			this.guiName = guiName;
		}
	}

	static {
		// The flags are resizable and comparable, in that order. Text columns have both, URL is
		// resizable but not sortable, and the icon columns have neither. COPY is centered, and the
		// others use the left-aligned overload.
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
	}

	private final Column column;
	/**
	 * Pixel width of the COPY header text in the default JLabel font; setupTableColumn uses it to
	 * size the COPY column.
	 */
	private final int copyLinkWidth;

	/**
	 * The enum name serves as the column identifier and guiName as the header. The width is
	 * measured in every instance, though only COPY reads it.
	 */
	private SharedConfigItemColumn(Column column, boolean isResizable, boolean is_comparable, int alignment) {
		super(column.guiName, column.name(), ColumnCategory.BASIC, isResizable, alignment, is_comparable, null);
		this.column = column;

		JLabel label = UIName.set(new JLabel(), "SharedConfigItemColumn.2");
		copyLinkWidth = label.getFontMetrics(label.getFont()).stringWidth(Column.COPY.guiName);
	}

	@Override
	public Object getValueAt(ContextDescriptor cd, SharedConfigItem entity, int offset) {
		switch (column) {
		case NAME:
			return entity.getShareName();
		case TYPE:
			return entity.getType().getGuiName();
		case TIMESTAMP:
			return CommonFormatters.formatDateTime(entity.getTimestamp());
		case NOTE:
			return entity.getNotes();
		case USER:
			return entity.getUserName();
		case LOGIN:
			return entity.getTOSLoginName();
		case URL:
			return entity.getUrl();
		case COPY:
			return COPY_ICON;
		case DELETE:
		case HIDE:
			return DELETE_ICON;
		default:
			return null;
		}
	}

	@Override
	@Nullable
	public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<SharedConfigItem> selected) {
		if (selected != null && selected.size() == 1) {
			switch (column) {
			case URL:
				return ShowViewSharedDialogActionItem.KEY;
			case COPY:
				return CopyLinkActionItem.KEY;
			case DELETE:
				return DeleteSharedConfigActionItem.KEY;
			case HIDE:
				return HideSharedConfigActionItem.KEY;
			default:
				return ShowPreviewActionItem.KEY;
			}
		}
		return null;
	}

	@Override
	public ComparableValue getComparableAt(SharedConfigItem entity, ComparableValue value) {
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
	public void setupTableColumn(TableColumn column, NodeTable<SharedConfigItem> sharedConfigItemNodeTable) {
		int width;
		NodeTableCellRenderer tcr;
		switch (this.column) {
		case URL:
			column.setCellRenderer(UIName.set(new UrlLabelRenderer(), "SharedConfigItemColumn.3"));
			break;
		case COPY:
			width = copyLinkWidth + 8;
			ColumnHelper.fixColumnWidth(column, width);
			column.setWidth(width);
			column.setResizable(false);
			break;
		case DELETE:
		case HIDE:
			tcr = UIName.set(new NodeTableCellRenderer(DELETE_ICON), "SharedConfigItemColumn.1");
			column.setCellRenderer(tcr);
			width = tcr.getPreferredSize().width;
			ColumnHelper.fixColumnWidth(column, width);
			column.setWidth(width);
			column.setResizable(false);
			break;
		}
	}

	@Override
	public String getToolTipText(ContextDescriptor cd, SharedConfigItem entity, int offset) {
		switch (this.column) {
		case URL:
		case COPY:
		case DELETE:
		case HIDE:
			return super.getToolTipText(cd, entity, offset);
		default:
			return DOUBLE_CLICK_TO_PREVIEW;
		}
	}

	protected static void addColumn(Column column, boolean isResizable, boolean isComparable) {
		addColumn(column, isResizable, isComparable, SwingConstants.LEFT);
	}

	protected static void addColumn(Column column, boolean isResizable, boolean isComparable, int alignment) {
		COLUMN_MAP.put(column.name(), new SharedConfigItemColumn(column, isResizable, isComparable, alignment));
	}

	public static Map<String, TosEntityColumn<SharedConfigItem>> getColumns() {
		return COLUMN_MAP;
	}

}
