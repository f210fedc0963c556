/*
 * Shows the alert notification choices as checkboxes plus a sound picker and keeps them in step
 * with an AlertNotifyWithModel. A click on any checkbox sends all five states to the model, which
 * fires its change listeners; updateData then re-reads every value and enabled state from the
 * model. Picks in the sound panel go straight to the model's sound tag, and when the model
 * receives a new alert the sound panel shows that alert's tag.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseTitledBorder;
import com.fenvetro.tos.ui.user.alert.SoundPanel;
import com.fenvetro.tos.ui.user.alert.dialog.MockOrderDataNode;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AlertNotifyWithPanel extends JPanel {

    private static final String EMAIL_CHECKBOX = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertNotifyWithPanel.EmailCheckbox",
            "Send an e-mail to all specified e-mail addresses");
    private static final String SMS_MARKET_CHECKBOX = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertNotifyWithPanel.SmsMarketCheckbox",
            "Send text messages during US market hours");
    private static final String SMS_AFTER_MARKET_CHECKBOX = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertNotifyWithPanel.SmsAfterMarketCheckbox",
            "Send text messages after US market hours");
    private static final String PUSH_MOBILE_CHECKBOX = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertNotifyWithPanel.PushMobileCheckbox",
            "Send push notifications to mobile devices");
    private static final String PLAY_SOUND_CHECKBOX = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertNotifyWithPanel.PlaySoundCheckbox",
            "Play Sound: ");
    private static final String BORDER_TITLE = LocalizerHook.getString_u(
            "userbase.alert.dialog.common.AlertNotifyWithPanel.BorderTitle",
            "When this alert is triggered:");
    private final ContextDescriptor cd;

    private final JCheckBox email = UIName.set(new JCheckBox(EMAIL_CHECKBOX), "AlertNotifyWithPanel.8");
    private final JCheckBox smsMarket = UIName.set(new JCheckBox(SMS_MARKET_CHECKBOX), "AlertNotifyWithPanel.2");
    private final JCheckBox smsAfterMarket = UIName.set(new JCheckBox(SMS_AFTER_MARKET_CHECKBOX), "AlertNotifyWithPanel.5");
    private final JCheckBox pushMobile = UIName.set(new JCheckBox(PUSH_MOBILE_CHECKBOX), "AlertNotifyWithPanel.9");
    private final JCheckBox sound = UIName.set(new JCheckBox(PLAY_SOUND_CHECKBOX), "AlertNotifyWithPanel.7");

    private final AlertNotifyWithModel model;
    /**
     * Created in getEnabledContent, so it is set before the constructor registers setAlertData,
     * which dereferences it.
     */
    private SoundPanel soundPanel;

    public AlertNotifyWithPanel(ContextDescriptor cd, AlertNotifyWithModel model) {
        super(new BorderLayout());
        this.cd = cd;
        this.model = model;
        // Must run before the listeners below, since it creates soundPanel and seeds the model's
        // sound tag.
        add(getEnabledContent(), BorderLayout.CENTER);
        // Each listener sends all five states, not only the one clicked, because
        // updateNotificationConfig takes them together.
        email.addActionListener(e -> updateConfig());
        smsMarket.addActionListener(e -> updateConfig());
        smsAfterMarket.addActionListener(e -> updateConfig());
        pushMobile.addActionListener(e -> updateConfig());
        sound.addActionListener(e -> updateConfig());
        // Syncs the checkboxes once now; later syncs come from the change listener registered
        // below.
        updateData(this.model);
        model.addAlertListener(this::setAlertData);
        model.addChangeListener(()->updateData(model));
    }

    private void setAlertData(AlertData alertData) {
        soundPanel.refreshSoundTag(alertData.getSoundTag());
    }

    private void updateData(AlertNotifyWithModel model) {
        // Enabling and selecting are set independently, so a checkbox disabled for lack of an
        // e-mail, phone or permission still shows whatever the model holds; each SMS box needs
        // both a phone and its matching permission.
        sound.setSelected(model.isPlaySound());
        email.setEnabled(model.isAnyEmailDefined());
        email.setSelected(model.isSendEmail());
        smsMarket.setEnabled(model.isPhoneDefined() && model.isSmsOnMarketAllowed());
        smsMarket.setSelected(model.sendSMSOnMarket());
        smsAfterMarket.setEnabled(model.isPhoneDefined() && model.isSmsAfterMarketAllowed());
        smsAfterMarket.setSelected(model.sendSMSAfterMarket());
        pushMobile.setSelected(model.sendPush());
        pushMobile.setEnabled(model.isPushEnabled());
    }

    private void updateConfig() {
        model.updateNotificationConfig(sound.isSelected(), email.isSelected(), smsMarket.isSelected(),
                smsAfterMarket.isSelected(), pushMobile.isSelected());
    }

    private JPanel getEnabledContent() {
        JPanel enabledContent = UIName.set(new JPanel(new VerticalLineLayout()), "AlertNotifyWithPanel.3");

        JPanel sndPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(.5f)), "AlertNotifyWithPanel.1");
        sndPanel.add(sound);
        soundPanel = UIName.set(new SoundPanel(cd, new MockOrderDataNode()), "AlertNotifyWithPanel.4");
        // Later picks in the sound panel go to the model; the next line seeds the model with the
        // panel's starting tag so both agree before any pick.
        soundPanel.setSoundTagListener(model::setSoundTag);
        model.setSoundTag(soundPanel.getSoundTag());
        // The sound checkbox thus has two action listeners: this one calls refreshSoundTag with
        // null, and the constructor's one pushes the config.
        sound.addActionListener(e -> soundPanel.refreshSoundTag(null));
        sndPanel.add(soundPanel);

        enabledContent.add(sndPanel);
        // The delivery checkboxes are stacked under the sound row, and the titled border wraps
        // both.
        JPanel wrapper = UIName.set(new JPanel(new SeahorseVerticalLineLayout(.8f)), "AlertNotifyWithPanel.6");
        wrapper.add(email);
        wrapper.add(smsMarket);
        wrapper.add(smsAfterMarket);
        wrapper.add(pushMobile);

        enabledContent.add(wrapper);
        enabledContent.setBorder(new SeahorseTitledBorder(BORDER_TITLE));

        return enabledContent;
    }

}
