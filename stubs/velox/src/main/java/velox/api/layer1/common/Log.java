// Stand-in for velox.api.layer1.common.Log of the outside order-book engine, which no registry
// serves.
package velox.api.layer1.common;

/**
 * The engine's log: messages at or above the set level go to the listener.
 */
public final class Log {

    /**
     * Message levels, least severe first.
     */
    public enum LogLevel {
        TRACE,
        DEBUG,
        INFO,
        TRADING,
        WARN,
        ERROR
    }

    /**
     * Receives the engine's log messages, in two parts either of which may be null.
     */
    public interface LogListener {

        void log(LogLevel logLevel, String message, String message2, Throwable throwable);
    }

    private static volatile LogLevel logLevel = LogLevel.INFO;
    private static volatile LogListener listener;

    private Log() {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setListener(LogListener logListener) {
        listener = logListener;
    }

    public static void info(String message) {
        log(LogLevel.INFO, message);
    }

    public static void warn(String message) {
        log(LogLevel.WARN, message);
    }

    private static void log(LogLevel level, String message) {
        LogListener current = listener;
        if (current != null && level.compareTo(logLevel) >= 0) {
            current.log(level, message, null, null);
        }
    }
}
