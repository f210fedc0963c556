/*
 * Part of the trading server stand-in (stubs/server): the items users share.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.UserConfigItem;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The items users shared while the server runs (each with its data and picture, found by id and by
 * its link), the items each user received from a link and the configurations each user saved from
 * a link. {@link SharedConfigAnswers} and the received-item and configuration calls of
 * {@link UserManagementAnswers} keep them here.
 */
public class SharedItems {
    private static final String LINK_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int LINK_LENGTH = 8;

    /** A shared item: what the list shows, what it holds and its picture (null until one is saved). */
    public static final class Shared {
        public volatile SharedConfigItem item;
        public final SharedConfigData data;
        public volatile byte[] image;

        Shared(SharedConfigItem item, SharedConfigData data) {
            this.item = item;
            this.data = data;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Shared> byId = new ConcurrentHashMap<>();
    private final Map<String, Shared> byLink = new ConcurrentHashMap<>();
    /** The received items of each user (by id), by link. */
    private final Map<Integer, Map<String, ReceivedConfigItem>> received = new ConcurrentHashMap<>();
    /** The configurations each user (by id) saved from a link: their type, name and link. */
    private final Map<Integer, Set<UserConfigItem>> receivedConfigurations = new ConcurrentHashMap<>();

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** A link no item has: letters and digits. */
    public synchronized String newLink() {
        while (true) {
            StringBuilder link = new StringBuilder(LINK_LENGTH);
            for (int i = 0; i < LINK_LENGTH; i++)
                link.append(LINK_CHARS.charAt(random.nextInt(LINK_CHARS.length())));
            if (!byLink.containsKey(link.toString()))
                return link.toString();
        }
    }

    public void add(SharedConfigItem item, SharedConfigData data) {
        Shared shared = new Shared(item, data);
        byId.put(item.getId(), shared);
        byLink.put(item.getLink(), shared);
    }

    public Shared get(long id) {
        return byId.get(id);
    }

    public Shared get(String link) {
        return link == null ? null : byLink.get(link);
    }

    public void remove(long id) {
        Shared shared = byId.remove(id);
        if (shared != null)
            byLink.remove(shared.item.getLink());
    }

    /** All the items kept, oldest first. */
    public List<SharedConfigItem> items() {
        List<SharedConfigItem> items = new ArrayList<>();
        for (Shared shared : byId.values())
            items.add(shared.item);
        items.sort((a, b) -> Long.compare(a.getId(), b.getId()));
        return items;
    }

    public Map<String, ReceivedConfigItem> received(int userId) {
        return received.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    public Set<UserConfigItem> receivedConfigurations(int userId) {
        return receivedConfigurations.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
    }
}
