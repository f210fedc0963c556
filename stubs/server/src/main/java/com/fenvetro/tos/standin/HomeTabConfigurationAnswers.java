/*
 * Part of the trading server stand-in (stubs/server): HomeTabConfigurationService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.newsfeed.WidgetsConfiguration;

import java.util.EnumMap;
import java.util.Map;

/**
 * Answers what the home screen tab needs to start: the widgets the data file enables and the
 * address of its image service from the data file's {@code urls} (null when it holds none).
 */
public class HomeTabConfigurationAnswers {
    private final TradingServerStandIn server;

    public HomeTabConfigurationAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public WidgetsConfiguration getWidgetsConfigurationUser() {
        Map<WidgetKey, Boolean> enabled = new EnumMap<>(WidgetKey.class);
        for (String widget : server.getData().homeWidgets)
            enabled.put(WidgetKey.valueOf(widget), true);
        return new WidgetsConfiguration(enabled);
    }

    public String getTomcatAddress() {
        return server.getData().urls.get("TomcatAddress");
    }
}
