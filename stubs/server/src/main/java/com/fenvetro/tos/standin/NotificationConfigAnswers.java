/*
 * Part of the trading server stand-in (stubs/server): NotificationConfigService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.notifications.IUserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;
import com.fenvetro.tos.enums.UserLanguage;

import java.util.Collections;

/**
 * Answers a user's notification settings: the language the user's client set while the server
 * runs, no addresses, which a user of the data file has set none of, and the default settings of
 * each kind of notification.
 */
public class NotificationConfigAnswers {
    private final TradingServerStandIn server;

    public NotificationConfigAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public IUserNotificationConfig getNotificationConfig(UserKey userKey) throws UserNotFoundException {
        StandInData.User user = server.findUser(userKey);
        return new UserNotificationConfig(user.id, server.getUserState(user).notificationLanguage, null, null, null,
            (byte) 0, Collections.emptyList(), UserNotificationSettingsBuilder.buildDefaultMap());
    }

    public void updateLanguage(UserKey userKey, UserLanguage language) throws UserNotFoundException {
        server.getUserState(server.findUser(userKey)).notificationLanguage = language;
    }
}
