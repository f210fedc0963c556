/*
 * Lists the error causes the client can report to a statistics service, each constant carrying a
 * fixed human-readable description that getDescription returns.
 */
package com.fenvetro.tos.statisticsreporter;

/**
 * Type of events that could release to the client statistics service
 */
public enum ClientEventType  {
    CONNECTION_FAILURE ("Connection failure"),
    CANNOT_ACCESS_CAFE_WEBSERVER("Inaccessible Cafe web-server"),
    UNEXPECTED_ERROR_DURING_LOGIN ("Failure due to unexpected error during login"),
    CAFE_TIMEOUT_OR_REJECTION_ERROR ("Failure when cafe server rejects due to timeout or rejection error"),
    EXCEPTION_DURING_INTERACTION_TO_CAFE ("Unexpected error during interaction to the CAFE server"),
    EXCEPTION_DURING_INTERACTION_TO_EAS ("Unexpected error during interaction to the EAS server"),
    EAS_EXCEPTION_TO_RETURN_TOKEN("Exception occurs when EAS server rejects to return access and refresh token");
    /**
     * Set once per constant by the constructor and never changed afterwards, so it can be shown or
     * logged directly.
     */
    private final String description;

    ClientEventType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
