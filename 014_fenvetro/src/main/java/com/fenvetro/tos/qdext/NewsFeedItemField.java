package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.util.codecs.impl.NewsFeedItemCodec;

public class NewsFeedItemField extends MarshalledObjField {
    public NewsFeedItemField(int index, String name) {
        super(index, name);
    }

    /**
     * Values that unwrap to a NewsFeedItem are encoded with the news feed codec; others get the
     * inherited toString(value) text.
     */
    @Override
    public String toString(Object value) {
        Object data = Marshalled.unwrap(value);
        if (data instanceof NewsFeedItem)
            return NewsFeedItemCodec.NEWS_FEED_ITEM_DATA_CODEC.encode((NewsFeedItem) data);
        else
            return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        // A null string gives a null value without calling the codec.
        if (value == null) {
            return null;
        }
        return NewsFeedItemCodec.NEWS_FEED_ITEM_DATA_CODEC.decode(value);
    }
}
