/*
 * Carries a DistFunction as an MPPValues entry that reports itself as a distribution function, and
 * it has shortcuts for a single value. The text is built once from a per-thread default
 * DistFunctionFormat and then cached.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.logging.Logging;

import java.text.Format;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class DoubleMPPValues extends MPPValues {
    private static final Logging log = Logging.getLogging(DoubleMPPValues.class);

    /**
     * NumberFormat inside DistFunctionFormat is not synchronized, so each thread gets its own
     * format.
     */
    private static final ThreadLocal<Format> DIST_FUNCTION_FORMAT = new ThreadLocal<Format>() {
        @Override
        protected Format initialValue() {
            return new DistFunctionFormat();
        }
    };

    /**
     * Transient, so it is null after deserialization and getText rebuilds it from dfunc.
     */
    private transient volatile String text;

    @NotNull
    private final DistFunction dfunc;

    public DoubleMPPValues(double value) {
        // One fixed value and no separators: for example, 5.0 becomes a one-piece function.
        this(new double[0], new double[] { value }, new boolean[] { true });
    }

    public DoubleMPPValues(double value, boolean fixed) {
        this(new double[0], new double[] { value }, new boolean[] { fixed });
    }

    public DoubleMPPValues(double[] breakPoints, double[] values, boolean[] fixedValues) {
        // Size or ordering mismatches surface here as IllegalArgumentException from DistFunction.
        dfunc = new DistFunction(breakPoints, values, fixedValues);
    }

    @NotNull
    @Override
    public String getText() {
        if (text == null) {
            text = DIST_FUNCTION_FORMAT.get().format(dfunc);
        }
        return text;
    }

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
        return getText();
    }

    @NotNull
    @Override
    public Date getTime() {
        // Epoch zero, since this value is not a time.
        return new Date(0);
    }

    @Override
    public boolean getBoolean() {
        return false;
    }

    @NotNull
    @Override
    public DistFunction getDfunc() {
        return dfunc;
    }
}
