/*
 * Application exception for a missing schedule, with four constructor forms: none, message, cause,
 * or message with cause. The empty form relies on the parent's no-argument constructor.
 */
package com.fenvetro.tos.api;

public class ScheduleNotFoundException extends ApplicationException {

    private static final long serialVersionUID = 360074977184362800L;

    public ScheduleNotFoundException() {
    }

    public ScheduleNotFoundException(String message) {
        super(message);
    }

    public ScheduleNotFoundException(Throwable cause) {
        super(cause);
    }

    public ScheduleNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
