/*
 * Represents a market event for one symbol as an event news feed item that is created already in
 * the published state. Both constructors give the parent fixed -1 and 0 arguments and a post hash
 * computed from the symbol and the title. The second constructor also passes the event feed type
 * and a custom event id. The calendar references and the symbol live only in this subclass and are
 * read back through plain getters.
 */
package com.fenvetro.tos.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;

/**
 * Custom triggered events event
 */
public class MarketEventNewsFeedItem extends EventNewsFeedItem {
    private static final long serialVersionUID = -8182298004874501881L;

    /**
     * Both calendar references are transient, so default Java serialization leaves them out and
     * they come back null after deserialization.
     */
    private final transient Object calendarActivityReference;
    private final transient Object calCategoryExtKey;
    private final String symbol;

    public MarketEventNewsFeedItem(Object calendarActivityReference, long eventTimestamp, String calCategoryName,
                                   Object calCategoryExtKey, String symbol, long time,
                                   String eventTitle, String tags) {
        super(-1, eventTimestamp, generatePostHash(symbol, eventTitle), calCategoryName, 0, eventTitle,
                NewsFeedItem.Status.PUBLISHED, tags, time);
        this.calendarActivityReference = calendarActivityReference;
        this.calCategoryExtKey = calCategoryExtKey;
        this.symbol = symbol;
    }

    public MarketEventNewsFeedItem(Object calendarActivityReference, long eventTimestamp, String calCategoryName,
                                   Object calCategoryExtKey, String symbol, long time,
                                   String eventTitle, String tags, int customEventId) {
        super(-1, eventTimestamp, generatePostHash(symbol, eventTitle), calCategoryName, 0, eventTitle,
                NewsFeedItem.Status.PUBLISHED, NewsFeedType.EVENT, tags, customEventId, time);
        this.calendarActivityReference = calendarActivityReference;
        this.calCategoryExtKey = calCategoryExtKey;
        this.symbol = symbol;
    }

    /**
     * Adds the two string hash codes with int wrap-around; for example, symbol "A" (65) and title
     * "B" (66) give 131. A null symbol or title throws NullPointerException.
     */
    private static int generatePostHash(final String symbol, final String eventTitle) {
        return symbol.hashCode() + eventTitle.hashCode();
    }

    public Object getCalendarActivityReference() {
        return calendarActivityReference;
    }

    public Object getCalCategoryExtKey() {
        return calCategoryExtKey;
    }

    public String getSymbol() {
        return symbol;
    }

}
