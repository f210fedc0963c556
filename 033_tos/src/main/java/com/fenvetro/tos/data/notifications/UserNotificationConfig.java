package com.fenvetro.tos.data.notifications;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.audit.serialization.impl.UserNotificationConfigSerializer;
import com.fenvetro.tos.data.MaskableEmail;
import com.fenvetro.tos.data.MaskablePhone;
import com.fenvetro.tos.enums.UserLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Data-transfer object with an information about user notification configuration options
 * ({@link #getConfiguration(UserNotificationType)}) and their corresponding contact data
 * ({@link #getEmail1()}, {@link #getEmail2()}, {@link #getPhone()}).
 *
 * <p>E-Mail and phone values may be not <code>null</code> if such contact value has already been defined for a user,
 * but that is not a guarantee, you need to check confirmation flag as well and use appropriate methods like
 * {@link #isAnyEmailDefined()}, {@link #isFirstEmailDefined()}, {@link #isSecondEmailDefined()}, {@link #isPhoneDefined()}.
 *
 */
@UsedByNGA
public class UserNotificationConfig implements IUserNotificationConfig {
    /**
     * Fixed, so serialized instances stay readable across builds. Changing it breaks
     * deserialization of existing streams.
     */
    private static final long serialVersionUID = -8534576511003624948L;

    static {
        // Registration runs at class initialization, so the serializer is available only once this
        // class has been loaded.
        SerializerFactory.register(UserNotificationConfig.class, new UserNotificationConfigSerializer());
    }

    private final int userId;
    private final UserLanguage language;
    private final String email1;
    private final String email2;
    private final String phone;
    /**
     * Bit flags: 1 = first email confirmed, 2 = first email magic-confirmed, 4 = second email
     * confirmed, 8 = second magic-confirmed, 0x10 = phone confirmed. For example, 0x15 (1+4+16)
     * means both emails and the phone are confirmed.
     */
    private final byte confirmState;
    private final List<MobileDevice> devices;
    private final Map<UserNotificationType, String> configs;

    public UserNotificationConfig(int userId, Map<UserNotificationType, String> configs) {
        // No contacts, confirmState 0 (nothing confirmed), and an empty device list.
        this(userId, null, null, null, (byte) 0, Collections.emptyList(), configs);
    }

    public UserNotificationConfig(int userId, @Nullable String email1, @Nullable String email2,
                                  @Nullable String phone, byte confirmState,
                                  Collection<MobileDevice> devices,
                                  Map<UserNotificationType, String> configs) {
        // Language is left null.
        this(userId, null, email1, email2, phone, confirmState, devices, configs);
    }

    public UserNotificationConfig(IUserNotificationConfig src, Collection<MobileDevice> devices) {
        this(src.getUserId(),
            src.getLanguage(),
            src.getEmail1(),
            src.getEmail2(),
            src.getPhone(),
            src.getConfirmationState(),
            devices,
            src.getConfigurations());
    }

    public UserNotificationConfig(IUserNotificationConfig src, Map<UserNotificationType, String> configs) {
        this(src.getUserId(), src.getLanguage(), src.getEmail1(), src.getEmail2(), src.getPhone(),
                src.getConfirmationState(), src.getDevices(), configs);
    }

    public UserNotificationConfig(int userId, UserLanguage language, @Nullable String email1,
                                  @Nullable String email2, @Nullable String phone, byte confirmState,
                                  Collection<MobileDevice> devices,
                                  Map<UserNotificationType, String> configs) {
        this.userId = userId;
        this.language = language;
        this.email1 = email1;
        this.email2 = email2;
        // A copy, so later changes to the caller's collection do not show here. Passing null
        // devices throws NullPointerException.
        this.devices = Collections.unmodifiableList(new ArrayList<>(devices));
        // Only the phone is trimmed. A blank phone becomes null, so isPhoneDefined treats "  " as
        // absent. Emails are stored as given.
        this.phone = StringUtils.trimToNull(phone);
        this.confirmState = confirmState;
        // Handled separately because the EnumMap copy constructor throws IllegalArgumentException
        // for an empty map that is not an EnumMap.
        if (configs == null || configs.isEmpty()) {
            this.configs = Collections.emptyMap();
        } else {
            this.configs = Collections.unmodifiableMap(new EnumMap<>(configs));
        }
    }

    /**
     * Wraps the builder's collections without copying them. The Builder setters are the ones that
     * copy.
     */
    private UserNotificationConfig(Builder builder) {
        userId = builder.userId;
        language = builder.language;
        email1 = builder.email1;
        email2 = builder.email2;
        devices = Collections.unmodifiableList(builder.devices);
        phone = StringUtils.trimToNull(builder.phone);
        confirmState = builder.confirmState;
        configs = Collections.unmodifiableMap(builder.configs);
    }

    @Override
    public int getUserId() {
        return userId;
    }

    /**
     * @return The first user's E-Mail contact. Please, take a note that this value can be {@code null} as well as non-confirmed.
     *      Call {@link #isFirstEmailDefined()} to know whether you can use this value to send an E-Mail to a user.
     */
    @Override
    public String getEmail1() {
        return email1;
    }

    /**
     * @return The second user's E-Mail contact. Please, take a note that this value can be {@code null} as well as non-confirmed.
     *      Call {@link #isSecondEmailDefined()} to know whether you can use this value to send an E-Mail to a user.
     */
    @Override
    public String getEmail2() {
        return email2;
    }

    public boolean isAnyEmailConfirmed() {
        return isFirstEmailConfirmed() || isSecondEmailConfirmed();
    }

    public boolean isFirstEmailConfirmed() {
        return (confirmState & 1) != 0;
    }

    public boolean isSecondEmailConfirmed() {
        return (confirmState & 4) != 0;
    }

    /**
     * The magic bit is independent of the plain confirmed bit and does not count toward
     * isFirstEmailDefined.
     */
    public boolean isFirstEmailMagicConfirmed() {
        return (confirmState & 2) != 0;
    }

    public boolean isSecondEmailMagicConfirmed() {
        return (confirmState & 8) != 0;
    }

    /**
     * Requires both an address and the confirmed bit. A confirmed bit with a null email still
     * yields false.
     */
    public boolean isFirstEmailDefined() {
        return (email1 != null) && isFirstEmailConfirmed();
    }

    public boolean isSecondEmailDefined() {
        return (email2 != null) && isSecondEmailConfirmed();
    }

    @Override
    public byte getConfirmationState() {
        return confirmState;
    }

    /**
     * @return The user's phone contact. Please, take a note that this value can be {@code null} as well as non-confirmed.
     * Call {@link #isPhoneDefined()} to know whether you can use this value for different purposes.
     */
    @Override
    public String getPhone() {
        return phone;
    }

    @Nullable
    @Override
    public UserLanguage getLanguage() {
        return language;
    }

    @Override
    public List<MobileDevice> getDevices() {
        return devices;
    }

    public boolean isDeviceDefined() {
        return !devices.isEmpty();
    }

    @Override
    public String getConfiguration(UserNotificationType type) {
        return configs.get(type);
    }

    @Override
    public Map<UserNotificationType, String> getConfigurations() {
        return configs;
    }

    public boolean isPhoneConfirmed() {
        return (confirmState & 0x10) != 0;
    }

    /**
     * @return Returns the same as ( {@link #isFirstEmailDefined} || {@link #isSecondEmailDefined} ).
     */
    public boolean isAnyEmailDefined() {
        return ((email1 != null) || (email2 != null)) && isAnyEmailConfirmed();
    }

    /**
     * @return Raw emails presented as string with comma separator. Attention! That could involve non-confirmed emails and
     * should not be used directly to send email notification to the client. Use {@link #getConfirmedEmails()} instead.
     */
    public String getEmails() {
        return UserNotificationConfigBuilderEmailHelper.mergeEmails(email1, email2);
    }

    /**
     * @return confirmed emails presented as string with comma separator.
     * Should be used directly to send email notification to the client.
     */
    public String getConfirmedEmails() {
        // Unconfirmed addresses are replaced by null before merging, so they never appear in the
        // result.
        String firstEmailIfConfirmed = isFirstEmailConfirmed() ? email1 : null;
        String secondEmailIfConfirmed = isSecondEmailConfirmed() ? email2 : null;
        return UserNotificationConfigBuilderEmailHelper.mergeEmails(firstEmailIfConfirmed, secondEmailIfConfirmed);
    }

    public boolean isPhoneDefined() {
        return (phone != null) && isPhoneConfirmed();
    }

    @Override
    public String toString() {
        // The merged string is split on commas and each part masked. A null result prints as "[]".
        // The empty-stream branch only fixes the stream's element type.
        Stream<String> streamEmail = getEmails() != null  ?
            Arrays.stream(getEmails().split(",")) :
                    Stream.empty().map(Object::toString);

        String[] maskedEmailList =
                streamEmail
                        .map(e -> new MaskableEmail(e).mask())
                        .toArray(String[]::new);
        StringBuilder sb = new StringBuilder();
        sb.append("UserNotificationConfig");
        sb.append("{userId=").append(userId);
        sb.append(", emails='").append(Arrays.toString(maskedEmailList));
        sb.append("', emailsConfirmed=").append(isFirstEmailConfirmed())
                .append(": ").append(isSecondEmailConfirmed());
        sb.append(", phone='").append(new MaskablePhone(phone).mask());
        sb.append("', phoneConfirmed=").append(isPhoneConfirmed());
        // Configuration strings are printed as they are, without masking.
        sb.append(", configs=").append(configs);
        sb.append(", language=").append(language);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared exactly, a subclass instance never equals this class.
        if (o == null || getClass() != o.getClass()) return false;
        UserNotificationConfig that = (UserNotificationConfig) o;
        return userId == that.userId && confirmState == that.confirmState && language == that.language && Objects.equals(email1, that.email1) && Objects.equals(email2, that.email2) && Objects.equals(phone, that.phone) && Objects.equals(devices, that.devices) && Objects.equals(configs, that.configs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, language, email1, email2, phone, confirmState, devices, configs);
    }

    public static class Builder {
        int userId;
        UserLanguage language;
        String email1;
        String email2;
        String phone;
        byte confirmState;
        /**
         * A fresh Builder builds userId 0 with no contacts, nothing confirmed, and empty
         * collections.
         */
        List<MobileDevice> devices = Collections.emptyList();
        Map<UserNotificationType, String> configs = Collections.emptyMap();

        public Builder() {
        }

        /**
         * Shares the source's collections, which are already unmodifiable.
         */
        public Builder(UserNotificationConfig config) {
            userId = config.userId;
            language = config.language;
            email1 = config.email1;
            email2 = config.email2;
            phone = config.phone;
            confirmState = config.confirmState;
            devices = config.devices;
            configs = config.configs;
        }

        public UserNotificationConfig build() {
            return new UserNotificationConfig(this);
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setLanguage(UserLanguage language) {
            this.language = language;
            return this;
        }

        public Builder setEmail1(String email1) {
            this.email1 = email1;
            return this;
        }

        public Builder setEmail2(String email2) {
            this.email2 = email2;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setConfirmState(byte confirmState) {
            this.confirmState = confirmState;
            return this;
        }

        public Builder setDevices(List<MobileDevice> devices) {
            // Null or empty collapses to the shared empty list. Anything else is copied.
            if (devices == null || devices.isEmpty()) {
                this.devices = Collections.emptyList();
            } else {
                this.devices = new ArrayList<>(devices);
            }
            return this;
        }

        public Builder setConfigs(Map<UserNotificationType, String> configs) {
            // Empty is handled separately for the same EnumMap copy-constructor reason as in the
            // main constructor.
            if (configs == null || configs.isEmpty()) {
                this.configs = Collections.emptyMap();
            } else {
                this.configs = new EnumMap<>(configs);
            }
            return this;
        }
    }
}
