/*
 * Checks that the news feed codec keeps both an event item's timestamp and its separate event time
 * through encoding and decoding.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;

import org.junit.jupiter.api.Test;

import static com.fenvetro.tos.util.codecs.impl.NewsFeedItemCodec.NEWS_FEED_ITEM_DATA_CODEC;
import static org.junit.jupiter.api.Assertions.assertEquals;

class NewsFeedItemCodecTest {

    @Test
    void eventItemKeepsItsEventTimeOnRoundTrip() {
        EventNewsFeedItem item = new EventNewsFeedItem(1_600_000_000_000L, 7, "Earnings call", "text", 42,
            "https://example.com", 1_600_086_400_000L);

        // The cast requires that decoding restores the event subclass, not just a base item.
        EventNewsFeedItem decoded = (EventNewsFeedItem) NEWS_FEED_ITEM_DATA_CODEC.decode(NEWS_FEED_ITEM_DATA_CODEC.encode(item));

        assertEquals(1_600_000_000_000L, decoded.getTimestamp());
        assertEquals(1_600_086_400_000L, decoded.getEventTimestamp());
    }
}
