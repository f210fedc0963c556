/*
 * Shows the current notification status for rolling-strategy events, with a link to the
 * notification preferences. Whenever the user notification config property fires, it derives the
 * rolling-strategy settings and recomputes the notification type. It then refills the chosen
 * methods and events, rewrites the text, and asks the parent strategy editor to refresh, which can
 * then read isWarning.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.data.notifications.settings.RollingStrategyEventSettings;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;
import com.fenvetro.tos.enums.RollingStrategyEvent;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.controls.selections.SelectedText;
import com.fenvetro.tos.ui.user.controls.selections.SelectedTextUtil;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.prefs.NotificationsPreferencesTab;
import com.fenvetro.tos.ui.user.prefs.PreferencesDialog;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

final class NotificationPanel extends JPanel implements PropertyListener, ActionListener {
    private static final long serialVersionUID = -2408523641655565109L;

    private static final String EDIT_NOTIFICATION_SETTINGS = LocalizerHook.getString_u(
            "userbase.ccroller.NotificationPanel.EditNotificationSettings", "Edit Notification Settings");

    private final ContextDescriptor cd;
    private final StrategyEditorPanel parent;
    /**
     * Methods the settings ask for, filled whether or not they are verified. The EnumSet keeps
     * them in NotifyMethod declaration order, which is the order they are listed in the text.
     */
    private final Set<NotifyMethod> notifyMethods = EnumSet.noneOf(NotifyMethod.class);
    /**
     * Events chosen in the settings, kept in RollingStrategyEvent declaration order for the
     * sentence built by NotificationType.
     */
    private final Set<RollingStrategyEvent> events = EnumSet.noneOf(RollingStrategyEvent.class);
    /**
     * Stays NO_NOTIFY_METHODS until the first non-null config arrives.
     */
    private NotificationType notificationType = NotificationType.NO_NOTIFY_METHODS;
    private final MultilineLabelPane textPane = UIName.set(new MultilineLabelPane(true), "NotificationPanel.2");
    private final BlueLinkLabel hyperlink = UIName.set(new BlueLinkLabel(EDIT_NOTIFICATION_SETTINGS), "NotificationPanel.1");

    public NotificationPanel(ContextDescriptor cd, StrategyEditorPanel parent) {
        super(new SeahorseBorderLayout(0.0F, 0.5F));
        setBorder(FormConst.createInnerGapBorder());

        this.cd = cd;
        this.parent = parent;

        init();
        addListeners();
    }

    private void addListeners() {
        cd.addAndFireListener(UserNotificationProperties.KEY, this);
        hyperlink.addActionListener(this);
    }

    public boolean isWarning() {
        // Warns when no method is chosen or the type is anything other than
        // NOTIFY_METHOD_AVAILABLE. For example, e-mail chosen with no verified contact yields
        // NO_VERIFIED_METHODS and so a warning.
        return notifyMethods.isEmpty() || notificationType != NotificationType.NOTIFY_METHOD_AVAILABLE;
    }

    private void init() {
        hyperlink.setHorizontalAlignment(SwingConstants.RIGHT);

        add(textPane, BorderLayout.CENTER);
        add(hyperlink, BorderLayout.SOUTH);
    }

    private void update(UserNotificationConfig config) {
        RollingStrategyEventSettings settings = (RollingStrategyEventSettings)UserNotificationSettingsBuilder.
            createSettings(UserNotificationType.ROLLING_STRATEGY_EVENTS, config);
        notificationType = NotificationType.getNotificationType(settings, config);
        // Both sets are cleared and refilled on every update, so they reflect only the latest
        // config.
        notifyMethods.clear();

        if (settings.isSendEmail()) {
            notifyMethods.add(NotifyMethod.EMAIL);
        }
        if (settings.isSendSms(true)) {
            notifyMethods.add(NotifyMethod.SMS);
        }
        if (settings.isSendPush()) {
            notifyMethods.add(NotifyMethod.PUSH);
        }
        events.clear();
        events.addAll(settings.getColumns());

        SelectedText text = NotificationType.getNotificationText(notificationType, notifyMethods, events);
        SelectedTextUtil.setFormattedText(textPane, text);

        // Called last, after the type and sets are current, so the parent sees the new state when
        // it checks isWarning.
        parent.updateNotification();
    }

    private void onHyperlink() {
        // The startup chapter is set before the dialog is built so that it opens on the
        // rolling-strategy events section; the dialog's owner is the window stored for this
        // context's detached frame.
        NotificationsPreferencesTab.setStartupChapter(UserNotificationType.ROLLING_STRATEGY_EVENTS);
        new PreferencesDialog(cd, (Window) DetachedFrame.KEY.getValue(cd), PreferencesPanel.NOTIFICATIONS_NAME);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserNotificationProperties.KEY) {
            UserNotificationConfig config = UserNotificationProperties.KEY.getValue(cd);
            // A null config is ignored, leaving the previous text and state on screen.
            if (config == null) {
                return;
            }
            update(config);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == hyperlink) {
            onHyperlink();
        }
    }
}
