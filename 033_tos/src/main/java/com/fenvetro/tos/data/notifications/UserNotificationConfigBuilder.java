/*
 * Collects the fields of a user notification config in mutable form and creates an immutable
 * UserNotificationConfig from them in build(). It can start empty, with a default settings entry
 * for every notification type, or it can copy an existing config. When it copies a config, each
 * contact that is not confirmed gets a placeholder confirmation code. build() then derives the
 * confirmation bit mask from the contacts and their pending codes, so the stored confirmState is
 * overwritten rather than used.
 */
package com.fenvetro.tos.data.notifications;

import com.fenvetro.tos.data.notifications.settings.UserNotificationSettings;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;
import com.fenvetro.tos.enums.UserLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Builder for {@link UserNotificationConfig} that can modify and change any configuration option.
 *
 */
public class UserNotificationConfigBuilder {
    /**
     * Placeholder that marks a contact as not confirmed. A null or empty code means nothing is
     * pending.
     */
    private static final String UNDEFINED_CONFIRMATION_CODE = "????";

    private int userId;
    private String email1;
    private String email2;
    private String phone;
    private UserLanguage language;
    private byte confirmState;
    private String emailConfirmCode1;
    private String emailConfirmCode2;
    private String phoneConfirmCode;
    private List<MobileDevice> devices = Collections.emptyList();
    /**
     * A new builder starts with a formatted default entry for every UserNotificationType, not an
     * empty map.
     */
    private Map<UserNotificationType, String> configs = buildMigratedSettings();

    public UserNotificationConfigBuilder() {
    }

    public UserNotificationConfigBuilder(UserNotificationConfig source) {
        this.userId = source.getUserId();
        this.email1 = source.getEmail1();
        this.email2 = source.getEmail2();
        this.phone = source.getPhone();
        this.language = source.getLanguage();
        this.confirmState = source.getConfirmationState();
        // Sets a placeholder code for each contact whose confirmation bit is clear: 1 for the
        // first email, 4 for the second and 0x10 for the phone. For a source state of 0x10, only
        // the phone code stays null, so build() keeps the phone confirmed while both emails stay
        // unconfirmed.
        this.emailConfirmCode1 = (confirmState & 1) == 0 ? UNDEFINED_CONFIRMATION_CODE : null;
        this.emailConfirmCode2 = (confirmState & 4) == 0 ? UNDEFINED_CONFIRMATION_CODE : null;
        this.phoneConfirmCode = (confirmState & 0x10) == 0 ? UNDEFINED_CONFIRMATION_CODE : null;
        this.devices = new ArrayList<>(source.getDevices());
        this.configs = new EnumMap<>(UserNotificationType.class);
        this.configs.putAll(source.getConfigurations());
    }

    public UserNotificationConfigBuilder setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Sets a first email to the user.
     * @param email1 user's first email.
     * @return pointer to this builder.
     */
    public UserNotificationConfigBuilder setEmail1(String email1) {
        this.email1 = email1;
        return this;
    }

    /**
     * Sets a second email to the user.
     * @param email2 user's second email.
     * @return pointer to this builder.
     */
    public UserNotificationConfigBuilder setEmail2(String email2) {
        this.email2 = email2;
        return this;
    }

    /**
     * Reset user's email with specified index.
     * @param emailIndex email index to be reset. Valid values are 0 and 1.
     */
    public void resetEmail(int emailIndex) {
        // Index 0 clears the first email, and any other value clears the second one, so an index
        // of 5 also clears email2. The matching confirmation code is left as it is.
        if (emailIndex == 0) {
            this.setEmail1(null);
        } else {
            this.setEmail2(null);
        }
    }

    public UserNotificationConfigBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserNotificationConfigBuilder setLanguage(UserLanguage language) {
        this.language = language;
        return this;
    }

    /**
     * Copies the list, so later changes by the caller do not reach the builder. A null list throws
     * NullPointerException from the ArrayList constructor.
     */
    public UserNotificationConfigBuilder setDevices(List<MobileDevice> devices) {
        this.devices = new ArrayList<>(devices);
        return this;
    }

    public UserNotificationConfigBuilder setConfigs(Map<UserNotificationType, String> configs) {
        // Replaces all entries instead of merging them, so a type missing from the argument has no
        // setting after this call. A null map throws NullPointerException from putAll.
        this.configs = new EnumMap<>(UserNotificationType.class);
        this.configs.putAll(configs);
        return this;
    }

    public UserNotificationConfigBuilder setConfirmedEmail1(String email1) {
        this.setEmail1(email1);
        this.emailConfirmCode1 = null;
        this.confirmState |= 1;
        return this;
    }

    public UserNotificationConfigBuilder setConfirmedEmail2(String email2) {
        this.setEmail2(email2);
        this.emailConfirmCode2 = null;
        return this;
    }

    public UserNotificationConfigBuilder setConfirmedPhone(String phone) {
        this.setPhone(phone);
        this.phoneConfirmCode = null;
        return this;
    }

    public static Map<UserNotificationType, String> buildDefaultSettings() {
        Map<UserNotificationType, String> result = new EnumMap<>(UserNotificationType.class);

        for (UserNotificationType type : UserNotificationType.values()) {
            UserNotificationSettings settings = UserNotificationSettingsBuilder.buildDefault(type);

            result.put(type, settings.format());
        }

        return result;
    }

    /**
     * Produces the same result as buildDefaultSettings, one formatted default per type, but
     * collects it through a stream. Enum constants are unique, so toMap never meets a duplicate
     * key.
     */
    public static Map<UserNotificationType, String> buildMigratedSettings() {
        Map<UserNotificationType, String> settings = new EnumMap<>(UserNotificationType.class);

        settings.putAll(Arrays.stream(UserNotificationType.values())
            .collect(
                Collectors.toMap(
                    Function.identity(),
                    type -> UserNotificationSettingsBuilder.buildDefault(type).format()))
        );

        return settings;
    }

    public UserNotificationConfig build() {
        // Recomputes the confirmation mask from the emails, their pending codes and the phone
        // state. Any value set earlier, including by setConfirmedEmail1, is replaced here.
        confirmState =
            UserNotificationConfigBuilderEmailHelper.calculateConfirmState(
                email1, emailConfirmCode1, email2, emailConfirmCode2, isPhoneConfirmed());
        return new UserNotificationConfig(userId, language, email1, email2, phone, confirmState, devices, configs);
    }

    private boolean isPhoneConfirmed() {
        // A phone counts as confirmed only if it is non-empty and has no pending code. In a
        // builder made with the no-argument constructor the code is null, so setting a phone alone
        // makes it confirmed.
        return (phone != null && !phone.isEmpty()) && (phoneConfirmCode == null || phoneConfirmCode.isEmpty());
    }
}
