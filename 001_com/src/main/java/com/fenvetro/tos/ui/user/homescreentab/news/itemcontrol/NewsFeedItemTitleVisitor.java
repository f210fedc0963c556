/*
 * Gives event items their title. Market events show their own title. Other events show EVENT_TITLE
 * until their timestamp passes the current trading time, then PAST_EVENT_TITLE.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.newsfeed.items.MarketEventNewsFeedItem;
import com.fenvetro.tos.util.TradingTime;

public class NewsFeedItemTitleVisitor extends ItemTitleVisitor{

    private static final NewsFeedItemTitleVisitor instance = new NewsFeedItemTitleVisitor();

    private NewsFeedItemTitleVisitor() {}

    public static NewsFeedItemTitleVisitor getInstance() {
        return instance;
    }

    @Override
    public String visit(EventNewsFeedItem eventNewsFeedItem) {
        if (eventNewsFeedItem instanceof MarketEventNewsFeedItem){
            return eventNewsFeedItem.getTitle();
        }
        // With >=, an event timed exactly at the current trading time still counts as upcoming.
        return eventNewsFeedItem.getEventTimestamp() >= TradingTime.getMillis() ? EVENT_TITLE : PAST_EVENT_TITLE;
    }
}
