/*
 * Converts stock split data to and from a string of named parameters through the base string
 * codec. encodeFields writes ten fields, and decodeFields reads the same ten keys back in the same
 * order as arguments to the SplitData constructor. When a key is absent, decoding substitutes a
 * default: a ratio of 0.0 over 1.0, the current time for each of the four dates, and ACTUAL for
 * the status. Symbol, company name and website get no default.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import static com.fenvetro.tos.util.codecs.SimpleCodecs.DOUBLE_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.STRING_CODEC;
import static com.fenvetro.tos.util.codecs.SimpleCodecs.TIME_CODEC;

public class SplitDataCodec extends AbstractStringCodec<SplitData> {

    /**
     * Each key pairs a long name with a short one and a value codec; the short forms are what set
     * these keys apart from one another.
     */
    private static final ParameterKey<String> SYMBOL = new ParameterKey<>("symbol",
        "smb", STRING_CODEC);

    private static final ParameterKey<Double> NUMERATOR = new ParameterKey<>("numerator",
        "num", DOUBLE_CODEC);

    private static final ParameterKey<Double> DENOMINATOR = new ParameterKey<>("denominator",
        "den", DOUBLE_CODEC);

    /**
     * All four date keys use TIME_CODEC and hold epoch milliseconds as a Long.
     */
    private static final ParameterKey<Long> ANNOUNCED_DATE = new ParameterKey<>("announcedDate",
        "aDate", TIME_CODEC);

    private static final ParameterKey<Long> RECORD_DATE = new ParameterKey<>("recordDate",
        "rDate", TIME_CODEC);

    private static final ParameterKey<Long> SPLIT_DATE = new ParameterKey<>("splitDate",
        "sDate", TIME_CODEC);

    private static final ParameterKey<Long> SPLIT_EX_DATE = new ParameterKey<>("splitExDate",
        "sExDate", TIME_CODEC);

    private static final ParameterKey<String> COMPANY_NAME = new ParameterKey<>("companyName",
        "company", STRING_CODEC);

    private static final ParameterKey<String> WEBSITE = new ParameterKey<>("website",
        "website", STRING_CODEC);

    private static final ParameterKey<CorporateAction.Status> STATUS = new ParameterKey<>(
        "status", "status", SimpleCodecs.enumCodec(CorporateAction.Status.class));

    @Override
    protected String getPrefix() {
        return "Split";
    }

    @Override
    protected SplitData decodeFields(String keyPrefix, ParameterProcessor parameterProcessor) {
        // The argument order must follow the SplitData constructor, which is also the order
        // encodeFields writes in.
        return new SplitData(parameterProcessor.getValue(SYMBOL),
            parameterProcessor.getValue(NUMERATOR, 0.0),
            parameterProcessor.getValue(DENOMINATOR, 1.0),
            parameterProcessor.getValue(ANNOUNCED_DATE, System.currentTimeMillis()),
            parameterProcessor.getValue(RECORD_DATE, System.currentTimeMillis()),
            parameterProcessor.getValue(SPLIT_DATE, System.currentTimeMillis()),
            parameterProcessor.getValue(SPLIT_EX_DATE, System.currentTimeMillis()),
            parameterProcessor.getValue(COMPANY_NAME),
            parameterProcessor.getValue(WEBSITE),
            parameterProcessor.getValue(STATUS, CorporateAction.Status.ACTUAL));
    }

    @Override
    protected void encodeFields(StringBuilder encoder, SplitData splitData) {
        // Every field is written for every split, whether or not decoding would default it.
        ParameterProcessor.encodeValue(encoder, SYMBOL, splitData.getSymbol());
        ParameterProcessor.encodeValue(encoder, NUMERATOR, splitData.getNumerator());
        ParameterProcessor.encodeValue(encoder, DENOMINATOR, splitData.getDenominator());
        ParameterProcessor.encodeValue(encoder, ANNOUNCED_DATE, splitData.getAnnouncedDate());
        ParameterProcessor.encodeValue(encoder, RECORD_DATE, splitData.getRecordDate());
        ParameterProcessor.encodeValue(encoder, SPLIT_DATE, splitData.getSplitDate());
        ParameterProcessor.encodeValue(encoder, SPLIT_EX_DATE, splitData.getSplitExDate());
        ParameterProcessor.encodeValue(encoder, COMPANY_NAME, splitData.getCompanyName());
        ParameterProcessor.encodeValue(encoder, WEBSITE, splitData.getWebsite());
        ParameterProcessor.encodeValue(encoder, STATUS, splitData.getStatus());
    }
}
