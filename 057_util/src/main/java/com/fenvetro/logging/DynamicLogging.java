package com.fenvetro.logging;

/**
 * A {@link Logging} whose callers ask before building costly trace messages.
 */
public class DynamicLogging extends Logging {
    private final org.apache.logging.log4j.Logger logger;

    protected DynamicLogging(String name) {
        super(name);
        this.logger = org.apache.logging.log4j.LogManager.getLogger(name);
    }

    public static DynamicLogging getLogger(Class<?> clazz) {
        return new DynamicLogging(clazz.getName());
    }

    public boolean isLoggingTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * Logs the message that {@link String#format} makes of the format and the arguments, built only
     * when debug output is on.
     */
    public void debug(String format, Object... args) {
        if (debugEnabled())
            debug(String.format(format, args));
    }

    /**
     * Logs the message that {@link String#format} makes of the format and the arguments.
     */
    public void warn(String format, Object... args) {
        warn(String.format(format, args));
    }

    /**
     * Logs the message that {@link String#format} makes of the format and the arguments.
     */
    public void info(String format, Object... args) {
        info(String.format(format, args));
    }
}
