/*
 * Lets the user pick an interface language and a notifications language from the ClientLanguage
 * values, and applies both picks in save. The interface choice is read from and written to the
 * AbstractStartOptionsManager as a locale language tag, and its row appears only when that manager
 * is non-null. The notifications choice starts from the language stored in
 * UserNotificationProperties for the context, and a change is sent to the server through a
 * Request. Picking any language other than EN_US in either box shows a shared help balloon with
 * the disclaimer, and switching back to EN_US hides it.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.ClientLanguage;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.plaf.TosComponentFactory;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;

import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class LanguageSettingsPanel extends SimpleUserPropertyPanel<DefaultPropertyManager> {
    private static final String INTERFACE_LANGUAGE = LocalizerHook.getString_u("userbase.prefs.LanguageSettingsPanel.InterfaceLanguage", "Interface language");
    private static final String NOTIFICATIONS_LANGUAGE = LocalizerHook.getString_u("userbase.prefs.LanguageSettingsPanel.NotificationsLanguage", "Notifications language");
    private static final String INTERFACE_LANGUAGE_HINT = LocalizerHook.getString_u("userbase.prefs.LanguageSettingsPanel.InterfaceLanguageHint", "Changes will take effect after application restart");
    private static final String NOTIFICATIONS_LANGUAGE_HINT = LocalizerHook.getString_u("userbase.prefs.LanguageSettingsPanel.NotificationsLanguageHint", "In e-mail, SMS, and push notifications");
    /**
     * Shown inside the help balloon; the html and br tags make the JLabel break the text over
     * several lines.
     */
    private static final LocalizableString DISCLAIMER =
        new LocalizableString("userbase.prefs.LanguageSettingPanel.Disclaimer",
            "<html>English text shall prevail<br />" +
                "in the event of any<br />" +
                "inconsistency between<br />" +
                "English and Chinese texts.");

    /**
     * Used both to read the stored notification settings and to send the language update request.
     */
    private final ContextDescriptor cd;
    /**
     * Supplies the user key sent with the notifications language update.
     */
    private final UserPassport preferencesOwner;
    private final AbstractStartOptionsManager cfg;
    private final JComboBox<ClientLanguage> interfaceComboBox;
    private final JComboBox<ClientLanguage> notificationsComboBox;
    /**
     * Not final, but assigned in the constructor before any selection is set; the combo listeners
     * read these fields when they fire, not when they are registered.
     */
    private BalloonTipController interfaceBalloonTipController;
    private BalloonTipController notificationsBalloonTipController;

    public LanguageSettingsPanel(ContextDescriptor cd, UserPassport preferencesOwner, AbstractStartOptionsManager cfg) {
        // Passes an empty manager list: the rows are laid out by addContent, and the values are
        // written by save rather than through property managers.
        super(Collections.emptyList());
        this.cd = cd;
        this.cfg = cfg;
        this.preferencesOwner = preferencesOwner;
        interfaceComboBox = new JComboBox<>(ClientLanguage.getValues());
        notificationsComboBox = new JComboBox<>(ClientLanguage.getValues());
        interfaceComboBox.addActionListener(e -> toggleBalloon(interfaceComboBox, interfaceBalloonTipController));
        notificationsComboBox.addActionListener(e -> toggleBalloon(notificationsComboBox, notificationsBalloonTipController));

        // One balloon instance is shared by both controllers, each anchored to its own combo box.
        BalloonTip balloonTip = new HelpBalloonTip();
        balloonTip.add(new JLabel(DISCLAIMER.getLocalized()));

        interfaceBalloonTipController = new BalloonTipController(balloonTip, interfaceComboBox, true);
        notificationsBalloonTipController = new BalloonTipController(balloonTip, notificationsComboBox, true);

        // With no start-options manager, the interface box keeps its initial selection and is
        // neither shown nor saved.
        if (cfg != null)
            interfaceComboBox.setSelectedItem(cfg.getClientLanguage());

        // Maps the stored UserLanguage to the matching ClientLanguage, so the box opens on the
        // value held for this context.
        notificationsComboBox
            .setSelectedItem(ClientLanguage.getLanguageForUserLanguage(UserNotificationProperties.KEY.getValue(cd).getLanguage()));
    }

    @Override
    protected void addContent(PreferencesPanelLayoutFillHelper fillHelper) {
        if (cfg != null) {
            fillHelper.addProperty(INTERFACE_LANGUAGE, interfaceComboBox);
            fillHelper.addPropertyWithoutLabel(true, TosComponentFactory.createHint(INTERFACE_LANGUAGE_HINT));
        }

        fillHelper.addProperty(NOTIFICATIONS_LANGUAGE, notificationsComboBox);
        fillHelper.addPropertyWithoutLabel(true, TosComponentFactory.createHint(NOTIFICATIONS_LANGUAGE_HINT));
    }

    public void save() {
        ClientLanguage newInterfaceLanguage = (ClientLanguage) interfaceComboBox.getSelectedItem();

        // Writes the tag only when the chosen locale differs from the current one, so saving
        // without a change leaves the start options untouched.
        if (cfg != null && !cfg.getLanguageLocale().equals(newInterfaceLanguage.getLocale()))
            cfg.setLanguageTag(newInterfaceLanguage.getLocale().toLanguageTag());

        // Reads the stored language again at save time, so the comparison is made against the
        // current value rather than one cached at construction.
        ClientLanguage oldNotificationsLanguage =
            ClientLanguage.getLanguageForUserLanguage(UserNotificationProperties.KEY.getValue(cd).getLanguage());
        // No request is sent when the selection matches the stored language.
        if (!oldNotificationsLanguage.equals(notificationsComboBox.getSelectedItem()))
            updateNotificationsLanguage();
    }

    private static void toggleBalloon(JComboBox<ClientLanguage> comboBox, BalloonTipController controller) {
        if (!comboBox.getSelectedItem().equals(ClientLanguage.EN_US)) {
            controller.show(4);
        } else {
            controller.hide();
        }
    }

    private void updateNotificationsLanguage() {
        UserLanguage language = ((ClientLanguage) notificationsComboBox.getSelectedItem()).getUserLanguage();
        // The request carries the owner's user key and the chosen UserLanguage; save returns
        // without waiting for the reply, and nothing here updates the stored
        // UserNotificationProperties value.
        Request
            .send(cd, NotificationConfigDescriptor.UPDATE_LANGUAGE, new Object[] {preferencesOwner.getUserKey(), language})
            .exceptionally(throwable -> {
                // On failure, the failure message is shown as a warning over this panel; returning
                // null lets the chained stage complete normally.
                Dialogs.showWarning(this, throwable.getMessage());
                return null;
            });
    }
}
