/*
 * Application exception for a schedule uniqueness conflict, with the empty, message, cause and
 * message-with-cause constructors, each passed unchanged to ApplicationException.
 */
package com.fenvetro.tos.api;

public class ScheduleUniquenessException extends ApplicationException {

    private static final long serialVersionUID = -7767177631694776690L;

    public ScheduleUniquenessException() {
    }

    public ScheduleUniquenessException(String message) {
        super(message);
    }

    public ScheduleUniquenessException(Throwable cause) {
        super(cause);
    }

    public ScheduleUniquenessException(String message, Throwable cause) {
        super(message, cause);
    }
}
