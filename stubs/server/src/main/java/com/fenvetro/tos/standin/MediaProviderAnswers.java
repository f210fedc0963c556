/*
 * Part of the trading server stand-in (stubs/server): MediaProviderService.
 */
package com.fenvetro.tos.standin;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Answers the address of the broker's own TV channel: the live playlist of the data file's first
 * channel (see {@link Videos}).
 */
public class MediaProviderAnswers {
    private final TradingServerStandIn server;

    public MediaProviderAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public URL getTdaTvUrl() throws MalformedURLException {
        if (server.getData().tvChannels.isEmpty())
            throw new IllegalStateException("The data file names no TV channel");
        return server.getVideos().liveUrl(server.getData().tvChannels.get(0).stream);
    }
}
