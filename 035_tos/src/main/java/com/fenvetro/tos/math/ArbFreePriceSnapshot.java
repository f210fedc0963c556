/*
 * Computes arbfree prices for every put and call of an UnderlyingSnapshot during construction and
 * stores them by symbol, so get is only a map lookup. For each option pair in each series month,
 * the pair's quotes are scaled by the month's underlying factor and combined with the snapshot's
 * last, theo underlying price and time into InputParameters. These parameters become a
 * QuoteAndTrade and a TheoPriceImpl, which AdvancedTheoPriceProvider.getOptionPrice prices
 * together with the instrument obtained from InstrumentDataSource. The coerced strike calculator
 * must be stored before filling begins, because every price computation reads it.
 */
package com.fenvetro.tos.math;

import com.fenvetro.dxprice.repeater.client.QuoteAndTrade;
import com.fenvetro.dxprice.repeater.client.QuoteAndTradeImpl;
import com.fenvetro.dxprice.repeater.client.TheoPrice;
import com.fenvetro.dxprice.repeater.client.TheoPriceImpl;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshot of arbfree price calculation for an UnderlyingSnapshot.
 */
public class ArbFreePriceSnapshot implements ArbFreePricePerSymbol {
    /**
     * Filled only from the constructor. A symbol that appears in more than one pair keeps the
     * price computed last, and NaN results are stored as well.
     */
    protected final Map<String, Double> symbolToTheoPrice = new HashMap<>();
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    protected ArbFreePriceSnapshot(UnderlyingSnapshot snapshot, TimingContext timingContext,
        InstrumentDataSource instrumentSource, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Must come before fillTheoPrices, since addSymbolToMap reads this field; in the reverse
        // order it would still be null during the fill.
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        fillTheoPrices(snapshot, timingContext, instrumentSource);
    }

    /**
     * Get price for an option symbol. Returns Double NaN if data wasn't calculated for the symbol.
     */
    @Override
    public double get(String symbol) {
        // An unknown symbol gives null and then NaN, the same value as a stored NaN price, so the
        // two cases look alike to callers.
        Double arbFreePrice = symbolToTheoPrice.get(symbol);
        return arbFreePrice != null ? arbFreePrice : Double.NaN;
    }

    private void fillTheoPrices(UnderlyingSnapshot snapshot, TimingContext timingContext,
        InstrumentDataSource instrumentSource)
    {
        // Within each pair the put is priced before the call.
        for (OptionSeriesMonthData osmd : snapshot.getOptionSeriesMonthDatas()) {
            for (OptionPairData opd : osmd.getOptionPairDatas()) {
                // If the source returns null for a symbol, getOptionPrice returns NaN and that NaN
                // is stored under the symbol.
                addSymbolToMap(instrumentSource.getInstrument(opd.getPutSymbol()), timingContext,
                    createInputParametersForPutOption(osmd, opd, snapshot));
                addSymbolToMap(instrumentSource.getInstrument(opd.getCallSymbol()), timingContext,
                    createInputParametersForCallOption(osmd, opd, snapshot));
            }
        }
    }

    private static InputParameters createInputParametersForPutOption(OptionSeriesMonthData osmd, OptionPairData opd,
        UnderlyingSnapshot snapshot)
    {
        // The constructor takes ask before bid. Both are divided by the month's underlying factor;
        // for example, an ask of 2.40 with a factor of 2 becomes 1.20.
        InputParameters inputParameters =
            new InputParameters(opd.getPutSymbol(), opd.getPutAsk() / osmd.getUnderlyingFactor(),
                opd.getPutBid() / osmd.getUnderlyingFactor());
        // Sizes are rounded to the nearest whole number by adding 0.5 and truncating, so 3.6
        // becomes 4 and 3.4 becomes 3; this rounding holds for non-negative sizes.
        inputParameters.askSize = (long)(opd.getPutAskSize() + 0.5);
        inputParameters.bidSize = (long)(opd.getPutBidSize() + 0.5);
        // Last is scaled like bid and ask, while the theo price, delta and gamma below are passed
        // unscaled.
        inputParameters.last = opd.getPutLast() / osmd.getUnderlyingFactor();
        // The snapshot's last is later passed to the pricer as the new underlying price, while
        // theoUnderlyingPrice carries the snapshot's theo price.
        inputParameters.underlyingPrice = snapshot.getLast();
        inputParameters.theoPrice = opd.getPutTheoPrice();
        inputParameters.theoDelta = opd.getPutTheoDelta();
        inputParameters.theoGamma = opd.getPutTheoGamma();
        inputParameters.theoUnderlyingPrice = snapshot.getTheoPrice();
        inputParameters.time = snapshot.getTime();
        // Raw record rates go straight into the TheoPriceImpl, without conversion.
        inputParameters.theoRecordInterest = opd.getPutTheoInterestRaw();
        inputParameters.theoRecordDividend = opd.getPutTheoDividendRaw();
        return inputParameters;
    }

    private static InputParameters createInputParametersForCallOption(OptionSeriesMonthData osmd, OptionPairData opd,
        UnderlyingSnapshot snapshot)
    {
        // Same steps as the put version, using the call's fields of the same pair.
        InputParameters inputParameters =
            new InputParameters(opd.getCallSymbol(), opd.getCallAsk() / osmd.getUnderlyingFactor(),
                opd.getCallBid() / osmd.getUnderlyingFactor());
        inputParameters.askSize = (long)(opd.getCallAskSize() + 0.5);
        inputParameters.bidSize = (long)(opd.getCallBidSize() + 0.5);
        inputParameters.last = opd.getCallLast() / osmd.getUnderlyingFactor();
        inputParameters.underlyingPrice = snapshot.getLast();
        inputParameters.theoPrice = opd.getCallTheoPrice();
        inputParameters.theoDelta = opd.getCallTheoDelta();
        inputParameters.theoGamma = opd.getCallTheoGamma();
        inputParameters.theoUnderlyingPrice = snapshot.getTheoPrice();
        inputParameters.time = snapshot.getTime();
        inputParameters.theoRecordInterest = opd.getCallTheoInterestRaw();
        inputParameters.theoRecordDividend = opd.getCallTheoDividendRaw();
        return inputParameters;
    }

    private void addSymbolToMap(Instrument instrument, TimingContext timingContext,
        InputParameters inputParameters)
    {
        double theoPrice =
            calculateTheoPrice(instrument, timingContext, inputParameters,
                coercedStrikeCalculator);
        // Keyed by the option pair's symbol, which also names the InputParameters, rather than by
        // anything read from the instrument.
        symbolToTheoPrice.put(inputParameters.getSymbol(), theoPrice);
    }

    private static double calculateTheoPrice(Instrument instrument, TimingContext timingContext,
        InputParameters inputParameters, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Built with the scaled bid, ask and last and the rounded sizes; getOptionPrice may cut
        // the price to this bid and ask.
        QuoteAndTrade currentPrices = inputParameters.toQuoteAndTrade();
        TheoPrice theoPriceParams = getTheoPriceParameters(inputParameters);
        return AdvancedTheoPriceProvider.getOptionPrice(instrument, timingContext, theoPriceParams, currentPrices,
            coercedStrikeCalculator, inputParameters.underlyingPrice);
    }

    private static TheoPrice getTheoPriceParameters(InputParameters inputParameters) {
        // Argument order matches the TheoPriceImpl call in ArbFreeContext: price, delta, gamma,
        // underlying price, time, symbol, interest, dividend.
        return new TheoPriceImpl(inputParameters.theoPrice, inputParameters.theoDelta,
            inputParameters.theoGamma, inputParameters.theoUnderlyingPrice, inputParameters.time,
            inputParameters.getSymbol(), inputParameters.theoRecordInterest, inputParameters.theoRecordDividend);
    }

    // Per-option input for the arbfree price calculation
    protected static class InputParameters {
        /**
         * Symbol, ask and bid are fixed at construction, while the public fields below are filled
         * in by the create methods.
         */
        private final String symbol;
        private final double ask;
        private final double bid;

        public long askSize;
        public long bidSize;
        public double last;
        public double underlyingPrice;
        public double theoPrice;
        public double theoDelta;
        public double theoGamma;
        public double theoUnderlyingPrice;

        // Raw interest and dividend values of the option
        public double theoRecordInterest;
        public double theoRecordDividend;

        public long time;

        public InputParameters(String symbol, double ask, double bid) {
            this.symbol = symbol;
            this.ask = ask;
            this.bid = bid;
        }

        private QuoteAndTrade toQuoteAndTrade() {
            // Argument order is last, bid, ask, bidSize, askSize, the same as in ArbFreeContext.
            return new QuoteAndTradeImpl(last, bid, ask, bidSize, askSize);
        }

        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * Maps an option symbol to its instrument; a null result leads to a NaN price for that symbol.
     */
    protected interface InstrumentDataSource {
        Instrument getInstrument(String symbol);
    }
}
