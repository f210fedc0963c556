/*
 * Shows incoming message-center messages as a stack of popups in the desktop frame's popup layer,
 * with at most ten on screen and the rest waiting in a queue. newMessageAdded queues a message,
 * and showNextMessages moves messages from the queue into ContentPanel while there is room. Each
 * shown message gets one close action, used by both its close button and a one-shot timer, which
 * calls removeMessage; that marks the message read and refills from the queue. When the
 * message-center view opens, every popup is removed and marked read, and later messages are not
 * added to the panel while it stays open. ContentPanel holds the per-message panels and tracks
 * mouse hover, and MessagePanel lays out a single message.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.TransparentSeparatorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SeparatorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.PopupMessageLAF;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightMessageCenterPopupShadowColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkMessageCenterPopupShadowColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.sizes.MessageCenterPopupSizeScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.sizes.MessageCenterPopupSizeSchemeImpl;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MessageCenterPopupPanel implements PropertyListener, MessageCenter.MessageListener {
	/**
	 * Chooses the dark or the bright popup shadow colors to match the current look and feel; both
	 * are built from its color palette.
	 */
	private static final ResourceGetter<ShadowBorderColorScheme> SHADOW_SCHEME_GETTER = new ResourceGetter<ShadowBorderColorScheme>() {
		@Override
		public ShadowBorderColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new DarkMessageCenterPopupShadowColorScheme(laf.getColorPalette());
		}

		@Override
		public ShadowBorderColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new BrightMessageCenterPopupShadowColorScheme(laf.getColorPalette());
		}
	};

	public static final ResourceGetter<ShadowBorderSizeScheme> MESSAGE_CENTER_POPUP_SHADOW_SIZE_SCHEME_GETTER =
			new SingleResourceGetter<>((SeahorseLookAndFeel laf) -> laf.getControlsSizeScheme().getShadowBorderSizeScheme());

	public static final ResourceGetter<MessageCenterPopupSizeScheme> MESSAGE_CENTRE_POPUP_SIZE_SCHEME_GETTER =
			new FixedResourceGetter<>(new MessageCenterPopupSizeSchemeImpl());

	/**
	 * Registers this instance in the context so it can be found through the descriptor.
	 */
	private static final PropertyKey<MessageCenterPopupPanel> KEY = new PropertyKey<>();
	private static final int LAYER = JLayeredPane.POPUP_LAYER;
	/**
	 * Caps how many message panels are shown at once; messages beyond this wait in messageQueue.
	 */
	private static final int MAX_MESSAGE_COUNT = 10;
	/**
	 * Seconds used for admin-composed HIGH priority messages when the user's display setting is
	 * zero or negative.
	 */
	private static final int HIGH_DEFAULT_DISPLAY_DURATION = 3;
	/**
	 * Both sizes are in font-size units and are converted to pixels through the look and feel, so
	 * they scale with the font.
	 */
	private static final float OFFSET_Y_FS = 2.6f;
	private static final float TEXT_WIDTH_FS = 33f;

	private final ContextDescriptor cd;
	/**
	 * FIFO of messages that have arrived but have no room in the popup yet.
	 */
	private final Queue<MessageInfoLine> messageQueue = new LinkedList<>();
	private final ContentPanel content;

	public MessageCenterPopupPanel(ContextDescriptor cd) {
		this.cd = cd;

		content = new ContentPanel(cd);
		// An empty mouse listener makes the popup receive mouse events, so clicks on it don't
		// reach components underneath.
		content.addMouseListener(new MouseAdapter() {});
		// Hidden until validateContent finds at least one message to show.
		content.setVisible(false);

		MessageCenter.lookup(cd).addMessageListener(this);

		cd.bind(KEY);
		KEY.setValue(cd, this);

		cd.addAndFireListener(DesktopUtils.DESKTOP_FRAME, this);
		cd.addAndFireListener(MessageCenterViewTracker.MC_OPEN, this);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (key == DesktopUtils.DESKTOP_FRAME) {
			JFrame mainFrame = DesktopUtils.DESKTOP_FRAME.getValue(cd);
			if (mainFrame != null) {
				JLayeredPane layeredPane = SwingUtilities.getRootPane(mainFrame.getContentPane()).getLayeredPane();
				// The popup goes into the popup layer at x = 0, shifted down by OFFSET_Y_FS
				// font-size units.
				layeredPane.add(content, Integer.valueOf(LAYER));
				content.setLocation(0, LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(layeredPane), OFFSET_Y_FS));
			}

		} else if (key == MessageCenterViewTracker.MC_OPEN) {
			// Opening the message-center view clears the popup: each shown message is removed and
			// marked read. Messages pulled from the queue during this are not added because
			// isDisplayable is false while the view is open, but they still get timers.
			if (Boolean.TRUE.equals(MessageCenterViewTracker.MC_OPEN.getValue(cd))) {
				// copy, since removing a message modifies the underlying collection
				Collection<MessageInfoLine> snapshot = new ArrayList<>(content.getMessages());
				for (MessageInfoLine message : snapshot) {
					removeMessage(message);
				}
			}
		}
	}

	private void showNextMessages() {
		MessageInfoLine nextMessage;
		// The count check comes first, so poll only runs when there is room and no message is
		// taken off the queue and lost. Messages that aren't displayable don't raise the count, so
		// the loop keeps draining past them.
		while (content.getMessageCount() < MAX_MESSAGE_COUNT && (nextMessage = messageQueue.poll()) != null) {
			showNextMessage(nextMessage);
		}
	}

	private void showNextMessage(MessageInfoLine nextMessage) {
		ActionListener messageReadActionListener = e -> {
			removeMessage(nextMessage);
		};
		if (isDisplayable(nextMessage)) {
			content.addMessage(nextMessage, messageReadActionListener);
		}
		// The timer is created even when the message was not added, so a hidden message is still
		// marked read once its duration ends.
		createMessageReadTimer(nextMessage, messageReadActionListener);
	}

	private void createMessageReadTimer(MessageInfoLine message, ActionListener closeAction) {
		// Seconds to milliseconds: a setting of 5 gives 5000. URGENT's -1 gives -1000, and 0 stays
		// 0; in both cases no timer is started, so the message stays until it is closed.
		int displayDuration = (int) (getDisplayDuration(message) * 1000L);
		if (displayDuration > 0) {
			Timer timer = Threads.createTimer(displayDuration, closeAction);
			timer.setRepeats(false);
			timer.start();
		}
	}

	/**
	 * Removing the panel first frees a slot, so showNextMessages can fill it before the popup is
	 * resized.
	 */
	private void removeMessage(MessageInfoLine message) {
		content.removeMessage(message);
		MessageCenter.lookup(cd).markAsRead(message);

		showNextMessages();
		validateContent();
	}

	@Override
	public void newMessageAdded(MessageInfoLine message) {
		messageQueue.offer(message);

		showNextMessages();
		validateContent();
	}

	/**
	 * The layered pane doesn't lay out its children, so the popup sizes itself to its preferred
	 * size every time its contents change.
	 */
	private void validateContent() {
		content.setVisible(content.getMessageCount() > 0);
		content.setSize(content.getPreferredSize());
		content.validate();
	}

	/**
	 * Non-admin messages and admin REGULAR messages use the user setting. HIGH uses the setting
	 * when it is positive, otherwise 3 (setting 0 gives 3 s). URGENT returns -1, meaning no
	 * auto-close, and any other priority returns 0, meaning not displayed.
	 */
	private int getDisplayDuration(MessageInfoLine message) {
		int setting = UserProperties.get(cd, UserProperty.MESSAGE_CENTER_DISPLAY);
		if (!message.isAdminComposed()) {
			return setting;
		}
		switch (message.getPriority()) {
			case REGULAR:
				return setting;
			case HIGH:
				return setting > 0 ? setting : HIGH_DEFAULT_DISPLAY_DURATION;
			case URGENT:
				return -1;
			default:
				return 0;
		}
	}

	private boolean isDisplayable(MessageInfoLine message) {
		// A -1 duration (URGENT) still counts as displayable; only exactly 0 keeps a message out
		// of the popup.
		return !Boolean.TRUE.equals(MessageCenterViewTracker.MC_OPEN.getValue(cd)) && getDisplayDuration(message) != 0;
	}

	/**
	 * Vertical stack of message panels with a separator between each pair. It also listens to
	 * mouse events for the whole application to track which panel is under the pointer.
	 */
	private static class ContentPanel extends JPanel implements AWTEventListener {
		private static final ResourceGetter<? extends ComponentColorScheme> TRANSPARENT_SEPARATOR_SCHEME_GETTER =
				new FixedResourceGetter<>(new TransparentSeparatorColorScheme());

		private final ContextDescriptor cd;
		/**
		 * One entry per shown message; its size is the message count, and separators are not
		 * counted.
		 */
		private final Map<MessageInfoLine, MessagePanel> messagePanels = new HashMap<>();

		public ContentPanel(ContextDescriptor cd) {
			super(new VerticalFlowLayout());
			this.cd = cd;
			setOpaque(false);
			setBorder(new SeahorseShadowBorder(MESSAGE_CENTER_POPUP_SHADOW_SIZE_SCHEME_GETTER, SHADOW_SCHEME_GETTER));

			Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
		}

		private static JSeparator createSeparator() {
			CustomSeparator separator = UIName.set(new CustomSeparator(SwingConstants.HORIZONTAL), "MessageCenterPopupPanel.6");
			separator.setSizeSchemeGetter(new FixedResourceGetter<>(new SeparatorSizeSchemeImpl(0.1f, 0f)));
			separator.setColorSchemeGetter(TRANSPARENT_SEPARATOR_SCHEME_GETTER);
			return separator;
		}

		public void addMessage(MessageInfoLine message, ActionListener closeAction) {
			MessagePanel panel = new MessagePanel(cd, message);
			panel.addCloseActionListener(closeAction);
			messagePanels.put(message, panel);

			// A separator goes only between panels, never before the first one.
			if (getComponentCount() > 0) {
				add(createSeparator());
			}
			add(panel);
		}

		/**
		 * Removes the panel together with one neighbouring separator. With [P0,S,P1,S,P2],
		 * removing P2 (the last, index 4) also removes index 3, leaving [P0,S,P1]. Removing P0
		 * removes index 0 twice, leaving [P1,S,P2]. A lone panel leaves nothing more to remove.
		 */
		public void removeMessage(MessageInfoLine message) {
			MessagePanel panel = messagePanels.remove(message);
			if (panel != null) {
				int panelIndex = getPanelIndex(panel);
				if (panelIndex != -1) {
					boolean isLastMessage = panelIndex == getComponentCount() - 1;
					remove(panelIndex);
					if (getComponentCount() > 0) {
						remove(isLastMessage ? getComponentCount() - 1 : panelIndex);
					}
				}
			}
		}

		private int getPanelIndex(MessagePanel panel) {
			for (int i = 0; i < getComponentCount(); i++) {
				if (getComponent(i) == panel) {
					return i;
				}
			}
			return -1;
		}

		public int getMessageCount() {
			return messagePanels.size();
		}

		/**
		 * Returns the live key set, so a caller that removes messages while iterating has to copy
		 * it first, as propertyFired does.
		 */
		public Collection<MessageInfoLine> getMessages() {
			return messagePanels.keySet();
		}

		@Override
		public void eventDispatched(AWTEvent event) {
			MouseEvent me = (MouseEvent) event;
			if (me.getID() != MouseEvent.MOUSE_ENTERED && me.getID() != MouseEvent.MOUSE_EXITED) {
				return;
			}
			if (!SwingUtilities.isDescendingFrom(me.getComponent(), this)) {
				return;
			}
			boolean contains = contains(convertMouseLocation(me, this));
			for (MessagePanel mp : messagePanels.values()) {
				mp.setSelected(contains && mp.contains(convertMouseLocation(me, mp)));
			}
		}

		private static Point convertMouseLocation(MouseEvent me, Component to) {
			// The point needs no conversion when the event's source already is the target.
			if (me.getComponent() == to) {
				return me.getPoint();
			}
			return SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), to);
		}
	}

	/**
	 * One message row: an icon and the message body on the left, and on the right a language
	 * switch card and a close button. Both buttons are enabled only while the row is hovered.
	 */
	private static class MessagePanel extends CustomPanel {
		private final int width;
		private final JButton closeButton;
		private final ContextDescriptor cd;
		private final MessageInfoLine message;

		/**
		 * The hover state, set by ContentPanel. Every change notifies the state listeners, which
		 * enable or disable the buttons.
		 */
		private boolean selected;
		private final MessageBodyComponent bodyComponent;
		private final JPanel languagePanel;
		private final CardLayout languageLayout = new CardLayout();
		/**
		 * Flipped by the language buttons and passed to the body on every fill, and it also
		 * decides which language card is shown.
		 */
		private boolean preferOriginalText;

		public MessagePanel(ContextDescriptor cd, MessageInfoLine message) {
			super(new BorderLayout());

			this.cd = cd;
			this.message = message;

			MessageLAF laf = PopupMessageLAF.getInstance();
			setColorSchemeGetter(laf.resolvePanelColorScheme(message));

			SeahorseLookAndFeel seahorseLAF = LAFUtil.getCurrent(this);
			MessageCenterPopupSizeScheme sizeScheme = LAFUtil.resolve(seahorseLAF, MESSAGE_CENTRE_POPUP_SIZE_SCHEME_GETTER);

			JPanel wrapperPanel = UIName.set(new JPanel(new BorderLayout()), "MessageCenterPopupPanel.2");
			wrapperPanel.setOpaque(false);
			wrapperPanel.setBorder(new SeahorseEmptyBorder(
					sizeScheme.getTextVerticalGap(),
					sizeScheme.getLeftGap(),
					sizeScheme.getTextVerticalGap(),
					0f)
			);

			bodyComponent = UIName.set(new MessageBodyComponent(laf, true), "MessageCenterPopupPanel.4");
			FontSizeResolver fontSizeResolver = seahorseLAF.getFontSizeResolver();
			// Fixed text width in pixels (33 font-size units), passed to every body fill.
			width = fontSizeResolver.convertFontSizeToPixels(TEXT_WIDTH_FS);

			wrapperPanel.add(bodyComponent, BorderLayout.CENTER);

			Icon icon = SeahorseIconsCache.getIcon(laf.resolveIconCharacter(message));
			CustomLabel iconLabel = UIName.set(new CustomLabel(icon), "MessageCenterPopupPanel.1");
			iconLabel.setColorSchemeGetter(laf.resolveIconLabelColorScheme(message));
			iconLabel.setVerticalAlignment(SwingConstants.TOP);
			iconLabel.setSizeSchemeGetter(new FixedResourceGetter<>(
					new LabelSizeSchemeImpl() {
						@Override
						public Float getLabelRightGap() {
							return sizeScheme.getIconBodyGap();
						}
					}
			));

			wrapperPanel.add(iconLabel, BorderLayout.WEST);

			add(wrapperPanel, BorderLayout.CENTER);

			// Three cards: "NONE" (empty glue), "TO_ORIGINAL" and "TO_TEXT". stateChanged picks
			// which one is visible.
			languagePanel = new JPanel(languageLayout);
			languagePanel.add(Box.createGlue(), "NONE");

			// The language buttons can only be enabled when the message has an original body, and
			// even then only while the row is selected.
			boolean stateChangeEnabled = message.hasOriginalBody();

			languagePanel.add(createLanguageButton(InfoLineEntityColumn.EN_US, stateChangeEnabled), "TO_ORIGINAL");
			languagePanel.add(createLanguageButton(InfoLineEntityColumn.formatLanguage(message.getLanguage()), stateChangeEnabled), "TO_TEXT");

			closeButton = UIName.set(new IconButton(SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE)), "MessageCenterPopupPanel.5");
			// The close button itself marks non-urgent messages read; ContentPanel adds the
			// listener that removes this row from the popup through addCloseActionListener.
			closeButton.addActionListener(e -> MessageCenter.lookup(cd).markNonUrgentAsRead());
			addStateChangeListener(e -> closeButton.setEnabled(selected));
			closeButton.setEnabled(selected);

			JPanel buttonPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "MessageCenterPopupPanel.3");
			buttonPanel.setOpaque(false);
			buttonPanel.setBorder(new SeahorseEmptyBorder(
					sizeScheme.getCloseVerticalGap(),
					sizeScheme.getAccountCloseGap(),
					0f,
					0f
			));
			buttonPanel.add(languagePanel);
			buttonPanel.add(closeButton);

			add(buttonPanel, BorderLayout.EAST);

			// Consumes mouse events over the row, for the same reason as the empty listener on the
			// content panel.
			addMouseListener(new MouseAdapter() {});
			// Fills the body and picks the first language card before the row is first shown.
			stateChanged();
		}

		public void addCloseActionListener(ActionListener listener) {
			closeButton.addActionListener(listener);
		}

		public void addStateChangeListener(ChangeListener listener) {
			// Uses JComponent's own listener list, which fireStateChanged reads back.
			listenerList.add(ChangeListener.class, listener);
		}

		private AbstractButton createLanguageButton(String text, boolean canBeEnabled) {
			CustomButton button = new IconButton();
			button.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
			button.setText(text);
			button.addActionListener(ae -> {
				// A language switch also marks non-urgent messages read before it toggles the
				// text.
				MessageCenter.lookup(cd).markNonUrgentAsRead();
				toggleState();
			});
			// Buttons that can never be enabled are not subscribed, so they stay disabled whatever
			// the hover state.
			if (canBeEnabled) {
				addStateChangeListener(e -> button.setEnabled(canBeEnabled && selected));
			}
			button.setEnabled(canBeEnabled && selected);
			return button;
		}

		public void toggleState() {
			preferOriginalText = !preferOriginalText;
			stateChanged();
		}

		public void stateChanged() {
			bodyComponent.fill(cd, message, width, preferOriginalText);
			// NONE is shown when only the original text exists or the message isn't
			// multi-language. Otherwise TO_TEXT is shown while the original is preferred, and
			// TO_ORIGINAL when it is not.
			boolean noneLayout = MessageTextManager.onlyOriginalText(message) || !message.isMultiLanguage();
			languageLayout.show(languagePanel, noneLayout ? "NONE" : preferOriginalText ? "TO_TEXT" : "TO_ORIGINAL");
		}

		public void setSelected(boolean selected) {
			// Listeners fire only on an actual change, so repeated enter/exit events with the same
			// result don't trigger them.
			if (this.selected != selected) {
				this.selected = selected;
				fireStateChanged();
			}
		}

		private void fireStateChanged() {
			ChangeEvent changeEvent = new ChangeEvent(this);
			for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
				listener.stateChanged(changeEvent);
			}
		}
	}
}
