/*
 * Part of the trading server stand-in (stubs/server): the quote-data connection service.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.feed.QDConnectionService;
import com.fenvetro.tos.monitoring.IPingStatistics;

/**
 * Takes the quote-data side of a client's connection: its session, the quote delay it asks for,
 * its pings (answered with the server's time) and its traffic statistics.
 */
class QDConnectionAnswers implements QDConnectionService {
    private static final Logging log = Logging.getLogging(QDConnectionAnswers.class);

    private final TradingServerStandIn server;

    QDConnectionAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    @Override
    public void registerConnection(String connectionUrl) {
        log.info("Connection registered: " + connectionUrl);
    }

    /**
     * Quote data carries nothing of a user's own, so a connection gets it whatever its session;
     * the bean calls of a session the server does not hold are refused (see BeanInvokerService),
     * which tells the client its session is closed.
     */
    @Override
    public void authenticateQD(UserLanguage language, String sessionId) {
        Sessions.Session session = server.getSessions().get(sessionId);
        if (session == null)
            log.warn("Quote data for a session this server does not hold");
        else
            log.info("Quote data for " + session.user.login + " in " + language);
    }

    @Override
    public void setUserQuoteDelay(int quoteDelay) {
        log.info("Quote delay: " + quoteDelay);
    }

    @Override
    public long ping(IPingStatistics pingStatistics) {
        return System.currentTimeMillis();
    }

    @Override
    public void reportConnectionStatistics(long read, long written) {
        log.debug("Connection statistics: read " + read + ", written " + written);
    }

    @Override
    public void reconnecting() {
        log.info("A client reconnects");
    }
}
