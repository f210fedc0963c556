/*
 * Holds shared pieces of the notes feature: the note icons, the NOTES column name, a process-wide
 * permission flag and a table subclass that draws note icons. WithUserNotesTable.getValueAt
 * intercepts the NOTES column and returns the note icon for entities that already have a note. It
 * returns the add-note icon only for the hovered row, and only when the entity, its transfer
 * permission and UserNoteCentral allow a new note. isNotesOnTradeAllowed, driven by setPermission,
 * switches the column off entirely.
 */
package com.fenvetro.tos.ui.user.traderlog;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.UserNoteCentral;
import com.fenvetro.tos.ui.user.openingtrades.BalanceAdjustmentEntity;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.TransferNotesActionItem;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NonNls;

/** Holds stuff shared by the user notes feature */
public class UserNotesCommon {
	public static final Icon ADD_NOTES = TosIconFactory.getAddNoteIcon();
	public static final Icon NOTES_ICON = TosIconFactory.getNoteIcon();

	public static final float ICON_COLUMN_WIDTH = 2.0f;

	@NonNls public static final String NOTES_COLUMN_NAME = "NOTES";
	public static final String NOTES_COLUMN_GUI_NAME = LocalizerHook.getString_u("userbase.traderlog.UserNotesCommon.NotesColumnNameGuiName", "Notes");

	/**
	 * Static and shared by all contexts; it is checked only in TDA mode.
	 */
	private static boolean permission;

	public static void setPermission(boolean flag) {
		permission = flag;
	}

	@Deprecated
	public static void removeNotesColumn(TosColumnList columnList) {
		// Names are matched here case-sensitively, whereas getValueAt matches NOTES ignoring case.
		for (int i = 0; i < columnList.size(); i++) {
			if (columnList.get(i).getName().equals(NOTES_COLUMN_NAME)) {
				columnList.removeColumn(i);
			}
		}
	}

	private UserNotesCommon() {
	}

	public static boolean isNotesOnTradeAllowed(ContextDescriptor cd) {
		// For example, TDA mode with permission false gives false, and non-TDA mode gives true
		// unless on-demand mode is active.
		return (!Utils.isTDAMode(cd) || permission) && !OnDemandModeProperty.KEY.isOnDemand(cd);
	}

	/** Contains basic magic needed for user notes rendering in the node table */
	public static class WithUserNotesTable<E> extends ConfigurableNodeTable<E> {
		public WithUserNotesTable(ContextDescriptor cd, ActionGroup actionGroup, NodeTableModel<E> model) {
			super(cd, actionGroup, model);
		}

		/**
		 * Returns an Icon or null for the NOTES column and defers all other columns to the base
		 * table.
		 */
		@Override
		public Object getValueAt(int row, int column) {
			EntityColumn<?> entityColumn = getEntityColumn(column);
			if (entityColumn.getName().equalsIgnoreCase(NOTES_COLUMN_NAME)) {
				if (!isNotesOnTradeAllowed(cd)) return null;

				NodeTableModel<E> model = getModel();
				Object cur = model.getEntity(row);
				if (!(cur instanceof UserNoteReferencer)) {
					return null;
				}
				UserNoteReferencer entity = (UserNoteReferencer) cur;
				// Only rows with offset 0 get an icon.
				if (model.getOffset(row) > 0) {
					return null;
				}
				if (!showNoteIcon(entity)) {
					return null;
				}
				// Existing notes always show their icon, while the add-note icon appears only
				// under the mouse, which keeps the column sparse.
				if (entity.getUserNoteId() != 0) {
					return NOTES_ICON;
				} else {
					if (!isMouseOverRow(this, row)) {
						return null;
					}
					if (!UserNoteCentral
							.isRelatedEntity(entity, entity.getTicketId(), entity.getAccountId())) {
						return null;
					}
					// Balance adjustments offer a new note only when TransferNotesActionItem
					// grants permission for that entity.
					if (entity instanceof BalanceAdjustmentEntity) {
						BalanceAdjustmentEntity balance = (BalanceAdjustmentEntity) entity;
						if (!TransferNotesActionItem.hasPermission(cd, balance)) {
							return null;
						}
					}
					Icon addNote = getAddNoteIcon(entity.getAccountId(), entity.getTicketId(),
							entity.getOrderId(), entity.isNgOms());
					if (addNote != null) {
						return addNote;
					}
					return null;
				}
			}
			return super.getValueAt(row, column);
		}

		/**
		 * Cancel orders never show a note icon, and all other entities pass this check.
		 */
		private static boolean showNoteIcon(UserNoteReferencer entity) {
			if (entity instanceof OrderData) {
				return !((OrderData) entity).isCancel();
			} else {
				return true;
			}
		}
	}


	/** Get the add-note icon to be displayed in the notes column cell, or null if a note already exists */
	public static Icon getAddNoteIcon(int accountId, long ticketId, long orderId, boolean isNgOms) {
		// Returns null when UserNoteCentral reports a note already made for this ticket or order,
		// and ADD_NOTES otherwise.
		return UserNoteCentral.isUserNoteCreatedForTicket(accountId, ticketId, orderId, isNgOms) ? null : ADD_NOTES;
	}

	public static boolean isMouseOverRow(final JTable table, final int row) {
		Point mousePosition = GlobalMouseTracker.getMousePosition(table);
		// A null position, for example when GlobalMouseTracker has no position for this table,
		// counts as not hovering.
		if (mousePosition == null) {
			return false;
		}
		return row == table.rowAtPoint(mousePosition);
	}
	/**
	 * Trims the text and keeps at most MAX_NOTES_LENGTH characters; for example, 1500 characters
	 * after trimming become the first 1024, and shorter text is returned as is.
	 */
	public static String truncateNoteText(JTextComponent noteComponent) {
		String note = noteComponent.getText().trim();
		return note.substring(0, Math.min(note.length(), UserNoteEditor.MAX_NOTES_LENGTH));
	}

}
