/*
 * Pairs a configuration item's type, name and shared link with its configuration text. The text is
 * compressed through ZipUtil once, in the constructor, and decompressed again on each
 * getUncompressedConfiguration call. The name, type and link getters delegate to the wrapped
 * UserConfigItem.
 */
package com.fenvetro.tos.config;

import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.util.ZipUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class UserConfigData implements Serializable {

    private static final long serialVersionUID = 6334128317306610095L;

    private final UserConfigItem configItem;
    private final byte[] compressedConfiguration;

    public UserConfigData(UserConfigurationType type, String name, String sharedLink, String configuration) throws IOException {
        configItem = new UserConfigItem(type, name, sharedLink);
        // A compression failure throws IOException out of the constructor, so no object is built.
        compressedConfiguration = ZipUtil.zip(configuration);
    }

    public byte[] getCompressedConfiguration() {
        // Returns a copy, so callers cannot alter the stored bytes through the result.
        return Arrays.copyOf(compressedConfiguration, compressedConfiguration.length);
    }

    public String getUncompressedConfiguration() throws IOException {
        return ZipUtil.unzip(compressedConfiguration);
    }

    public String getName() {
        return configItem.getName();
    }

    public UserConfigurationType getType() {
        return configItem.getType();
    }

    public String getSharedLink() {
        return configItem.getSharedLink();
    }

    @Override
    public String toString() {
        // Prints the compressed size rather than the configuration text.
        return "UserConfigData( " + configItem.toString() + ", compressedConfigurationSizeInBytes=" + compressedConfiguration.length + ")";
    }
}
