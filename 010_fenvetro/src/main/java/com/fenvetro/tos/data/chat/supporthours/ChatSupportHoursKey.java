/*
 * Names one configuration entry and converts its stored text into a typed value. getValue looks up
 * the text under the key name and passes it, possibly null, to the subclass's getValueOf.
 * BooleanKey uses Boolean.valueOf, so only "true" in any letter case gives true, and a missing
 * entry gives false.
 */
package com.fenvetro.tos.data.chat.supporthours;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChatSupportHoursKey<T> {

    protected final String key;

    protected ChatSupportHoursKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public T getValue(Map<String, String> config) {
        return getValueOf(config.get(getKey()));
    }

    protected abstract @Nullable T getValueOf(@Nullable String value);

    public String toString() {
        return getKey();
    }

    public static class BooleanKey extends ChatSupportHoursKey<Boolean> {

        public BooleanKey(String key) {
            super(key);
        }

        @NotNull
        @Override
        protected Boolean getValueOf(@Nullable String value) {
            // Never returns null: Boolean.valueOf(null) is false.
            return Boolean.valueOf(value);
        }
    }
}
