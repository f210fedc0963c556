/*
 * Pairs each community statistic category with the localized title shown beside its counter. The
 * titles are looked up once, when the enum constants are created, so they stay fixed afterwards.
 * Chat messages are read from the chat support category.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.counters;

import com.fenvetro.tos.data.StatisticsCategory;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum CommunityCounter {
    SHARED_TRADES(StatisticsCategory.SHARED_TRADES,
            LocalizerHook.getString_u("userbase.homescreentab.widgets.counters.SharedTrades", "Trades shared in past 7 days")),
    CHAT_MESSAGES(StatisticsCategory.CHAT_SUPPORT,
            LocalizerHook.getString_u("userbase.homescreentab.widgets.counters.ChatMessages", "Chat messages in past 7 days")),
    TRIGGERED_ALERTS(StatisticsCategory.TRIGGERED_ALERTS,
            LocalizerHook.getString_u("userbase.homescreentab.widgets.counters.TriggeredAlerts", "Alerts triggered in past 7 days"));

    private final StatisticsCategory category;
    private final String title;

    CommunityCounter(StatisticsCategory category, String title) {
        this.category = category;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public StatisticsCategory getCategory() {
        return category;
    }
}
