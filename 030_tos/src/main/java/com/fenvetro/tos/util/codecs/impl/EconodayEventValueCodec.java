/*
 * Converts one EconodayEvent.Value, made of six string fields, to and from named string
 * parameters. EconodayEventCodec wraps ECONODAY_EVENT_VALUE_CODEC in a list codec, so each entry
 * of an event's values list passes through these two methods.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import static com.fenvetro.tos.util.codecs.ParameterProcessor.encodeValue;

public class EconodayEventValueCodec extends AbstractStringCodec<EconodayEvent.Value> {

    public static final EconodayEventValueCodec ECONODAY_EVENT_VALUE_CODEC = new EconodayEventValueCodec();

    private static final ParameterKey<String> ACTUAL = new ParameterKey<>("actual", "act", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> PREVIOUS = new ParameterKey<>("previous", "prev", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> CONSENSUS = new ParameterKey<>("consensus", "con", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> NAME = new ParameterKey<>("name", "name", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> PREFIX = new ParameterKey<>("prefix", "prefix", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> SUFFIX = new ParameterKey<>("suffix", "suffix", SimpleCodecs.STRING_CODEC);

    @Override
    protected EconodayEvent.Value decodeFields(String keyPrefix, ParameterProcessor processor) {
        // Unlike the essence codec, this codec passes no default for any field. The constructor
        // arguments follow the same order in which encodeFields writes the keys.
        return new EconodayEvent.Value(processor.getValue(ACTUAL),
                processor.getValue(PREVIOUS),
                processor.getValue(CONSENSUS),
                processor.getValue(NAME),
                processor.getValue(PREFIX),
                processor.getValue(SUFFIX));
    }

    @Override
    protected void encodeFields(StringBuilder sb, EconodayEvent.Value value) {
        // Writes the six fields in the order decodeFields passes them to the constructor; keep
        // both lists aligned when adding a field.
        encodeValue(sb, ACTUAL, value.getActual());
        encodeValue(sb, PREVIOUS, value.getPrevious());
        encodeValue(sb, CONSENSUS, value.getConsensus());
        encodeValue(sb, NAME, value.getName());
        encodeValue(sb, PREFIX, value.getPrefix());
        encodeValue(sb, SUFFIX, value.getSuffix());
    }

    protected String getPrefix() {
        return "EconodayEventValue";
    }
}
