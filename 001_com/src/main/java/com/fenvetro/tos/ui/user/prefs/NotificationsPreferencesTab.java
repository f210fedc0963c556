/*
 * Runs the notifications tab of the preferences dialog. The top holds the e-mail and phone
 * controls and, in the admin module only, a button that unregisters mobile devices. Below it, a
 * checkbox list of notification chapters sits on the left and the selected chapter's panel fills
 * the right. Server calls go out through invokeMethod as asynchronous requests that report back to
 * requestCompleted, and most replies re-fetch the config with GET_NOTIFICATION_CONFIG. That reply
 * reaches onNotificationConfigChanged, which stores the config in the context and pushes it to the
 * e-mail panel and to each chapter. The startup chapter type, the popup and its timer are static,
 * so every instance of the tab shares them.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountWithPermission;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettings;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.NotificationsConfigurationUpdatedMessage;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicRadioButtonUI;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class NotificationsPreferencesTab extends BasePreferencesTab
	implements MessageListener, RequestListener<Request>, NotificationsPreferencesSettings
{
	@NonNls
	private static final Logging log = Logging.getLogging(NotificationsPreferencesTab.class);

	private static final String MOBILE_DEVICES = LocalizerHook
		.getString_u("userbase.prefs.NotificationsPreferencesTab.MobileDevices", "Mobile devices:");
	private static final String NOTIFY_ABOUT = LocalizerHook
		.getString_u("userbase.prefs.NotificationsPreferencesTab.NotifyAbout", "Notify about:");
	/**
	 * Tooltip that checkForWorkingStrategy puts on a component when the owner has a rolling
	 * strategy that is not in a final state.
	 */
	private static final String WORKING_ROLLING_STRATEGIES_EXIST =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.WorkingRollingStrategiesExist",
			"Working rolling strategies exist");
	private static final String EMAIL_VERIFICATION_HINT_TITLE =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.EmailVerificationHintTitle",
			"E-mail verification");
	private static final String PHONE_VERIFICATION_HINT_TITLE =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.PhoneVerificationHintTitle",
			"Phone verification");
	private static final String EMAIL_VERIFICATION_HINT_BODY =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.EmailVerificationHintTitle",
			"<html>To receive notification e-mail messages, you need to confirm the e-mail address. When you click the " +
				"\"Get confirmation code\" button, an e-mail message with a confirmation code will be sent to the provided " +
				"address.</html>");

	private static final String SYSTEM_LOGIN_NOTIFICATIONS_DISABLED =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.SystemLoginNotificationsDisabled",
			"The ability to receive login notifications by email has been disabled.");
	private static final String ORDER_FILL_NOTIFICATIONS_DISABLED =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.OrderFillNotificationsDisabled",
			"The ability to receive Order Fill notifications by email has been disabled.");
	private static final String SYSTEM_LOGIN_CHAPTER_DISABLED_TOOLTIP =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.SystemLoginChapterDisabledToolTip",
			"Disabling of System Login is not permitted.");
	private static final String ORDER_FILLS_CHAPTER_DISABLED_TOOLTIP =
		LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesTab.OrderFillsChapterDisabledToolTip",
			"Disabling of Order Fills is not permitted.");

	/**
	 * One font-size unit converted to pixels; the top panel uses it for its MigLayout insets.
	 */
	public static final int GAP = UIMetrics.convertFSToPixels(1);

	/**
	 * Delay given to Threads.createTimer before the shared disabled-widget popup is hidden.
	 */
	private static final int DISABLED_POPUP_DURATION = 3000;

	/**
	 * Only SYSTEM_LOGIN and ORDER_FILLS have an entry, so showNotificationWarningForHKUser gets a
	 * null message for any other type.
	 */
	private static final Map<UserNotificationType, String> WARNING_MAP = new HashMap<>();

	/**
	 * Set through setStartupChapter and read only when the main layout is built. The class never
	 * clears it, so it applies to every tab constructed after it is set.
	 */
	private static UserNotificationType startupChapterType;

	/**
	 * Shared by all instances. showPopup hides the previous popup before it stores a new one, so
	 * this class shows at most one at a time.
	 */
	private static Popup disabledWidgetPopup;

	/**
	 * Non-null only while a hide is pending. The timer's own callback sets it back to null.
	 */
	private static Timer disabledWidgetPopupTimer;

	static {
		WARNING_MAP.put(UserNotificationType.SYSTEM_LOGIN, SYSTEM_LOGIN_NOTIFICATIONS_DISABLED);
		WARNING_MAP.put(UserNotificationType.ORDER_FILLS, ORDER_FILL_NOTIFICATIONS_DISABLED);
	}

	private final ContextDescriptor cd;
	final UserPassport preferencesOwner;
	/**
	 * Computed once in the constructor and fixed for the life of the tab, even if strategy states
	 * change later.
	 */
	final boolean hasWorkingRollingStrategy;

	/**
	 * Wraps the right-hand panel whose single child is swapped to the selected chapter's content.
	 */
	private final PanelHolder panelHolder = new PanelHolder(UIName.set(new JPanel(new BorderLayout()),
		"NotificationsPreferencesTab.13"));

	/**
	 * Its action is set in createTopLayout, but the button is only added to the layout in the
	 * ADMINGUI module.
	 */
	private final JButton btnUnregisterMobileDevises = UIName.set(new JButton(), "NotificationsPreferencesTab.14");

	/**
	 * Current config snapshot. Each config reply replaces the whole object, and the e-mail panel
	 * is built from it.
	 */
	private UserNotificationConfig config;

	/**
	 * A LinkedHashMap, so it keeps UserNotificationType declaration order, which is the row order
	 * of the list. It is filled in createEventsList during construction, so setProperties,
	 * getProperties and save rely on the constructor having finished.
	 */
	private Map<UserNotificationType, NotificationsPreferencesChapter> chapterMap;

	private JList<NotificationsPreferencesChapter> eventList;

	private NotificationsEmailPanel emailsPanel;

	/**
	 * The order matters: the rolling-strategy flag and a non-null config must both exist before
	 * layoutComponents creates the panels that receive this tab and the config.
	 */
	public NotificationsPreferencesTab(ContextDescriptor cd, UserPassport preferencesOwner) {
		super(PreferencesPanel.NOTIFICATIONS_NAME);
		MessageAgent messageAgent = new MessageAgent(cd);
		this.cd = cd;
		this.preferencesOwner = preferencesOwner;

		hasWorkingRollingStrategy = hasWorkingRollingStrategies();

		// If the context holds no config yet, the fallback is an empty per-type map for the
		// owner's user id, so the layout never sees a null config.
		config = UserNotificationProperties.KEY.getValue(cd);
		if (config == null)
		{
			config = new UserNotificationConfig(preferencesOwner.getUserKey().getUserId(),
				new EnumMap<>(UserNotificationType.class));
		}
		// Registers for context messages, so a NotificationsConfigurationUpdatedMessage triggers a
		// reload in messageReceived.
		messageAgent.setListener(this);

		layoutComponents();
	}

	/**
	 * Returns true as soon as any strategy on any of the owner's accounts has a non-final status.
	 * For example, with two accounts where only the second holds a working strategy, the loop runs
	 * past the first and returns true at that strategy; with no accounts it returns false.
	 */
	private boolean hasWorkingRollingStrategies() {
		List<AccountWithPermission> accounts = preferencesOwner.getAccounts();
		if (CollectionUtils.isEmpty(accounts))
		{
			return false;
		}

		// An account the agent cannot resolve comes back as null, and getStrategies turns that
		// into an empty list.
		AccountAgent agent = new AccountAgent(cd);
		for (AccountWithPermission acc : accounts)
		{
			for (OrderStrategy strategy : getStrategies(agent.getAccount(acc.getAccountId())))
			{
				if (!strategy.getStatus().isFinal())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Turns a missing account, a missing order book or an empty strategy collection into an empty
	 * list, so the caller loops without null checks.
	 */
	private static List<OrderStrategy> getStrategies(Account account) {
		if (account == null)
		{
			return Collections.emptyList();
		}

		OrderBook orderBook;

		if ((orderBook = account.getOrderBook()) == null)
		{
			return Collections.emptyList();
		}

		List<OrderStrategy> strategies;

		if (CollectionUtils.isEmpty(strategies = orderBook.getOrderStrategies()))
		{
			return Collections.emptyList();
		}

		return strategies;
	}


	@Override
	public void setProperties(Map<String, String> properties, Collection<AccountSummary> accounts) {
		loadNotificationConfig();

		for (NotificationsPreferencesChapter chapter : chapterMap.values())
		{
			chapter.setProperties(properties);
		}
	}

	@Override
	public boolean isChanged(Map<String, String> properties) {
		return true;
	}

	@Override
	public Map<String, String> getProperties() throws ParsePropertyException {
		// Each chapter writes its own entries into the one shared map, in chapterMap order.
		Map<String, String> properties = new HashMap<>();
		for (NotificationsPreferencesChapter chapter : chapterMap.values())
		{
			chapter.getProperties(properties);
		}

		return properties;
	}

	@Override
	public void save() {
		Map<UserNotificationType,String> configs = new EnumMap<>(UserNotificationType.class);
		for (NotificationsPreferencesChapter chapter : chapterMap.values())
		{
			UserNotificationSettings settings = chapter.createSettings();
			configs.put(chapter.getType(), settings.format());
		}
		invokeMethod(NotificationConfigDescriptor.UPDATE_NOTIFICATION_CONFIG, preferencesOwner.getUserKey(), configs);
	}

	/**
	 * The top panel spans the full width with no vertical weight. weighty is set only after it is
	 * added, so the main area alone takes the extra height.
	 */
	private void layoutComponents() {
		setLayout(new EnhancedGridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.set(0, 5, 5, 5);

		add(createTopLayout(), gbc);

		gbc.weighty = 1;
		add(createMainLayout(), gbc);
	}

	private JPanel createTopLayout() {
		btnUnregisterMobileDevises.setAction(new AbstractAction("Unregister mobile devices") {
			private static final long serialVersionUID = 5426292375534888922L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The unregister dialog is parented to the enclosing JDialog, or to a fresh
				// unparented JDialog when the tab is not yet inside one.
				final JDialog ancestorDialog = getAncestorDialog();
				Dialogs.showDialog(UIName.set(
					new UnregisterMobileDevicesDialog(cd, preferencesOwner.getUserKey(),
						ancestorDialog != null
							? ancestorDialog
							: UIName.set(new JDialog(), "NotificationsPreferencesTab.15")),
					"NotificationsPreferencesTab.6"));
			}
		});


		final JLabel unregisterDevicesLabel = UIName.set(new JLabel(MOBILE_DEVICES), "NotificationsPreferencesTab.1");

		// flowy stacks the children vertically, with GAP insets on top, left and right and none at
		// the bottom.
		final JPanel layout = UIName.set(new JPanel(new MigLayout("flowy, ins " + GAP + " " + GAP + " 0 " + GAP + ", fillx, gap 0")), "NotificationsPreferencesTab.9");

		emailsPanel = UIName.set(new NotificationsEmailPanel(this, config, cd), "NotificationsPreferencesTab.10");

		layout.add(emailsPanel, "grow");

		if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI))
		{
			layout.add(unregisterDevicesLabel);
			layout.add(btnUnregisterMobileDevises);
		}

		final JSeparator comp = UIName.set(new JSeparator(SwingConstants.HORIZONTAL), "NotificationsPreferencesTab.7");
		layout.add(comp, "grow");
		return layout;
	}


	/**
	 * Keeps the right-hand panel showing exactly one content panel.
	 */
	static class PanelHolder
	{
		private final JPanel panel;
		private JPanel currentContent;

		PanelHolder(JPanel panel) {
			this.panel = panel;
		}

		JPanel getPanel() {
			return panel;
		}

		void setContent(JPanel content) {
			// Identity check: setting the panel already shown does nothing, so there is no remove,
			// add or repaint.
			if (content != currentContent)
			{
				panel.removeAll();
				panel.add(content);
				Util.trueRepaint(panel);
				currentContent = content;
			}
		}
	}

	/**
	 * The chapter list is docked west and the chapter content fills the rest, separated by a
	 * 10-pixel gap.
	 */
	private JPanel createMainLayout() {
		final JPanel layout = UIName.set(new JPanel(new MigLayout("ins 0, fill")), "NotificationsPreferencesTab.3");

		final JPanel left = UIName.set(new JPanel(new MigLayout("ins 0, fill")), "NotificationsPreferencesTab.4");
		final JComponent notifyAbout = UIName.set(new JLabel(NOTIFY_ABOUT),
			"NotificationsPreferencesTab.11");

		left.add(notifyAbout, "dock north, gapbottom 7");
		left.add(createEventsList(), "grow");
		// A startup chapter, when one is set, replaces the first-row selection that
		// createEventsList has already made.
		if (startupChapterType != null) {
			setSelectedChapter(chapterMap.get(startupChapterType));
		}
		layout.add(left, "dock west");
		layout.add(panelHolder.getPanel(), "grow, gapleft 10");
		return layout;
	}

	@Override
	public void showPopup(MouseEvent e, JLabel text) {
		if (disabledWidgetPopup != null) {
			disabledWidgetPopup.hide();
		}
		disabledWidgetPopup = PopupFactory.getSharedInstance().getPopup(e.getComponent(), text, e.getXOnScreen(), e.getYOnScreen());
		disabledWidgetPopup.show();
		if (disabledWidgetPopupTimer == null) {
			disabledWidgetPopupTimer = Threads.createTimer(DISABLED_POPUP_DURATION, event -> {
				disabledWidgetPopupTimer.stop();
				disabledWidgetPopupTimer = null;
				disabledWidgetPopup.hide();
			});
			disabledWidgetPopupTimer.setRepeats(false);
			disabledWidgetPopupTimer.start();
		}
	}

	/**
	 * Builds one chapter per notification type, except where a feature is missing. Rolling
	 * strategy events need COVERED_CALL_ROLLING, chat message events need IOS_PUSH_NOTIFICATIONS,
	 * and account updates need PORTFOLIO_BASED_UPDATES. Option expirations are always left out.
	 */
	private Component createEventsList() {
		chapterMap = new LinkedHashMap<>();
		for (UserNotificationType type : UserNotificationType.values()) {
			if (type == UserNotificationType.ROLLING_STRATEGY_EVENTS &&
				!UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING))
			{
				continue;
			}
			if (type == UserNotificationType.CHAT_MESSAGE_EVENTS &&
				!UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.IOS_PUSH_NOTIFICATIONS))
			{
				continue;
			}

			if (type == UserNotificationType.ACCOUNT_UPDATES &&
				!UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.PORTFOLIO_BASED_UPDATES))
			{
				continue;
			}

			if (type == UserNotificationType.OPTION_EXPIRATIONS) {
				continue;
			}

			chapterMap.put(type,
					new NotificationsPreferencesChapter(this, type, preferencesOwner));
		}
		// One checkbox is shared by every cell as a rubber stamp. The renderer resets its
		// selected, enabled, tooltip, colours and text on every call, so no state leaks from one
		// row to the next.
		final JCheckBox checkBox = UIName.set(new JCheckBox(), "NotificationsPreferencesTab.16");
		// The array fixes the same order as the list model, so an array index is also a row index.
		final NotificationsPreferencesChapter[] chapters = chapterMap.values().toArray(
			new NotificationsPreferencesChapter[chapterMap.size()]);
		eventList = UIName.set(new JList<>(chapters), "NotificationsPreferencesTab.17");
		// When a chapter fires an action, only that chapter's row is repainted.
		ActionListener actionListener = e -> {
			for (int i = 0; i < chapters.length; i++) {
				if (e.getSource() == chapters[i]) {
					eventList.repaint(eventList.getCellBounds(i, i));
				}
			}
		};
		for (NotificationsPreferencesChapter chapter : chapters) {
			chapter.addActionListener(actionListener);
		}
		eventList.addListSelectionListener(e -> {
			// Adjusting events are ignored, so the content panel is swapped once, when the
			// selection settles.
			if (!e.getValueIsAdjusting()) {
				NotificationsPreferencesChapter chapter = eventList.getSelectedValue();
				if (chapter != null) {
					panelHolder.setContent(chapter.getContent());
				}
			}
		});

		eventList.setCellRenderer((list, value, index, isSelected, cellHasFocus) -> {

			// For HK users, chapters that isAffectedTypeForEmail reports as affected are drawn
			// checked and disabled, with a tooltip for SYSTEM_LOGIN or ORDER_FILLS. All other rows
			// mirror the chapter's own selected state.
			if (preferencesOwner.isHKUser() && value.isAffectedTypeForEmail()) {
				checkBox.setSelected(true);
				checkBox.setEnabled(false);

				if (value.getType() == UserNotificationType.SYSTEM_LOGIN) {
					checkBox.setToolTipText(SYSTEM_LOGIN_CHAPTER_DISABLED_TOOLTIP);
				} else if (value.getType() == UserNotificationType.ORDER_FILLS) {
					checkBox.setToolTipText(ORDER_FILLS_CHAPTER_DISABLED_TOOLTIP);
				}
			} else {
				checkBox.setSelected(value.isSelected());
				checkBox.setEnabled(true);
				checkBox.setToolTipText(null);
			}

			checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			checkBox.setText(value.toString());

			return checkBox;
		});

		eventList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				Point p = e.getPoint();
				int index = eventList.locationToIndex(p);
				Rectangle cellBounds = eventList.getCellBounds(index, index);
				Icon icon = ((BasicRadioButtonUI)checkBox.getUI()).getDefaultIcon();
				Insets i = checkBox.getInsets();
				Rectangle r = new Rectangle(i.left, i.top, icon.getIconWidth(), icon.getIconHeight());
				r.translate(cellBounds.x, cellBounds.y);

				if (r.contains(p)) {
					NotificationsPreferencesChapter chapter = eventList.getModel().getElementAt(
							index);

					// A locked chapter cannot be unchecked: a press shows the not-permitted popup
					// and forces it back to selected.
					if (preferencesOwner.isHKUser() && chapter.isAffectedTypeForEmail()) {

						final JLabel text;
						if (chapter.getType() == UserNotificationType.SYSTEM_LOGIN) {
							text = new JLabel(SYSTEM_LOGIN_CHAPTER_DISABLED_TOOLTIP);
						} else if (chapter.getType() == UserNotificationType.ORDER_FILLS) {
							text = new JLabel(ORDER_FILLS_CHAPTER_DISABLED_TOOLTIP);
						} else {
							text = null;
						}

						showPopup(e, text);
						chapter.setSelected(true);
					} else {
						chapter.toggleSelected();
					}
				}

			}
		});
		eventList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selecting row 0 fires the selection listener, which puts the first chapter's content on
		// screen.
		eventList.setSelectedIndex(0);
		eventList.setBorder(null);
		final JScrollPane sp = UIName.set(new JScrollPane(eventList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), "NotificationsPreferencesTab.5");

		sp.setBorder(new SeahorseLineBorder(0.1f,
			new SingleResourceGetter(laf -> laf.getColorScheme().getListColorScheme().getListBorderColor())));

		return sp;
	}

	private void setSelectedChapter(NotificationsPreferencesChapter chapter) {
		// The content is set directly first. The selection change then fires the listener with the
		// same panel, which PanelHolder ignores.
		panelHolder.setContent(chapter.getContent());
		eventList.setSelectedValue(chapter, false);
	}

	/**
	 * Sets specified chapter to show when dialog is opened
	 * @param type of chapter
	 */
	public static void setStartupChapter(UserNotificationType type) {
		startupChapterType = type;
	}

	public JDialog getAncestorDialog() {
		// Walks up the parent chain to the nearest JDialog. It returns null while the tab is not
		// yet inside a dialog.
		Container parent = getParent();
		JDialog dialog = null;
		while (parent != null)
		{
			if (parent instanceof JDialog)
			{
				dialog = (JDialog)parent;
				break;
			}
			parent = parent.getParent();
		}
		return dialog;
	}

	public void invokeMethod(BeanMethod method, Object... params) {
		// Asynchronous call; the result comes back to requestCompleted because this tab is the
		// listener.
		new Request(this, cd, method, params).setListener(this).send();
	}

	public UserNotificationConfig getConfig() {
		return config;
	}

	@Override
	public void requestCompleted(Request request) {
		// An error shows a warning and stops, so no branch below runs and the config is not
		// reloaded.
		if (request.checkError())
		{
			Dialogs.showWarning(this, request.getError().getMessage());
			return;
		}

		BeanMethod method = request.getMethod();
		if (method == NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG ||
			method == NotificationConfigDescriptor.UPDATE_NOTIFICATION_CONFIG)
		{
			onNotificationConfigChanged((UserNotificationConfig)request.getResult());
		} else if (method == NotificationConfigDescriptor.RESET_PHONE_NUMBER) {

			loadNotificationConfig();
			emailsPanel.getPhoneControl().reset();

		} else if (method == NotificationConfigDescriptor.REGISTER_PHONE_NUMBER) {

			loadNotificationConfig();

		} else if (method == NotificationConfigDescriptor.VALIDATE_PHONE_NUMBER) {
			// A false validation result marks the confirmation code as wrong and leaves the config
			// as it is.
			boolean result = (Boolean) request.getResult();
			if (result) {
				loadNotificationConfig();
			} else {
				emailsPanel.getPhoneControl().setPhoneConfirmationCodeError(true);
			}
		} else if (method == NotificationConfigDescriptor.REGISTER_EMAIL) {
			loadNotificationConfig();
		} else if (method == NotificationConfigDescriptor.RESET_EMAIL) {
			loadNotificationConfig();
			// The callers of RESET_EMAIL and VALIDATE_EMAIL must put the e-mail control index at
			// parameter position 1 and 2 respectively.
			int index = (int) request.getParams()[1];
			emailsPanel.getEmailControl(index).reset();
		} else if (method == NotificationConfigDescriptor.VALIDATE_EMAIL) {
			boolean result = (Boolean) request.getResult();
			if (result) {
				loadNotificationConfig();
			} else {
				int index = (int) request.getParams()[2];
				emailsPanel.getEmailControl(index).setEmailConfirmationCodeError(true);
			}
		}
	}


	@Override
	public void checkForWorkingStrategy(JComponent obj) {
		if (hasWorkingRollingStrategy)
		{
			obj.setEnabled(false);
		}
		obj.setToolTipText(hasWorkingRollingStrategy ? WORKING_ROLLING_STRATEGIES_EXIST : null);
	}

	@Override
	public boolean hasWorkingRollingStrategy() {
		return hasWorkingRollingStrategy;
	}

	@Override
	public boolean isEnrolled(UserNotificationType type) {
		return isEnrolled(config, type);
	}

	@Override
	public boolean isEnrolled(UserNotificationConfig config, UserNotificationType type) {
		return config.isAnyEmailConfirmed() && chapterMap.get(type).hasEmailNotificationMethod(type);
	}

	@Override
	public void showNotificationWarningForHKUser(UserNotificationType type) {
		if (preferencesOwner.isHKUser()) {
			Dialogs.showError(this, WARNING_MAP.get(type), Dialogs.WARNING_TITLE);
		}
	}

	public void showNotificationWarningIfApplicable(UserNotificationConfig alteredConfig) {
		// Checks SYSTEM_LOGIN and then ORDER_FILLS, so an HK user who loses both can see two
		// warnings in that order.
		showNotificationWarningIfApplicable(alteredConfig, UserNotificationType.SYSTEM_LOGIN);
		showNotificationWarningIfApplicable(alteredConfig, UserNotificationType.ORDER_FILLS);
	}

	private void showNotificationWarningIfApplicable(UserNotificationConfig alteredConfig, UserNotificationType type) {
		// Warns only on a change from enrolled in the current config to not enrolled in the
		// altered one.
		if (isEnrolled(config, type) && !isEnrolled(alteredConfig, type)) {
			showNotificationWarningForHKUser(type);
		}
	}

	public Component createLabelWithEmailHint() {
		return HintUtil.createLabelWithBalloon(UIName.set(new InfoBalloonTip(
				EMAIL_VERIFICATION_HINT_TITLE,
				EMAIL_VERIFICATION_HINT_BODY), "NotificationsPreferencesTab.2"));
	}

	public Component createLabelWithPhoneHint() {
		return HintUtil.createLabelWithBalloon(UIName.set(new InfoBalloonTip(
				PHONE_VERIFICATION_HINT_TITLE,
				ConfirmedNumberSetupDialog.INFO_MESSAGE), "NotificationsPreferencesTab.12"));
	}

	/**
	 * Puts a blank label on row 1. It changes gridy on the caller's constraints object, and that
	 * change persists after the call.
	 */
	public static void addEmptyRow(JPanel emailsPanel, GridBagConstraints gbc) {
		JLabel emptyLabel = UIName.set(new JLabel(" "), "NotificationsPreferencesTab.8");
		gbc.gridy = 1;
		emailsPanel.add(emptyLabel, gbc);
	}

	private void onNotificationConfigChanged(UserNotificationConfig newConfig) {
		// Storing the config in the context lets a tab constructed later start from it, through
		// the lookup in the constructor.
		config = newConfig;
		UserNotificationProperties.KEY.setValue(cd, config);
		emailsPanel.onConfigUpdated(config);
		for (NotificationsPreferencesChapter chapter : chapterMap.values())
		{
			// If one chapter's stored settings are malformed, the error is logged and that chapter
			// is skipped, so the remaining chapters still update.
			try
			{
				chapter.onConfigUpdated(config);
			} catch (IllegalArgumentException e)
			{
				log.warn("Settings are malformed", e);
			}
		}
		// Repaints the list so the checkbox renderer reads each chapter's new state, then rebuilds
		// the e-mail rows from the new config.
		eventList.repaint();
		emailsPanel.rebuildEmailsPanel();
	}

	private void loadNotificationConfig() {
		// Only sends the request; the reply is applied through requestCompleted and
		// onNotificationConfigChanged.
		invokeMethod(NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG, preferencesOwner.getUserKey());
	}

	@Override
	public void messageReceived(MessageBase message) {
		// Every configuration-updated message triggers a fresh fetch, whoever made the change.
		if (message instanceof NotificationsConfigurationUpdatedMessage)
		{
			loadNotificationConfig();
		}
	}

}
