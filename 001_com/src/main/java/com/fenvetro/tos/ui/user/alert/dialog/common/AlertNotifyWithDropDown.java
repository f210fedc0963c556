/*
 * Drop-down headed "Notify with:" whose title summarizes the notification channels switched on in
 * an AlertNotifyWithModel and whose body depends on whether notification is enabled at all. When
 * it is enabled, the body is a vertical panel holding the caller's component list; when it is
 * disabled, the body is a message with an Enable button that calls model.setNotificationEnabled.
 * The constructor runs update once and again on every model change, so the body and title follow
 * the model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AlertNotifyWithDropDown extends DropDownPanel {

    /**
     * Shown as the title both when notification is disabled and when no channel is selected.
     */
    public static final String NOTHING =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.Nothing", "Nothing");

    private static final String BUTTON =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.Button", "Notify with:");
    private static final String NOTIFICATION_DISABLED = LocalizerHook
        .getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.NotificationDisabled", "Notification for triggered alerts is disabled.");
    private static final String ENABLE_BUTTON =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.EnableButton", "Enable");
    private static final String SOUND_NOTIFICATION =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.SoundNotification", "Sound");
    private static final String EMAIL_NOTIFICATION =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.EmailNotification", "Email");
    private static final String SMS_NOTIFICATION =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.SmsNotification", "SMS");
    private static final String MOBILE_NOTIFICATION =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithDropDown.MobileNotification", "Mobile");


    protected final AlertNotifyWithModel model;
    private final JLabel title = UIName.set(new JLabel(), "AlertNotifyWithDropDown.5");
    private final JPanel disabledContent;
    private final JPanel enabledContent;

    public AlertNotifyWithDropDown(AlertNotifyWithModel model, List<JComponent> contentPanels) {
        super(BUTTON);
        this.model = model;
        createEnabledContent();
        disabledContent = getDisabledContent();
        enabledContent = createEnabledContent();
        // Caller-supplied panels are added in list order; the list is read only here, so later
        // changes to it do not reach the panel.
        contentPanels.forEach(enabledContent::add);

        setTitle(title);
        update();
        model.addChangeListener(this::update);
    }

    protected void updateEnabledState() {
        // Swaps the drop-down body between two panels that are each built once in the constructor;
        // neither is rebuilt when the model changes.
        setContent(model.isEnabled() ? enabledContent : disabledContent);
    }

    private JPanel getDisabledContent() {
        JPanel disabledContent = UIName.set(new JPanel(new OneLineFlowLayout()), "AlertNotifyWithDropDown.3");
        disabledContent.add(UIName.set(new FlatLabel(NOTIFICATION_DISABLED), "AlertNotifyWithDropDown.1"));
        JButton enableNotificationButton = UIName.set(new JButton(ENABLE_BUTTON), "AlertNotifyWithDropDown.2");
        // The button only asks the model to enable notification; the view switches only if the
        // model then notifies its change listeners.
        enableNotificationButton.addActionListener(e -> model.setNotificationEnabled());
        disabledContent.add(enableNotificationButton);
        return disabledContent;
    }

    private static JPanel createEnabledContent() {
        JPanel content = UIName.set(new JPanel(new VerticalLineLayout()), "AlertNotifyWithDropDown.4");
        content.setBorder(CreateAlertPanel.CONTENT_BORDER);
        return content;
    }

    protected void update() {
        updateEnabledState();
        updateNotificationString();
    }

    private void updateNotificationString() {
        if (!model.isEnabled()) {
            title.setText(NOTHING);
            return;
        }
        // One slot per channel, left empty when that channel is off; SMS counts when either the
        // on-market or the after-market SMS flag is set.
        final String[] text = new String[] {
            model.isPlaySound() ? SOUND_NOTIFICATION : "",
            model.isSendEmail() ? EMAIL_NOTIFICATION : "",
            model.sendSMSAfterMarket() || model.sendSMSOnMarket() ? SMS_NOTIFICATION : "",
            model.sendPush() ? MOBILE_NOTIFICATION : ""
        };
        String result = "";
        // Joins the non-empty slots with ", ": with sound and mobile on, result goes from "" to
        // "Sound" to "Sound, Mobile"; if every slot is empty, result stays empty and the title
        // falls back to NOTHING.
        for (String s : text) {
            result = s.isEmpty() ? result : result.isEmpty() ? s : result + ", " + s;
        }
        title.setText(result.isEmpty() ? NOTHING : result);
    }
}
