/*
 * Holds one schedule per support department, kept in the department enum's order, plus a string
 * configuration map read through typed ChatSupportHoursKey objects. The main constructor
 * normalizes the schedules: it sorts them, fills in a default for each missing department and
 * rejects duplicates. The second constructor builds a narrowed copy with the same schedules, the
 * two boolean settings and, for each global message group, the message in the requested language,
 * falling back to the default language. ALL_KEYS lists every message key from every group,
 * followed by the two boolean keys.
 */
package com.fenvetro.tos.data.chat.supporthours;

import com.fenvetro.tos.data.chat.supporthours.globalmessages.ChatGlobalMessageGroup;
import com.fenvetro.tos.data.chat.supporthours.globalmessages.ChatGlobalMessageKey;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserLanguage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatSupportHours implements Serializable {
    /**
     * Version UID for serialization.
     */
    private static final long serialVersionUID = -5786667913455226303L;

    public static final ChatSupportHoursKey.BooleanKey INCLUDE_SUPPORT_NUMBER = new ChatSupportHoursKey.BooleanKey("INCLUDE_SUPPORT_NUMBER");
    public static final ChatSupportHoursKey.BooleanKey WARNING_MESSAGE_ON = new ChatSupportHoursKey.BooleanKey("WARNING_MESSAGE_ON");
    public static final List<ChatSupportHoursKey<?>> ALL_KEYS;

    static {
        // Keys are added group by group, in the order of ChatGlobalMessageGroup.values(), and the
        // two boolean keys come last.
        List<ChatSupportHoursKey<?>> allKeys = new ArrayList<>();
        for (ChatGlobalMessageGroup group : ChatGlobalMessageGroup.values())
            allKeys.addAll(group.getKeys().values());
        allKeys.add(INCLUDE_SUPPORT_NUMBER);
        allKeys.add(WARNING_MESSAGE_ON);
        ALL_KEYS = Collections.unmodifiableList(allKeys);
    }

    private final List<DepartmentSchedule> schedules;
    private final Map<String, String> configuration;

    /**
     * @throws IllegalArgumentException on duplicate departments in schedules
     */
    public ChatSupportHours(Collection<DepartmentSchedule> schedules,
                            Map<String, String> configuration) {
        this.schedules = createScheduleList(schedules);
        // The map is copied, so later changes by the caller have no effect. A null map throws
        // NullPointerException here.
        this.configuration = Collections.unmodifiableMap(new HashMap<>(configuration));
    }

    public ChatSupportHours(ChatSupportHours chatSupportHours, UserLanguage language) {
        // The source list was already normalized by its own constructor, so it is copied without
        // being checked again.
        this.schedules = new ArrayList<>(chatSupportHours.schedules);
        Map<String, String> configuration = new HashMap<>();
        // If the source has no entry for a key, null is stored. BooleanKey later reads that null
        // as false.
        copyValue(chatSupportHours, configuration, INCLUDE_SUPPORT_NUMBER);
        copyValue(chatSupportHours, configuration, WARNING_MESSAGE_ON);
        copyMessages(chatSupportHours, configuration, language);
        this.configuration = Collections.unmodifiableMap(configuration);
    }

    private static void copyValue(ChatSupportHours from, Map<String, String> to, ChatSupportHoursKey<?> key) {
        to.put(key.getKey(), from.getStringValue(key));
    }

    // Ensuring that all departments presents in the same order
    private static List<DepartmentSchedule> createScheduleList(Collection<DepartmentSchedule> source)
            throws IllegalArgumentException {
        // With departments A, B, C and a source of [C, A], sorting gives [A, C]. Index 1 holds C
        // rather than B, so a default B is inserted, giving [A, B, C]. With a source of [A, A],
        // defaults for B and C get inserted ahead of the second A, giving [A, B, C, A]. That list
        // is longer than three, so the constructor throws.
        SupportDepartment[] departments = SupportDepartment.values();
        List<DepartmentSchedule> schedules = new ArrayList<>(source);
        // Enums compare by ordinal, so after sorting, index i is where department i belongs. A
        // schedule with a null department throws NullPointerException in this comparator.
        schedules.sort(Comparator.comparing(DepartmentSchedule::getDepartment));
        for (SupportDepartment department : departments) {
            int i = department.ordinal();
            if (schedules.size() <= i || schedules.get(i).getDepartment() != department)
                schedules.add(i, new DepartmentSchedule(department, true, "", "", false));
        }
        if (schedules.size() > departments.length)
            throw new IllegalArgumentException("Duplicate departments: " + source);
        return schedules;
    }

    public List<DepartmentSchedule> getSchedules() {
        // Wraps the list in a new unmodifiable view on each call, so callers cannot alter the
        // stored schedules.
        return Collections.unmodifiableList(schedules);
    }

    public int getScheduleCount() {
        return schedules.size();
    }

    public DepartmentSchedule getSchedule(int index) {
        // Because the list is in enum order, getSchedule(d.ordinal()) returns department d's
        // schedule.
        return schedules.get(index);
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    public <T> T getValue(ChatSupportHoursKey<T> key) {
        return key.getValue(configuration);
    }

    /**
     * Returns the raw stored text, or null when the key is absent.
     */
    public String getStringValue(ChatSupportHoursKey<?> key) {
        return configuration.get(key.getKey());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatSupportHours that = (ChatSupportHours) o;
        return schedules.equals(that.schedules) && configuration.equals(that.configuration);
    }

    public int hashCode() {
        return Objects.hash(schedules, configuration);
    }

    public String toString() {
        return "ChatSupportHours{" + schedules + ", configuration.size=" + configuration.size() + "}";
    }

    private static void copyMessages(
            ChatSupportHours source,
            Map<String, String> destination,
            UserLanguage requestedLanguage) {
        for (ChatGlobalMessageGroup group : ChatGlobalMessageGroup.values()) {
            // Each group contributes exactly one entry. The first choice is the key getValidKey
            // picks for the requested language.
            ChatGlobalMessageKey key = group.getValidKey(requestedLanguage);
            String value = source.getValue(key);

            // When that key has no value, the default-language key is used instead. The entry is
            // stored under whichever key was tried last, with a null value if both were empty.
            if (value == null) {
                key = group.getKeys().get(UserLanguage.DEFAULT_LANGUAGE);
                value = source.getValue(key);
            }
            destination.put(key.getKey(), value);
        }
    }
}
