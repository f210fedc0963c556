package com.fenvetro.tos.statisticsreporter;

/**
 * Type of delays that need to monitor and release to the client statistics service
 */
public enum TimeMonitoringType {
    /**
     * Only USERNAME_PASSWORD_AUTH names its unit (ms) in the description.
     */
    USERNAME_PASSWORD_AUTH("Time(ms) taken for successful login"),
    AUTH_2FA("Time taken for Two-Factor Authentication");

    private final String description;

    TimeMonitoringType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
