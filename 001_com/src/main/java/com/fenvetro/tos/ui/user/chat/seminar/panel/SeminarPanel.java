/*
 * Builds one list entry for a seminar: a bold title row with an optional "presented by"
 * instructor, and a bottom row of date, time, duration, chat room and references columns with an
 * optional action button at the right. The static factory picks a subclass by seminar status. The
 * constructor calls the overridable text and button hooks, so subclasses shape the bottom row
 * through them. Both rows use fixed-height custom layouts and refresh tooltips after each layout,
 * so truncated labels show their full text on hover. Pressing the panel notifies selection
 * listeners, and setSelected fires a property change.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.chat.seminar.ReferencesViewDialog;
import com.fenvetro.tos.ui.user.chat.seminar.SeminarSelectionListener;
import com.fenvetro.tos.widgets.UnderlineBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public abstract class SeminarPanel extends CustomPanel {

	@NonNls
	private static final int TEXT_HEIGHT = UIName.set(new JLabel("X"), "SeminarPanel.11").getPreferredSize().height;
	@NonNls
	private static final int BUTTON_WIDTH = UIName.set(new JButton("XXXXXXXXX"), "SeminarPanel.9").getPreferredSize().width;

	/**
	 * The seminar status alone chooses the subclass, and any status not listed here throws
	 * IllegalArgumentException.
	 */
	public static SeminarPanel create(ContextDescriptor cd, SeminarInfo seminarInfo) {
		switch (seminarInfo.getSeminar().getStatus()) {
		case RUNNING:
			return UIName.set(new RunningSeminarPanel(cd, seminarInfo), "SeminarPanel.8");
		case SCHEDULED:
			return UIName.set(new ScheduledSeminarPanel(cd, seminarInfo), "SeminarPanel.2");
		case ARCHIVED:
			return UIName.set(new ArchivedSeminarPanel(cd, seminarInfo), "SeminarPanel.3");
		case UNDEFINED:
			return UIName.set(new UndefinedSeminarPanel(cd, seminarInfo), "SeminarPanel.7");
		default:
			throw new IllegalArgumentException("Unexpected seminar status: " + seminarInfo.getSeminar().getStatus());
		}
	}

	private static class SeminarPanelTitle extends JPanel {

		public static final String PRESENTED_BY = LocalizerHook.getString_u("userbase.chat.seminar.panel.SeminarPanelTitle.PresentedBy",
			"presented by ");

		private final JLabel titleLabel = UIName.set(new CustomLabel(), "SeminarPanel.5");
		private final JLabel byLabel = UIName.set(new CustomLabel(PRESENTED_BY), "SeminarPanel.1");
		private final JLabel instructorLabel = UIName.set(new CustomLabel(), "SeminarPanel.6");

		/**
		 * A null or empty instructor hides both the "presented by" label and the instructor label,
		 * and doLayout then gives the title the full width.
		 */
		SeminarPanelTitle(String title, String instructor) {
			setTitle(title);
			setInstructor(instructor);
			add(titleLabel);
			add(byLabel);
			add(instructorLabel);
			boolean instructorShown = instructor != null && !instructor.isEmpty();
			instructorLabel.setVisible(instructorShown);
			byLabel.setVisible(instructorShown);
		}

		public void setTitle(String title) {
			titleLabel.setText(title);
		}

		public void setInstructor(String instructor) {
			instructorLabel.setText(instructor);
		}

		@Override
		public void doLayout() {
			int totalWidth = getWidth();
			if (instructorLabel.isVisible()) {

				int titleWidth = titleLabel.getPreferredSize().width;
				int gapWidth = 5;
				int byWidth = byLabel.getPreferredSize().width;
				int instructorWidth = instructorLabel.getPreferredSize().width;
				// Width left for the title and instructor after the fixed gap and "presented by"
				// label, for example 300 - 5 - 70 = 225.
				int usefulWidth = totalWidth - gapWidth - byWidth;

				if (titleWidth + instructorWidth > usefulWidth) {
					// If even the narrower text needs more than half, both get half: title 150 and
					// instructor 150 against 225 give instructor 112 and title 113. Otherwise only
					// a longer instructor is cut: title 50 and instructor 300 give instructor 175.
					if (Math.min(titleWidth, instructorWidth) * 2 > usefulWidth) {
						instructorWidth = usefulWidth / 2;
					} else {
						if (titleWidth < instructorWidth) {
							instructorWidth = usefulWidth - titleWidth;
						}
					}
				}
				// The title takes whatever the instructor leaves, so it absorbs spare width when
				// both fit, and the instructor ends exactly at the right edge.
				titleWidth = usefulWidth - instructorWidth;
				titleLabel.setBounds(0, 0, titleWidth, TEXT_HEIGHT);
				byLabel.setBounds(titleWidth + gapWidth, 0, byWidth, TEXT_HEIGHT);
				instructorLabel.setBounds(totalWidth - instructorWidth, 0, instructorWidth, TEXT_HEIGHT);
			} else {
				titleLabel.setBounds(0, 0, totalWidth, TEXT_HEIGHT);
			}
			// Tooltips are refreshed after the bounds are set, because refreshToolTips compares
			// each label's actual width with its preferred width.
			SeminarPanelUtils.refreshToolTips(this);
		}

		@Override
		public Dimension getPreferredSize() {
			// Preferred and minimum width are zero, so the row takes its width from the container
			// and only its height is fixed.
			return getMinimumSize();
		}

		@Override
		public Dimension getMaximumSize() {
			return new Dimension(Integer.MAX_VALUE, TEXT_HEIGHT);
		}

		@Override
		public Dimension getMinimumSize() {
			return new Dimension(0, TEXT_HEIGHT);
		}
	}

	public static JPanel createHeader(String dateText, String timeText, String durationText, String chatRoomText) {
		// Wraps the header with the same padding as each panel's bottom row and reserves the same
		// button width, so header columns line up with the seminar rows below.
		return SeminarPanelUtils.wrap(new SeminarPanelHeader(dateText, timeText, durationText, chatRoomText), 2, 1);
	}

	private static class ActionLinkLabel extends URLLinkLabel {

		private Action action;

		public ActionLinkLabel(String seminarInfo) {
			super(seminarInfo);
		}

		public void setAction(Action action) {
			this.action = action;
		}

		@Override
		protected void openURL() {
			action.openURL();
		}
	}

	public static final String REFERENCES = LocalizerHook.getString_u("userbase.chat.seminar.panel.SeminarPanel.References",
		"References (%d)");

	private final SeminarPanelTitle title;
	private final SeminarPanelBottom bottom;
	private final AbstractButton button;
	private final List<SeminarSelectionListener> selectionListeners;
	private boolean selected;
	private boolean initialized;
	protected final ContextDescriptor cd;
	protected final Seminar seminar;

	protected SeminarPanel(ContextDescriptor cd, SeminarInfo seminarInfo) {
		this.cd = cd;
		this.selectionListeners = new ArrayList<>();
		this.seminar = seminarInfo.getSeminar();
		// Title and bottom rows are stacked vertically, each wrapped with 2 px horizontal and 1 px
		// vertical padding.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(new UnderlineBorder("controlShadow", 1));
		title = new SeminarPanelTitle(seminar.getName(), seminar.getInstructorName());
		// The button is created before the bottom row, since the row receives it as its right-hand
		// component.
		button = createButton();
		bottom = new SeminarPanelBottom(getDateText(), getTimeText(), getDurationText(), getChatName(seminar
				.getChatId()), button, createReferencesButton(seminarInfo));
		JPanel titlePanel = SeminarPanelUtils.wrap(title, 2, 1);
		JPanel bottomPanel = SeminarPanelUtils.wrap(bottom, 2, 1);
		title.setOpaque(false);
		bottom.setOpaque(false);
		titlePanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		add(titlePanel);
		add(bottomPanel);
		// initialized turns true only after both rows exist, and isInitialized reports that state;
		// updateUI runs after this point.
		initialized = true;
		updateUI();
		// Runs after updateUI, so the bold title font is derived from the panel font as it stands
		// after the UI update.
		setFonts();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press anywhere on the panel reports this seminar to every registered listener,
				// in registration order.
				selectionListeners.forEach(listener -> listener.seminarSelected(seminar));
			}
		});
	}

	public boolean isInitialized() {
		return initialized;
	}

	@NonNls
	@Override
	public String getUIClassID() {
		return "SeminarPanel";
	}

	private void setFonts() {
		title.titleLabel.setFont(getFont().deriveFont(Font.BOLD));
	}

	/**
	 * The chat id is used as an enum ordinal, and an unknown id gives an empty string, which the
	 * bottom row treats as an empty column.
	 */
	private static String getChatName(int chatId) {
		ChatRoom chatRoom = ChatRoom.values(ChatRoom.class).findByOrdinal(chatId);
		return chatRoom == null ? "" : chatRoom.name();
	}

	/**
	 * Hooks returning an empty string leave the matching column empty. Subclasses override them to
	 * fill the date and time columns.
	 */
	protected String getDateText() {
		return "";
	}

	protected String getTimeText() {
		return "";
	}

	/**
	 * Returning null means the bottom row gets no button, and its reserved width stays blank.
	 */
	protected AbstractButton createButton() {
		return null;
	}

	public AbstractButton getButton() {
		return button;
	}

	/**
	 * With zero references no link is created, and the references column stays empty.
	 */
	protected URLLinkLabel createReferencesButton(SeminarInfo seminarInfo) {
		if (seminarInfo.getReferencesCount() == 0)
			return null;
		ActionLinkLabel link = new ActionLinkLabel(String.format(REFERENCES, seminarInfo.getReferencesCount()));
		// The popup is anchored to the link itself and shows this seminar's references.
		link.setAction(() -> ReferencesViewDialog.displayAsPopup(cd, link, seminarInfo.getSeminar()));
		return link;
	}

	public void setSelected(boolean selected) {
		// Setting the current value again does nothing, so listeners only see real changes.
		if (selected == this.selected)
			return;
		boolean oldValue = this.selected;
		this.selected = selected;
		firePropertyChange("seminar.selection", oldValue, selected);
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension ps = getPreferredSize();
		ps.width = 0;
		return ps;
	}

	public Seminar getSeminar() {
		return seminar;
	}

	/**
	 * Lays out a row of column slots left to right, with a fixed-width button slot at the right
	 * edge. Null slots keep their column space.
	 */
	private static class SeminarPanelBottomLayout extends JPanel {

		private JComponent[] comps = new JComponent[0];
		private AbstractButton button;

		public void setComps(JComponent... comps) {
			// Old components are removed before the new ones are added. A null array becomes an
			// empty one, and null entries are kept as empty slots.
			for (JComponent comp : this.comps)
				if (comp != null)
					remove(comp);
			this.comps = comps == null ? new JComponent[0] : comps;
			for (JComponent comp : this.comps)
				if (comp != null)
					add(comp);
		}

		public void setButton(AbstractButton button) {
			if (this.button != null)
				remove(this.button);
			this.button = button;
			if (button != null)
				add(button);
		}

		@Override
		public void doLayout() {
			int totalWidth = getWidth();
			int height = getHeight();
			int gapWidth = 5;
			int x = 0;
			if (comps.length > 0) {
				// Free width for the columns, e.g. 600 total, 100 button and 5 columns give 600 -
				// 100 - 25 = 475. Of that, 71 goes to the first column and 404 / 5 = 80 to each.
				int width = totalWidth - BUTTON_WIDTH - comps.length * gapWidth;
				// the first column gets an extra 15% of the free width
				int timeExtraWidth = (int) (width * 0.15);
				width -= timeExtraWidth;
				int typicalCompWidth = width / comps.length;
				if (typicalCompWidth < 0)
					typicalCompWidth = 0;
				int w = 0;
				JComponent prev = null;
				// empty slots widen the preceding component, or shift the start if nothing precedes them
				for (int i = 0; i <= comps.length; i++) {
					int compWidth = (i == 0) ? typicalCompWidth + timeExtraWidth : typicalCompWidth;
					if ((i < comps.length) && (comps[i] == null)) {
						// A leading null slot moves the start to the right.
						if ((prev == null) && (comps[i] == null))
							x += compWidth + gapWidth;
						else if ((prev != null) && (comps[i] == null))
							w += compWidth + gapWidth;
					} else {
						if (prev != null) {
							prev.setBounds(x, 0, w, height);
							x += w + gapWidth;
						}
						if (i < comps.length) {
							prev = comps[i];
							w = compWidth;
						}
					}
				}
			}
			if (button != null)
				button.setBounds(totalWidth - BUTTON_WIDTH, 0, BUTTON_WIDTH, getHeight());
			SeminarPanelUtils.refreshToolTips(this);
		}

		@Override
		public Dimension getPreferredSize() {
			return getMinimumSize();
		}

		@Override
		public Dimension getMaximumSize() {
			Dimension size = getMinimumSize();
			size.width = Integer.MAX_VALUE;
			return size;
		}

		@Override
		public Dimension getMinimumSize() {
			// Bottom rows get 4 px beyond the text height. The header overrides this with the bare
			// text height.
			return new Dimension(0, TEXT_HEIGHT + 4);
		}
	}

	private static class SeminarPanelBottom extends SeminarPanelBottomLayout {

		private JLabel dateLabel;
		private JLabel timeLabel;
		private JLabel durationLabel;
		private JLabel chatRoomNameLabel;
		private final URLLinkLabel refLink;

		/**
		 * Each null or empty string leaves its label null, so the slot order date, time, duration,
		 * chat room and references stays fixed even when columns are blank.
		 */
		SeminarPanelBottom(String date, String time, String duration, String chatRoom, AbstractButton button,
			URLLinkLabel refLink) {
			if (date != null && !date.isEmpty())
				dateLabel = UIName.set(new CustomLabel(date), "SeminarPanel.12");
			if (time != null && !time.isEmpty())
				timeLabel = UIName.set(new CustomLabel(time), "SeminarPanel.13");
			if (duration != null && !duration.isEmpty())
				durationLabel = UIName.set(new CustomLabel(duration), "SeminarPanel.14");
			if (chatRoom != null && !chatRoom.isEmpty())
				chatRoomNameLabel = UIName.set(new CustomLabel(chatRoom), "SeminarPanel.15");
			this.refLink = refLink;
			setComps(dateLabel, timeLabel, durationLabel, chatRoomNameLabel, this.refLink);
			setButton(button);
		}
	}

	private static class SeminarPanelHeader extends SeminarPanelBottomLayout {

		private final JLabel dateLabel;
		private final JLabel timeLabel;
		private final JLabel durationLabel;
		private final JLabel chatLabel;

		/**
		 * Returns null for missing text, so the header keeps an empty column rather than an empty
		 * label.
		 */
		private static JLabel label(String text) {
			if (text == null || text.isEmpty())
				return null;
			return UIName.set(new JLabel(text), "SeminarPanel.10");
		}

		SeminarPanelHeader(String date, String time, String duration, String chatRoom) {
			dateLabel = label(date);
			timeLabel = label(time);
			durationLabel = label(duration);
			chatLabel = label(chatRoom);
			updateAppearence();
			// The fifth slot is null to match the references column of the seminar rows.
			setComps(dateLabel, timeLabel, durationLabel, chatLabel, null);
		}

		@Override
		public void updateUI() {
			super.updateUI();
			// JPanel's constructor calls updateUI before the label fields are assigned, which is
			// why updateAppearence checks each label for null.
			updateAppearence();
		}

		private void updateAppearence() {
			// Background and label colours come from UIManager keys and are reapplied on every
			// look-and-feel update.
			setBackground(UIManager.getColor("SectionHeader.Background"));
			Color color = UIManager.getColor("controlText");
			if (dateLabel != null)
				dateLabel.setForeground(color);
			if (timeLabel != null)
				timeLabel.setForeground(color);
			if (durationLabel != null)
				durationLabel.setForeground(color);
			if (chatLabel != null)
				chatLabel.setForeground(color);
		}

		@Override
		public Dimension getMinimumSize() {
			return new Dimension(0, TEXT_HEIGHT);
		}
	}

	/**
	 * Callback run when an ActionLinkLabel is activated.
	 */
	private interface Action {

		void openURL();
	}

	/**
	 * Duration hook. An empty string leaves the duration column empty.
	 */
	public String getDurationText() {
		return "";
	}

	public void addSelectionListener(SeminarSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SeminarSelectionListener listener) {
		selectionListeners.remove(listener);
	}
}
