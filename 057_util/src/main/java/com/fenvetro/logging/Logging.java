package com.fenvetro.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A named logger of the client. Messages go to log4j under the name of the class that asked for
 * the logger; {@link #configureDebugEnabled(boolean)} switches this logger's debug output on or
 * off without touching the log4j configuration.
 */
public class Logging {
    private final Logger logger;
    private volatile Boolean debugEnabled;

    protected Logging(String name) {
        this.logger = LogManager.getLogger(name);
    }

    /**
     * A logger named by the class of the instance, for classes that extend this one.
     */
    protected Logging() {
        this.logger = LogManager.getLogger(getClass().getName());
    }

    public static Logging getLogging(Class<?> clazz) {
        return new Logging(clazz.getName());
    }

    public static Logging getLogging(String name) {
        return new Logging(name);
    }

    public boolean debugEnabled() {
        Boolean enabled = debugEnabled;
        return enabled != null ? enabled : logger.isDebugEnabled();
    }

    public void configureDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void trace(String message) {
        logger.trace(message);
    }

    public void debug(String message) {
        if (debugEnabled())
            logger.debug(message);
    }

    public void debug(String message, Throwable t) {
        if (debugEnabled())
            logger.debug(message, t);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String message, Throwable t) {
        logger.info(message, t);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    /**
     * Logs the throwable as an error and hands it back, so it can be thrown in one statement.
     */
    public <T extends Throwable> T log(T t) {
        logger.error(t.getMessage(), t);
        return t;
    }
}
