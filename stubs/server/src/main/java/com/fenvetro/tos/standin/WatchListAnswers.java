/*
 * Part of the trading server stand-in (stubs/server): WatchListService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.scanner.PublicScript;

import java.util.Collection;
import java.util.Collections;

/**
 * Answers what the client asks of watch lists at its start. The data file holds no watch lists, so
 * that answer is empty; the public scripts are the script calculator's.
 */
public class WatchListAnswers {
    private final TradingServerStandIn server;

    public WatchListAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<WatchList> getWatchLists(UserKey userKey) throws UserNotFoundException {
        server.findUser(userKey);
        return Collections.emptyList();
    }

    public Collection<PublicScript> getPublicScripts(PublicScript.ScriptType type) {
        return server.getScriptCalculator().getPublicScripts(type);
    }
}
