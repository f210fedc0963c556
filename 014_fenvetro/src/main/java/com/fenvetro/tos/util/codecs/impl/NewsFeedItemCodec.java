/*
 * Converts a news feed item to and from a string of named parameters through the base string
 * codec. The two directions share the same ParameterKey constants. encodeFields writes the seven
 * common fields, then the type, then the fields of that subtype. decodeFields reads the common
 * fields, falls back to defaults where a key is absent, and switches on the decoded type to pick
 * which subclass to build and which extra keys to read. The type value is the only thing that ties
 * an item's class to its extra fields, so it must match the subclass on both sides.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.ArticleNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.SocialNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.VideoNewsFeedItem;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import static com.fenvetro.tos.util.codecs.SimpleCodecs.INTEGER_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.LONG_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.STRING_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.TIME_CODEC;

public class NewsFeedItemCodec extends AbstractStringCodec<NewsFeedItem> {

    /**
     * Shared instance; the codec keeps no per-call state, since everything it reads or writes goes
     * through the processor or builder it is given.
     */
    public static final NewsFeedItemCodec NEWS_FEED_ITEM_DATA_CODEC = new NewsFeedItemCodec();

    /**
     * Each key pairs two names with the value codec for its type, and both decodeFields and
     * encodeFields use these same objects, so renaming or swapping a codec here changes both
     * directions at once.
     */
    private static final ParameterKey<Integer> SOURCE_ID = new ParameterKey<>("sourceId",
        "sourceId", INTEGER_CODEC);

    private static final ParameterKey<Long> TIME_STAMP = new ParameterKey<>("timeStamp",
        "time", TIME_CODEC);

    private static final ParameterKey<Integer> POST_HASH = new ParameterKey<>("postHash",
        "hash", INTEGER_CODEC);

    private static final ParameterKey<String> TITLE = new ParameterKey<>("title",
        "title", STRING_CODEC);

    private static final ParameterKey<Integer> THUMBNAIL_ID = new ParameterKey<>("thumbnailId",
        "thumbnailId", INTEGER_CODEC);

    private static final ParameterKey<String> TEXT = new ParameterKey<>("text",
        "text", STRING_CODEC);

    private static final ParameterKey<NewsFeedItem.Status> STATUS = new ParameterKey<>("status",
        "status", SimpleCodecs.enumCodec(NewsFeedItem.Status.class));

    private static final ParameterKey<NewsFeedType> TYPE = new ParameterKey<>("type", "type",
        SimpleCodecs.enumCodec(NewsFeedType.class));

    /**
     * Keys from here down are only read or written for some types: URL for all four, VIEWS_NUMBER
     * and DURATION only for VIDEO, and the three EVENT_ keys only for EVENT.
     */
    private static final ParameterKey<String> URL = new ParameterKey<>("url", "url",
        STRING_CODEC);

    private static final ParameterKey<Long> DURATION = new ParameterKey<>("duration", "duration",
        LONG_CODEC);

    private static final ParameterKey<Long> VIEWS_NUMBER = new ParameterKey<>("viewsNumber",
        "views", LONG_CODEC);

    private static final ParameterKey<String> EVENT_DATE_LOCATION_INFO =
        new ParameterKey<>("eventDateLocationInfo", "dateLocationInfo", STRING_CODEC);

    private static final ParameterKey<Integer> EVENT_EXTERNAL_ID =
        new ParameterKey<>("eventExternalId", "externalId", INTEGER_CODEC);

    private static final ParameterKey<Long> EVENT_TIME_STAMP =
        new ParameterKey<>("eventTimeStamp", "time", TIME_CODEC);

    @Override
    protected String getPrefix() {
        return "NewsItem";
    }

    @Override
    protected NewsFeedItem decodeFields(String keyPrefix, ParameterProcessor parameterProcessor) {
        // The Integer from getValue is unboxed into an int, so if the processor yields null for a
        // missing key, this line throws NullPointerException; the same holds for POST_HASH and
        // THUMBNAIL_ID.
        int sourceId = parameterProcessor.getValue(SOURCE_ID);
        // A record without a time is stamped with the moment of decoding, so decoding the same
        // string twice can give two different timestamps.
        long timeStamp = parameterProcessor.getValue(TIME_STAMP, System.currentTimeMillis());
        int postHash = parameterProcessor.getValue(POST_HASH);
        String title = parameterProcessor.getValue(TITLE);
        int thumbnailId = parameterProcessor.getValue(THUMBNAIL_ID);
        String text = parameterProcessor.getValue(TEXT);
        // With no status the item counts as PUBLISHED, and with no type it counts as SOCIAL; a
        // string holding only common fields therefore decodes to a SocialNewsFeedItem whose URL is
        // "".
        NewsFeedItem.Status status = parameterProcessor.getValue(STATUS, NewsFeedItem.Status.PUBLISHED);
        NewsFeedType type = parameterProcessor.getValue(TYPE, NewsFeedType.SOCIAL);
        // Stays null if type matches none of the four cases below, and the method then returns
        // null.
        NewsFeedItem result = null;
        switch (type) {
            case SOCIAL:
                result = new SocialNewsFeedItem(sourceId, timeStamp, postHash, title, thumbnailId, text, status, getUrl(parameterProcessor));
                break;
            case ARTICLE:
                result = new ArticleNewsFeedItem(sourceId, timeStamp, postHash, title, thumbnailId, text, status, getUrl(parameterProcessor));
                break;
            case VIDEO:
                result = new VideoNewsFeedItem(sourceId, timeStamp, postHash, title, thumbnailId, text, status,
                    getViewsNumber(parameterProcessor), getDuration(parameterProcessor), getUrl(parameterProcessor));
                break;
            case EVENT:
                // Only the event constructor also takes the decoded type, and it is the only one
                // that reads the three EVENT_ keys.
                result = new EventNewsFeedItem(sourceId, timeStamp, postHash, title, thumbnailId, text, status, type,
                    getDateLocationInfo(parameterProcessor), getCCEventId(parameterProcessor),
                    getEventTimestamp(parameterProcessor), getUrl(parameterProcessor));
                break;
            default:
                break;
        }
        return result;
    }

    private static int getCCEventId(ParameterProcessor parameterProcessor) {
        // Unlike the other event getters this one has no default, so the int unboxing throws if
        // the key yields null.
        return parameterProcessor.getValue(EVENT_EXTERNAL_ID);
    }

    private static String getDateLocationInfo(ParameterProcessor parameterProcessor) {
        // A missing location text becomes "" rather than null; getUrl below does the same for URL.
        return parameterProcessor.getValue(EVENT_DATE_LOCATION_INFO, "");
    }

    private static long getEventTimestamp(ParameterProcessor parameterProcessor) {
        // No default here, unlike TIME_STAMP, which falls back to the current time; the long
        // unboxing fails the same way as getCCEventId.
        return parameterProcessor.getValue(EVENT_TIME_STAMP);
    }

    private static long getDuration(ParameterProcessor parameterProcessor) {
        // A video without duration or view count decodes with 0 for each field.
        return parameterProcessor.getValue(DURATION, 0l);
    }

    private static long getViewsNumber(ParameterProcessor parameterProcessor) {
        return parameterProcessor.getValue(VIEWS_NUMBER, 0l);
    }

    private static String getUrl(ParameterProcessor parameterProcessor) {
        return parameterProcessor.getValue(URL, "");
    }

    @Override
    protected void encodeFields(StringBuilder encoder, NewsFeedItem newsFeedItem) {
        // Common fields are written for every item before its type, in the same order that
        // decodeFields reads them.
        ParameterProcessor.encodeValue(encoder, SOURCE_ID, newsFeedItem.getSourceId());
        ParameterProcessor.encodeValue(encoder, TIME_STAMP, newsFeedItem.getTimestamp());
        ParameterProcessor.encodeValue(encoder, POST_HASH, newsFeedItem.getPostHash());
        ParameterProcessor.encodeValue(encoder, TITLE, newsFeedItem.getTitle());
        ParameterProcessor.encodeValue(encoder, THUMBNAIL_ID, newsFeedItem.getThumbnailId());
        ParameterProcessor.encodeValue(encoder, TEXT, newsFeedItem.getText());
        ParameterProcessor.encodeValue(encoder, STATUS, newsFeedItem.getStatus());

        // The type returned by the item chooses the cast below, so an item whose getType disagrees
        // with its class fails with ClassCastException.
        NewsFeedType type = newsFeedItem.getType();
        ParameterProcessor.encodeValue(encoder, TYPE, type);

        // Mirrors the switch in decodeFields, so that every key written for a type is one the
        // decoder reads back for that type.
        switch (type) {
            case SOCIAL:
                SocialNewsFeedItem socialItem = (SocialNewsFeedItem) newsFeedItem;
                ParameterProcessor.encodeValue(encoder, URL, socialItem.getUrl());
                break;
            case ARTICLE:
                ArticleNewsFeedItem articleItem = (ArticleNewsFeedItem) newsFeedItem;
                ParameterProcessor.encodeValue(encoder, URL, articleItem.getUrl());
                break;
            case VIDEO:
                VideoNewsFeedItem videoItem = (VideoNewsFeedItem) newsFeedItem;
                ParameterProcessor.encodeValue(encoder, VIEWS_NUMBER, videoItem.getViewsNumber());
                ParameterProcessor.encodeValue(encoder, DURATION, videoItem.getDuration());
                ParameterProcessor.encodeValue(encoder, URL, videoItem.getUrl());
                break;
            case EVENT:
                // Writes the same four extra keys that the EVENT branch of decodeFields reads.
                EventNewsFeedItem eventItem = (EventNewsFeedItem) newsFeedItem;
                ParameterProcessor.encodeValue(encoder, EVENT_DATE_LOCATION_INFO, eventItem.getEventDateLocationInfo());
                ParameterProcessor.encodeValue(encoder, EVENT_EXTERNAL_ID, eventItem.getExternalId());
                ParameterProcessor.encodeValue(encoder, EVENT_TIME_STAMP, eventItem.getEventTimestamp());
                ParameterProcessor.encodeValue(encoder, URL, eventItem.getUrl());
                break;
            default:
                break;
        }
    }
}
