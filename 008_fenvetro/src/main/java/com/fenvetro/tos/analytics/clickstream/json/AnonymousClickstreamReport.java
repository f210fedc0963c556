package com.fenvetro.tos.analytics.clickstream.json;

import com.fenvetro.tos.ui.net.IniFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Class used to represent clickstream event report in JSON format.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
@NonNls
public class AnonymousClickstreamReport {
    // Built once when the class loads from the OS name and build number, so every report in this
    // process carries the same user agent.
    private static final String USER_AGENT = String.format(" |-| |-| %s |-| |-| %s",
        System.getProperty("os.name"), IniFile.getBuildNumber());

    private final String version;
    private final String channel;
    private final EventDetails eventDetails;
    private final SystemDetails systemDetails;

    /**
     * Constructs clickstream event report given the following information:
     *
     * @param version release version
     * @param channel platform
     * @param eventName event name
     * @param eventContext event context
     * @param eventData collection of string data as part of the event
     * @param isPapermoney papermoney flag
     * @param clientTimestamp client timestamp
     */
    public AnonymousClickstreamReport(
        String version, String channel, String eventName, String eventContext,
        Collection<String> eventData, boolean isPapermoney, long clientTimestamp
    ) {
        this.version = version;
        this.channel = channel;
        // Event data is copied into a new list, so later changes to the caller's collection do not
        // reach the report; a null collection throws here.
        this.eventDetails = new EventDetails(eventName, eventContext, eventData, isPapermoney);
        this.systemDetails = new SystemDetails(USER_AGENT, clientTimestamp);
    }

    /**
     * Stores information about the event.
     */
    public static class EventDetails {
        final String name;
        final String context;

        final List<String> data;

        /**
         * Boxed, but the report constructor passes a primitive, so it is never null from there.
         */
        final Boolean isPapermoney;

        public EventDetails(String name, String context, Collection<String> data, Boolean isPapermoney) {
            this.name = name;
            this.context = context;
            this.data = new ArrayList<>(data);
            this.isPapermoney = isPapermoney;
        }
    }

    /**
     * Stores system details about the event (type, URL and referrer are left empty).
     */
    public static class SystemDetails {
        /**
         * Type, URL and referrer are always empty strings; only user agent and timestamp vary.
         */
        final String type = "";

        final String url = "";

        final String referrer = "";

        final String userAgent;

        final long clientTimestamp;

        public SystemDetails(String userAgent, long clientTimestamp) {
            this.userAgent = userAgent;
            this.clientTimestamp = clientTimestamp;
        }
    }
}
