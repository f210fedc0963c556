/*
 * Converts a PersonalizedNewsDigest (an id, a time and a list of articles) to and from named
 * string parameters. The articles list is coded element by element through
 * PersonalizedNewsArticleCodec, so one digest string carries every article's fields.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.PersonalizedNewsArticle;
import com.fenvetro.tos.chartdata.PersonalizedNewsDigest;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import java.util.List;

import static com.fenvetro.tos.util.codecs.ParameterProcessor.encodeValue;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.TIME_CODEC;

public class PersonalizedNewsDigestCodec extends AbstractStringCodec<PersonalizedNewsDigest> {
    public final static PersonalizedNewsDigestCodec PERSONALIZED_NEWS_DIGEST_CODEC = new PersonalizedNewsDigestCodec();

    private static final ParameterKey<Integer> DIGEST_ID  = new ParameterKey<>("digestId", "dId", SimpleCodecs.INTEGER_CODEC);
    /**
     * The second name here is time, the same string the essence codec uses for its event time key.
     */
    private static final ParameterKey<Long> DIGEST_TIME  = new ParameterKey<>("digestTime", "time", TIME_CODEC);
    private static final ParameterKey<List<PersonalizedNewsArticle>> ARTICLES = new ParameterKey<>("articles", "articles", SimpleCodecs.listCodec(PersonalizedNewsArticleCodec.PERSONALIZED_NEWS_ARTICLE_CODEC));

    @Override
    protected PersonalizedNewsDigest decodeFields(String keyPrefix, ParameterProcessor processor) {
        // Unlike EconodayEventCodec, which defaults its values list to empty, this method gives no
        // default for the articles, nor for the id and time.
        return new PersonalizedNewsDigest(processor.getValue(DIGEST_ID),
                processor.getValue(DIGEST_TIME),
                processor.getValue(ARTICLES));
    }

    @Override
    protected void encodeFields(StringBuilder sb, PersonalizedNewsDigest item) {
        encodeValue(sb, DIGEST_ID, item.getDigestId());
        encodeValue(sb, DIGEST_TIME, item.getDigestTime());
        // The article list is written last, after the digest's own id and time, matching the order
        // in which decodeFields passes them to the constructor.
        encodeValue(sb, ARTICLES, item.getArticles());
    }

    protected String getPrefix() {
        return "PersonalizedNewsDigest";
    }
}
