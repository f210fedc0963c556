/*
 * UnexpectedException for a disabled NgOms feature flag. It can carry a message, a cause, or both,
 * and has no no-argument constructor.
 */
package com.fenvetro.tos.api;

public class NgOmsFeatureFlagDisabledException extends UnexpectedException {

    private static final long serialVersionUID = 7030572009182740366L;

    public NgOmsFeatureFlagDisabledException(String message) {
        super(message);
    }

    public NgOmsFeatureFlagDisabledException(Throwable t) {
        super(t);
    }

    public NgOmsFeatureFlagDisabledException(String msg, Throwable t) {
        super(msg, t);
    }
}
