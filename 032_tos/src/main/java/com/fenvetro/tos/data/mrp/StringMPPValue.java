/*
 * Holds a distance function as text and parses it into a cached DistFunction on the first
 * getDfunc() call. Equality and hashing, inherited from MPPValues, compare only the text. It
 * always reports itself as a distance function and never as a time or boolean value.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.logging.Logging;

import java.text.Format;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringMPPValue extends MPPValues {

    // ========== fields ==========

    private static final Logging log = Logging.getLogging(DoubleMPPValues.class);

    @NotNull
    private final String text;
    /**
     * Transient, so after deserialization the field is null and the text is parsed again.
     * Volatile, so a result stored by one thread is visible to others.
     */
    @Nullable
    private transient volatile DistFunction dfunc;

    /**
     * Gives each thread its own parser instance.
     */
    private static final ThreadLocal<Format> DIST_FUNCTION_FORMAT = new ThreadLocal<Format>() {
        @Override
        protected Format initialValue() {
            return new DistFunctionFormat();
        }
    };

    // ========== constructors/initializers ==========

    public StringMPPValue(@NotNull String text) {
        this.text = text;
    }

    // ========== public methods ==========

    @Override
    @NotNull
    public String getText() {
        return text;
    }

    // ========== implementation of MPPValues methods ==========

    @Override
    public boolean isDistFunction() {
        return true;
    }

    @Override
    public boolean isTime() {
        return false;
    }

    @Override
    public boolean isBoolean() {
        return false;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    @NotNull
    public Date getTime() {
        // Returns the epoch rather than null to honour @NotNull, since this value is never a time.
        return new Date(0);
    }

    @Override
    public boolean getBoolean() {
        return false;
    }

    @Override
    @NotNull
    public DistFunction getDfunc() {
        // Concurrent first calls may each parse the text. A failed parse is logged and cached as
        // NAN_FUNCTION, so it is not retried.
        if (dfunc == null) {
            try {
                dfunc = (DistFunction) DIST_FUNCTION_FORMAT.get().parseObject(text);
            } catch (Exception e) {
                log.error("Can't parse distance function: " + text, e);
                dfunc = DistFunction.NAN_FUNCTION;
            }
        }
        return dfunc;
    }
}
