/*
 * Converts a news summary to and from a string of named parameters through the base string codec.
 * encodeFields writes eight fields in a fixed order, and decodeFields reads the same eight keys
 * back and passes them to the NewsSummary constructor in that order. Only the two sets get
 * defaults when absent. The constructor's ninth argument is never carried in the string.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import java.util.Collections;
import java.util.Set;

import static com.fenvetro.tos.util.codecs.SimpleCodecs.INTEGER_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.STRING_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.TIME_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.setCodec;

public class NewsSummaryCodec extends AbstractStringCodec<NewsSummary> {
    /**
     * Shared instance; the codec holds only constant keys and no per-call state.
     */
    public static final NewsSummaryCodec NEWS_SUMMARY_CODEC = new NewsSummaryCodec();

    private static final ParameterKey<Integer> NEWS_ID = new ParameterKey<>("id",
            "id", INTEGER_CODEC);

    private static final ParameterKey<String> NEWS_CODE = new ParameterKey<>("code",
            "code", STRING_CODEC);

    private static final ParameterKey<Long> TIME = new ParameterKey<>("time",
            "time", TIME_CODEC);

    private static final ParameterKey<String> TITLE = new ParameterKey<>("title",
            "title", STRING_CODEC);

    /**
     * Both set keys wrap STRING_CODEC in setCodec, so each element goes through the string codec
     * and the whole set travels under one key.
     */
    private static final ParameterKey<Set<String>> SYMBOLS = new ParameterKey<>("symbols",
            "symbols", setCodec(STRING_CODEC));

    private static final ParameterKey<Set<String>> KEYWORDS = new ParameterKey<>("keywords",
            "keywords", setCodec(STRING_CODEC));

    private static final ParameterKey<NewsSource> SOURCE = new ParameterKey<>("source",
            "source", SimpleCodecs.enumCodec(NewsSource.class));

    private static final ParameterKey<String> LINK = new ParameterKey<>("link",
            "link", STRING_CODEC);

    @Override
    protected String getPrefix() {
        // Each codec here returns its own prefix string: "NewsItem" for feed items, "News" for
        // summaries, "Split" for splits.
        return "News";
    }

    @Override
    protected NewsSummary decodeFields(String prefix, ParameterProcessor parameterProcessor) {
        // The order of these arguments must follow the NewsSummary constructor, so adding a field
        // means changing this call, the key list and encodeFields together.
        return new NewsSummary(parameterProcessor.getValue(NEWS_ID),
                parameterProcessor.getValue(NEWS_CODE),
                parameterProcessor.getValue(TIME),
                parameterProcessor.getValue(TITLE),
                parameterProcessor.getValue(SYMBOLS, Collections.emptySet()),
                parameterProcessor.getValue(KEYWORDS, Collections.emptySet()),
                parameterProcessor.getValue(SOURCE),
                parameterProcessor.getValue(LINK),
                null);
    }

    @Override
    protected void encodeFields(StringBuilder encoder, NewsSummary newsSummary) {
        // Writes the same eight keys that decodeFields reads.
        ParameterProcessor.encodeValue(encoder, NEWS_ID, newsSummary.getId());
        ParameterProcessor.encodeValue(encoder, NEWS_CODE, newsSummary.getCode());
        ParameterProcessor.encodeValue(encoder, TIME, newsSummary.getTime());
        ParameterProcessor.encodeValue(encoder, TITLE, newsSummary.getTitle());
        ParameterProcessor.encodeValue(encoder, SYMBOLS, newsSummary.getSymbols());
        ParameterProcessor.encodeValue(encoder, KEYWORDS, newsSummary.getKeywords());
        ParameterProcessor.encodeValue(encoder, SOURCE, newsSummary.getSource());
        ParameterProcessor.encodeValue(encoder, LINK, newsSummary.getLink());
    }
}
