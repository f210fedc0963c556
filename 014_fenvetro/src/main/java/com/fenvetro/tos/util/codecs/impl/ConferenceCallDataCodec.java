/*
 * Converts ConferenceCallData to and from text fields by pairing each of its eight properties with
 * a typed ParameterKey. AbstractStringCodec calls decodeFields with a ParameterProcessor over the
 * parsed input and encodeFields with a builder to append to. Both methods work through the same
 * static keys, so a property round-trips only if it appears in both.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

public class ConferenceCallDataCodec extends AbstractStringCodec<ConferenceCallData> {
    /**
     * Each key holds two names and the codec for its value type; here the second name, smb,
     * differs from the first, while some keys below repeat one name twice.
     */
    private static final ParameterKey<String> SYMBOL = new ParameterKey<>("symbol", "smb", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<Long> TIME = new ParameterKey<>("time", "time", SimpleCodecs.TIME_CODEC);
    private static final ParameterKey<String> NUMBER = new ParameterKey<>("number", "number", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> PASS_CODE = new ParameterKey<>("passCode", "passCode", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> CONF_CALL_WEBSITE = new ParameterKey<>("confCallWebsite", "confCallWeb", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> COMPANY_NAME = new ParameterKey<>("companyName", "company", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> WEBSITE = new ParameterKey<>("website", "web", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<CorporateAction.Status> STATUS = new ParameterKey<>("status", "status", SimpleCodecs.enumCodec(CorporateAction.Status.class));

    protected String getPrefix() {
        return "ConferenceCall";
    }

    @Override
    protected ConferenceCallData decodeFields(String eventName, ParameterProcessor params) {
        // Only TIME and STATUS get fallbacks: the clock at decode time and ACTUAL.
        // System.currentTimeMillis() is evaluated on every call, even when TIME is present.
        // Argument order must match the ConferenceCallData constructor.
        return new ConferenceCallData(
            params.getValue(SYMBOL),
            params.getValue(TIME, System.currentTimeMillis()),
            params.getValue(NUMBER),
            params.getValue(PASS_CODE),
            params.getValue(CONF_CALL_WEBSITE),
            params.getValue(COMPANY_NAME),
            params.getValue(WEBSITE),
            params.getValue(STATUS, CorporateAction.Status.ACTUAL));
    }

    @Override
    protected void encodeFields(StringBuilder sb, ConferenceCallData data) {
        // Appends the keys in declaration order, which is also the order decodeFields passes them
        // to the constructor.
        ParameterProcessor.encodeValue(sb, SYMBOL, data.getSymbol());
        ParameterProcessor.encodeValue(sb, TIME, data.getTime());
        ParameterProcessor.encodeValue(sb, NUMBER, data.getNumber());
        ParameterProcessor.encodeValue(sb, PASS_CODE, data.getPassCode());
        ParameterProcessor.encodeValue(sb, CONF_CALL_WEBSITE, data.getConfCallWebsite());
        ParameterProcessor.encodeValue(sb, COMPANY_NAME, data.getCompanyName());
        ParameterProcessor.encodeValue(sb, WEBSITE, data.getWebsite());
        ParameterProcessor.encodeValue(sb, STATUS, data.getStatus());
    }

}
