/*
 * Converts marshalled economic-event values to codec text and back. toString unwraps with
 * ObjectStreamHelper.readObject, encodes a single EconodayEvent or a list whose entries are all
 * Essence objects, and otherwise defers to the superclass. parseString tries the full-event codec
 * first, then the essence-list codec, and wraps each decoded result with writeObject.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.util.codecs.SimpleCodecs;
import com.fenvetro.tos.util.codecs.impl.EconodayEventCodec;
import com.fenvetro.tos.util.codecs.impl.EconodayEventEssenceCodec;
import com.fenvetro.util.ObjectStreamHelper;

import java.util.ArrayList;
import java.util.List;

public class EconodayEventsObjField extends MarshalledObjField {

    public EconodayEventsObjField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object value) {
        Object unwrapped = ObjectStreamHelper.readObject(value);
        if (unwrapped != null) {
            if (unwrapped instanceof EconodayEvent) {
                return EconodayEventCodec.ECONODAY_EVENT_CODEC.encode((EconodayEvent) unwrapped);
            }
            // A single entry that is not an Essence stops the loop and leaves the list to the
            // superclass. An empty list passes and encodes as an empty essence list.
            if (unwrapped instanceof List) {
                final List<?> list = (List<?>) unwrapped;
                boolean succeeded = true;
                final List<EconodayEvent.Essence> econodayEventEssenceList = new ArrayList<>();
                for (Object entry : list) {
                    if (!(entry instanceof EconodayEvent.Essence)) {
                        succeeded = false;
                        break;
                    }
                    econodayEventEssenceList.add((EconodayEvent.Essence) entry);
                }
                if (succeeded) {
                    return SimpleCodecs
                            .listCodec(EconodayEventEssenceCodec.ECONODAY_EVENT_ESSENCE_CODEC)
                            .encode(econodayEventEssenceList);
                }
            }
        }
        return super.toString(value);
    }

    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        // The full-event codec is checked first, so text it accepts never reaches the essence-list
        // decoding below.
        if (EconodayEventCodec.ECONODAY_EVENT_CODEC.accept(value)) {
            return ObjectStreamHelper.writeObject(EconodayEventCodec.ECONODAY_EVENT_CODEC.decode(value));
        }
        // The element codec's accept decides the format, but decoding uses the list codec, so the
        // result is a list of essences.
        if (EconodayEventEssenceCodec.ECONODAY_EVENT_ESSENCE_CODEC.accept(value)) {
            return ObjectStreamHelper.writeObject(SimpleCodecs
                .listCodec(EconodayEventEssenceCodec.ECONODAY_EVENT_ESSENCE_CODEC)
                .decode(value));
        }
        return super.parseString(value);
    }

}
