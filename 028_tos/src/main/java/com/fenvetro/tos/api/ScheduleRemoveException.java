/*
 * Application exception for a schedule that cannot be removed, offering the empty, message, cause
 * and message-with-cause constructors, each forwarding straight to the parent.
 */
package com.fenvetro.tos.api;

public class ScheduleRemoveException extends ApplicationException {

    private static final long serialVersionUID = -2544738695943377973L;

    public ScheduleRemoveException() {
    }

    public ScheduleRemoveException(String message) {
        super(message);
    }

    public ScheduleRemoveException(Throwable cause) {
        super(cause);
    }

    public ScheduleRemoveException(String message, Throwable cause) {
        super(message, cause);
    }
}
