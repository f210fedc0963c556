/*
 * Collects delivery flags in a SimpleUserNotificationSettingsBuilder and keeps alert fields and
 * rolling-strategy events itself; build turns them into settings for a notification type: the
 * simple result for plain types, OrderSettings for alerts and order fills,
 * RollingStrategyEventSettings for rolling-strategy events. Values come from per-type defaults,
 * from parsing a stored string of the form commons|flags, or from copying existing settings
 * through initialize. Parsing and defaults overwrite only the state they touch, so the static
 * helpers start from a fresh builder before they parse and build.
 */
package com.fenvetro.tos.data.notifications.settings;

import com.fenvetro.tos.data.notifications.IUserNotificationConfig;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.RollingStrategyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class UserNotificationSettingsBuilder {
    /**
     * Holds the five delivery flags; each flag getter and setter of this class delegates to it.
     */
    private SimpleUserNotificationSettingsBuilder simple = new SimpleUserNotificationSettingsBuilder();
    /**
     * Starting empty lets a type whose value never sets columns build with no fields or events
     * rather than null.
     */
    private List<AlertField> fields = Collections.emptyList();
    private Set<RollingStrategyEvent> events = Collections.emptySet();

    @NotNull
    public static <T extends UserNotificationSettings> T buildDefault(UserNotificationType type) {
        UserNotificationSettingsBuilder builder = new UserNotificationSettingsBuilder();
        switch (type) {
            case SYSTEM_LOGIN:
                builder.setDefaultSystemLoginSettings();
                break;
            case ALERTS:
            case ORDER_FILLS:
                builder.setDefaultAlertFieldSettings();
                break;
            case ROLLING_STRATEGY_EVENTS:
                builder.setDefaultRollingStrategyEventSettings();
                break;
            case CHAT_MESSAGE_EVENTS:
                builder.simple.setDefaultChatMessageEventSettings();
                break;
            case ACCOUNT_UPDATES:
            case OPTION_EXPIRATIONS:
                builder.setDefaultAccountUpdateSettings();
                break;
            default:
                builder.setDefaultSettings();
                break;
        }
        return (T) builder.build(type);
    }

    public static Map<UserNotificationType, String> buildDefaultMap() {
        // Collectors.toMap builds an ordinary map that is then copied into an EnumMap; if build
        // rejects any type, the whole call throws.
        return new EnumMap<>(Stream.of(UserNotificationType.values())
            .collect(Collectors.toMap(Function.identity(), type -> buildDefault(type).format())));
    }

    public UserNotificationSettings build(UserNotificationType type) {
        switch (type) {
            case SYSTEM_LOGIN:
            case CHAT_MESSAGE_EVENTS:
            case ACCOUNT_UPDATES:
            case OPTION_EXPIRATIONS:
            case ANNOUNCEMENT:
                // Plain types use only the delivery flags; any fields or events held are ignored.
                return simple.build();
            case ALERTS:
            case ORDER_FILLS:
                // The fields list is handed over as is, and OrderSettings wraps it read-only
                // without copying.
                return new OrderSettings(
                    isEnabled(),
                    isSendEmail(),
                    isSendSmsMarketHours(),
                    isSendSmsAfterMarketHours(),
                    isSendPush(),
                    fields);
            case ROLLING_STRATEGY_EVENTS:
                return new RollingStrategyEventSettings(
                    isEnabled(),
                    isSendEmail(),
                    isSendSmsMarketHours(),
                    isSendSmsAfterMarketHours(),
                    isSendPush(),
                    events);
            default:
                throw new UnsupportedOperationException(type + " is unsupported");
        }
    }

    /**
     * Fallback profile used for ANNOUNCEMENT and for types buildDefault does not name.
     */
    private void setDefaultSettings() {
        simple.setEnabled(true);
        simple.setSendEmail(false);
        simple.setSendSmsMarketHours(true);
        simple.setSendSmsAfterMarketHours(true);
        simple.setSendPush(true);
    }

    private void setDefaultSystemLoginSettings() {
        simple.setEnabled(true);
        simple.setSendEmail(true);
        simple.setSendSmsMarketHours(false);
        simple.setSendSmsAfterMarketHours(false);
        simple.setSendPush(false);
    }

    private void setDefaultAlertFieldSettings() {
        simple.setEnabled(true);
        simple.setSendEmail(true);
        simple.setSendSmsMarketHours(false);
        simple.setSendSmsAfterMarketHours(false);
        simple.setSendPush(true);
        // Arrays.asList gives a fixed-size list; these are the same default columns as
        // OrderSettings.defaultEnabledSettings.
        fields = Arrays.asList(AlertField.MARK, AlertField.IMPL_VOL);
    }

    private void setDefaultRollingStrategyEventSettings() {
        simple.setEnabled(true);
        simple.setSendEmail(true);
        simple.setSendSmsMarketHours(false);
        simple.setSendSmsAfterMarketHours(false);
        simple.setSendPush(true);
        events = EnumSet.allOf(RollingStrategyEvent.class);
    }

    private void setDefaultAccountUpdateSettings() {
        // Account updates and option expirations reuse the chat-message defaults.
        simple.setDefaultChatMessageEventSettings();
    }

    @NotNull
    public static <T extends UserNotificationSettings> T createSettings(UserNotificationType type, IUserNotificationConfig config) {
        return createSettings(type, config.getConfiguration(type));
    }

    @NotNull
    public static <T extends UserNotificationSettings> T createSettings(UserNotificationType type, String value) {
        UserNotificationSettingsBuilder builder = new UserNotificationSettingsBuilder();
        builder.parse(type, value);
        return (T) builder.build(type);
    }

    public UserNotificationSettingsBuilder parse(UserNotificationType type, IUserNotificationConfig config) {
        String value = config.getConfiguration(type);
        parse(type, value);
        return this;
    }

    /**
     * A null value means nothing is stored, so the type's defaults are applied instead. Otherwise
     * the value is split according to the type, and any unlisted type throws.
     */
    public UserNotificationSettingsBuilder parse(UserNotificationType type, String value) {
        if (value == null) {
            parseForNull(type);
            return this;
        }
        switch (type) {
            case SYSTEM_LOGIN:
            case CHAT_MESSAGE_EVENTS:
            case ACCOUNT_UPDATES:
            case OPTION_EXPIRATIONS:
            case ANNOUNCEMENT:
                simple.parseBasicSettings(value);
                break;
            case ALERTS:
            case ORDER_FILLS:
                parseAlertFieldSettings(value);
                break;
            case ROLLING_STRATEGY_EVENTS:
                parseRollingStrategyEventSettings(value);
                break;
            default:
                throw new UnsupportedOperationException(type + " is unsupported");
        }
        return this;
    }

    private void parseForNull(UserNotificationType type) {
        // Chooses the same profiles as buildDefault, but names ANNOUNCEMENT directly and throws
        // for unlisted types where buildDefault falls back.
        switch (type) {
            case SYSTEM_LOGIN:
                setDefaultSystemLoginSettings();
                break;
            case ALERTS:
            case ORDER_FILLS:
                setDefaultAlertFieldSettings();
                break;
            case ROLLING_STRATEGY_EVENTS:
                setDefaultRollingStrategyEventSettings();
                break;
            case CHAT_MESSAGE_EVENTS:
                simple.setDefaultChatMessageEventSettings();
                break;
            case ACCOUNT_UPDATES:
            case OPTION_EXPIRATIONS:
                setDefaultAccountUpdateSettings();
                break;
            case ANNOUNCEMENT:
                setDefaultSettings();
                break;
            default:
                throw new UnsupportedOperationException(type + " is unsupported");
        }
    }

    private void parseAlertFieldSettings(@NotNull String value) {
        // The part before the first '|' carries the delivery flags, and the flag section after it
        // becomes the field list.
        simple.parseBasicSettings(extractCommons(value));
        fields = extractFields(value);
    }

    private void parseRollingStrategyEventSettings(String value) {
        if (value == null) return;
        simple.parseBasicSettings(extractCommons(value));
        events = extractEvents(value);
    }

    private static String extractCommons(String value) {
        int index = value.indexOf("|");
        // For "A|B|C" this returns "A". With no '|' the whole string counts as commons, and the
        // column extraction then finds nothing.
        return index == -1 ? value : value.substring(0, index);
    }

    private static List<AlertField> extractFields(String value) {
        final List<AlertField> fields = new ArrayList<>();
        // Indices arrive in ascending order, so the list is ordered by ordinal, not by the order
        // the fields were first chosen in.
        addFieldsForExtract(value, i -> fields.add(AlertField.values(AlertField.class).findByOrdinal(i)));
        return fields;
    }

    private static Set<RollingStrategyEvent> extractEvents(String value) {
        final EnumSet<RollingStrategyEvent> fields = EnumSet.noneOf(RollingStrategyEvent.class);
        addFieldsForExtract(value, i -> {
            // findByCode returns null for indices past the last constant, so extra flag characters
            // are dropped.
            RollingStrategyEvent event = findByCode(i);
            if (event != null) {
                fields.add(event);
            }
        });
        return fields;
    }

    // passes the index of every set flag in the section after the first delimiter to the adder
    private static void addFieldsForExtract(String value, Consumer<Integer> adder) {
        String delim = "|";

        if (value == null)
            return;
        int index1 = value.indexOf(delim);
        if (index1 == -1)
            return;
        // The section ends at the second '|' or at the end of the string, so later sections are
        // ignored. For "c|xyz|w" the columns are "xyz", and if only 'y' reads as set the adder
        // receives 1.
        int index2 = value.indexOf(delim, index1 + delim.length());
        index2 = index2 == -1 ? value.length() : index2;
        String columns = value.substring(index1 + delim.length(), index2);
        for (int i = 0; i < columns.length(); i++) {
            if (UserNotificationSettings.booleanValue(columns.charAt(i))) {
                adder.accept(i);
            }
        }
    }

    private static RollingStrategyEvent findByCode(int i) {
        // Indices come only from character positions, so they are never negative; the upper bound
        // is the only check needed.
        if (i >= RollingStrategyEvent.values().length)
            return null;
        return RollingStrategyEvent.values()[i];
    }

    /**
     * Copies the five flags, then the columns only from a matching subclass; otherwise fields and
     * events keep what the builder already held. The columns are shared with the original, not
     * copied.
     */
    public void initialize(UserNotificationSettings original) {
        simple.setEnabled(original.isEnabled());
        simple.setSendEmail(original.isSendEmail());
        simple.setSendSmsMarketHours(original.isSendSms(true));
        simple.setSendSmsAfterMarketHours(original.isSendSms(false));
        simple.setSendPush(original.isSendPush());
        if (original instanceof OrderSettings) {
            fields = ((OrderSettings) original).getColumns();
        }
        if (original instanceof RollingStrategyEventSettings) {
            events = ((RollingStrategyEventSettings) original).getColumns();
        }
    }

    /**
     * Columns are compared only when original carries them. List.equals depends on order, so the
     * same alert fields in another order count as different.
     */
    public boolean isEqual(UserNotificationSettings original) {
        if (!(isEnabled() == original.isEnabled() && isSendEmail() == original.isSendEmail()
            && isSendSmsMarketHours() == original.isSendSms(true)
            && isSendSmsAfterMarketHours() == original.isSendSms(false)
            && isSendPush() == original.isSendPush())) {
            return false;
        }
        if (original instanceof OrderSettings) {
            if (!((OrderSettings) original).getColumns().equals(fields))
                return false;
        }
        if (original instanceof RollingStrategyEventSettings) {
            if (!((RollingStrategyEventSettings) original).getColumns().equals(events))
                return false;
        }
        return true;
    }

    public boolean isEnabled() {
        return simple.isEnabled();
    }

    public UserNotificationSettingsBuilder setEnabled(boolean enabled) {
        simple.setEnabled(enabled);
        return this;
    }

    public boolean isSendEmail() {
        return simple.isSendEmail();
    }

    public UserNotificationSettingsBuilder setSendEmail(boolean sendEmail) {
        simple.setSendEmail(sendEmail);
        return this;
    }

    public boolean isSendSmsMarketHours() {
        return simple.isSendSmsMarketHours();
    }

    public UserNotificationSettingsBuilder setSendSmsMarketHours(boolean sendSmsMarketHours) {
        simple.setSendSmsMarketHours(sendSmsMarketHours);
        return this;
    }

    public boolean isSendSmsAfterMarketHours() {
        return simple.isSendSmsAfterMarketHours();
    }

    public UserNotificationSettingsBuilder setSendSmsAfterMarketHours(boolean sendSmsAfterMarketHours) {
        simple.setSendSmsAfterMarketHours(sendSmsAfterMarketHours);
        return this;
    }

    public boolean isSendPush() {
        return simple.isSendPush();
    }

    public UserNotificationSettingsBuilder setSendPush(boolean sendPush) {
        simple.setSendPush(sendPush);
        return this;
    }

    public List<AlertField> getFields() {
        return fields;
    }

    /**
     * The reference is stored as given; a null list would reach OrderSettings, where
     * unmodifiableList throws NullPointerException.
     */
    public UserNotificationSettingsBuilder setFields(List<AlertField> fields) {
        this.fields = fields;
        return this;
    }

    public Set<RollingStrategyEvent> getEvents() {
        return events;
    }

    /**
     * A null or empty set is allowed here because RollingStrategyEventSettings stores the shared
     * empty set in its place.
     */
    public UserNotificationSettingsBuilder setEvents(Set<RollingStrategyEvent> events) {
        this.events = events;
        return this;
    }
}
