/*
 * Holds the delivery flags of AbstractSettings plus a read-only set of RollingStrategyEvent
 * columns, and formats them as the inherited string, a '|' and one flag character per event
 * constant in ordinal order. UserNotificationSettingsBuilder reads this flag section back into a
 * set by position.
 */
package com.fenvetro.tos.data.notifications.settings;

import com.fenvetro.tos.enums.RollingStrategyEvent;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RollingStrategyEventSettings extends AbstractSettings {
    private final Set<RollingStrategyEvent> columns;

    public RollingStrategyEventSettings(boolean enabled, boolean sendEmail, boolean sendSmsMarketHours,
        boolean sendSmsAfterMarketHours, boolean sendPush, Set<RollingStrategyEvent> columns) {
        super(enabled, sendEmail, sendSmsMarketHours, sendSmsAfterMarketHours, sendPush);

        // null or empty input is stored as the shared empty set
        if (CollectionUtils.isEmpty(columns)) {
            this.columns = Collections.emptySet();
        } else {
            // unmodifiableSet wraps without copying, so changes the caller makes to the passed set
            // later show through.
            this.columns = Collections.unmodifiableSet(columns);
        }
    }

    @Deprecated
    protected RollingStrategyEventSettings(@NotNull UserNotificationSettings commonSettings, Set<RollingStrategyEvent> columns) {
        // isSendSms(true) supplies the market-hours flag and isSendSms(false) the after-hours
        // flag, matching the order of the main constructor.
        this(commonSettings.isEnabled(), commonSettings.isSendEmail(),
            commonSettings.isSendSms(true), commonSettings.isSendSms(false), commonSettings.isSendPush(), columns);
    }

    @Override
    public String format() {
        return super.format() + "|" + formatColumns();
    }

    private String formatColumns() {
        // The flag string is exactly as long as the number of constants, and each character stands
        // for the constant at that ordinal.
        boolean[] fields = new boolean[RollingStrategyEvent.values().length];
        for (RollingStrategyEvent field : columns) {
            fields[field.ordinal()] = true;
        }
        StringBuilder builder = new StringBuilder(fields.length);
        for (boolean field : fields)
            builder.append(UserNotificationSettings.booleanToString(field));
        return builder.toString();
    }

    public Set<RollingStrategyEvent> getColumns() {
        return columns;
    }

    @Deprecated
    public static RollingStrategyEventSettings defaultEnabledSettings() {
        // With every event selected, every character of the flag section reads as set.
        return new RollingStrategyEventSettings(true, true, false,
            false, true, EnumSet.allOf(RollingStrategyEvent.class));
    }
}
