/*
 * Part of the trading server stand-in (stubs/server): NotificationConfigService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.notifications.IUserNotificationConfig;
import com.fenvetro.tos.data.notifications.MobileDevice;
import com.fenvetro.tos.data.notifications.MobileDeviceNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.data.notifications.settings.UserNotificationSettingsBuilder;
import com.fenvetro.tos.enums.UserLanguage;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Answers a user's notification settings: which events notify by which channel (the default
 * settings of each kind of notification until the user changes them), the language the user's
 * client set, the e-mail addresses and the phone, each confirmed by a code that the
 * stand-in writes to its log in place of sending it, and the user's mobile devices of the data
 * file, which the user may unregister. All is kept while the server runs.
 */
public class NotificationConfigAnswers {
    private static final Logging log = Logging.getLogging(NotificationConfigAnswers.class);
    /** The bits of the confirmation state: the first e-mail, the second e-mail and the phone confirmed. */
    private static final int[] EMAIL_CONFIRMED = {1, 4};
    private static final int PHONE_CONFIRMED = 0x10;

    private final TradingServerStandIn server;
    private final Random random = new SecureRandom();
    private final Map<Integer, Contacts> contacts = new HashMap<>();

    public NotificationConfigAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    /**
     * A user's addresses, the codes that confirm them, the events' channels and the devices.
     */
    private static final class Contacts {
        final String[] emails = new String[2];
        final String[] emailCodes = new String[2];
        String phone;
        String phoneCode;
        byte confirmed;
        final Map<UserNotificationType, String> configs = new EnumMap<>(UserNotificationType.class);
        final List<MobileDevice> devices = new ArrayList<>();
    }

    private synchronized Contacts contacts(StandInData.User user) {
        return contacts.computeIfAbsent(user.id, id -> {
            Contacts c = new Contacts();
            c.configs.putAll(UserNotificationSettingsBuilder.buildDefaultMap());
            for (StandInData.Device d : user.devices)
                c.devices.add(new MobileDevice(d.id, d.name, d.vendorId, d.appKey, d.appVersion,
                    new MobileDeviceNotificationConfig()));
            return c;
        });
    }

    private UserNotificationConfig config(StandInData.User user) {
        Contacts c = contacts(user);
        synchronized (this) {
            return new UserNotificationConfig(user.id, server.getUserState(user).notificationLanguage, c.emails[0],
                c.emails[1], c.phone, c.confirmed, c.devices, c.configs);
        }
    }

    public IUserNotificationConfig getNotificationConfig(UserKey userKey) throws UserNotFoundException {
        return config(server.findUser(userKey));
    }

    public IUserNotificationConfig updateNotificationConfig(UserKey userKey,
        Map<UserNotificationType, String> configurations) throws UserNotFoundException
    {
        StandInData.User user = server.findUser(userKey);
        Contacts c = contacts(user);
        synchronized (this) {
            c.configs.putAll(configurations);
        }
        return config(user);
    }

    public void updateLanguage(UserKey userKey, UserLanguage language) throws UserNotFoundException {
        server.getUserState(server.findUser(userKey)).notificationLanguage = language;
    }

    private String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /**
     * Sets the user's e-mail address (0 the first, 1 the second) unconfirmed, and "sends" the code
     * that confirms it: writes it to the log.
     */
    public void registerEmail(UserKey userKey, String email, int emailNumber) throws UserNotFoundException {
        StandInData.User user = server.findUser(userKey);
        Contacts c = contacts(user);
        String code = code();
        synchronized (this) {
            c.emails[emailNumber] = email;
            c.emailCodes[emailNumber] = code;
            c.confirmed &= ~EMAIL_CONFIRMED[emailNumber];
        }
        log.info("Confirmation code for " + user.login + "'s e-mail " + email + ": " + code);
    }

    /**
     * Whether the code is the one sent for the e-mail address; the right code confirms it.
     */
    public boolean validateEmail(UserKey userKey, String code, int emailNumber) throws UserNotFoundException {
        Contacts c = contacts(server.findUser(userKey));
        synchronized (this) {
            if (c.emailCodes[emailNumber] == null || !c.emailCodes[emailNumber].equals(code))
                return false;
            c.emailCodes[emailNumber] = null;
            c.confirmed |= EMAIL_CONFIRMED[emailNumber];
            return true;
        }
    }

    public void resetEmail(UserKey userKey, int emailNumber) throws UserNotFoundException {
        Contacts c = contacts(server.findUser(userKey));
        synchronized (this) {
            c.emails[emailNumber] = null;
            c.emailCodes[emailNumber] = null;
            c.confirmed &= ~EMAIL_CONFIRMED[emailNumber];
        }
    }

    /**
     * Sets the user's phone unconfirmed and "texts" the code that confirms it: writes it to the log.
     */
    public void registerPhoneNumber(UserKey userKey, String phone) throws UserNotFoundException {
        StandInData.User user = server.findUser(userKey);
        Contacts c = contacts(user);
        String code = code();
        synchronized (this) {
            c.phone = phone;
            c.phoneCode = code;
            c.confirmed &= ~PHONE_CONFIRMED;
        }
        log.info("Confirmation code for " + user.login + "'s phone " + phone + ": " + code);
    }

    public boolean validateUserPhoneNumber(UserKey userKey, String code) throws UserNotFoundException {
        Contacts c = contacts(server.findUser(userKey));
        synchronized (this) {
            if (c.phoneCode == null || !c.phoneCode.equals(code))
                return false;
            c.phoneCode = null;
            c.confirmed |= PHONE_CONFIRMED;
            return true;
        }
    }

    public void resetPhoneNumber(UserKey userKey) throws UserNotFoundException {
        Contacts c = contacts(server.findUser(userKey));
        synchronized (this) {
            c.phone = null;
            c.phoneCode = null;
            c.confirmed &= ~PHONE_CONFIRMED;
        }
    }

    public synchronized List<MobileDevice> getAllUserDevices(UserKey userKey) throws UserNotFoundException {
        return new ArrayList<>(contacts(server.findUser(userKey)).devices);
    }

    public synchronized List<MobileDevice> getUserDevices(UserKey userKey, String appKey) throws UserNotFoundException {
        List<MobileDevice> result = new ArrayList<>();
        for (MobileDevice device : contacts(server.findUser(userKey)).devices)
            if (device.getAppKey().equals(appKey))
                result.add(device);
        return result;
    }

    public synchronized void unregisterUserDevices(List<Integer> deviceIds, UserKey userKey) throws UserNotFoundException {
        contacts(server.findUser(userKey)).devices.removeIf(device -> deviceIds.contains(device.getDeviceId()));
    }
}
