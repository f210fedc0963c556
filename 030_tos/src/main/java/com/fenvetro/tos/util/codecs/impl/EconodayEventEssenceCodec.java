/*
 * Converts the core of an EconodayEvent (its id, name, code, time and modify time) to and from
 * named string parameters. EconodayEventCodec calls decodeFields and encodeFields directly to
 * embed these fields in a full event. ECONODAY_EVENT_ESSENCE_CODEC serves when an Essence is coded
 * on its own.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import java.util.Collections;

import static com.fenvetro.tos.util.codecs.ParameterProcessor.encodeValue;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.TIME_CODEC;

public class EconodayEventEssenceCodec extends AbstractStringCodec<EconodayEvent.Essence> {

    public static final EconodayEventEssenceCodec ECONODAY_EVENT_ESSENCE_CODEC = new EconodayEventEssenceCodec();

    private static final ParameterKey<Integer> EVENT_ID = new ParameterKey<>("id", "id", SimpleCodecs.INTEGER_CODEC);
    private static final ParameterKey<String> NAME = new ParameterKey<>("name", "name", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> EVENT_CODE = new ParameterKey<>("code", "code", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<Long> TIME = new ParameterKey<>("time", "time", TIME_CODEC);
    /**
     * Unlike the other keys here, this one has two different names, modifyTime and mtime.
     */
    private static final ParameterKey<Long> MODIFY_TIME = new ParameterKey<>("modifyTime", "mtime", TIME_CODEC);

    @Override
    protected EconodayEvent.Essence decodeFields(String keyPrefix, ParameterProcessor processor) {
        // Gets an Essence by building a throwaway EconodayEvent with null text fields and an empty
        // values list, then taking its essence. A missing id becomes 0. A missing time or modify
        // time becomes the clock time at the moment of decoding, so two decodes of the same input
        // can give different times.
        return new EconodayEvent(processor.getValue(EVENT_ID, 0),
                processor.getValue(NAME),
                processor.getValue(EVENT_CODE),
                processor.getValue(TIME, System.currentTimeMillis()),
                processor.getValue(MODIFY_TIME, System.currentTimeMillis()),
                null,
                null,
                null,
                null,
                null,
                null,
                Collections.<EconodayEvent.Value>emptyList()).getEssence();
    }

    @Override
    protected void encodeFields(StringBuilder sb, EconodayEvent.Essence essence) {
        encodeValue(sb, EVENT_ID, essence.getId());
        encodeValue(sb, NAME, essence.getName());
        encodeValue(sb, EVENT_CODE, essence.getCode());
        encodeValue(sb, TIME, essence.getTime());
        encodeValue(sb, MODIFY_TIME, essence.getModifyTime());
    }

    protected String getPrefix() {
        return "EconodayEventEssence";
    }
}
