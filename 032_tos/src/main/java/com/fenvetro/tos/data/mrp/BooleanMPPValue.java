/*
 * Wraps a single boolean as an MPPValues entry that reports itself as boolean. The time and
 * distribution-function queries return fixed placeholders, and the text is either kept as given or
 * built lazily from the value.
 */
package com.fenvetro.tos.data.mrp;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanMPPValue extends MPPValues {
    private static final long serialVersionUID = 4996970346841853713L;
    private final boolean value;
    @Nullable
    private transient volatile String text;

    public BooleanMPPValue(boolean value) {
        this.value = value;
    }

    /**
     * Any text other than a case-insensitive "true", including null, gives false, but the original
     * text is kept for getText, so "TRUE" and "true" compare equal yet print differently.
     */
    public BooleanMPPValue(@Nullable String text) {
        this.value = Boolean.parseBoolean(text);
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BooleanMPPValue that = (BooleanMPPValue) o;
        // Only the boolean counts and the cached text is ignored, which keeps this consistent with
        // hashCode.
        return value == that.value;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(value);
    }

    @Override
    public String toString() {
        return getText();
    }

    @NotNull
    @Override
    public String getText() {
        if (text == null) {
            text = String.valueOf(value);
        }
        return text;
    }

    @NotNull
    @Override
    public Date getTime() {
        // Epoch zero, because a boolean carries no time.
        return new Date(0);
    }

    @Override
    public boolean getBoolean() {
        return value;
    }

    @NotNull
    @Override
    public DistFunction getDfunc() {
        return DistFunction.NAN_FUNCTION;
    }

    @Override
    public boolean isDistFunction() {
        return false;
    }

    @Override
    public boolean isTime() {
        return false;
    }

    @Override
    public boolean isBoolean() {
        return true;
    }
}
