/*
 * Declares the operations of a feed connection: register a URL, authenticate, set a quote delay,
 * ping, report read and written counts, and signal reconnection.
 */
package com.fenvetro.tos.feed;

import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.monitoring.IPingStatistics;

import org.jetbrains.annotations.Nullable;

public interface QDConnectionService {
    void registerConnection(String connectionUrl);
    void authenticateQD(UserLanguage usl, String usr);
    void setUserQuoteDelay(int quoteDelay);
    /**
     * The statistics argument is marked nullable, so implementations must accept null here.
     */
    long ping(@Nullable IPingStatistics pingStatistics);
    void reportConnectionStatistics(long read, long written);
    void reconnecting();
}
