/*
 * Immutable, serializable carrier for one shared configuration's payload and metadata: the
 * compressed configuration bytes plus name, notes, type, author name, order type and version key.
 * Callers turn configuration text into the byte payload with compressConfiguration before
 * constructing it, and read it back with decompressConfiguration. Both are thin wrappers over
 * ZipUtil that pass on its IOException.
 */
package com.fenvetro.tos.config;

import com.fenvetro.tos.util.ZipUtil;

import java.io.IOException;
import java.io.Serializable;

public class SharedConfigData implements Serializable {

    private static final long serialVersionUID = 6334128317306610095L;
    private static final String DEFAULT_USER_NAME = "Unknown";
    private final String shareName;
    private final String notes;
    private final SharedConfigType type;
    private final byte[] compressedConfiguration;
    private final String userName;
    private final SharedOrderType orderType;
    private final String versionKey;

    public SharedConfigData(String shareName, String notes, SharedConfigType type,
        byte[] compressedConfiguration, String userName, SharedOrderType orderType, String versionKey) {

        this.shareName = shareName;
        this.notes = notes;
        this.type = type;
        this.compressedConfiguration = compressedConfiguration;
        // A null or empty user name is replaced by DEFAULT_USER_NAME, so getUserName never returns
        // null or an empty string. For example, passing "" stores "Unknown", while a blank " " is
        // kept as given.
        this.userName = userName == null || userName.isEmpty() ? DEFAULT_USER_NAME : userName;
        this.orderType = orderType;
        this.versionKey = versionKey;
    }

    /**
     * Returns the very array passed to the constructor, not a copy, so a change made to it by any
     * holder is seen by every other holder.
     */
    public byte[] getCompressedConfiguration() {
        return compressedConfiguration;
    }

    public String getShareName() {
        return shareName;
    }

    public String getNotes() {
        return notes;
    }

    public SharedConfigType getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public SharedOrderType getOrderType() {
        return orderType;
    }

    public String getVersionKey() {
        return versionKey;
    }

    @Override
    public String toString() {
        return "SharedConfigData(type=" + type + ", shareName '" + shareName +
                "', userName='" + userName +
                "', compressedConfigurationSizeInBytes=" +
                compressedConfiguration.length + ", versionKey=" + versionKey + ')';
    }

    public static byte[] compressConfiguration(String configuration) throws IOException {
        return ZipUtil.zip(configuration);
    }

    public static String decompressConfiguration(byte[] zippedConfiguration) throws IOException {
        return ZipUtil.unzip(zippedConfiguration);
    }
}
