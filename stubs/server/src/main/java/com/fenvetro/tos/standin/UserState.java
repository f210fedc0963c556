/*
 * Part of the trading server stand-in (stubs/server): what a user changes while it runs.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.enums.UserLanguage;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A user's state on the server while it runs: the version that each change raises, the user's
 * properties, zipped configurations by type and name, session attributes, notification language,
 * the documents the user accepted and the password the user changed to. The user's next login gets them back.
 */
public class UserState {
    private final AtomicInteger version = new AtomicInteger(1);
    /** The user's custom quotes (the quote tables' script columns), by index. */
    public final Map<Integer, CustomQuote> customQuotes = new ConcurrentHashMap<>();
    public final Map<String, String> properties = new ConcurrentHashMap<>();
    public final Map<UserConfigurationType, Map<String, byte[]>> configurations =
        new EnumMap<>(UserConfigurationType.class);
    /** The attributes of the user's sessions, by name. */
    public final Map<String, String> sessionAttributes = new ConcurrentHashMap<>();
    /** The language the user's notifications are written in; null until the client sets it. */
    public volatile UserLanguage notificationLanguage;
    /** Accepted documents: their ids and when. */
    public final Map<Integer, Long> acceptedDocuments = new ConcurrentHashMap<>();
    /** The password the user changed to; null while the data file's one holds. */
    public volatile String password;

    /** The password the user logs in with now. */
    public String password(StandInData.User user) {
        return password != null ? password : user.password;
    }

    public int getVersion() {
        return version.get();
    }

    /** A change: the version after it. */
    public int changed() {
        return version.incrementAndGet();
    }

    public synchronized Map<String, byte[]> configurations(UserConfigurationType type) {
        return configurations.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
    }

    public synchronized Set<String> configurationNames(UserConfigurationType type) {
        return Set.copyOf(configurations(type).keySet());
    }
}
