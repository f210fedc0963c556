/*
 * Converts an EtfHolding to and from a keyed text form built on AbstractStringCodec. Each of the
 * twelve fields has a ParameterKey that pairs two names with the SimpleCodecs codec for its type.
 * encodeFields appends every field through its key, and decodeFields reads each key back and
 * passes the values to the EtfHolding constructor in parameter order. Only the symbol gets special
 * handling on decode, where the text "null" becomes a null reference.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.data.etfholding.AssetGroup;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.data.etfholding.InvestmentIndicator;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

public class EtfHoldingCodec extends AbstractStringCodec<EtfHolding> {

    /**
     * Shared instance; the codec holds no per-call state, so one instance serves all callers.
     */
    public static final EtfHoldingCodec ETF_HOLDING_CODEC = new EtfHoldingCodec();
    private static final String NULL_SYMBOL = "null";
    /**
     * Each key carries two names and the codec for its value type, and the enum keys build their
     * codecs from the enum class.
     */
    private static final ParameterKey<String> SYMBOL = new ParameterKey<>("symbol", "sym", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> DESCRIPTION = new ParameterKey<>("description", "desc", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<Double> WEIGHTING = new ParameterKey<>("weighting", "wght", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Integer> GICS_CODE = new ParameterKey<>("gicsCode", "gics", SimpleCodecs.INTEGER_CODEC);
    private static final ParameterKey<Double> SHARES = new ParameterKey<>("shares", "shrs", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> AVG_COST = new ParameterKey<>("avgCost", "avgCst", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> VENDOR_PRICE = new ParameterKey<>("vendorPrice", "vndrPrc", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> PL_OPEN = new ParameterKey<>("plOpen", "plOpn", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> NET_LIQ = new ParameterKey<>("netLiq", "ntLq", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<String> LOCATION = new ParameterKey<>("location", "loc", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<InvestmentIndicator> INVESTMENT = new ParameterKey<>("investment", "inv", SimpleCodecs.enumCodec(InvestmentIndicator.class));
    private static final ParameterKey<AssetGroup> ASSET_GROUP = new ParameterKey<>("assetGroup", "asstsGrp", SimpleCodecs.enumCodec(AssetGroup.class));

    @Override
    protected EtfHolding decodeFields(String prefix, ParameterProcessor parameterProcessor) {
        // A decoded symbol equal to the text "null" becomes a null reference, and any other text
        // is kept as it is.
        String value = parameterProcessor.getValue(SYMBOL);
        value = value.equals(NULL_SYMBOL) ? null : value;
        // Arguments must follow the EtfHolding constructor's parameter order, and numeric values
        // unbox from the Double or Integer results of their codecs.
        return new EtfHolding(
            value,
            parameterProcessor.getValue(DESCRIPTION),
            parameterProcessor.getValue(WEIGHTING),
            parameterProcessor.getValue(GICS_CODE),
            parameterProcessor.getValue(SHARES),
            parameterProcessor.getValue(AVG_COST),
            parameterProcessor.getValue(VENDOR_PRICE),
            parameterProcessor.getValue(PL_OPEN),
            parameterProcessor.getValue(NET_LIQ),
            parameterProcessor.getValue(LOCATION),
            parameterProcessor.getValue(INVESTMENT),
            parameterProcessor.getValue(ASSET_GROUP));
    }

    @Override
    protected void encodeFields(StringBuilder sb, EtfHolding etfHolding) {
        ParameterProcessor.encodeValue(sb, SYMBOL, etfHolding.getSymbol());
        ParameterProcessor.encodeValue(sb, DESCRIPTION, etfHolding.getDescription());
        ParameterProcessor.encodeValue(sb, WEIGHTING, etfHolding.getWeighting());
        ParameterProcessor.encodeValue(sb, GICS_CODE, etfHolding.getGicsCode());
        ParameterProcessor.encodeValue(sb, SHARES, etfHolding.getShares());
        ParameterProcessor.encodeValue(sb, AVG_COST, etfHolding.getAvgCost());
        ParameterProcessor.encodeValue(sb, VENDOR_PRICE, etfHolding.getVendorPrice());
        ParameterProcessor.encodeValue(sb, PL_OPEN, etfHolding.getPlOpen());
        ParameterProcessor.encodeValue(sb, NET_LIQ, etfHolding.getNetLiq());
        ParameterProcessor.encodeValue(sb, LOCATION, etfHolding.getLocation());
        ParameterProcessor.encodeValue(sb, INVESTMENT, etfHolding.getInvestment());
        ParameterProcessor.encodeValue(sb, ASSET_GROUP, etfHolding.getAssetGroup());
    }

    /**
     * Supplies the fixed prefix text "EtfHolding" for this codec.
     */
    protected String getPrefix() {
        return "EtfHolding";
    }
}
