/*
 * Holds two cards in a CardLayout: the chapter's real content, and an info card saying
 * notifications for the given text are disabled. setSectionAvailable switches between the two
 * cards. The info card's button calls chapter.setSelected(true) and does not switch cards itself,
 * so the content card returns only when setSectionAvailable(true) is called again. The content
 * card is added first, so CardLayout shows it until the panel is told otherwise.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.SingleComponentInCenterLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ChapterContentPanel extends JPanel {
	private static final String ENABLE_NOTIFICATIONS_TEXT = LocalizerHook.getString_u("userbase.prefs.ChapterContentPanel.EnableNotificationsText", "Enable notifications");
	/**
	 * The single %s is filled with notificationForText when the info card is built.
	 */
	private static final String NOTIFICATION = LocalizerHook.getString_u("userbase.prefs.ChapterContentPanel.Notification", "Notification for %s is disabled.");
	private static final String DESCRIPTION = LocalizerHook.getString_u("userbase.prefs.ChapterContentPanel.Description", "Click the button below to enable and fine-tune it.");

	private final NotificationsPreferencesChapter chapter;
	private final String notificationForText;

	/**
	 * The State names are the card keys. Content must be added before the info card so that it is
	 * the card shown at first.
	 */
	ChapterContentPanel(NotificationsPreferencesChapter chapter, JComponent content, String notificationForText) {
		super(new CardLayout());
		this.chapter = chapter;
		this.notificationForText = notificationForText;

		add(content, State.CONTENT.name());
		add(createInfoPanel(), State.INFO.name());
	}

	/**
	 * Stacks two centred labels, a small vertical strut and the enable button in a Y-axis
	 * BoxLayout. This stack is the only child of a panel that keeps it in the middle of the card.
	 */
	private Component createInfoPanel() {
		JPanel centerPanel = UIName.set(new JPanel(new SingleComponentInCenterLayout()), "ChapterContentPanel.1");

		JPanel infoPanel = UIName.set(new JPanel(null), "ChapterContentPanel.4");
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

		JButton enableSectionButton = UIName.set(new JButton(ENABLE_NOTIFICATIONS_TEXT), "ChapterContentPanel.3");
		ControlsUtil.center(enableSectionButton);
		// This only marks the chapter selected; the visible card changes only through
		// setSectionAvailable.
		enableSectionButton.addActionListener(e -> chapter.setSelected(true));

		// For example, a notificationForText of "Orders" gives "Notification for Orders is
		// disabled."
		infoPanel.add(createLabel(String.format(NOTIFICATION, notificationForText)));
		infoPanel.add(createLabel(DESCRIPTION));
		infoPanel.add(SeahorseBox.createVerticalStrut(2.0f));
		infoPanel.add(enableSectionButton);

		centerPanel.add(infoPanel);
		return centerPanel;
	}

	private static JLabel createLabel(String text) {
		return (JLabel)ControlsUtil.center(UIName.set(new JLabel(text), "ChapterContentPanel.2"));
	}

	/**
	 * true shows the content card and false shows the info card; repeated calls with the same
	 * value leave the same card showing.
	 */
	public void setSectionAvailable(boolean available) {
		((CardLayout)getLayout()).show(this, available ? State.CONTENT.name() : State.INFO.name());
	}

	private enum State { CONTENT, INFO }
}
