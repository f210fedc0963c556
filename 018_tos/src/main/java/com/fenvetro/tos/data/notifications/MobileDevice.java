/*
 * Value object describing one mobile device entry, used as a NotificationDestination whose value
 * is the vendor id. The main constructor checks appVersion against VERSION_PATTERN and stores the
 * other arguments unchanged. createAuthAppDevice builds a placeholder with id -1, the name unnamed
 * and version 0.0.0. The nested MobileDeviceNotificationConfig is mutable, so copy duplicates it,
 * while equals and hashCode compare field values.
 */
package com.fenvetro.tos.data.notifications;

import com.fenvetro.tos.api.UsedByNGA;

import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@UsedByNGA
public class MobileDevice implements NotificationDestination {
    private static final long serialVersionUID = -6827508269699080197L;

    public static final Pattern VERSION_PATTERN = Pattern.compile("^(?<major>\\d+)\\.(?<minor>\\d+)(\\.(?<patch>\\d+))?$");
    /**
     * Id given to createAuthAppDevice placeholders; distinct from ID_UNDEFINED, which is 0.
     */
    public static final int UNREGISTERED_DEVICE_ID = -1;
    public static final String UNREGISTERED_DEVICE_NAME = "unnamed";
    public static final String UNREGISTERED_DEVICE_APP_VERSION = "0.0.0";
    public static final int ID_UNDEFINED = 0;

    private final int deviceId;
    private final String deviceName;
    private final String deviceVendorId;
    private final String appKey;
    private final String appVersion;
    private final String uniqueId;
    private final MobileDeviceNotificationConfig notificationConfig;

    public MobileDevice(int deviceId, @NotNull String deviceName, @NotNull String deviceVendorId, @NotNull String appKey,
        @Nullable String appVersion, @Nullable String uniqueId, @NotNull MobileDeviceNotificationConfig notificationConfig) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceVendorId = deviceVendorId;
        this.appKey = appKey;
        // A null version skips the check and is stored as null. A non-matching version throws
        // before the remaining fields are assigned, so no device is created.
        if (appVersion != null && !VERSION_PATTERN.matcher(appVersion).matches()) {
            throw new IllegalArgumentException("appVersion doesn't match pattern: " + VERSION_PATTERN.toString());
        }
        this.appVersion = appVersion;
        this.notificationConfig = notificationConfig;
        this.uniqueId = uniqueId;
    }

    /**
     * Leaves uniqueId null.
     */
    @Deprecated
    public MobileDevice(int deviceId, @NotNull String deviceName, @NotNull String deviceVendorId, @NotNull String appKey,
        @Nullable String appVersion, @NotNull MobileDeviceNotificationConfig notificationConfig) {
        this(deviceId, deviceName, deviceVendorId, appKey, appVersion, null, notificationConfig);
    }

    /**
     * Unregistered device representation for the authenticators.
     *
     * @param vendorId  device vendor id
     * @param config    device notification config
     * @param isAndroid is device Android
     * @return Unregistered device representation for the authenticators
     */
    public static MobileDevice createAuthAppDevice(String vendorId, MobileDeviceNotificationConfig config, boolean isAndroid) {
        // Only appKey depends on the platform flag. The id, name and version are the constants
        // above, and uniqueId stays null because the deprecated constructor is used.
        String appKey = isAndroid ? "auth_app_android" : "auth_app";
        return new MobileDevice(UNREGISTERED_DEVICE_ID, UNREGISTERED_DEVICE_NAME, vendorId, appKey, UNREGISTERED_DEVICE_APP_VERSION, config);
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceVendorId() {
        return deviceVendorId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public MobileDeviceNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    /**
     * The destination value is the vendor id, not deviceId or uniqueId.
     */
    @Override
    public String getValue() {
        return deviceVendorId;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("MobileDevice{")
            .append("deviceId=").append(deviceId)
            .append(", deviceName='").append(deviceName).append('\'')
            .append(", deviceVendorId='").append(deviceVendorId).append('\'')
            .append(", appKey='").append(appKey).append('\'')
            .append(", appVersion='").append(appVersion).append('\'')
            .append(", uniqueId='").append(uniqueId).append('\'')
            .append(", notificationConfig=").append(notificationConfig)
            .append('}')
            .toString();
    }

    /**
     * uniqueId is not compared, so two devices that differ only in uniqueId are equal.
     * notificationConfig compares by its set of enabled events.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final MobileDevice that = (MobileDevice) o;

        if (deviceId != that.deviceId)
            return false;
        if (!Objects.equals(appKey, that.appKey))
            return false;
        if (!Objects.equals(appVersion, that.appVersion))
            return false;
        if (!Objects.equals(deviceName, that.deviceName))
            return false;
        if (!Objects.equals(deviceVendorId, that.deviceVendorId))
            return false;

        return Objects.equals(notificationConfig, that.notificationConfig);
    }

    @Override
    public int hashCode() {
        // Combines the same six fields that equals compares, multiplying by 31 at each step, so
        // equal devices get equal hashes.
        int result = deviceId;
        result = 31 * result + Objects.hashCode(deviceName);
        result = 31 * result + Objects.hashCode(deviceVendorId);
        result = 31 * result + appKey.hashCode();
        result = 31 * result + Objects.hashCode(appVersion);
        result = 31 * result + notificationConfig.hashCode();
        return result;
    }

    /**
     * Strings are immutable and shared. Only the mutable notificationConfig is duplicated, so
     * enabling an event on the copy leaves the original unchanged.
     */
    public MobileDevice copy() {
        return new MobileDevice(deviceId, deviceName, deviceVendorId, appKey, appVersion, uniqueId, notificationConfig.copy());
    }
}
