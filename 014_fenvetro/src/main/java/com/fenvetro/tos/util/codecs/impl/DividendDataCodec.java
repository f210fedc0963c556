/*
 * Maps DividendData to and from text fields through ten typed ParameterKeys, with the same decode
 * and encode pair as the conference-call codec. Decoding reads each key from the
 * ParameterProcessor and passes the values straight into the DividendData constructor. Encoding
 * appends each getter's value under its key to the shared StringBuilder.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

public class DividendDataCodec extends AbstractStringCodec<DividendData> {
    private static final ParameterKey<String> SYMBOL = new ParameterKey<>("symbol", "smb", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<Double> AMOUNT = new ParameterKey<>("amount", "amt", SimpleCodecs.DOUBLE_CODEC);
    /**
     * The four date keys use TIME_CODEC and the short names aDate, rDate, pDate and eDate; eDate
     * also names the estimated date in EarningsDataCodec, so short names are distinct only within
     * one codec.
     */
    private static final ParameterKey<Long> ANNOUNCED_DATE = new ParameterKey<>("announcedDate", "aDate", SimpleCodecs.TIME_CODEC);
    private static final ParameterKey<Long> RECORD_DATE = new ParameterKey<>("recordDate", "rDate", SimpleCodecs.TIME_CODEC);
    private static final ParameterKey<Long> PAYABLE_DATE = new ParameterKey<>("payableDate", "pDate", SimpleCodecs.TIME_CODEC);
    private static final ParameterKey<Long> EX_DIVIDEND_DATE = new ParameterKey<>("exDividendDate", "eDate", SimpleCodecs.TIME_CODEC);
    private static final ParameterKey<String> COMPANY_NAME = new ParameterKey<>("companyName", "company", SimpleCodecs.STRING_CODEC);
    /**
     * Unlike ConferenceCallDataCodec, whose website key is shortened to web, both names here are
     * website.
     */
    private static final ParameterKey<String> WEBSITE = new ParameterKey<>("website", "website", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<CorporateAction.Status> STATUS = new ParameterKey<>("status", "status",
        SimpleCodecs.enumCodec(CorporateAction.Status.class));
    private static final ParameterKey<DividendData.Frequency> FREQUENCY = new ParameterKey<>("frequency", "frequency",
        SimpleCodecs.enumCodec(DividendData.Frequency.class));

    protected String getPrefix() {
        return "Dividend";
    }

    @Override
    protected DividendData decodeFields(String eventName, ParameterProcessor params) {
        // Defaults are 0.0 for amount, the current clock for each date, ACTUAL for STATUS and
        // UNKNOWN for FREQUENCY; symbol, company name and website have none. Each date default
        // calls currentTimeMillis separately, so two missing dates can differ by a millisecond.
        return new DividendData(
            params.getValue(SYMBOL),
            params.getValue(AMOUNT, 0.0),
            params.getValue(ANNOUNCED_DATE, System.currentTimeMillis()),
            params.getValue(RECORD_DATE, System.currentTimeMillis()),
            params.getValue(PAYABLE_DATE, System.currentTimeMillis()),
            params.getValue(EX_DIVIDEND_DATE, System.currentTimeMillis()),
            params.getValue(COMPANY_NAME),
            params.getValue(WEBSITE),
            params.getValue(STATUS, CorporateAction.Status.ACTUAL),
            params.getValue(FREQUENCY, DividendData.Frequency.UNKNOWN)
        );
    }

    @Override
    protected void encodeFields(StringBuilder sb, DividendData data) {
        // Writes all ten keys in the same order as the constructor arguments in decodeFields.
        ParameterProcessor.encodeValue(sb, SYMBOL, data.getSymbol());
        ParameterProcessor.encodeValue(sb, AMOUNT, data.getAmount());
        ParameterProcessor.encodeValue(sb, ANNOUNCED_DATE, data.getAnnouncedDate());
        ParameterProcessor.encodeValue(sb, RECORD_DATE, data.getRecordDate());
        ParameterProcessor.encodeValue(sb, PAYABLE_DATE, data.getPayableDate());
        ParameterProcessor.encodeValue(sb, EX_DIVIDEND_DATE, data.getExDividendDate());
        ParameterProcessor.encodeValue(sb, COMPANY_NAME, data.getCompanyName());
        ParameterProcessor.encodeValue(sb, WEBSITE, data.getWebsite());
        ParameterProcessor.encodeValue(sb, STATUS, data.getStatus());
        ParameterProcessor.encodeValue(sb, FREQUENCY, data.getFrequency());
    }

}
