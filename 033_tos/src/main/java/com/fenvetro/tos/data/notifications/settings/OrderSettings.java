/*
 * Holds the delivery flags of AbstractSettings plus a list of AlertField columns, and turns both
 * into one string: the inherited format, a '|' and a flag string with one character per AlertField
 * ordinal. Every constructor ends in the list constructor, which keeps the columns read-only.
 * fromOldTemplate reads a ${NAME} template into fields, builds settings with fixed flags and
 * returns their format string, which UserNotificationSettingsBuilder reads back into fields.
 */
package com.fenvetro.tos.data.notifications.settings;

import com.fenvetro.tos.enums.AlertField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderSettings extends AbstractSettings {
    private final List<AlertField> columns;

    @Deprecated
    public OrderSettings(boolean enabled, boolean sendEmail, boolean sendSmsMarketHours,
        boolean sendSmsAfterMarketHours, boolean sendPush, AlertField... columns) {
        // Arrays.asList is backed by the varargs array, and the list constructor wraps that list
        // rather than copying it.
        this(enabled, sendEmail, sendSmsMarketHours, sendSmsAfterMarketHours, sendPush, Arrays.asList(columns));
    }

    public OrderSettings(boolean enabled, boolean sendEmail, boolean sendSmsMarketHours,
        boolean sendSmsAfterMarketHours, boolean sendPush, List<AlertField> columns) {
        super(enabled, sendEmail, sendSmsMarketHours, sendSmsAfterMarketHours, sendPush);
        // unmodifiableList wraps without copying, so later changes the caller makes to the passed
        // list show through, and a null list throws NullPointerException.
        this.columns = Collections.unmodifiableList(columns);
    }

    @Deprecated
    protected OrderSettings(@NotNull UserNotificationSettings commonSettings, @NotNull List<AlertField> columns) {
        this(commonSettings.isEnabled(), commonSettings.isSendEmail(),
            commonSettings.isSendSms(true), commonSettings.isSendSms(false), commonSettings.isSendPush(), columns);
    }

    public List<AlertField> getColumns() {
        return columns;
    }

    @Override
    public String format() {
        return super.format() + "|" + formatColumns();
    }

    private String formatColumns() {
        // Slots are indexed by ordinal and the array holds maxCode()+1 of them. Portfolio fields
        // are never marked, so they are lost on a format round trip, and a field listed twice
        // still sets only one flag.
        boolean[] fields = new boolean[AlertField.maxCode() + 1];
        for (AlertField field : columns) {
            if (!field.isPortfolio())
                fields[field.ordinal()] = true;
        }
        // One character is written per slot, so the flag section always has maxCode()+1 characters
        // whatever the column count.
        StringBuilder builder = new StringBuilder(fields.length);
        for (boolean field : fields)
            builder.append(UserNotificationSettings.booleanToString(field));
        return builder.toString();
    }

    @Deprecated
    public static OrderSettings defaultEnabledSettings() {
        return new OrderSettings(true, true, false, false, true, Arrays.asList(AlertField.MARK, AlertField.IMPL_VOL));
    }

    /**
     * Converts an old field template, where fields are written as ${NAME}, to the new format string.
     * Unknown field names are skipped.
     *
     * @param template the String field template representation
     * @return the format string
     */
    public static String fromOldTemplate(String template) {
        List<AlertField> fields = new ArrayList<>();

        // For "${MARK} x" a lookup that finds MARK adds it and jumps past '}'. Text outside a
        // known ${...} advances one character at a time, so unknown names and stray '$' are
        // skipped.
        for (int i = 0, n = template.length(); i < n; ) {
            if (i + 2 < n && template.charAt(i) == '$' && template.charAt(i + 1) == '{') {
                int j = template.indexOf('}', i + 2);
                String name = j >= 0 ? template.substring(i + 2, j) : null;
                AlertField field = name != null ? AlertField.find(name, null) : null;
                if (field != null) {
                    fields.add(field);
                    i = j + 1;
                    continue;
                }
            }
            i++;
        }
        // The result always carries these fixed flags (enabled, email and push on, both SMS flags
        // off), whatever the template held.
        final OrderSettings settings = new OrderSettings(true, true, false, false, true, fields);
        return settings.format();
    }
}
