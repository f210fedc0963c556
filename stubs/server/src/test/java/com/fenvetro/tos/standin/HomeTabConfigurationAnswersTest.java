package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.newsfeed.WidgetsConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The home screen's widgets are those of the data file until the configuration changes; a post a
 * user hides stays hidden for him alone.
 */
class HomeTabConfigurationAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void widgetsFollowTheConfigurationAndHiddenPostsTheirUser() throws Exception {
        UserCalls trader = new UserCalls(server, "trader");
        WidgetsConfiguration widgets = (WidgetsConfiguration) trader.call(
            HomeTabConfigurationDescriptor.GET_WIDGETS_CONFIGURATION_USER);
        assertTrue(widgets.isEnabled(WidgetKey.QUOTE));
        trader.call(HomeTabConfigurationDescriptor.UPDATE_WIDGETS_CONFIGURATION,
            new WidgetsConfiguration(Map.of(WidgetKey.QUOTE, false)));
        assertFalse(((WidgetsConfiguration) new UserCalls(server, "partner").call(
            HomeTabConfigurationDescriptor.GET_WIDGETS_CONFIGURATION_USER)).isEnabled(WidgetKey.QUOTE));

        NewsFeedItem.Key post = new NewsFeedItem.Key(1, 1000, 7);
        trader.call(HomeTabConfigurationDescriptor.HIDE_SINGLE_POST, post, true);
        assertEquals(Set.of(post), trader.call(HomeTabConfigurationDescriptor.GET_HIDDEN_ITEMS));
        assertTrue(((Set<?>) new UserCalls(server, "partner").call(HomeTabConfigurationDescriptor.GET_HIDDEN_ITEMS)).isEmpty());
    }
}
