/*
 * Translates EarningsData, which carries an estimated and an actual earnings report plus company
 * details, to and from text fields. Sixteen typed ParameterKeys are declared in estimated, actual
 * and shared groups. decodeFields reads them from a ParameterProcessor into the EarningsData
 * constructor, and encodeFields appends the matching getter values to a StringBuilder.
 * decodeFields must pass values in constructor order, which differs from the order in which the
 * keys are declared.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

public class EarningsDataCodec extends AbstractStringCodec<EarningsData> {
    private static final ParameterKey<String> SYMBOL = new ParameterKey<>("symbol", "smb", SimpleCodecs.STRING_CODEC);

    /**
     * Enum keys use enumCodec for their own class; absent quarter, time and type values decode to
     * each enum's NULL constant rather than Java null.
     */
    private static final ParameterKey<EarningsData.Quarter> ESTIMATED_QUARTER = new ParameterKey<>("estimatedQuarter", "eQ",
        SimpleCodecs.enumCodec(EarningsData.Quarter.class));
    private static final ParameterKey<Double> ESTIMATED_EPSILON = new ParameterKey<>("estimatedEps", "eEps", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Long> ESTIMATED_DATE = new ParameterKey<>("estimatedDate", "eDate", SimpleCodecs.TIME_CODEC);
    /**
     * Despite the constant name, this key's names are announcementTime and aTime, and its value
     * comes from getEstimatedTime.
     */
    private static final ParameterKey<EarningsData.AnnouncementTime> ESTIMATED_TIME = new ParameterKey<>("announcementTime", "aTime",
        SimpleCodecs.enumCodec(EarningsData.AnnouncementTime.class));
    private static final ParameterKey<EarningsData.Etype> ESTIMATED_ETYPE = new ParameterKey<>("estimatedEtype", "eEtype",
        SimpleCodecs.enumCodec(EarningsData.Etype.class));
    private static final ParameterKey<String> ESTIMATED_URL = new ParameterKey<>("estimatedUrl", "eUrl", SimpleCodecs.STRING_CODEC);

    /**
     * aDate is the short name here for the actual date, while DividendDataCodec uses the same
     * short name for its announced date.
     */
    private static final ParameterKey<Long> ACTUAL_DATE = new ParameterKey<>("actualDate", "aDate", SimpleCodecs.TIME_CODEC);

    /**
     * ACTUAL_QUARTER is declared before ACTUAL_EPSILON, but both methods handle it after
     * ACTUAL_CURRENCY, where the EarningsData constructor expects it.
     */
    private static final ParameterKey<EarningsData.Quarter> ACTUAL_QUARTER = new ParameterKey<>("actualQuarter", "aQ",
        SimpleCodecs.enumCodec(EarningsData.Quarter.class));
    private static final ParameterKey<Double> ACTUAL_EPSILON = new ParameterKey<>("actualEps", "aEps", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> ACTUAL_EPS_OC = new ParameterKey<>("actualEpsOc", "aEpsO", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<String> ACTUAL_CURRENCY = new ParameterKey<>("actualCurrency", "aCur", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> ACTUAL_URL = new ParameterKey<>("actualUrl", "aUrl", SimpleCodecs.STRING_CODEC);

    private static final ParameterKey<String> COMPANY_NAME = new ParameterKey<>("companyName", "company", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<CorporateAction.Status> STATUS = new ParameterKey<>("status", "status",
        SimpleCodecs.enumCodec(CorporateAction.Status.class));
    /**
     * Fiscal year uses INTEGER_CODEC and the short name fy; a missing value decodes to 0, which
     * can't be told apart from an encoded 0.
     */
    private static final ParameterKey<Integer> FISCAL_YEAR = new ParameterKey<>("fiscalYear", "fy", SimpleCodecs.INTEGER_CODEC);

    protected String getPrefix() {
        return "Earnings";
    }

    @Override
    protected EarningsData decodeFields(String eventName, ParameterProcessor params) {
        // The two dates default to the decode-time clock, each read with its own currentTimeMillis
        // call; the three EPS values default to 0.0, FISCAL_YEAR to 0 and STATUS to ACTUAL. The
        // URLs, currency, symbol and company name have no default.
        return new EarningsData(
            params.getValue(SYMBOL),
            params.getValue(ESTIMATED_QUARTER, EarningsData.Quarter.NULL),
            params.getValue(ESTIMATED_EPSILON, 0.0),
            params.getValue(ESTIMATED_DATE, System.currentTimeMillis()),
            params.getValue(ESTIMATED_TIME, EarningsData.AnnouncementTime.NULL),
            params.getValue(ESTIMATED_ETYPE, EarningsData.Etype.NULL),
            params.getValue(ESTIMATED_URL),
            params.getValue(ACTUAL_DATE, System.currentTimeMillis()),
            params.getValue(ACTUAL_EPSILON, 0.0),
            params.getValue(ACTUAL_EPS_OC, 0.0),
            params.getValue(ACTUAL_CURRENCY),
            params.getValue(ACTUAL_QUARTER, EarningsData.Quarter.NULL),
            params.getValue(ACTUAL_URL),
            params.getValue(COMPANY_NAME),
            params.getValue(STATUS, CorporateAction.Status.ACTUAL),
            params.getValue(FISCAL_YEAR, 0)
        );
    }

    @Override
    protected void encodeFields(StringBuilder sb, EarningsData data) {
        // Encodes in the same order in which decodeFields passes arguments, so the two lists can
        // be compared line by line when a field is added.
        ParameterProcessor.encodeValue(sb, SYMBOL, data.getSymbol());

        ParameterProcessor.encodeValue(sb, ESTIMATED_QUARTER, data.getEstimatedQuarter());
        ParameterProcessor.encodeValue(sb, ESTIMATED_EPSILON, data.getEstimatedEps());
        ParameterProcessor.encodeValue(sb, ESTIMATED_DATE, data.getEstimatedDate());
        ParameterProcessor.encodeValue(sb, ESTIMATED_TIME, data.getEstimatedTime());
        ParameterProcessor.encodeValue(sb, ESTIMATED_ETYPE, data.getEstimatedEtype());
        ParameterProcessor.encodeValue(sb, ESTIMATED_URL, data.getEstimatedUrl());

        ParameterProcessor.encodeValue(sb, ACTUAL_DATE, data.getActualDate());
        ParameterProcessor.encodeValue(sb, ACTUAL_EPSILON, data.getActualEps());
        ParameterProcessor.encodeValue(sb, ACTUAL_EPS_OC, data.getActualEpsOc());
        ParameterProcessor.encodeValue(sb, ACTUAL_CURRENCY, data.getActualCurrency());

        ParameterProcessor.encodeValue(sb, ACTUAL_QUARTER, data.getActualQuarter());
        ParameterProcessor.encodeValue(sb, ACTUAL_URL, data.getActualUrl());

        ParameterProcessor.encodeValue(sb, COMPANY_NAME, data.getCompanyName());
        ParameterProcessor.encodeValue(sb, STATUS, data.getStatus());
        ParameterProcessor.encodeValue(sb, FISCAL_YEAR, data.getFiscalYear());
    }

}
