/*
 * Models a trusted device as an id, an application id and a description, plus a nested
 * AIMDeviceAttributes record of device and SIM properties. Both classes have private constructors,
 * so instances come only from their static factories. loadForJSON reads a JSON object and hands
 * its attributes sub-object to AIMDeviceAttributes.loadForJSON, while loadForParameters builds a
 * device without attributes. Both classes define value equality over all their fields, and
 * hashCode is built from the same fields so that equal objects hash alike.
 */
package com.fenvetro.tos.data.twofactor;

import com.fenvetro.tos.util.JsonUtil;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NonNls;
import org.json.simple.JSONObject;

public class TrustedDevice implements Serializable {

    /**
     * Serialization identity; changing it makes previously serialized devices fail to deserialize.
     */
    private static final long serialVersionUID = 3535732911673400492L;

    private TrustedDevice() {
        // private constructor to allow factory methods to be used
    }

    /**
     * Nested record of attribute values; a field added here must also be read in loadForJSON and
     * included in both equals and hashCode, or equal objects may hash differently.
     */
    public static class AIMDeviceAttributes implements Serializable {

        private static final long serialVersionUID = -1512662757122735563L;

        /**
         * Returns null when unpackAttribute yields null; otherwise the text must carry an offset
         * such as +02:00 or Z. The offset is then dropped, so the clock time is kept as written
         * rather than converted, and text without an offset throws DateTimeParseException.
         */
        private static LocalDateTime unpackDateTime(final JSONObject obj, @NonNls final String key) {
            final String value = JsonUtil.unpackAttribute(obj, key);
            if (value == null) {
                return null;
            }
            return LocalDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }

        /**
         * Maps the snake_case keys to fields one by one; numeric and boolean reads pass the target
         * class, and the four timestamps go through unpackDateTime.
         */
        private static AIMDeviceAttributes loadForJSON(final JSONObject obj) {
            final AIMDeviceAttributes attributes = new AIMDeviceAttributes();
            attributes.status = JsonUtil.unpackAttribute(obj, "status");
            attributes.trustScore = JsonUtil.unpackAttribute(obj, "trust_score", double.class);
            attributes.simSerial = JsonUtil.unpackAttribute(obj, "sim_serial");
            attributes.msisdn = JsonUtil.unpackAttribute(obj, "msisdn");
            attributes.osType = JsonUtil.unpackAttribute(obj, "os_type");
            attributes.screenLock = JsonUtil.unpackAttribute(obj, "screen_lock", boolean.class);
            attributes.subscriberId = JsonUtil.unpackAttribute(obj, "subscriber_id");
            attributes.osVersion = JsonUtil.unpackAttribute(obj, "os_version");
            attributes.created = unpackDateTime(obj, "created");
            attributes.deviceModel = JsonUtil.unpackAttribute(obj, "device_model");
            attributes.simOperator = JsonUtil.unpackAttribute(obj, "sim_operator");
            attributes.roaming = JsonUtil.unpackAttribute(obj, "roaming", boolean.class);
            attributes.tampered = JsonUtil.unpackAttribute(obj, "tampered", boolean.class);
            attributes.lastAccess = unpackDateTime(obj, "last_access");
            attributes.hwType = JsonUtil.unpackAttribute(obj, "hw_type");
            attributes.jailbroken = JsonUtil.unpackAttribute(obj, "jailbroken", boolean.class);
            attributes.timezoneOffset = JsonUtil.unpackAttribute(obj, "timezone_offset", long.class);
            attributes.registered = unpackDateTime(obj, "registered");
            attributes.type = JsonUtil.unpackAttribute(obj, "type");
            attributes.deviceLastAccess = unpackDateTime(obj, "device_last_access");
            attributes.useCount = JsonUtil.unpackAttribute(obj, "use_count", long.class);
            attributes.hasHwSecurity = JsonUtil.unpackAttribute(obj, "has_hw_security", boolean.class);
            return attributes;
        }

        private AIMDeviceAttributes() {
            // private constructor to allow factory methods to be used
        }

        private String status;
        private double trustScore;
        private String simSerial;
        private String msisdn;
        private String osType;
        private boolean screenLock;
        private String subscriberId;
        private String osVersion;
        private LocalDateTime created;
        private String deviceModel;
        private String simOperator;
        private boolean roaming;
        private boolean tampered;
        private LocalDateTime lastAccess;
        private String hwType;
        private boolean jailbroken;
        private long timezoneOffset;
        private LocalDateTime registered;
        private String type;
        private LocalDateTime deviceLastAccess;
        private long useCount;
        private boolean hasHwSecurity;

        public String getStatus() {
            return status;
        }

        public double getTrustScore() {
            return trustScore;
        }

        public String getSimSerial() {
            return simSerial;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public String getOsType() {
            return osType;
        }

        public boolean getScreenLock() {
            return screenLock;
        }

        public String getSubscriberId() {
            return subscriberId;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public LocalDateTime getCreated() {
            return created;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getSimOperator() {
            return simOperator;
        }

        public boolean getRoaming() {
            return roaming;
        }

        public boolean getTampered() {
            return tampered;
        }

        public LocalDateTime getLastAccess() {
            return lastAccess;
        }

        public String getHwType() {
            return hwType;
        }

        public boolean getJailbroken() {
            return jailbroken;
        }

        public long getTimezoneOffset() {
            return timezoneOffset;
        }

        public LocalDateTime getRegistered() {
            return registered;
        }

        public String getType() {
            return type;
        }

        public LocalDateTime getDeviceLastAccess() {
            return deviceLastAccess;
        }

        public long getUseCount() {
            return useCount;
        }

        public boolean getHasHwSecurity() {
            return hasHwSecurity;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            // Requires an exact class match, so only two AIMDeviceAttributes instances can be
            // equal.
            if (o == null || getClass() != o.getClass()) return false;

            final AIMDeviceAttributes that = (AIMDeviceAttributes) o;

            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
            // matches the doubleToLongBits step in hashCode.
            if (Double.compare(that.getTrustScore(), getTrustScore()) != 0) return false;
            // Primitive fields are compared first, then each object field with a null-safe equals,
            // under which two nulls count as equal.
            if (getScreenLock() != that.getScreenLock()) return false;
            if (getRoaming() != that.getRoaming()) return false;
            if (getTampered() != that.getTampered()) return false;
            if (getJailbroken() != that.getJailbroken()) return false;
            if (getTimezoneOffset() != that.getTimezoneOffset()) return false;
            if (getUseCount() != that.getUseCount()) return false;
            if (getHasHwSecurity() != that.getHasHwSecurity()) return false;
            if (getStatus() != null ? !getStatus().equals(that.getStatus()) : that.getStatus() != null)
                return false;
            if (getSimSerial() != null ? !getSimSerial().equals(that.getSimSerial()) : that.getSimSerial() != null)
                return false;
            if (getMsisdn() != null ? !getMsisdn().equals(that.getMsisdn()) : that.getMsisdn() != null)
                return false;
            if (getOsType() != null ? !getOsType().equals(that.getOsType()) : that.getOsType() != null)
                return false;
            if (getSubscriberId() != null ? !getSubscriberId().equals(that.getSubscriberId()) : that.getSubscriberId() != null)
                return false;
            if (getOsVersion() != null ? !getOsVersion().equals(that.getOsVersion()) : that.getOsVersion() != null)
                return false;
            if (getCreated() != null ? !getCreated().equals(that.getCreated()) : that.getCreated() != null)
                return false;
            if (getDeviceModel() != null ? !getDeviceModel().equals(that.getDeviceModel()) : that.getDeviceModel() != null)
                return false;
            if (getSimOperator() != null ? !getSimOperator().equals(that.getSimOperator()) : that.getSimOperator() != null)
                return false;
            if (getLastAccess() != null ? !getLastAccess().equals(that.getLastAccess()) : that.getLastAccess() != null)
                return false;
            if (getHwType() != null ? !getHwType().equals(that.getHwType()) : that.getHwType() != null)
                return false;
            if (getRegistered() != null ? !getRegistered().equals(that.getRegistered()) : that.getRegistered() != null)
                return false;
            if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null)
                return false;
            // The last field returns directly, so true needs all 22 fields to match.
            return getDeviceLastAccess() != null ? getDeviceLastAccess().equals(that.getDeviceLastAccess()) : that.getDeviceLastAccess() == null;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            // Combines every field compared in equals in a fixed order, multiplying by 31 at each
            // step; null objects contribute 0.
            result = getStatus() != null ? getStatus().hashCode() : 0;
            temp = Double.doubleToLongBits(getTrustScore());
            // Folds the 64 bits of the trust score into an int by xoring the high half onto the
            // low half, as Double.hashCode does.
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (getSimSerial() != null ? getSimSerial().hashCode() : 0);
            result = 31 * result + (getMsisdn() != null ? getMsisdn().hashCode() : 0);
            result = 31 * result + (getOsType() != null ? getOsType().hashCode() : 0);
            result = 31 * result + Boolean.hashCode(getScreenLock());
            result = 31 * result + (getSubscriberId() != null ? getSubscriberId().hashCode() : 0);
            result = 31 * result + (getOsVersion() != null ? getOsVersion().hashCode() : 0);
            result = 31 * result + (getCreated() != null ? getCreated().hashCode() : 0);
            result = 31 * result + (getDeviceModel() != null ? getDeviceModel().hashCode() : 0);
            result = 31 * result + (getSimOperator() != null ? getSimOperator().hashCode() : 0);
            result = 31 * result + Boolean.hashCode(getRoaming());
            result = 31 * result + Boolean.hashCode(getTampered());
            result = 31 * result + (getLastAccess() != null ? getLastAccess().hashCode() : 0);
            result = 31 * result + (getHwType() != null ? getHwType().hashCode() : 0);
            result = 31 * result + Boolean.hashCode(getJailbroken());
            // Applies the same folding to long fields, equal to Long.hashCode; for example, 1
            // gives 1 and -1 gives 0.
            result = 31 * result + (int) (getTimezoneOffset() ^ (getTimezoneOffset() >>> 32));
            result = 31 * result + (getRegistered() != null ? getRegistered().hashCode() : 0);
            result = 31 * result + (getType() != null ? getType().hashCode() : 0);
            result = 31 * result + (getDeviceLastAccess() != null ? getDeviceLastAccess().hashCode() : 0);
            result = 31 * result + (int) (getUseCount() ^ (getUseCount() >>> 32));
            result = 31 * result + Boolean.hashCode(getHasHwSecurity());
            return result;
        }
    }

    /**
     * Null for devices built by loadForParameters; equals and hashCode both allow that.
     */
    private AIMDeviceAttributes attributes;
    private String description;
    private String applicationId;
    private String deviceId;

    public AIMDeviceAttributes getAttributes() {
        return attributes;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDescription() {
        return description;
    }

    public static TrustedDevice loadForJSON(final JSONObject obj) {
        TrustedDevice device = new TrustedDevice();
        // The attributes sub-object is unpacked as a JSONObject; the keys applicationID and
        // deviceID keep their capital ID.
        device.attributes = AIMDeviceAttributes.loadForJSON(JsonUtil.unpackAttribute(obj, "attributes", JSONObject.class));
        device.description = JsonUtil.unpackAttribute(obj, "description");
        device.applicationId = JsonUtil.unpackAttribute(obj, "applicationID");
        device.deviceId = JsonUtil.unpackAttribute(obj, "deviceID");
        return device;
    }

    /**
     * Leaves attributes null, so two devices built here are equal exactly when description,
     * applicationId and deviceId each match or are both null.
     */
    public static TrustedDevice loadForParameters(final String description, final String applicationId, final String deviceId) {
        final TrustedDevice device = new TrustedDevice();
        device.description = description;
        device.applicationId = applicationId;
        device.deviceId = deviceId;
        return device;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TrustedDevice that = (TrustedDevice) o;

        // Delegates to AIMDeviceAttributes.equals, so nested records are compared field by field
        // rather than by identity.
        if (getAttributes() != null ? !getAttributes().equals(that.getAttributes()) : that.getAttributes() != null)
            return false;
        if (getDescription() != null ? !getDescription().equals(that.getDescription()) : that.getDescription() != null)
            return false;
        if (getApplicationId() != null ? !getApplicationId().equals(that.getApplicationId()) : that.getApplicationId() != null)
            return false;
        return getDeviceId() != null ? getDeviceId().equals(that.getDeviceId()) : that.getDeviceId() == null;
    }

    @Override
    public int hashCode() {
        // Starts from the attributes' own hash, or 0 when null, then mixes in the three strings
        // with the factor 31 in the same order as equals.
        int result = getAttributes() != null ? getAttributes().hashCode() : 0;
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getApplicationId() != null ? getApplicationId().hashCode() : 0);
        result = 31 * result + (getDeviceId() != null ? getDeviceId().hashCode() : 0);
        return result;
    }
}
