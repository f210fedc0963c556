/*
 * Part of the trading server stand-in (stubs/server): HomeTabConfigurationService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.newsfeed.WidgetsConfiguration;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers what the home screen tab needs to start: the widgets the data file enables, and the
 * addresses of its image services from the data file's {@code urls} (null when it holds none). The
 * data file holds no news sources, featured slides or exchanges, so those answers are empty.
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

    public String getMyHeaderImageUrl() {
        return server.getData().urls.get("MyHeaderImageUrl");
    }

    public Set<Integer> getSourcesForCurrentUser() {
        return new HashSet<>();
    }

    public List<FeaturedSlideContent> getFeaturedSlides() {
        return new ArrayList<>();
    }

    public List<ExchangeSummary> loadAllExchanges(String url) {
        return new ArrayList<>();
    }
}
