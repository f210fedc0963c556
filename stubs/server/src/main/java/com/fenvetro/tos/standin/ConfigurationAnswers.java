/*
 * Part of the trading server stand-in (stubs/server): ConfigurationManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.monitoring.PingStatistics;

import java.util.HashMap;

/**
 * Answers the configuration calls: the server's info and time, and the global parameters of the
 * data file.
 */
public class ConfigurationAnswers {
    private final TradingServerStandIn server;

    public ConfigurationAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public ServerInfo getServerInfo() {
        return server.getServerInfo();
    }

    public GlobalParameters getGlobalParameters() {
        return new GlobalParameters(new HashMap<>(server.getData().globalParameters), ConfigurationVersion.getCurrentVersion(1));
    }

    public ClientInitialParameters getClientInitialParameters() {
        return new ClientInitialParameters(getGlobalParameters(), server.getServerInfo().getTdamlVersion(),
            server.getServerInfo().getTimeZone());
    }

    public long getServerTime(PingStatistics pingStatistics) {
        return System.currentTimeMillis();
    }
}
