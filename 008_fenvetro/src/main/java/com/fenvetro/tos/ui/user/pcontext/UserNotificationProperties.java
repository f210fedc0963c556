/*
 * Singleton property key under which a context holds its UserNotificationConfig.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;

public class UserNotificationProperties extends PropertyKey<UserNotificationConfig> {
    public static final UserNotificationProperties KEY = new UserNotificationProperties();
}
