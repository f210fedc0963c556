/*
 * Application exception for a failed timing configuration update, with empty, message,
 * message-with-cause and cause constructors.
 */
package com.fenvetro.tos.api;

public class TimingConfigurationUpdateException extends ApplicationException {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible across RMI endpoints when the
     * class changes.
     */
    private static final long serialVersionUID = 8596556261663878455L;

    public TimingConfigurationUpdateException() {
    }

    public TimingConfigurationUpdateException(String message) {
        super(message);
    }

    public TimingConfigurationUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimingConfigurationUpdateException(Throwable cause) {
        super(cause);
    }
}
