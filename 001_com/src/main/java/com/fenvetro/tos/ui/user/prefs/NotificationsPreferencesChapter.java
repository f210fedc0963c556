/*
 * Builds and runs the preferences panel for one notification type, with delivery-method checkboxes
 * on the left and, for some types, a field or event selector and a sample-message preview on the
 * right. Per-type texts and the sound property come from the static SETTINGS map. Every checkbox
 * is created through one shared ComponentRegistry, which also holds whether the chapter as a whole
 * is selected. State comes in through onConfigUpdated and setProperties and goes out through
 * createSettings and getProperties. The parent settings object is asked about enrollment,
 * warnings, popups and running strategies.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.data.notifications.settings.OrderSettings;
import com.fenvetro.tos.data.notifications.settings.RollingStrategyEventSettings;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettings;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseTitledBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.util.AlertParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * The {@code NotificationsPreferencesChapter} provides the content for one {@link UserNotificationType user notification chapter}.
 *
 */
class NotificationsPreferencesChapter {

    /**
     * Per-type texts and sound property, keyed by notification type. getChapterSettings returns
     * null for a type with no entry, and layoutContent always reads notificationForText from the
     * result, so every type a chapter is built for needs an entry.
     */
    private final static Map<UserNotificationType, ChapterSettings> SETTINGS = new EnumMap<>(UserNotificationType.class);

    /**
     * Every label is looked up once, when the class loads, because these are static finals. A
     * later change of locale does not reach an existing class.
     */
    private final static String SYSTEM_LOGIN_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SystemLoginTitle", "System Login");
    private final static String TOS_SYSTEM_LOGINS = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.TosSystemLogins", "login notification");

    private final static String ALERT_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.AlertIsTriggered", "Alert is triggered");
    private final static String ALERT_HEADER = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.AlertHeader", "alerts");
    private final static String ALERT_NOTIFICATION = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.AlertNotification", "triggered alert");

    private final static String ORDER_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.OrderTitle", "Order fills");
    private final static String ORDER_HEADER = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.OrderHeader", "orders");
    private final static String ORDER_NOTIFICATION = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.OrderNotification", "order fills");

    private final static String ANNOUNCEMENT_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.AnnouncementTitle", "TOS announcement");
    private final static String TOS_ANNOUNCEMENTS = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.TosAnnouncements", "TOS announcements");

    private final static String ROLLING_STRATEGY_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.RollingStrategyTitle", "Rolling strategy events");
    private final static String ROLLING_STRATEGY_EVENTS = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.RollingStrategyEvents", "rolling strategy events");

    private final static String CHAT_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.ChatTitle", "Chat messages");
    private final static String CHATS_HEADER = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.ChatsHeader", "chats");
    private final static String CHAT_MESSAGES = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.ChatMessages", "chat messages");

    private final static String ACCOUNT_UPDATES_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.AccountUpdatesTitle", "Account Updates");
    private final static String ACCOUNT_UPDATES_HEADER = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.AccountUpdatesHeader", "account updates");

    private final static String OPTION_EXPIRATIONS_TITLE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.OptionExpirationsTitle", "Option Expirations");
    private final static String OPTION_EXPIRATIONS_HEADER = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.OptionExpirationsHeader", "option expirations");

    private final static String MULTIPLE_SMS_WARNING = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.MultipleSmsWarning",
            "Note: You may receive multiple SMS messages when too many fields are selected.");

    private final static String SAMPLE_MESSAGE = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SampleMessage", "Sample message:");
    private final static String ALERT_SETTINGS = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.AlertSettings", "Alert settings");
    private final static String HOW_TO_NOTIFY = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.HowToNotify", "How to notify");
    /**
     * This and FIELDS_TO_INCLUDE_FOR hold a %s that String.format fills with the chapter header.
     * With the default texts, an ORDER_FILLS chapter shows "Settings for orders" and "Fields to
     * include for orders".
     */
    private final static String SETTINGS_FOR = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SettingsFor", "Settings for %s");
    private final static String WHEN_TO_NOTIFY = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.WhenToNotify", "When to notify");
    private final static String FIELDS_TO_INCLUDE_FOR = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.FieldsToIncludeFor", "Fields to include for %s");
    private final static String SOUND_ON_TRIGGER = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SoundOnTrigger", "Sound on trigger");
    private final static String SEND_E_MAIL = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SendEMail", "Send e-mail");
    private final static String SEND_SMS = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SendSms", "Send SMS");
    private final static String SEND_SMS_DURING_US_MARKET_HOURS = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SendSmsDuringUsMarketHours", "Send SMS during US market hours");
    private final static String SEND_SMS_AFTER_US_MARKET_HOURS = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SendSmsAfterUsMarketHours", "Send SMS after US market hours");
    private final static String SEND_PUSH_TO_MOBILE_DEVICES = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SendPushToMobileDevices", "Send push notifications to mobile devices");
    private final static String OPPOSITE_ALERTS_ARE_SILENT_BY_DEFAULT = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.OppositeAlertsAreSilentByDefault", "Opposite alerts are silent by default");
    private final static String SEND_EMAIL_DISABLED_TOOL_TIP = LocalizerHook.getString_u("userbase.prefs.NotificationsPreferencesChapter.SendEmailDisabledToolTip", "Disabling of email notifications is not permitted.");


    /**
     * Fixed for the life of the chapter; it picks the layout branches and is the key into
     * SETTINGS.
     */
    private final UserNotificationType type;

    static {
        // Static blocks run in textual order after the string constants above, so every label
        // passed here is already set. A null fourth argument is allowed only for types that never
        // get a sound checkbox, because setProperties and getProperties call playSoundProperty
        // whenever chkPlaySound exists.
        SETTINGS.put(UserNotificationType.SYSTEM_LOGIN, new ChapterSettings(SYSTEM_LOGIN_TITLE, TOS_SYSTEM_LOGINS, TOS_SYSTEM_LOGINS, null));

        SETTINGS.put(UserNotificationType.ALERTS, new ChapterSettings(ALERT_TITLE, ALERT_HEADER, ALERT_NOTIFICATION, TradingUserProperty.ALERT_SOUND));

        SETTINGS.put(UserNotificationType.ORDER_FILLS, new ChapterSettings(ORDER_TITLE, ORDER_HEADER, ORDER_NOTIFICATION, UserProperty.ORDER_FILLS_NOTIFICATION));

        SETTINGS.put(UserNotificationType.ANNOUNCEMENT, new ChapterSettings(ANNOUNCEMENT_TITLE, TOS_ANNOUNCEMENTS, TOS_ANNOUNCEMENTS, null));

        SETTINGS.put(UserNotificationType.ROLLING_STRATEGY_EVENTS, new ChapterSettings(ROLLING_STRATEGY_TITLE, ROLLING_STRATEGY_EVENTS, ROLLING_STRATEGY_EVENTS, null));

        SETTINGS.put(UserNotificationType.CHAT_MESSAGE_EVENTS, new ChapterSettings(CHAT_TITLE, CHATS_HEADER, CHAT_MESSAGES, null));

        // Reuses the alerts sound property, so if this chapter has a sound checkbox it reads and
        // writes the same property as the ALERTS chapter.
        SETTINGS.put(UserNotificationType.ACCOUNT_UPDATES, new ChapterSettings(ACCOUNT_UPDATES_TITLE, ACCOUNT_UPDATES_HEADER, ACCOUNT_UPDATES_HEADER, TradingUserProperty.ALERT_SOUND));

        SETTINGS.put(UserNotificationType.OPTION_EXPIRATIONS, new ChapterSettings(OPTION_EXPIRATIONS_TITLE, OPTION_EXPIRATIONS_HEADER, OPTION_EXPIRATIONS_HEADER, null));
    }

    /**
     * Copy-on-write, so fireActionListeners walks a snapshot and a listener added during a fire
     * does not disturb the loop.
     */
    private final Collection<ActionListener> actionListeners = new CopyOnWriteArrayList<>();

    private final ChapterContentPanel content;
    /**
     * Field initializers run before the constructor body, so the registry already exists when
     * layoutContent creates checkboxes through it.
     */
    private final ComponentRegistry registry = new ComponentRegistry();

    /**
     * Each of these stays null when the type or the user's permissions do not call for it. Every
     * reader except update checks for null first.
     */
    private JCheckBox chkPlaySound;
    private JCheckBox chkSendEmail;
    private JCheckBox chkSmsMarketHours;
    private JCheckBox chkSmsAfterMarketHours;
    private JCheckBox chkOppositeAlerts;
    private JCheckBox chkSwitchToAlertBook;
    private JCheckBox chkPush;
    private AlertFieldsSelectorPanel pnlFields;
    private RollingStrategyEventsSelectorPanel pnlRollingStrategyEventFields;
    private MultilineLabel preview;
    private final NotificationsPreferencesSettings parent;
    private final UserPassport passport;

    /**
     * The three fields are assigned before layoutContent because the layout reads type and
     * passport and, for a SYSTEM_LOGIN push checkbox, calls parent.
     */
    NotificationsPreferencesChapter(NotificationsPreferencesTab parent, UserNotificationType type, UserPassport passport) {
        this.parent = parent;
        this.type = type;
        this.passport = passport;
        content = layoutContent();
    }

    public JPanel getContent() {
        return content;
    }

    /**
     * The chapter-level selection lives in the registry, not in a field of this class.
     */
    public boolean isSelected() {
        return registry.isSelected();
    }

    /**
     * The warnings are checked only on a change from selected to unselected, and before the
     * registry changes, so isSelected still reports the old state. Listeners are fired on every
     * call, even when the value does not change.
     */
    public void setSelected(boolean selected) {
        if (!selected && isSelected()) {
            showNotficationWarningIfApplicable(UserNotificationType.SYSTEM_LOGIN);
            showNotficationWarningIfApplicable(UserNotificationType.ORDER_FILLS);
        }
        registry.setSelected(selected);
        if (pnlRollingStrategyEventFields != null)
            pnlRollingStrategyEventFields.setUnchangeableNotifyMethods();
        content.setSectionAvailable(selected);
        fireActionListeners();
    }

    /**
     * Both conditions must hold: this chapter's own type equals the given type, and the parent
     * reports enrollment for it. setSelected calls this once for each of two types, and at most
     * one can match.
     */
    private void showNotficationWarningIfApplicable(UserNotificationType notificationType) {
        if (type == notificationType && parent.isEnrolled(notificationType))
            parent.showNotificationWarningForHKUser(notificationType);
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    /**
     * Each listener gets a fresh event whose source is this chapter, with id 0 and no command
     * string.
     */
    public void fireActionListeners() {
        for (ActionListener listener : actionListeners) {
            listener.actionPerformed(new ActionEvent(this, 0, null));
        }
    }

    public void toggleSelected() {
        setSelected(!isSelected());
    }

    /**
     * A checkbox that was never created counts as false. Fields and events are passed only when
     * their panels exist, and the builder gets this chapter's type only at build time.
     */
    public UserNotificationSettings createSettings() {
        UserNotificationSettingsBuilder builder = new UserNotificationSettingsBuilder();
        builder.setEnabled(isSelected());
        builder.setSendEmail(chkSendEmail != null && chkSendEmail.isSelected());
        builder.setSendSmsMarketHours(chkSmsMarketHours != null && chkSmsMarketHours.isSelected());
        builder.setSendSmsAfterMarketHours(chkSmsAfterMarketHours != null && chkSmsAfterMarketHours.isSelected());

        builder.setSendPush(chkPush != null && chkPush.isSelected());

        if (pnlFields != null)
            builder.setFields(pnlFields.getAlertFields());

        if (pnlRollingStrategyEventFields != null) {
            builder.setEvents(pnlRollingStrategyEventFields.getFields());
        }

        return builder.build(type);
    }

    /**
     * Email and SMS enablement is set first because update keeps those boxes checked only if they
     * are enabled. setSelected runs before update, so listeners it fires still see the old
     * checkbox values.
     */
    public void onConfigUpdated(UserNotificationConfig config) {
        setEmailEnabled(config);
        setSmsEnabled(config);
        UserNotificationSettings chapterSettings = UserNotificationSettingsBuilder.createSettings(type, config);
        setSelected(chapterSettings.isEnabled());
        update(chapterSettings);
    }

    /**
     * && binds tighter than ||. For example, a Hong Kong user's SYSTEM_LOGIN or ORDER_FILLS email
     * box is always checked; for anyone else it is checked only if the box is enabled and the
     * settings ask for email, so a box disabled by an unconfirmed address is cleared. Push is not
     * gated by enablement.
     */
    public void update(UserNotificationSettings settings) {
        if (chkSendEmail != null)
            chkSendEmail.setSelected(isHKUser() && isAffectedTypeForEmail() || chkSendEmail.isEnabled() && settings.isSendEmail());
        if (chkSmsMarketHours != null)
            chkSmsMarketHours.setSelected(chkSmsMarketHours.isEnabled() && settings.isSendSms(true));
        if (chkSmsAfterMarketHours != null)
            chkSmsAfterMarketHours.setSelected(chkSmsAfterMarketHours.isEnabled() && settings.isSendSms(false));

        if (chkPush != null)
            chkPush.setSelected(settings.isSendPush());

        // There is no null check here. OrderSettings is expected only for chapters that built
        // pnlFields, and RollingStrategyEventSettings only for the rolling-strategy chapter, which
        // built its event panel.
        if (settings instanceof OrderSettings)
            pnlFields.setAlertFields(((OrderSettings) settings).getColumns());

        if (settings instanceof RollingStrategyEventSettings)
            pnlRollingStrategyEventFields.setFields(((RollingStrategyEventSettings) settings).getColumns());

    }

    /**
     * The reverse of getProperties: it reads the sound, opposite-alert and switch-to-alert-book
     * flags from the map into whichever of those boxes exist.
     */
    public void setProperties(Map<String, String> properties) {
        if (chkPlaySound != null)
            chkPlaySound.setSelected(getChapterSettings().playSoundProperty.getValue(properties));
        if (chkOppositeAlerts != null)
            chkOppositeAlerts.setSelected(TradingUserProperty.ALERT_SILENT_OPPOSITE.getValue(properties));
        if (chkSwitchToAlertBook != null)
            chkSwitchToAlertBook.setSelected(TradingUserProperty.ALERT_SWITCH_TO_ALERT_BOOK.getValue(properties));
    }

    /**
     * Writes each existing box's state back into the caller's map. Boxes that were never created
     * leave their keys untouched.
     */
    public void getProperties(Map<String, String> properties) {
        if (chkPlaySound != null)
            getChapterSettings().playSoundProperty.setValue(properties, chkPlaySound.isSelected());
        if (chkOppositeAlerts != null)
            TradingUserProperty.ALERT_SILENT_OPPOSITE.setValue(properties, chkOppositeAlerts.isSelected());
        if (chkSwitchToAlertBook != null)
            TradingUserProperty.ALERT_SWITCH_TO_ALERT_BOOK.setValue(properties, chkSwitchToAlertBook.isSelected());
    }

    /**
     * Null if SETTINGS has no entry for this type.
     */
    private ChapterSettings getChapterSettings() {
        return SETTINGS.get(type);
    }

    public UserNotificationType getType() {
        return type;
    }

    /**
     * Builds a two-column MigLayout with a fixed left column and a growing right column. Which
     * parts appear depends on the type, isConfigurable and the user's feature permissions.
     */
    private ChapterContentPanel layoutContent() {
        JPanel panel =
            UIName.set(new JPanel(new MigLayout("ins 0, fill", "[] [grow]")), "NotificationsPreferencesChapter.2");
        final boolean announcementOrSystemLogin = type == UserNotificationType.ANNOUNCEMENT || type == UserNotificationType.SYSTEM_LOGIN;
        final boolean rollingStrategyEvents = type == UserNotificationType.ROLLING_STRATEGY_EVENTS;
        final boolean alertEvents = type == UserNotificationType.ALERTS;

        final String leftPanelText;

        // Alerts and rolling-strategy events have fixed titles; every other type formats its
        // header, e.g. "Settings for chats" for CHAT_MESSAGE_EVENTS.
        if (alertEvents) {
            leftPanelText = ALERT_SETTINGS;
        } else if (rollingStrategyEvents) {
            leftPanelText = HOW_TO_NOTIFY;
        } else {
            leftPanelText = String.format(SETTINGS_FOR, getHeaderText());
        }
        // The preferred width is raised to at least the width of the border title plus five
        // letters, measured in the panel's current font. The height is left as the layout computes
        // it.
        JPanel leftPanel =
            (JPanel) UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.5f)) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    FontMetrics fm = getFontMetrics(getFont());
                    @NonNls String widthText = leftPanelText + "AAAAA";
                    if (size.width < fm.stringWidth(widthText)) {
                        size.width = fm.stringWidth(widthText);
                    }
                    return size;
                }
            }, "NotificationsPreferencesChapter.11");
        leftPanel.setBorder(new SeahorseTitledBorder(leftPanelText));

        JPanel rightPanel = UIName.set(new JPanel(new BorderLayout()), "NotificationsPreferencesChapter.4");

        // Configurable types other than rolling strategies get the fields title and the only sound
        // checkbox. Sound therefore never appears for non-configurable types or for rolling
        // strategies.
        if (type.isConfigurable()) {
            if (rollingStrategyEvents) {
                rightPanel.setBorder(new SeahorseTitledBorder(WHEN_TO_NOTIFY));
            } else {
                final String rightPanelText = String.format(FIELDS_TO_INCLUDE_FOR, getHeaderText());
                rightPanel.setBorder(new SeahorseTitledBorder(rightPanelText));
                //noinspection SpellCheckingInspection
                JPanel soundPanel = UIName.set(new JPanel(new MigLayout("ins 0", "[] 5 [] 5 []")), "NotificationsPreferencesChapter.9");
                chkPlaySound = registry.createCheckBox(SOUND_ON_TRIGGER);
                soundPanel.add(chkPlaySound);
                leftPanel.add(soundPanel);
            }

        }
        // Chat messages and account updates get no email box, so setEmailEnabled and
        // isEmailSelected treat them as having none.
        if (!isEmailHidden()) {
            chkSendEmail = createCheckBoxWithValidator(SEND_E_MAIL);
            leftPanel.add(chkSendEmail);
        }
        // SMS is hidden only for chat messages. Announcement, system login and rolling-strategy
        // chapters get one "Send SMS" box stored as chkSmsMarketHours when either permission is
        // held; e.g. a user with only SMS_AMH still gets that single box, and createSettings
        // reports it as market-hours SMS with after-hours false. Other types get one box per
        // permission held, or none.
        if (!isSmsHidden()) {
            boolean smsDmhAllowed = passport.isAllowed(FeaturePermission.SMS_DMH);
            boolean smsAmhAllowed = passport.isAllowed(FeaturePermission.SMS_AMH);
            if ((announcementOrSystemLogin || rollingStrategyEvents) && (smsDmhAllowed || smsAmhAllowed)) {
                // single "all times" checkbox
                chkSmsMarketHours = registry.createCheckBox(SEND_SMS);
                leftPanel.add(chkSmsMarketHours);
            }
            else {
                // two checkboxes for DMH and AMH
                if (smsDmhAllowed) {
                    chkSmsMarketHours = registry.createCheckBox(SEND_SMS_DURING_US_MARKET_HOURS);
                    leftPanel.add(chkSmsMarketHours);
                }
                if (smsAmhAllowed) {
                    chkSmsAfterMarketHours = registry.createCheckBox(SEND_SMS_AFTER_US_MARKET_HOURS);
                    leftPanel.add(chkSmsAfterMarketHours);
                }
            }
        }

        // In the SYSTEM_LOGIN chapter the push box is disabled through the registry and then
        // handed to the parent's working-strategy check.
        if (passport.isAllowed(FeaturePermission.IOS_PUSH_NOTIFICATIONS)) {
            chkPush = registry.createCheckBox(SEND_PUSH_TO_MOBILE_DEVICES);
            leftPanel.add(chkPush);
            if (type == UserNotificationType.SYSTEM_LOGIN) {
                registry.setEnabled(chkPush, false);
                parent.checkForWorkingStrategy(chkPush);
            }
        }

        // These two boxes exist only for alerts and are stored as user properties, not in the
        // notification settings.
        if (alertEvents) {
            chkOppositeAlerts = registry.createCheckBox(OPPOSITE_ALERTS_ARE_SILENT_BY_DEFAULT);
            leftPanel.add(chkOppositeAlerts);
            chkSwitchToAlertBook = registry.createCheckBox(TradingUserProperty.ALERT_SWITCH_TO_ALERT_BOOK.getGuiName());
            leftPanel.add(chkSwitchToAlertBook);
        }

        panel.add(leftPanel, "aligny top, growy");

        // Only rolling-strategy and configurable types add the right panel; other types show the
        // left panel alone.
        if (rollingStrategyEvents) {
            rightPanel.add(pnlRollingStrategyEventFields = UIName.set(new RollingStrategyEventsSelectorPanel(registry), "NotificationsPreferencesChapter.7"), BorderLayout.CENTER);
            panel.add(rightPanel, "aligny top, grow");
        } else if (type.isConfigurable()) {
            // Fixed sample prefix for the preview; composeReport fills every chosen field with
            // "0". The listener reads the preview field when it fires, not when it is created.
            @NonNls final String preText =
                alertEvents ? "ALERT ON 123 is triggered " : "#123456, +10 @0 ";
            AlertFieldsSelectorPanel.FieldsListener fieldsListener = new AlertFieldsSelectorPanel.FieldsListener() {
                @Override
                public void fieldsChanged(List<AlertField> currentFields) {
                    String previewText =
                        AlertParser.composeReport(currentFields, preText, "", fieldName -> "0");
                    preview.setText(previewText);
                }
            };
            rightPanel.add(pnlFields = UIName.set(new AlertFieldsSelectorPanel(alertEvents, fieldsListener, registry), "NotificationsPreferencesChapter.1"), BorderLayout.CENTER);
            panel.add(rightPanel, "aligny top, grow");

            panel.add(UIName.set(new JLabel(SAMPLE_MESSAGE), "NotificationsPreferencesChapter.3"), "newline, span");

            preview = UIName.set(new MultilineLabel(true), "NotificationsPreferencesChapter.5");
            JScrollPane previewPanel = UIName.set(new JScrollPane(preview, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "NotificationsPreferencesChapter.10");
            // Keeps the natural width but limits the height to one row; scroll bars appear as
            // needed.
            previewPanel.setPreferredSize(new Dimension(previewPanel.getPreferredSize().width, LAFUtil.getRowHeight()));
            panel.add(previewPanel, "newline, span, grow, push");
            // The warning about multiple messages is shown only when at least one SMS box exists.
            if (chkSmsMarketHours != null || chkSmsAfterMarketHours != null)
            {
                panel.add(UIName.set(new JLabel(MULTIPLE_SMS_WARNING), "NotificationsPreferencesChapter.6"), "newline, span");
            }
        }

        // The chapter, the built panel and the per-type notification text are handed to
        // ChapterContentPanel, whose section availability setSelected later toggles.
        return UIName.set(new ChapterContentPanel(this, panel, getChapterSettings().notificationForText), "NotificationsPreferencesChapter.8");
    }

    /**
     * The action listener runs checkNotificationWarning after each click, once the new checked
     * state is set.
     */
    private CustomCheckBox createCheckBoxWithValidator(String text) {
        CustomCheckBox checkbox = registry.createCheckBox(text);
        checkbox.addActionListener(action -> checkNotificationWarning(checkbox));
        return checkbox;
    }

    private String getHeaderText() {
        return getChapterSettings().header;
    }

    private boolean isSmsHidden() {
        return type == UserNotificationType.CHAT_MESSAGE_EVENTS;
    }

    private boolean isEmailHidden() {
        return type == UserNotificationType.CHAT_MESSAGE_EVENTS || type == UserNotificationType.ACCOUNT_UPDATES;
    }

    private boolean isHKUser() {
        return passport.isHKUser();
    }

    /**
     * The two types for which Hong Kong users have email forced on and disabled, and whose
     * unchecking can raise the enrollment warning.
     */
    boolean isAffectedTypeForEmail() {
        return type == UserNotificationType.SYSTEM_LOGIN || type == UserNotificationType.ORDER_FILLS;
    }

    /**
     * Each SMS box is enabled only if the phone is confirmed and this is not the rolling-strategy
     * chapter while a rolling strategy is running. After that the parent may still adjust it
     * through checkForWorkingStrategy.
     */
    public void setSmsEnabled(UserNotificationConfig config) {
        if (chkSmsMarketHours != null) {
            registry.setEnabled(chkSmsMarketHours, config.isPhoneConfirmed() && !disableRollingStrategySettingsAnyway());
            parent.checkForWorkingStrategy(chkSmsMarketHours);
        }
        if (chkSmsAfterMarketHours != null) {
            registry.setEnabled(chkSmsAfterMarketHours, config.isPhoneConfirmed() && !disableRollingStrategySettingsAnyway());
            parent.checkForWorkingStrategy(chkSmsAfterMarketHours);
        }
    }

    private boolean disableRollingStrategySettingsAnyway() {
        return parent.hasWorkingRollingStrategy() &&
                type == UserNotificationType.ROLLING_STRATEGY_EVENTS;
    }

    /**
     * Enabled needs a confirmed email, no running rolling strategy for this chapter, and not a
     * Hong Kong user on an affected type. For example, a Hong Kong user in ORDER_FILLS gets a
     * disabled box even with a confirmed address. For a Hong Kong user whose box is disabled for
     * another reason, the tooltip is set but a click shows no popup.
     */
    public void setEmailEnabled(UserNotificationConfig config) {
        if (chkSendEmail == null)
            return;
        boolean enabled = config.isAnyEmailConfirmed() && !disableRollingStrategySettingsAnyway() &&
                (!isHKUser() || !isAffectedTypeForEmail());
        registry.setEnabled(chkSendEmail, enabled);
        parent.checkForWorkingStrategy(chkSendEmail);
        if (isHKUser() && !enabled) {
            chkSendEmail.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (isAffectedTypeForEmail()) {
                        JLabel text = new JLabel(SEND_EMAIL_DISABLED_TOOL_TIP);
                        parent.showPopup(e, text);
                    }
                }
            });
            chkSendEmail.setToolTipText(SEND_EMAIL_DISABLED_TOOL_TIP);
        }
    }

    private boolean isEmailSelected() {
        return chkSendEmail != null && chkSendEmail.isSelected();
    }

    /**
     * True only in the chapter whose type matches, while it is selected and its email box is
     * checked.
     */
    public boolean hasEmailNotificationMethod(UserNotificationType notificationType) {
        return type == notificationType && isSelected() && isEmailSelected();
    }

    /**
     * Applies only to non-Hong Kong users on affected types, and only when the click has just
     * unchecked the box.
     */
    private void checkNotificationWarning(CustomCheckBox affectedCheckBox) {
        if (isAffectedTypeForEmail() && !isHKUser() && !affectedCheckBox.isSelected() )
            showEmailDisabledWarning(parent, affectedCheckBox, type);
    }

    /**
     * If the parent still reports enrollment with the box unchecked, nothing happens. Otherwise
     * the box is briefly toggled back to ask about enrollment with the box as it was before the
     * click, then restored, and the warning is shown only if that earlier state was enrolled, that
     * is, when this uncheck is what ends enrollment.
     */
    private static void showEmailDisabledWarning(NotificationsPreferencesSettings settings, CustomCheckBox affectedCheckBox, UserNotificationType notificationType) {
        boolean nextEnrollmentState = settings.isEnrolled(notificationType);
        if (! nextEnrollmentState) {
            affectedCheckBox.toggleSelected();
            boolean originalEnrollmentState = settings.isEnrolled(notificationType);
            affectedCheckBox.toggleSelected();
            if (originalEnrollmentState) {
                settings.showNotificationWarningForHKUser(notificationType);
            }

        }
    }

    /**
     * Returns the per-type title, which serves as this chapter's display text.
     */
    @Override
    public String toString() {
        return getChapterSettings().title;
    }

    /**
     * Immutable per-type texts and sound property held in SETTINGS.
     */
    static class ChapterSettings {

        final String title;

        /**
         * Fills the %s in SETTINGS_FOR and FIELDS_TO_INCLUDE_FOR.
         */
        final String header;

        /**
         * Passed to ChapterContentPanel when the chapter is laid out.
         */
        final String notificationForText;

        /**
         * May be null; it is read only when a sound checkbox exists.
         */
        final AbstractProperty.Bool playSoundProperty;

        ChapterSettings(String title, String header, String notificationForText, AbstractProperty.Bool playSoundProperty) {
            this.title = title;
            this.header = header;
            this.notificationForText = notificationForText;
            this.playSoundProperty = playSoundProperty;
        }
    }

}
