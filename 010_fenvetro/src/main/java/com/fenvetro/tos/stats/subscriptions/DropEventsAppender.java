/*
 * A Log4j 2 appender plugin that writes nothing: each event it receives increments a missed-event
 * counter on the SubscriptionLogger singleton, and the event's logger name picks the counter.
 * Log4j builds it through the plugin factory from a configuration element named
 * DropEventsAppender.
 */
package com.fenvetro.tos.stats.subscriptions;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

@Plugin(name = "DropEventsAppender", category = "Core", elementType = "appender")
public class DropEventsAppender extends AbstractAppender {
    protected DropEventsAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
        super(name, filter, layout);
    }

    @PluginFactory
    public static DropEventsAppender createAppender(@PluginAttribute("name") String name,
                                                    @PluginElement("Filter") Filter filter,
                                                    @PluginElement("Layout") Layout<? extends Serializable> layout) {
        return new DropEventsAppender(name, filter, layout);
    }

    @Override
    public void append(LogEvent event) {
        // Logger names are compared ignoring case; events from the script-calculator and charting
        // async loggers go to their own counters, and any other name is reported through the
        // appender's error method instead of being counted.
        if ("SUBSCRIPTION_SCRIPT_CALC_ASYNC".equalsIgnoreCase(event.getLoggerName())) {
            SubscriptionLogger.getLogger().incScriptCalcTapeMissedEventsNum();
        } else if ("SUBSCRIPTION_CHARTING_ASYNC".equalsIgnoreCase(event.getLoggerName())) {
            SubscriptionLogger.getLogger().incChartingTapeMissedEventsNum();
        } else {
            error("Was unable to register missing event from: " + event.getLoggerName());
        }
    }
}
