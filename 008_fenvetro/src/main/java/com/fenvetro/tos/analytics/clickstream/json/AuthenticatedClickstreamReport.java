package com.fenvetro.tos.analytics.clickstream.json;

import java.util.Collection;

/**
 * Class used to represent clickstream event report in JSON format.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class AuthenticatedClickstreamReport extends AnonymousClickstreamReport {
    // Sent alongside the event and system details that the base class builds.
    private final Identifiers identifiers;

    /**
     * Constructs clickstream event report given the following information:
     *
     * @param version           release version
     * @param channel           platform
     * @param eventName         event name
     * @param eventContext      event context
     * @param eventData         collection of string data as part of the event
     * @param isPapermoney      papermoney flag
     * @param clientTimestamp   client timestamp
     * @param accountIdentifier account identifier
     * @param userIdentifier    user identifier
     */
    public AuthenticatedClickstreamReport(
        String version, String channel, String eventName, String eventContext,
        Collection<String> eventData, boolean isPapermoney, long clientTimestamp,
        String accountIdentifier, String userIdentifier
    ) {
        // The base class builds the event and system details, including the shared user agent
        // string.
        super(version, channel, eventName, eventContext, eventData, isPapermoney, clientTimestamp);
        // Both identifiers are stored as given; null or empty values are not checked.
        this.identifiers = new Identifiers(accountIdentifier, userIdentifier);
    }

    /**
     * Stores account and user identifiers as part of the event report.
     */
    public static class Identifiers {
        final String accountIdentifier;
        final String userIdentifier;

        public Identifiers(String accountIdentifier, String userIdentifier) {
            this.accountIdentifier = accountIdentifier;
            this.userIdentifier = userIdentifier;
        }
    }
}
