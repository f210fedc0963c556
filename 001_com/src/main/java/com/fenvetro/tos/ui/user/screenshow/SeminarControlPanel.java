/*
 * A Swing panel for picking, creating or opening from an archive the seminar of one chat, and for
 * showing the chosen seminar's details. The combo box runs on an inner model whose selections are
 * deferred to processSelection, which asks the details panel to confirm and then hands the choice
 * to SeminarControlModel. That model reports back through currentSeminarChanged and
 * seminarListChanged, which push its state into the combo model and the details panel. The archive
 * window calls seminarSelected, which feeds the same selection path.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarStatus;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.seminar.SeminarCatalogPanel;
import com.fenvetro.tos.ui.user.chat.seminar.SeminarSelectionListener;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SeminarControlPanel extends JPanel implements SeminarSelectionListener, SeminarControlListener {
	/**
	 * NEW_SEMINAR and SELECT_FROM_ARCHIVE are both list entries and the keys processSelection
	 * matches with equals, so an entry's text is also its action.
	 */
	private static final String SELECT_SEMINAR = LocalizerHook.getString_u(
		"userbase.screenshow.SeminarControlPanel.SelectSeminar", "Select seminar...");
	private static final String SELECT_FROM_ARCHIVE = LocalizerHook.getString_u(
		"userbase.screenshow.SeminarControlPanel.SelectFromArchive", "Select from archive...");
	private static final String NEW_SEMINAR = LocalizerHook.getString_u(
		"userbase.screenshow.SeminarControlPanel.NewSeminar", "New seminar...");
	private static final String SEMINAR = LocalizerHook.getString_u(
		"userbase.screenshow.SeminarControlPanel.Seminar", "Seminar:");
	/**
	 * Formatted with the chat name to title the archive window.
	 */
	private static final String SEMINARS = LocalizerHook.getString_u(
		"userbase.screenshow.SeminarControlPanel.Seminars", "Seminars - %s");
	private static final String SEMINAR_TITLE = LocalizerHook.getString_u(
			"userbase.screenshow.SeminarControlPanel.SeminarTitle", "Seminar title:");
	private static final String CREATE_SEMINAR = LocalizerHook.getString_u(
			"userbase.screenshow.SeminarControlPanel.CreateSeminar", "Create seminar");
	private static final String EMPTY_NAME = LocalizerHook.getString_u(
			"userbase.screenshow.SeminarControlPanel.EmptyName", "Can not create seminar with empty name.");
	private static final String WHITESPACE_ONLY = LocalizerHook.getString_u(
			"userbase.screenshow.SeminarControlPanel.WhitespaceOnly", "Seminar name can't be whitespace only.");
	/**
	 * The %s receives the first 200 characters of the entered name.
	 */
	private static final String SEMINAR_NAME_IS_TOO_LONG = LocalizerHook.getString_u(
			"userbase.screenshow.SeminarControlPanel.SeminarNameIsTooLong",
			"Seminar name is too long and will be truncated to:\n\" %s \"");

	// ==================== private instance fields ====================

	private final ContextDescriptor cd;
    private final int chatId;
    private final String chatName;

    private final SeminarControlModel model;
    /**
     * Field initializers run in textual order, so this model exists before the combo box below is
     * built on it.
     */
    private final SeminarSelectorModel selectorModel = new SeminarSelectorModel();
    private final JComboBox<Object> seminarSelector =
    	UIName.set(new JComboBox<Object>(selectorModel), "SeminarControlPanel.1");
    private final SeminarDetailsPanel seminarDetailsPanel;

    /**
     * Null while no archive window is open; the close listener resets it.
     */
    private DetachedFrame archiveFrame;

	// ==================== constructor ====================

	public SeminarControlPanel(ContextDescriptor cd, int chatId, String chatName) {
		this.cd = cd;
		this.chatId = chatId;
		this.chatName = chatName;
		seminarDetailsPanel = UIName.set(new SeminarDetailsPanel(cd, chatId), "SeminarControlPanel.3");
		setLayout(new EnhancedGridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets.bottom = 7;
		gbc.insets.left = 10;
		gbc.insets.right = 10;
		gbc.insets.top = 10;

		gbc.weightx = 0;
		gbc.weighty = 0;
		add(UIName.set(new JLabel(SEMINAR), "SeminarControlPanel.4"), gbc);
		gbc.weightx = 1;
		// REMAINDER ends the row at the selector, so the details panel starts a new row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(seminarSelector, gbc);

		gbc.fill = GridBagConstraints.BOTH;
		// The details panel takes all leftover space; its top inset is 0 because the row above
		// already has a bottom inset of 7.
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weighty = 1;
		gbc.insets.top = 0;
		gbc.insets.bottom = 10;
		add(seminarDetailsPanel, gbc);

		// Created after every component, because its callbacks write to selectorModel and
		// seminarDetailsPanel.
		model = new SeminarControlModel(cd, chatId, this);
		model.processSeminarList();
	}

	// ==================== selector model ====================

	private class SeminarSelectorModel implements ComboBoxModel {
		/**
		 * A HashSet drops duplicate listeners and notifies in no fixed order.
		 */
		private Set<ListDataListener> listeners = new HashSet<ListDataListener>();
		private ArrayList<Object> items = new ArrayList<Object>();
		private Seminar seminar;

		/**
		 * The two action entries always come first; the separator and seminars follow only when
		 * there are seminars, so three seminars give six items. The separator is a plain string
		 * that matches no branch in processSelection, so picking it does nothing.
		 */
		public void setSeminars(List<Seminar> seminars) {
			items.clear();
			items.add(NEW_SEMINAR);
			items.add(SELECT_FROM_ARCHIVE);
			if (!seminars.isEmpty()) {
				items.add("---------------------------------");
				items.addAll(seminars);
			}
			// The end index passed is the size, one past the last index.
			fireContentsChanged(0, items.size());
		}

		/**
		 * A null keeps the previously shown seminar. The -1, -1 range is how DefaultComboBoxModel
		 * reports a change of selection.
		 */
		public void setSeminar(Seminar seminar) {
			if (seminar == null)
				return;
			this.seminar = seminar;
			fireContentsChanged(-1, -1);
		}

		/**
		 * The item is not stored here. The shown selection changes only when the control model
		 * later calls currentSeminarChanged, so picking an action entry leaves the previous
		 * seminar or the placeholder displayed.
		 */
		public void setSelectedItem(final Object item) {
			Threads.invokeLater(new Runnable() {
				public void run() {
					processSelection(item);
				}
			});
		}

		private void fireContentsChanged(int index0, int index1) {
			for (ListDataListener listener : listeners)
				listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1));
		}

		public Object getSelectedItem() {
			// The placeholder is not in items; it only shows until a seminar is set.
			return seminar != null ? seminar : SELECT_SEMINAR;
		}

		public int getSize() {
			return items.size();
		}

		public Object getElementAt(int index) {
			return items.get(index);
		}

		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}

		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}
	}

	// ==================== control callbacks ====================

	public void currentSeminarChanged(boolean refreshed) {
		// The refreshed flag is passed on inverted.
		selectorModel.setSeminar(model.getSelectedSeminar());
		seminarDetailsPanel.setSeminar(model.getSelectedSeminar(), !refreshed);
	}

	public void seminarListChanged() {
		selectorModel.setSeminars(model.getSeminars());
	}

	// ==================== combobox listener ====================

	public void processSelection(Object item) {
		// Switching seminars asks the details panel to confirm first. Opening the archive does
		// not, since nothing changes until a seminar chosen there returns through seminarSelected.
		if (item instanceof Seminar) {
			if (!seminarDetailsPanel.confirmSeminarChange())
				return;
			model.setSelectedSeminar((Seminar) item);
		} else if (NEW_SEMINAR.equals(item)) {
			if (!seminarDetailsPanel.confirmSeminarChange())
				return;
			model.setSelectedSeminar(createNewSeminar());
		} else if (SELECT_FROM_ARCHIVE.equals(item))
			openArchive();
	}

	// ==================== seminar catalog callback ====================

	public void seminarSelected(Seminar seminar) {
		// The panel must be hosted in a DetachedFrame or this cast fails. The window is restored
		// and raised before any confirmation dialog appears.
		DetachedFrame frame = (DetachedFrame) SwingUtilities.getWindowAncestor(this);
		frame.setState(Frame.NORMAL);
		frame.toFront();
		processSelection(seminar);
	}

	// ==================== private methods ====================

	private void openArchive() {
		// An archive window that is still showing is reused; otherwise a new one is built with a
		// child context.
		if (archiveFrame == null || !archiveFrame.isShowing()) {
			ContextDescriptor child_cd = new ContextDescriptor(cd);
			archiveFrame = DetachedFrame.wrapAndShow(child_cd, String.format(SEMINARS, chatName), this,
				(Container) UIName.set(new SeminarCatalogPanel(child_cd, chatId, this, true), "SeminarControlPanel.2"), true);
			archiveFrame.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					archiveFrame = null;
				}
			});
		}
		// Runs for both new and reused windows, bringing the archive window to front.
		archiveFrame.setState(Frame.NORMAL);
		archiveFrame.toFront();
	}

	private Seminar createNewSeminar() {
		String name  = requestSeminarName();
		if (name == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		// round the minutes up to the next multiple of ten
		cal.set(Calendar.MINUTE, ((cal.get(Calendar.MINUTE) - 1) / 10 + 1) * 10);
		long time = cal.getTime().getTime();
		// Start and end are both set to the rounded time with an empty description. The same
		// object is sent for creation and returned for selection.
		Seminar seminar = new Seminar(0, chatId, name, "", time, time, SeminarStatus.UNDEFINED);
		model.requestCreateSeminar(seminar);
		return seminar;
	}

	private String requestSeminarName() {
		// Each prompt is prefilled with the previous input, so after a warning the user edits the
		// name rather than retyping it.
		String name = "";
		while (true) {
			name = (String) Dialogs.showInput(this, SEMINAR_TITLE, CREATE_SEMINAR, JOptionPane.QUESTION_MESSAGE,
				null, null, name);
			// Null means the input dialog was cancelled.
			if (name == null)
				return null;
			if (name.isEmpty()) {
				Dialogs.showWarning(this, EMPTY_NAME);
				continue;
			}
			if (name.length() > 0) {
				if (name.trim().isEmpty()) {
					Dialogs.showWarning(this, WHITESPACE_ONLY);
					continue;
				}
				// A 250-character name, for example, is offered cut to its first 200 characters.
				// Any result other than CANCEL_OPTION accepts the cut name.
				if (name.length() > 200) {
					String truncatedName = name.substring(0, 200);
					// show options dialog
					int result = Dialogs.showOption(this, String.format(SEMINAR_NAME_IS_TOO_LONG, truncatedName),
							Dialogs.WARNING_TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
					if (result == JOptionPane.CANCEL_OPTION)
						continue; // return to create seminar dialog with seminar name not truncated
					name = truncatedName;
				}
				return name;
			}
		}
	}
}
