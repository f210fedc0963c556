/*
 * A Log4j 2 layout plugin that renders each log event as one string through LogFormatter. It
 * passes the level's first letter, the event time in milliseconds, the thread name, the logger
 * name and the message text. When the event carries a throwable, its full stack trace is appended
 * to the message after a period and a space.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.LogFormatter;
import com.fenvetro.util.Indexer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;

/**
 * Log4j finds the layout by this plugin name and builds it through the PluginFactory method, which
 * takes no configuration attributes.
 */
@Plugin(name = "DetailedLogLayout2", category = "Core", elementType = "layout")
public class DetailedLogLayout2 extends AbstractStringLayout {

    // Touches Indexer so that it is initialized together with this class
    private static final Indexer INDEXER = Indexer.DEFAULT;
    private final LogFormatter formatter = new LogFormatter();

    @PluginFactory
    public static DetailedLogLayout2 createLayout() {
        return new DetailedLogLayout2();
    }

    protected DetailedLogLayout2() {
        super(Charset.defaultCharset());
    }

    @Override
    public String toSerializable(LogEvent event) {
        String message;
        if (event.getThrown() != null) {
            StringWriter trace = new StringWriter();
            event.getThrown().printStackTrace(new PrintWriter(trace));
            message = event.getMessage().getFormattedMessage() + ". " + trace.toString();
        } else {
            message = event.getMessage().getFormattedMessage();
        }

        // Only the first letter of the level name is passed, so WARN becomes 'W' and ERROR becomes
        // 'E'.
        return formatter.format(event.getLevel().name().charAt(0),
            event.getTimeMillis(),
            event.getThreadName(),
            event.getLoggerName(),
            message);
    }
}
