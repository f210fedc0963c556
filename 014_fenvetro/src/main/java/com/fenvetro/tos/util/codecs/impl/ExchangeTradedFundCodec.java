/*
 * Converts an ExchangeTradedFund, including its list of holdings, to and from text fields. Nine
 * scalar keys cover dates, counts, ratios and the distribution frequency. HOLDINGS nests a whole
 * list by wrapping the EtfHoldingCodec instance in listCodec. Unlike the other data codecs shown,
 * this one exposes its own shared instance rather than one held in Codecs.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.data.etfholding.DistributionFrequency;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

import java.util.List;

public class ExchangeTradedFundCodec extends AbstractStringCodec<ExchangeTradedFund> {

    /**
     * Created during static initialization before the keys below are assigned, so the constructor
     * chain must not read them; the methods here read them only when called later.
     */
    public static final ExchangeTradedFundCodec EXCHANGE_TRADED_FUND_CODEC = new ExchangeTradedFundCodec();

    /**
     * Both date keys use DATE_CODEC, whereas the dividend, earnings and conference-call codecs
     * store their dates with TIME_CODEC.
     */
    private static final ParameterKey<Long> AS_OF_DATE = new ParameterKey<>("asOfDate", "date", SimpleCodecs.DATE_CODEC);
    private static final ParameterKey<Integer> NUMBER_OF_HOLDINGS = new ParameterKey<>("numberOfHoldings", "numHldngs", SimpleCodecs.INTEGER_CODEC);
    private static final ParameterKey<Double> NAV = new ParameterKey<>("nav", "nav", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> SHARES_OUTSTANDING = new ParameterKey<>("sharesOutstanding", "shrsOut", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> TOTAL_NET_ASSETS = new ParameterKey<>("totalNetAssets", "totNetAsst", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> GROSS_EXPENSE_RATIO = new ParameterKey<>("grossExpenseRatio", "grsExpRat", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Long> INCEPTION_DATE = new ParameterKey<>("inceptionDate", "incDate", SimpleCodecs.DATE_CODEC);
    private static final ParameterKey<DistributionFrequency> DISTRIBUTION_FREQUENCY =
        new ParameterKey<>("distributionFrequency", "distFreq", SimpleCodecs.enumCodec(DistributionFrequency.class));
    private static final ParameterKey<Double> INDEX_DIVIDEND_YIELD =
        new ParameterKey<>("indexDividendYield", "indxDvdYld", SimpleCodecs.DOUBLE_CODEC);
    /**
     * Each holding is encoded and decoded by EtfHoldingCodec.ETF_HOLDING_CODEC inside the list
     * codec, so a change to that codec's format changes this field too.
     */
    private static final ParameterKey<List<EtfHolding>> HOLDINGS =
        new ParameterKey<>("holdings", "holdings", SimpleCodecs.listCodec(EtfHoldingCodec.ETF_HOLDING_CODEC));

    protected String getPrefix() {
        return "ExchangeTradedFund";
    }

    @Override
    protected ExchangeTradedFund decodeFields(String eventName, ParameterProcessor params) {
        // Unlike the other codecs, no key has a fallback here, so absent fields reach the
        // ExchangeTradedFund constructor however the one-argument getValue reports them.
        return new ExchangeTradedFund(
            params.getValue(AS_OF_DATE),
            params.getValue(NUMBER_OF_HOLDINGS),
            params.getValue(NAV),
            params.getValue(SHARES_OUTSTANDING),
            params.getValue(TOTAL_NET_ASSETS),
            params.getValue(GROSS_EXPENSE_RATIO),
            params.getValue(INCEPTION_DATE),
            params.getValue(DISTRIBUTION_FREQUENCY),
            params.getValue(INDEX_DIVIDEND_YIELD),
            params.getValue(HOLDINGS)
        );
    }

    @Override
    protected void encodeFields(StringBuilder sb, ExchangeTradedFund data) {
        ParameterProcessor.encodeValue(sb, AS_OF_DATE, data.getAsOfDate());
        ParameterProcessor.encodeValue(sb, NUMBER_OF_HOLDINGS, data.getNumberOfHoldings());
        ParameterProcessor.encodeValue(sb, NAV, data.getNav());
        ParameterProcessor.encodeValue(sb, SHARES_OUTSTANDING, data.getSharesOutstanding());
        ParameterProcessor.encodeValue(sb, TOTAL_NET_ASSETS, data.getTotalNetAssets());
        ParameterProcessor.encodeValue(sb, GROSS_EXPENSE_RATIO, data.getGrossExpenseRatio());
        ParameterProcessor.encodeValue(sb, INCEPTION_DATE, data.getInceptionDate());
        ParameterProcessor.encodeValue(sb, DISTRIBUTION_FREQUENCY, data.getDistributionFrequency());
        ParameterProcessor.encodeValue(sb, INDEX_DIVIDEND_YIELD, data.getIndexDividendYield());
        // Holdings are read from getEtfHoldings and written last, matching their place in the
        // constructor call.
        ParameterProcessor.encodeValue(sb, HOLDINGS, data.getEtfHoldings());
    }
}
