/*
 * Keeps the alert notification settings that the alert dialog edits. Delivery channels (e-mail,
 * SMS during and after market hours, push), alert fields and the enabled flag live in a settings
 * builder, next to a play-sound flag and the chosen sound tag. It loads the user's stored config
 * from the context, asks for a fresh copy when created, and refreshes itself when requestCompleted
 * gets the reply. Views read the getters and call the update methods; change listeners hear of
 * every settings change and alert listeners hear of each newly loaded alert. save sends only the
 * ALERTS entry, and only when it differs from the loaded settings, and stores the sound flag as a
 * user property.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.data.notifications.settings.OrderSettings;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;

public class AlertNotifyWithModel {
    /**
     * Context key whose value, when set, is used as the request processor instead of a newly
     * created one.
     */
    public static final PropertyKey<NotifyFieldsRequestProcessor> REQUEST_PROCESSOR_FOR_TESTS = new PropertyKey<>(NotifyFieldsRequestProcessor.class);
    public static final UserNotificationType NOTIFICATION_TYPE = UserNotificationType.ALERTS;
    protected final ContextDescriptor cd;
    private final JComponent parent;
    protected final NotifyFieldsRequestProcessor requestProcessor;
    private final List<Consumer<AlertData>> alertListeners;
    private final List<Runnable> changeListeners;
    private final AlertModel alertModel;
    protected boolean isPlaySound;
    private boolean isAnyEmailDefined;
    private boolean isPhoneDefined;
    private boolean isSmsOnMarketAllowed;
    private boolean isSmsAfterMarketAllowed;
    private boolean isPushEnabled;
    /**
     * Settings as last loaded; isSettingsChanged compares the builder against it, and it stays
     * null until a config is present in the context.
     */
    private OrderSettings original;
    private UserNotificationConfig userConfig;
    /**
     * Holds the edits in progress; updateSettings reinitializes it from original, so any reload
     * discards unsaved changes.
     */
    private final UserNotificationSettingsBuilder currentBuilder = new UserNotificationSettingsBuilder();
    private SoundTag soundTag;

    public AlertNotifyWithModel(ContextDescriptor cd, JComponent parent) {
        this(cd, parent, null);
    }

    public AlertNotifyWithModel(ContextDescriptor cd, JComponent parent, AlertModel alertModel) {
        this.cd = cd;
        this.parent = parent;
        this.alertModel = alertModel;
        changeListeners = new ArrayList<>();
        alertListeners = new ArrayList<>();
        // A processor stored under the key wins; otherwise a new one is created with this model.
        requestProcessor = REQUEST_PROCESSOR_FOR_TESTS.getValue(cd) != null ?
                REQUEST_PROCESSOR_FOR_TESTS.getValue(cd) :
                new NotifyFieldsRequestProcessor(cd, this);
        // Runs before any listener is registered, so its fireChangeListeners call notifies no one
        // here; with no cached config the flags stay false until the GET reply arrives.
        updateSettings();
        notifyAlertModel();
        // Asks for the current config even when one is cached; the reply is handled in
        // requestCompleted.
        requestProcessor.invokeMethod(NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG,
                UserPassportProperty.lookup(cd).getUserKey());
    }

    private void updateSettings() {
        userConfig = UserNotificationProperties.KEY.getValue(cd);
        // With no config in the context, original, the builder and every flag keep their previous
        // values.
        if (userConfig == null) {
            return;
        }
        original = (OrderSettings) UserNotificationSettingsBuilder.createSettings(NOTIFICATION_TYPE, userConfig);
        currentBuilder.initialize(original);
        isPlaySound = UserProperties.get(cd, TradingUserProperty.ALERT_SOUND);
        isAnyEmailDefined = userConfig.isAnyEmailDefined();
        isPhoneDefined = userConfig.isPhoneDefined();
        isSmsOnMarketAllowed = UserPassportProperty.isAllowed(cd, FeaturePermission.SMS_DMH);
        isSmsAfterMarketAllowed = UserPassportProperty.isAllowed(cd, FeaturePermission.SMS_AMH);
        isPushEnabled = UserPassportProperty.isAllowed(cd, FeaturePermission.IOS_PUSH_NOTIFICATIONS);
        // Listeners such as the panel re-read every getter at this point.
        fireChangeListeners();
    }

    private void notifyAlertModel() {
        if (alertModel != null) {
            alertModel.setAlertNotifyWithModel(this);
        }
    }

    public void addChangeListener(Runnable onChange) {
        changeListeners.add(onChange);
    }

    protected void fireChangeListeners() {
        changeListeners.forEach(Runnable::run);
    }

    /**
     * Copies the chosen tag onto the alert only when a tag is chosen and differs from the alert's,
     * and returns true so the caller knows the alert changed; e.g. a null chosen tag returns false
     * and leaves the alert untouched.
     */
    public boolean updateAlertData(AlertData alert) {
        if (soundTag != null && ! soundTag.equals(alert.getSoundTag())) {
            alert.setSoundTag(soundTag);
            return true;
        }
        return false;
    }

    public void setAlert(AlertData alert) {
        // Reloads the stored settings first, dropping unsaved edits, then adopts the alert's sound
        // tag before telling alert listeners.
        updateSettings();
        if (alert != null) {
            setSoundTag(alert.getSoundTag());
            fireAlertListeners(alert);
        }
    }

    private void fireAlertListeners(AlertData alert) {
        alertListeners.forEach(consumer -> consumer.accept(alert));
    }

    public void addAlertListener(Consumer<AlertData> consumer) {
        alertListeners.add(consumer);
    }

    public void setSoundTag(SoundTag soundTag) {
        this.soundTag = soundTag;
    }

    public boolean isEnabled() {
        return currentBuilder.isEnabled();
    }

    public boolean isAnyEmailDefined() {
        return isAnyEmailDefined;
    }

    public boolean isPhoneDefined() {
        return isPhoneDefined;
    }

    public boolean isSmsOnMarketAllowed() {
        return isSmsOnMarketAllowed;
    }

    public boolean isSmsAfterMarketAllowed() {
        return isSmsAfterMarketAllowed;
    }

    public boolean isPushEnabled() {
        return isPushEnabled;
    }

    public void setNotificationEnabled() {
        currentBuilder.setEnabled(true);
        fireChangeListeners();
    }

    public void updateNotificationConfig(boolean isPlaySound, boolean isSendEmail, boolean sendSmsOnMarket,
            boolean sendSmsAfterMarket, boolean sendPush) {
        currentBuilder.setSendEmail(isSendEmail);
        currentBuilder.setSendSmsMarketHours(sendSmsOnMarket);
        currentBuilder.setSendSmsAfterMarketHours(sendSmsAfterMarket);
        currentBuilder.setSendPush(sendPush);
        this.isPlaySound = isPlaySound;
        fireChangeListeners();
    }

    public void save() {
        // When not connected, nothing is saved, not even the sound flag.
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }
        if (userConfig != null && isSettingsChanged()) {
            // Copies every notification type so the update request carries the full map with only
            // the ALERTS entry replaced.
            Map<UserNotificationType, String> settings = new EnumMap<>(userConfig.getConfigurations());
            settings.put(UserNotificationType.ALERTS, currentBuilder.build(UserNotificationType.ALERTS).format());
            requestProcessor.invokeMethod(NotificationConfigDescriptor.UPDATE_NOTIFICATION_CONFIG,
                    UserKey.createById(userConfig.getUserId()), settings);
        }
        // The sound flag is not part of the builder, so it is compared and stored separately, even
        // when userConfig is null.
        if (isPlaySound != UserProperties.get(cd, TradingUserProperty.ALERT_SOUND)) {
            UserProperties.set(cd, TradingUserProperty.ALERT_SOUND, isPlaySound);
        }
    }

    private boolean isSettingsChanged() {
        return !currentBuilder.isEqual(original);
    }

    /**
     * Unlike the other update method, this one fires no change listeners.
     */
    public void updateNotificationConfig(List<AlertField> fields) {
        currentBuilder.setFields(fields);
    }

    public void requestCompleted(Request request) {
        // A failed request only shows a warning; the model keeps its current state.
        if (request.checkError()) {
            Dialogs.showWarning(parent, request.getError().getMessage());
            return;
        }
        if (request.getMethod() == NotificationConfigDescriptor.UPDATE_NOTIFICATION_CONFIG ||
                request.getMethod() == NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG) {
            // Both GET and UPDATE replies carry the resulting config; it must be stored in the
            // context first because updateSettings re-reads it from there and rebuilds original
            // and the builder.
            userConfig = (UserNotificationConfig) request.getResult();
            original = (OrderSettings) UserNotificationSettingsBuilder.createSettings(NOTIFICATION_TYPE, userConfig);
            UserNotificationProperties.KEY.setValue(cd, userConfig);
            updateSettings();
        }
    }

    public boolean isPlaySound() {
        return isPlaySound;
    }

    public boolean isSendEmail() {
        return currentBuilder.isSendEmail();
    }

    public boolean sendSMSOnMarket() {
        return currentBuilder.isSendSmsMarketHours();
    }

    public boolean sendSMSAfterMarket() {
        return currentBuilder.isSendSmsAfterMarketHours();
    }

    public boolean sendPush() {
        return currentBuilder.isSendPush();
    }

    public List<AlertField> getAlertField() {
        return currentBuilder.getFields();
    }

}
