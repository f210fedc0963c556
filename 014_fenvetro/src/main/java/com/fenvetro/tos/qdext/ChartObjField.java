/*
 * Renders marshalled field values as news-summary text and parses such text back, leaving other
 * values to the base marshalled-object handling. toString unwraps with
 * ObjectStreamHelper.readObject, and parseString wraps decoded results with writeObject.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.util.codecs.SimpleCodecs;
import com.fenvetro.tos.util.codecs.impl.NewsSummaryCodec;
import com.fenvetro.util.ObjectStreamHelper;

import java.util.ArrayList;
import java.util.List;

public class ChartObjField extends MarshalledObjField {

    public ChartObjField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        Object unwrapped = ObjectStreamHelper.readObject(value);
        if (unwrapped != null) {
            if (unwrapped instanceof NewsSummary) {
                return NewsSummaryCodec.NEWS_SUMMARY_CODEC.encode((NewsSummary) unwrapped);
            }
            // A list is encoded only when every entry is a NewsSummary. The first entry of another
            // type sends the whole value to the superclass. An empty list encodes as an empty
            // summary list.
            if (unwrapped instanceof List) {
                final List<?> list = (List<?>) unwrapped;
                final List<NewsSummary> summaries = new ArrayList<>();
                for (Object entry : list) {
                    if (entry instanceof NewsSummary) {
                        summaries.add((NewsSummary) entry);
                    } else {
                        return super.toString(value);
                    }
                }
                return SimpleCodecs.listCodec(NewsSummaryCodec.NEWS_SUMMARY_CODEC).encode(summaries);
            }
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        // Text that the single-summary codec accepts is decoded and wrapped by writeObject, the
        // counterpart of readObject in toString; other text goes to the superclass parser.
        if (NewsSummaryCodec.NEWS_SUMMARY_CODEC.accept(value)) {
            return ObjectStreamHelper.writeObject(NewsSummaryCodec.NEWS_SUMMARY_CODEC.decode(value));
        }
        return super.parseString(value);
    }

}
