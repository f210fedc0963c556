/*
 * Tells a user that their mobile settings changed, either for one platform or for all of them. It
 * carries an optional custom identifier and is filed under user management.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.tags.MobilePlatform;

public class MobileUserSettingsMessage extends UserMessageBase {
    private static final long serialVersionUID = 7392917905297604053L;
    private final MobilePlatform platform;
    private final String customIdentifier;

    public MobileUserSettingsMessage(int userId, MobilePlatform platform, String customIdentifier) {
        super(userId);
        this.platform = platform;
        this.customIdentifier = customIdentifier;
    }

    public MobilePlatform getMobilePlatform() {
        return platform;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.USER_MANAGEMENT;
    }

    @Override
    public String toString() {
        // A null platform is logged as "all", which reads as a change that applies to every
        // platform.
        return "MobileUserSettingsMessage(U#" + getUserCoordinate() +
                ", settings updated for " + (getMobilePlatform() == null ? "all" : getMobilePlatform()) +
                " platform(s))";
    }

}
