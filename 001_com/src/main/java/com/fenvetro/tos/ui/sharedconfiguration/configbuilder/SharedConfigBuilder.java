/*
 * Packages one kind of shared item into a SharedConfigData record and supplies a preview image for
 * it. The string builder produces the configuration text, which is compressed and stored together
 * with the name, notes, type, user, order type and version key. While data or an image is built,
 * boolean flags are set on the given context descriptor and reset in finally blocks, so code
 * running during the build can read them. Order type and the hide-studies flag are read at build
 * time, so set them before building.
 */
package com.fenvetro.tos.ui.sharedconfiguration.configbuilder;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.config.SharedOrderType;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.ui.user.util.screenshot.ImageListener;
import com.fenvetro.tos.ui.user.util.screenshot.MultipleImage;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class SharedConfigBuilder {
	/**
	 * Static keys shared by every instance; their values are set per context descriptor, not held
	 * in this object.
	 */
	public static final BooleanKey SHARING_IN_PROGRESS_KEY = new BooleanKey();
	public static final BooleanKey HIDE_USER_INDICATORS_KEY = new BooleanKey();

    private final SharedConfigType configType;
	private final SharedConfigStringBuilder stringBuilder;
    private final ImageBuilder itemImageBuilder;
    private final UserStudiesChecker userStudiesChecker;
    private OrderData order;
    private SharedOrderType orderType;
    private boolean hideUserStudies;

    public SharedConfigBuilder(SharedConfigType configType, SharedConfigStringBuilder stringBuilder) {
        this(configType, stringBuilder, buildDefaultImageBuilder(configType));
    }

    public SharedConfigBuilder(SharedConfigType configType, SharedConfigStringBuilder stringBuilder,
							   ImageBuilder itemImageBuilder) {
        // A null checker means no user studies are reported as used and the checker always counts
        // as ready.
        this(configType, stringBuilder, itemImageBuilder, null);
    }

	public SharedConfigBuilder(SharedConfigType configType, SharedConfigStringBuilder stringBuilder, 
							   ImageBuilder itemImageBuilder, UserStudiesChecker userStudiesChecker) {
		this.configType = configType;
		this.stringBuilder = stringBuilder;
		this.itemImageBuilder = itemImageBuilder;
		this.userStudiesChecker = userStudiesChecker;
	}

    public Collection<String> getUsedUserStudies() {
        return userStudiesChecker != null ? userStudiesChecker.getUsedUserStudes() : Collections.<String>emptyList();
    }

    public boolean isUserStudiesCheckerReady() {
        return userStudiesChecker == null || userStudiesChecker.isUserStudiesCheckerReady();
    }

    public OrderData getOrder() {
        return order;
    }

    public void setOrder(OrderData order) {
        this.order = order;
    }

    public void setOrderType(SharedOrderType orderType) {
        this.orderType = orderType;
    }

    public void setHideUserStudies(boolean hideUserStudies) {
        this.hideUserStudies = hideUserStudies;
    }

    public SharedConfigData buildConfigData(ContextDescriptor cd, String shareName, String notes, String userName) throws IOException {
        return buildConfigData(cd, shareName, notes, userName, null);
    }

    /**
     * versionKey may be null, as the shorter overload passes. Both flags are reset in finally even
     * when serialization throws, so a failed share does not leave the context marked. The reset
     * writes false rather than restoring any earlier values.
     */
    public SharedConfigData buildConfigData(ContextDescriptor cd, String shareName, String notes, String userName, String versionKey) throws IOException {
        try {
            SHARING_IN_PROGRESS_KEY.setValue(cd, true);
            HIDE_USER_INDICATORS_KEY.setValue(cd, hideUserStudies);
            return doBuildConfigData(shareName, notes, userName, versionKey);
        } finally {
            SHARING_IN_PROGRESS_KEY.setValue(cd, false);
            HIDE_USER_INDICATORS_KEY.setValue(cd, false);
        }
    }

    private SharedConfigData doBuildConfigData(String shareName, String notes, String userName, String versionKey) throws IOException {
        // An IOException from the string builder propagates before compression, and no record is
        // created.
        String sharedConfig = stringBuilder.buildConfigurationString();
        byte[] compressedConfiguration = SharedConfigData.compressConfiguration(sharedConfig);
        return new SharedConfigData(shareName, notes, configType, compressedConfiguration, userName, orderType, versionKey);
    }

    public void buildImage(ContextDescriptor cd, ImageListener listener) {
        try {
            // Only the hide flag is set here, not the sharing flag. It is cleared as soon as
            // buildImage returns, so any work the image builder defers past its return sees false.
            HIDE_USER_INDICATORS_KEY.setValue(cd, hideUserStudies);
            itemImageBuilder.buildImage(cd, listener);
        } finally {
            HIDE_USER_INDICATORS_KEY.setValue(cd, false);
        }
    }

    public void stopUpdatingImage() {
        itemImageBuilder.stop();
    }

	public SharedConfigType getConfigType() {
		return configType;
	}

    /**
     * Reports one static image for the type's group synchronously inside buildImage; stop has
     * nothing to halt.
     */
    public static ImageBuilder buildDefaultImageBuilder(final SharedConfigType configType) {
        return new ImageBuilder() {

            @Override
            public void buildImage(ContextDescriptor cd, ImageListener imageListener) {
                MultipleImage image = new MultipleImage(SharedConfigTypeGroup.findByType(configType).getImage());
                imageListener.onImageBuilt(image);
            }

            @Override
            public void stop() {
            }
        };
    }
}
