/*
 * Encodes and decodes OrderFillLeg objects as text through AbstractStringCodec, with one
 * ParameterKey per field. encodeFields appends each field's value in a fixed order. decodeFields
 * reads every key back from a ParameterProcessor and fills an OrderFillLeg.Builder with the
 * values. getPrefix returns "OrderFillLeg" as this codec's prefix.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.data.orderfill.OrderFillLeg;
import com.fenvetro.tos.util.codecs.AbstractStringCodec;
import com.fenvetro.tos.util.codecs.ParameterKey;
import com.fenvetro.tos.util.codecs.ParameterProcessor;
import com.fenvetro.tos.util.codecs.SimpleCodecs;

public class OrderFillLegCodec extends AbstractStringCodec<OrderFillLeg> {

    /**
     * Shared instance; this class declares no instance fields of its own, so one object serves
     * every caller.
     */
    public static final OrderFillLegCodec ORDER_FILL_LEG_CODEC = new OrderFillLegCodec();

    /**
     * Each key gives the same text as both of its names and a value codec. The string fields use
     * STRING_CODEC, and the original, executed and leaves quantities and the price use
     * DOUBLE_CODEC.
     */
    private static final ParameterKey<String> SYMBOL =
            new ParameterKey("symbol", "symbol", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> CUSIP =
            new ParameterKey("cusip", "cusip", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> SSID =
            new ParameterKey("ssid", "ssid", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> SUQS =
            new ParameterKey("suqs", "suqs", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<String> SUS =
            new ParameterKey("sus", "sus", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<Double> ORIGINAL_QUANTITY =
            new ParameterKey("originalQuantity", "originalQuantity", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<String> EXECUTION_ID =
            new ParameterKey("executionId", "executionId", SimpleCodecs.STRING_CODEC);
    private static final ParameterKey<Double> EXECUTION_QUANTITY =
            new ParameterKey("executionQuantity", "executionQuantity", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> EXECUTION_LEAVES_QUANTITY =
            new ParameterKey("executionLeavesQuantity", "executionLeavesQuantity", SimpleCodecs.DOUBLE_CODEC);
    private static final ParameterKey<Double> EXECUTION_PRICE =
            new ParameterKey("executionPrice", "executionPrice", SimpleCodecs.DOUBLE_CODEC);

    /**
     * Every key is read from the processor and passed to the matching builder setter. Values go to
     * the builder exactly as getValue returns them, so the builder decides how an absent value is
     * handled.
     */
    @Override
    protected OrderFillLeg decodeFields(String prefix, ParameterProcessor parameterProcessor) {
        OrderFillLeg.Builder builder = new OrderFillLeg.Builder();
        return builder.setSymbol(parameterProcessor.getValue(SYMBOL))
                .setCusip(parameterProcessor.getValue(CUSIP))
                .setSsid(parameterProcessor.getValue(SSID))
                .setSuqs(parameterProcessor.getValue(SUQS))
                .setSus(parameterProcessor.getValue(SUS))
                .setOriginalQuantity(parameterProcessor.getValue(ORIGINAL_QUANTITY))
                .setExecutionId(parameterProcessor.getValue(EXECUTION_ID))
                .setExecutionQuantity(parameterProcessor.getValue(EXECUTION_QUANTITY))
                .setExecutionLeavesQuantity(parameterProcessor.getValue(EXECUTION_LEAVES_QUANTITY))
                .setExecutionPrice(parameterProcessor.getValue(EXECUTION_PRICE))
                .build();
    }

    /**
     * Writes the same ten keys that decodeFields reads, in declaration order. A field added to
     * OrderFillLeg needs a key here and a setter call in decodeFields, or it will not survive a
     * round trip.
     */
    @Override
    protected void encodeFields(StringBuilder sb, OrderFillLeg orderFillLeg) {
        ParameterProcessor.encodeValue(sb, SYMBOL, orderFillLeg.getSymbol());
        ParameterProcessor.encodeValue(sb, CUSIP, orderFillLeg.getCusip());
        ParameterProcessor.encodeValue(sb, SSID, orderFillLeg.getSsid());
        ParameterProcessor.encodeValue(sb, SUQS, orderFillLeg.getSuqs());
        ParameterProcessor.encodeValue(sb, SUS, orderFillLeg.getSus());
        ParameterProcessor.encodeValue(sb, ORIGINAL_QUANTITY, orderFillLeg.getOriginalQuantity());
        ParameterProcessor.encodeValue(sb, EXECUTION_ID, orderFillLeg.getExecutionId());
        ParameterProcessor.encodeValue(sb, EXECUTION_QUANTITY, orderFillLeg.getExecutionQuantity());
        ParameterProcessor.encodeValue(sb, EXECUTION_LEAVES_QUANTITY, orderFillLeg.getExecutionLeavesQuantity());
        ParameterProcessor.encodeValue(sb, EXECUTION_PRICE, orderFillLeg.getExecutionPrice());
    }

    /**
     * Returns the fixed prefix for this codec.
     */
    @Override
    protected String getPrefix() {
        return "OrderFillLeg";
    }
}
