/*
 * Holds a millisecond timestamp as an MPPValues entry that reports itself as a time value. The
 * display text and a Date object are built on first use and cached in transient volatile fields,
 * so they are rebuilt after deserialization. Text comes from TIME_FORMAT, a per-thread format
 * inherited from MPPValues.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.logging.Logging;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DateMPPValue extends MPPValues {
    private static final Logging log = Logging.getLogging(DateMPPValue.class);

    private static final long serialVersionUID = -2909179920624834893L;
    private final long timestamp;
    @Nullable
    private transient volatile String text;
    @Nullable
    private transient volatile Date date;

    /**
     * time must not be null, and only its millisecond value is kept.
     */
    public DateMPPValue(Date time) {
        this(time.getTime());
    }

    public DateMPPValue(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DateMPPValue that = (DateMPPValue) o;
        // Equality rests on the timestamp alone; the cached text and Date never affect it.
        if (timestamp != that.timestamp) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the long together, the same scheme Long.hashCode uses.
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    @Override
    public String toString() {
        return getText();
    }

    @NotNull
    @Override
    public String getText() {
        if (text == null) {
            // The pattern and time zone of TIME_FORMAT decide this text, so two timestamps can
            // print alike and still be unequal.
            text = TIME_FORMAT.get().format(timestamp);
        }
        return text;
    }

    @NotNull
    @Override
    public Date getTime() {
        if (date == null) {
            // Built at most once per instance until deserialization clears it.
            date = new Date(timestamp);
        }
        return date;
    }

    @Override
    public boolean getBoolean() {
        return false;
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
        return true;
    }

    @Override
    public boolean isBoolean() {
        return false;
    }
}
