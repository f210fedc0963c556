/*
 * Lets the user create, load, edit or delete a trading-log note in a TextDialog whose name field
 * holds the title and whose text area holds the note body. Each entry point stores the note and
 * calls initTextDialog to build a fresh UserNoteAgent and dialog. It may then ask the agent for
 * the stored note, shows the dialog, unregisters the agent and returns wasUpdated. The agent
 * answers through onUserNoteLoaded or onSearchResult, which replace userNote, re-enable the
 * controls, fill both fields and lock the dialog when isReadOnly holds. Saves go through the
 * dialog action and deletes through the delete button listener, and both set wasUpdated.
 */
package com.fenvetro.tos.ui.user.traderlog;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.UserNoteListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.text.Constants;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class UserNoteEditor implements UserNoteListener {
	private static final String TITLE = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.Title", "Edit thinkLog Note");
	private static final String DELETE_BUTTON_TEXT = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.DeleteButtonText", "Delete Note");
	private static final String EMPTY_TITLE_MESSAGE = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.EmptyTitleMessage", "Enter note title");
	private static final String TOO_LONG_TITLE_MESSAGE = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.TooLongTitleMessage", "Title is too long");
	private static final String DELETE_MESSAGE = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.DeleteMessage", "Are you sure you want to delete a note?");
	private static final String NOTE_PLACEHOLDER_TEXT = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.NotePlaceholderText", "Note");
	public static final String HINT = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.Hint", "Title");
	private static final String TOO_LONG_NOTE_MESSAGE = LocalizerHook.getString_u("userbase.traderlog.UserNoteEditor.TooLongNoteMessage", "Note is too long");

	private final ContextDescriptor cd;
	private JButton deleteBtn;
	/**
	 * Upper bound on the note body, enforced by a validator in initTextDialog;
	 * UserNotesCommon.truncateNoteText also cuts note text to this length.
	 */
	public static final int MAX_NOTES_LENGTH = 1024;
	private final Frame owner;
	/**
	 * Set to true by a save with a non-empty body or by a confirmed delete, and returned by every
	 * entry method; nothing here resets it to false.
	 */
	private boolean wasUpdated;
	private TextDialog textDialog;
	private UserNote userNote;
	/**
	 * Replaced on every initTextDialog call and unregistered once show returns, so each shown
	 * dialog has its own agent.
	 */
	private UserNoteAgent agent;

	public UserNoteEditor(ContextDescriptor cd, Frame owner) {
		this.cd = cd;
		this.owner = owner;
	}

	/**
	 * relativeTo must be a MouseEvent or a Component, otherwise the cast below throws
	 * ClassCastException. A non-zero id means a stored note, so its content is requested and
	 * arrives later in onUserNoteLoaded; id 0 is a new note with only its title prefilled.
	 */
	public boolean createOrLoadAndEdit(Object relativeTo, UserNote userNote) {
		if (userNote == null)
			throw new NullPointerException("userNote");
		this.userNote = userNote;
		initTextDialog(false);
		if (userNote.getUserNoteId() != 0) { // user note exists
			request(userNote);
		} else {
			setTitle(this.userNote.getTitle());
		}

		if (relativeTo instanceof MouseEvent) {
			textDialog.show((MouseEvent) relativeTo);
		} else {
			textDialog.show((Component) relativeTo);
		}
		unregisterAgent();
		return wasUpdated;
	}

	/**
	 * Fills both fields straight from the given note without asking the agent, so there is no
	 * loading state and no read-only check.
	 */
	public boolean edit(Component relativeTo, UserNote userNote) {
		if (userNote == null)
			throw new NullPointerException("userNote");
		this.userNote = userNote;
		initTextDialog(false);
		setTitle(userNote.getTitle());
		setNoteText(userNote.getText());
		textDialog.show(relativeTo);
		unregisterAgent();
		return wasUpdated;
	}

	private void unregisterAgent() {
		agent.unregister();
	}

	/**
	 * Shows Constants.LOADING as the title and disables save, body and delete until the reply
	 * reaches onUserNoteLoaded.
	 */
	private void request(UserNoteReferencer note) {
		setTitle(Constants.LOADING);
		setEnabled(false);
		agent.requestUserNote(note);
	}

	private void setEnabled(boolean isEnabled) {
		textDialog.setTextSaveEnabled(isEnabled);
		textDialog.setNoteTextAreaEnabled(isEnabled);
		// Visibility follows the current userNote, so the delete button appears once a load
		// replaces a new note with a stored one.
		deleteBtn.setVisible(userNote.getUserNoteId() != 0);
		deleteBtn.setEnabled(isEnabled);
	}

	/**
	 * isNotePending is true on the order path, where the note id is not yet known, so the delete
	 * button is wired up even for id 0. The agent and deleteBtn must exist before the TextDialog
	 * is built, because buttonAreaFirstComponent reads deleteBtn.
	 */
	private void initTextDialog(boolean isNotePending) {
		agent = new UserNoteAgent(cd);
		agent.setListener(this);

		deleteBtn = UIName.set(new JButton(DELETE_BUTTON_TEXT), "UserNoteEditor.3");
		textDialog = new TextDialog(owner, TITLE, null, new TextDialog.TextDialogAction() {
			public boolean applyText(String notes, Component parent) {
				// The first argument is stored as the title. An empty note body sends no update,
				// leaves wasUpdated unset and the dialog closes.
				if (!textDialog.getNoteText().isEmpty()) {
					doUpdate(notes);
					wasUpdated = true;
				}
				return true; /* close dialog */
			}

			// Changes the shared userNote in place before sending it, so later callbacks and
			// isReadOnly see the edited object.
			private void doUpdate(String title) {
				userNote.setText(textDialog.getNoteText());
				userNote.setTitle(title);
				agent.update(userNote);
			}
		}, 5, false, NOTE_PLACEHOLDER_TEXT) {
			@Override
			protected Component buttonAreaFirstComponent() {
				JPanel p = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT)), "UserNoteEditor.4");
				// When false the button is never added to the panel, so later setVisible calls on
				// it show nothing.
				if (isNotePending || userNote.getUserNoteId() != 0) {
					// user note exists
					deleteBtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (Dialogs.showConfirm(deleteBtn, DELETE_MESSAGE,
									Dialogs.WARNING_TITLE, JOptionPane.YES_NO_OPTION)
							== JOptionPane.YES_OPTION) {
								// The dialog closes right after remove is called, without waiting
								// for any reply.
								agent.remove(userNote);
								wasUpdated = true;
								close();
							}
						}
					});
					p.add(deleteBtn);
				}
				return p;
			}
		};
		textDialog.setResizable(true);
		// The body is limited only by this validator, while the title is limited both by a
		// validator and by setMaxTextLength at 240 characters.
		textDialog.addNoteTextValidator(new TooLongTextValidator(TOO_LONG_NOTE_MESSAGE, MAX_NOTES_LENGTH));
		textDialog.addTextValidator(new EmptyTextValidator(EMPTY_TITLE_MESSAGE));
		textDialog.addTextValidator(new TooLongTextValidator(TOO_LONG_TITLE_MESSAGE, 240));
		textDialog.setMaxTextLength(240);
		textDialog.setNameHint(HINT);
	}

	/**
	 * Used after a load when isReadOnly holds; it also hides the delete button that setEnabled may
	 * just have shown.
	 */
	private void makeReadOnly() {
		textDialog.makeReadOnly();
		textDialog.setNoteTextAreaEditable(false);
		deleteBtn.setVisible(false);
	}

	/**
	 * GUI-linked factory method for the account-related notes
	 */
	public static boolean createAndOpenEditor(ContextDescriptor cd, Object relativeTo,
											  String noteTitle, String symbol)
	{
		AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);

		UserNote note = new UserNote.Builder()
				.setUserId(UserPassportProperty.lookup(cd).getUserKey().getUserId())
				.setBaseSymbol(InstrumentAgent.getBaseSymbol(cd, symbol))
				.setSymbol(symbol)
				.setAccountId(accountKey.getAccountId() == -1 ? 0: accountKey.getAccountId())
				.setTdaAccountCode(accountKey.getTDAAccountCode())
				.setTitle(noteTitle)
				.build();
		return createAndOpenEditor(cd, relativeTo, note);
	}

	/**
	 * Convenience factory method for the GUI-linked note editors
	 */
	public static boolean createAndOpenEditor(ContextDescriptor cd, Object relativeTo, UserNote note) {
		// Each editor gets its own detached context, and the frame found in it is used as the
		// dialog owner.
		cd = DetachedFrame.createDetachedContext(cd);
		UserNoteEditor editor = new UserNoteEditor(cd, DetachedFrame.lookup(cd));
		return editor.createOrLoadAndEdit(relativeTo, note);
	}

	public static boolean createAndOpenEditorForOrder(ContextDescriptor cd, Object relativeTo, UserNote note) {
		cd = DetachedFrame.createDetachedContext(cd);
		UserNoteEditor editor = new UserNoteEditor(cd, DetachedFrame.lookup(cd));
		return editor.createOrLoadAndEditForOrder(relativeTo, note);
	}

	/**
	 * Looks up the order's note with a one-result search by account and order id. The search uses
	 * NGOMS or TOS depending on the account, and the reply arrives in onSearchResult.
	 */
	public boolean createOrLoadAndEditForOrder(Object relativeTo, UserNote userNote) {
		if (userNote == null)
			throw new NullPointerException("userNote");
		this.userNote = userNote;
		initTextDialog(true);
		setTitle(Constants.LOADING);
		setEnabled(false);

		UserNotesFilter userNotesFilter = new UserNotesFilter();
		userNotesFilter.setAccountId(userNote.getAccountId())
			.setOrderIds(Collections.singletonList(userNote.getOrderId()))
			.setLimit(1)
			.setOrderManagementSystem(
				AccountAgent.getAccount(cd, userNote.getAccountId()).isNgOmsAccount()
					? OrderManagementSystem.NGOMS : OrderManagementSystem.TOS
			);
		// Passing this as requester lets onSearchResult ignore searches started by other
		// components.
		agent.searchUserNotes(this ,userNotesFilter);

		if (relativeTo instanceof MouseEvent) {
			textDialog.show((MouseEvent) relativeTo);
		} else {
			textDialog.show((Component) relativeTo);
		}
		unregisterAgent();
		return wasUpdated;
	}

	public void onUserNoteLoaded(int netNoteId, UserNote userNote) {
		onUpdatedNote(userNote);
	}

	/**
	 * A null note closes the dialog and leaves the fields unchanged.
	 */
	private void onUpdatedNote(UserNote userNote) {
		if (userNote == null) {
			textDialog.close();
			return;
		}
		this.userNote = userNote;
		setEnabled(true);
		setTitle(userNote.getTitle());
		textDialog.setNoteTextArea(userNote.getText());
		if (isReadOnly())
			makeReadOnly();
	}

	/**
	 * Read-only only when all three hold: the note is not NGOMS, it belongs to another user, and
	 * the viewer lacks LOOKUP_USERS. For example, user 5 without that permission opening a TOS
	 * note of user 7 gets a locked dialog, while NGOMS notes are never locked.
	 */
	private boolean isReadOnly() {
		UserPassport passport = UserPassportProperty.lookup(cd);
		return !userNote.isNgOms() && passport.getUserKey().getUserId() != userNote.getUserId() &&
				!passport.isAllowed(StaffPermission.LOOKUP_USERS);
	}

	/**
	 * Bulk note updates do not affect an open editor.
	 */
	public void notesUpdated(long originalEndTime, boolean localUpdate) {
	}

	public void onSearchResult(Object requester, List<UserNote> notes, UserNotesFilter filter) {
		if (requester != this) {
			return;
		} else {
			if (notes == null) {
				textDialog.close();
				return;
			}
			// An empty result keeps the note passed in, so the dialog stays usable for creating
			// the order's first note.
			if (!notes.isEmpty()) {
				userNote = notes.get(0);
			}
			setEnabled(true);
			setTitle(userNote.getTitle());
			textDialog.setNoteTextArea(userNote.getText());
			if (isReadOnly()) {
				makeReadOnly();
			}
		}
	}

	public void noteRemoved() {
	}

	private void setTitle(String title) {
		// The caret goes back to the start so that the beginning of a long title stays visible.
		textDialog.setText(title);
		((JTextComponent) textDialog.getNameField()).setCaretPosition(0);
	}

	private void setNoteText(String text) {
		textDialog.setNoteTextArea(text);
		textDialog.getNoteTextArea().setCaretPosition(0);
	}
}
