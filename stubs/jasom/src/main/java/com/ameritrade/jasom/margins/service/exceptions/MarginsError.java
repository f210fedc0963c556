// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.exceptions;

import java.io.Serializable;
import java.util.Objects;

/**
 * An error or warning of a margin calculation, with the object it is about.
 */
public class MarginsError implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * How strictly a request treats rule violations: Conditional reports them as warnings,
     * Strict as errors.
     */
    public enum ErrorLevel {
        Conditional, Strict
    }

    private final ErrorCode errorCode;
    private final String message;
    private final transient Object source;

    public MarginsError(ErrorCode errorCode, String message, Object source) {
        this.errorCode = errorCode;
        this.message = message;
        this.source = source;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the component, order or exception the error is about.
     */
    public Object getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MarginsError))
            return false;
        MarginsError other = (MarginsError) o;
        return errorCode == other.errorCode && Objects.equals(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errorCode, message);
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
