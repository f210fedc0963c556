/*
 * Converts an EconodayEvent to and from named string parameters by adding its own text fields and
 * list of values to the core fields that EconodayEventEssenceCodec handles. Decoding and encoding
 * both start with the essence codec, then handle highlights, definition, description and values.
 * Each value goes through EconodayEventValueCodec inside a list codec. The shared
 * ECONODAY_EVENT_CODEC instance is the one the rest of the code refers to.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import java.util.Collections;
import java.util.List;

import static com.fenvetro.tos.util.codecs.ParameterProcessor.encodeValue;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.listCodec;

public class EconodayEventCodec extends AbstractStringCodec<EconodayEvent> {

    public static final EconodayEventCodec ECONODAY_EVENT_CODEC = new EconodayEventCodec();

    private static final ParameterKey<String> HIGHLIGHTS = new ParameterKey<>("highlights", "hl", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> DEFINITION = new ParameterKey<>("definition", "def", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> DESCRIPTION = new ParameterKey<>("description", "desc", SimpleCodecs.STRING_CODEC);
    /**
     * Each list element is written and read by the value codec, so a change to that codec changes
     * how every entry here is stored.
     */
    private static final ParameterKey<List<EconodayEvent.Value>> VALUES = new ParameterKey<>("values", "values", listCodec(EconodayEventValueCodec.ECONODAY_EVENT_VALUE_CODEC));

    @Override
    protected EconodayEvent decodeFields(String keyPrefix, ParameterProcessor processor) {
        // Reads id, name, code, time and modify time through the essence codec from the same
        // processor. The keys declared in this class therefore use names that differ from the
        // essence codec's keys.
        final EconodayEvent.Essence essence = EconodayEventEssenceCodec.ECONODAY_EVENT_ESSENCE_CODEC.decodeFields(keyPrefix, processor);
        return new EconodayEvent(essence.getId(),
                essence.getName(),
                essence.getCode(),
                essence.getTime(),
                essence.getModifyTime(),
                processor.getValue(HIGHLIGHTS),
                processor.getValue(DEFINITION),
                processor.getValue(DESCRIPTION),
                null,
                null,
                null,
                processor.getValue(VALUES, Collections.emptyList()));
    }

    @Override
    protected void encodeFields(StringBuilder sb, EconodayEvent event) {
        // Essence fields go into the same builder first, mirroring decodeFields, which reads them
        // back through the essence codec before reading this class's own keys.
        EconodayEventEssenceCodec.ECONODAY_EVENT_ESSENCE_CODEC.encodeFields(sb, event.getEssence());
        encodeValue(sb, HIGHLIGHTS, event.getHighlights());
        encodeValue(sb, DEFINITION, event.getDefinition());
        encodeValue(sb, DESCRIPTION, event.getDescription());
        encodeValue(sb, VALUES, event.getValues());
    }

    protected String getPrefix() {
        return "EconodayEvent";
    }
}
