/*
 * Models event feed items, told apart by two sentinel values: a homescreen source id
 * (Integer.MAX_VALUE) and a market external id (-1). The shorter constructors fill in these
 * sentinels and defaults, then chain down to the twelve-argument constructor, which alone stores
 * the fields. The external id also joins the item's key, so events sharing source, timestamp and
 * post hash but differing in external id stay distinct.
 */
package com.fenvetro.tos.data.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class EventNewsFeedItem extends NewsFeedItem implements UrlStringProvider {
    private static final long serialVersionUID = -2701475132120987121L;

    public static final int HOMESCREEN_SOURCE_ID = Integer.MAX_VALUE;
    /**
     * The first constructor always sets this; isMarketEvent and isCustomCalendarEventItem compare
     * against it.
     */
    private static final int MARKET_EVENT_ID = -1;

    private final String eventDateLocationInfo;
    private final int externalId;
    private final long eventTimestamp;
    private final String url;

    public EventNewsFeedItem(int sourceId, long timestamp, int postHash,
            String title, int thumbnailId, String text, Status status, String eventDateLocationInfo,
            long eventTimestamp)
    {
        // Market constructor: the external id becomes the -1 sentinel, and the URL ends up null
        // through the eleven-argument constructor.
        this(sourceId, timestamp, postHash, title, thumbnailId, text, status, NewsFeedType.EVENT, eventDateLocationInfo, MARKET_EVENT_ID, eventTimestamp);
    }

    public EventNewsFeedItem(long timestamp, int postHash, String title, String text,
                             int externalId, String url, long eventTimestamp)
    {
        // Homescreen events get the homescreen source id, the EVENT default thumbnail (4),
        // PUBLISHED status and no date-location info.
        this(HOMESCREEN_SOURCE_ID, timestamp, postHash, title, NewsFeedType.EVENT.getDefaultThumbnailId(), text, Status.PUBLISHED, NewsFeedType.EVENT, null, externalId, eventTimestamp, url);
    }

    @Deprecated
    public EventNewsFeedItem(long timestamp, int postHash, String title, String text,
        int externalId, long eventTimestamp)
    {
        // Same defaults as the homescreen constructor above, but the URL is left null.
        this(HOMESCREEN_SOURCE_ID, timestamp, postHash, title, NewsFeedType.EVENT.getDefaultThumbnailId(), text, Status.PUBLISHED, NewsFeedType.EVENT, null, externalId, eventTimestamp);
    }

    public EventNewsFeedItem(int sourceId, long timestamp, int postHash,
                             String title, int thumbnailId, String text, Status status,
                             NewsFeedType type, String eventDateLocationInfo, int externalId,
                             long eventTimestamp)
    {
        // Delegates with a null URL; the type argument passes through unchanged, so it need not be
        // EVENT.
        this(sourceId, timestamp, postHash,
                title, thumbnailId, text, status,
                type, eventDateLocationInfo, externalId, eventTimestamp, null);
    }

    public EventNewsFeedItem(int sourceId, long timestamp, int postHash,
                             String title, int thumbnailId, String text, Status status,
                             NewsFeedType type, String eventDateLocationInfo, int externalId,
                             long eventTimestamp, String url)
    {
        super(sourceId, timestamp, postHash,
                title, thumbnailId, text, status,
                type);
        this.eventDateLocationInfo = eventDateLocationInfo;
        this.externalId = externalId;
        this.eventTimestamp = eventTimestamp;
        this.url = url;
    }

    public int getExternalId() {
        return externalId;
    }

    /**
     * Alias of getExternalId, as is getHomescreenEventId; neither checks which kind of event the
     * item is.
     */
    public int getCustomCalendarEventId() {
        return getExternalId();
    }

    public int getHomescreenEventId() {
        return getExternalId();
    }

    public String getEventDateLocationInfo() {
        return eventDateLocationInfo;
    }

    public boolean isMarketEvent() {
        return externalId == MARKET_EVENT_ID;
    }

    public boolean isHomescreenEvent() {
        return sourceId == HOMESCREEN_SOURCE_ID;
    }

    /**
     * True only when neither sentinel is present: sourceId 5 with externalId 42 counts as custom
     * calendar, while sourceId 5 with externalId -1 is a market event.
     */
    public boolean isCustomCalendarEventItem() {
        return sourceId != HOMESCREEN_SOURCE_ID && externalId != MARKET_EVENT_ID;
    }

    @Override
    public EventNewsFeedItem cloneWithStatus(Status status) {
        return new EventNewsFeedItem(sourceId, timestamp, postHash, title, thumbnailId, text, status, type, eventDateLocationInfo, externalId, eventTimestamp, url);
    }

    @Override
    public <T> T accept(NewsFeedItemVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    public Key getKey() {
        return new EventKey(sourceId, timestamp, postHash, externalId);
    }

    public static class EventKey extends Key {
        private static final long serialVersionUID = -2701475132120987121L;

        private int externalId;

        public EventKey(int sourceId, long timestamp, int postHash, int externalId) {
            super(sourceId, timestamp, postHash);
            this.externalId = externalId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EventKey eventKey = (EventKey) o;
            return super.equals(eventKey) && externalId == eventKey.externalId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(externalId, super.hashCode());
        }
    }
}
