/*
 * Converts a PersonalizedNewsArticle to and from named string parameters, covering its id, code,
 * time, title, symbols, source, cluster id, relevance and breach fields. Each ParameterKey carries
 * two names, such as newsId and nId, plus the codec for its type. These codecs are the string,
 * integer, double and time codecs, a set codec over strings for symbols, and an enum codec for
 * NewsSource. PersonalizedNewsDigestCodec nests PERSONALIZED_NEWS_ARTICLE_CODEC inside a list
 * codec, so every article in a digest is coded here.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.chartdata.PersonalizedNewsArticle;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import java.util.Collections;
import java.util.Set;

import static com.fenvetro.tos.util.codecs.ParameterProcessor.encodeValue;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.STRING_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.TIME_CODEC;

public class PersonalizedNewsArticleCodec extends AbstractStringCodec<PersonalizedNewsArticle> {

    public final static PersonalizedNewsArticleCodec PERSONALIZED_NEWS_ARTICLE_CODEC = new PersonalizedNewsArticleCodec();

    private static final ParameterKey<Integer> NEWS_ID  = new ParameterKey<>("newsId", "nId", SimpleCodecs.INTEGER_CODEC);
    private static final ParameterKey<String>  NEWS_CODE = new ParameterKey<>("newsCode", "nCode", STRING_CODEC);
    private static final ParameterKey<Long>    TIME     = new ParameterKey<>("newsTime", "nTime", TIME_CODEC);
    private static final ParameterKey<String>  TITLE    = new ParameterKey<>("title", "title", STRING_CODEC);
    private static final ParameterKey<Integer> CLUSTER_ID  = new ParameterKey<>("clusterId", "cId", SimpleCodecs.INTEGER_CODEC);
    /**
     * Symbols go through a set codec, so the decoded collection holds each symbol at most once.
     */
    private static final ParameterKey<Set<String>> SYMBOLS = new ParameterKey<>("symbols", "symbols", SimpleCodecs.setCodec(STRING_CODEC));
    private static final ParameterKey<NewsSource> SOURCE = new ParameterKey<>("source", "source", SimpleCodecs.enumCodec(NewsSource.class));
    private static final ParameterKey<Double>  RELEVANCE = new ParameterKey<>("relevance", "relev", SimpleCodecs.DOUBLE_CODEC);
    /**
     * The breach flag is held as a string, not a boolean, and is coded by the plain string codec
     * like the title.
     */
    private static final ParameterKey<String> HAS_BREACH = new ParameterKey<>("hasBreach", "hasBrch", STRING_CODEC);
    private static final ParameterKey<Double>  BREACH_VALUE = new ParameterKey<>("breachValue", "brchVal", SimpleCodecs.DOUBLE_CODEC);

    @Override
    protected PersonalizedNewsArticle decodeFields(String keyPrefix, ParameterProcessor processor) {
        // Only symbols has a default, an empty set; every other field is taken exactly as getValue
        // returns it. Arguments follow the constructor's order, which puts clusterId after source
        // rather than where its key is declared.
        return new PersonalizedNewsArticle(processor.getValue(NEWS_ID),
                processor.getValue(NEWS_CODE),
                processor.getValue(TIME),
                processor.getValue(TITLE),
                processor.getValue(SYMBOLS, Collections.<String>emptySet()),
                processor.getValue(SOURCE),
                processor.getValue(CLUSTER_ID),
                processor.getValue(RELEVANCE),
                processor.getValue(HAS_BREACH),
                processor.getValue(BREACH_VALUE));
    }

    @Override
    protected void encodeFields(StringBuilder sb, PersonalizedNewsArticle item) {
        // Writes the fields in the same constructor order that decodeFields uses. Symbols are
        // written as a set and source as an enum value.
        encodeValue(sb, NEWS_ID, item.getNewsId());
        encodeValue(sb, NEWS_CODE, item.getNewsCode());
        encodeValue(sb, TIME, item.getTime());
        encodeValue(sb, TITLE, item.getTitle());
        encodeValue(sb, SYMBOLS, item.getSymbols());
        encodeValue(sb, SOURCE, item.getSource());
        encodeValue(sb, CLUSTER_ID, item.getClusterId());
        encodeValue(sb, RELEVANCE, item.getRelevance());
        encodeValue(sb, HAS_BREACH, item.getHasBreach());
        encodeValue(sb, BREACH_VALUE, item.getBreachValue());
    }

    protected String getPrefix() {
        return "PersonalizedNewsArticle";
    }
}
