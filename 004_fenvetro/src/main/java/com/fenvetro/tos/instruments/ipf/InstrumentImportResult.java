/*
 * Records one outcome of an import for an underlying: either a warning tied to an exception class
 * or an informational message. Instances are built only through the two factory methods and never
 * change afterwards.
 */
package com.fenvetro.tos.instruments.ipf;

import java.io.Serializable;

public class InstrumentImportResult implements Serializable {
    private static final long serialVersionUID = -2848653377441396312L;

    private final boolean warning;
    private final String underlying;
    private final String message;
    private final String exceptionClass;

    public static InstrumentImportResult createWarning(String underlying, String message, Class<?> exceptionClass) {
        return new InstrumentImportResult(true, underlying, message, exceptionClass);
    }

    public static InstrumentImportResult createInfo(String underlying, String message) {
        return new InstrumentImportResult(false, underlying, message, null);
    }

    private InstrumentImportResult(boolean warning, String underlying, String message, Class<?> exceptionClass) {
        this.warning = warning;
        this.underlying = underlying;
        this.message = message;
        // Only the class name is kept, which keeps the object serializable; info results store
        // null here.
        this.exceptionClass = exceptionClass == null ? null : exceptionClass.getName();
    }

    public boolean isWarning() {
        return warning;
    }

    public String getUnderlying() {
        return underlying;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOfSameExceptionClass(Class<?> targetClass) {
        // Matching is by fully qualified name, so an info result never matches; a null targetClass
        // throws.
        return targetClass.getName().equals(exceptionClass);
    }

    @Override
    public String toString() {
        // Warnings read like "WARN java.io.IOException XYZ: bad row"; infos like "XYZ imported".
        if (warning) {
            return "WARN " + exceptionClass + " " + underlying + ": " + message;
        } else {
            return underlying + " " + message;
        }
    }
}
