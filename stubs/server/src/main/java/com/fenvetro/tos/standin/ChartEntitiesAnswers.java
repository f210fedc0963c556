/*
 * Part of the trading server stand-in (stubs/server): ChartEntitiesService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.chart.ChartScriptHistoryRevisionLimits;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.data.chart.ChartScriptInfo;

import java.util.Collection;
import java.util.Collections;

/**
 * Answers what the client asks of chart scripts and entities at its start: a user of the data file
 * has none yet.
 */
public class ChartEntitiesAnswers {
    private final TradingServerStandIn server;

    public ChartEntitiesAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<ChartScriptInfo> getAllScriptInfos(UserKey userKey) throws UserNotFoundException {
        server.findUser(userKey);
        return Collections.emptyList();
    }

    public Collection<ChartEntityInfo> getAllEntityInfos(UserKey userKey) throws UserNotFoundException {
        server.findUser(userKey);
        return Collections.emptyList();
    }

    public ChartScriptHistoryRevisionLimits getScriptRevisionLimits() {
        StandInData.Server s = server.getData().server;
        return new ChartScriptHistoryRevisionLimits(s.untaggedScriptRevisions, s.taggedScriptRevisions);
    }
}
