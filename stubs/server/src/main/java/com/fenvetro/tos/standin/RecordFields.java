/*
 * Part of the trading server stand-in (stubs/server): record values kept by name in its data file.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordCursor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Sets the fields of a record through the record's own typed setters, found by name: the value
 * "PriceToEarningsRatioCurrent" goes to {@code setPriceToEarningsRatioCurrent(cursor, double)}; a
 * number becomes the setter's number type, anything else its text.
 */
final class RecordFields {
    private RecordFields() {
    }

    static void setAll(DataRecord record, RecordCursor cursor, Map<String, ?> values) {
        for (Map.Entry<String, ?> e : values.entrySet())
            set(record, cursor, e.getKey(), e.getValue());
    }

    /**
     * @throws IllegalArgumentException when the record has no such setter
     */
    static void set(DataRecord record, RecordCursor cursor, String name, Object value) {
        for (Method m : record.getClass().getMethods()) {
            if (!m.getName().equals("set" + name) || m.getParameterCount() != 2 ||
                m.getParameterTypes()[0] != RecordCursor.class)
                continue;
            Class<?> type = m.getParameterTypes()[1];
            Object arg = type == double.class ? ((Number) value).doubleValue() :
                type == int.class ? ((Number) value).intValue() :
                type == long.class ? ((Number) value).longValue() :
                type == boolean.class ? value : String.valueOf(value);
            try {
                m.invoke(record, cursor, arg);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot set " + record.getName() + "." + name, e);
            }
            return;
        }
        throw new IllegalArgumentException(record.getName() + " has no field " + name);
    }
}
