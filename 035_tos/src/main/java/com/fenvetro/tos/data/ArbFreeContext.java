/*
 * Holds one option's market and theo data for arbfree pricing: bid, ask, their sizes, last trade,
 * theo price, delta, gamma, theo underlying price, dividend and interest rates, and the
 * instrument. Values are collected in the nested Builder, either through its setters or, when a
 * price provider and an instrument are both given, read from the provider's quote, trade and theo
 * price events at build time. The constructor wraps the market values in a QuoteAndTradeImpl and
 * the theo values in a TheoPriceImpl. If any core theo value is NaN, it uses the shared
 * NAN_THEO_PRICE sentinel instead, which isValidTheoPrice detects by identity.
 */
package com.fenvetro.tos.data;

import com.fenvetro.dxprice.repeater.client.QuoteAndTrade;
import com.fenvetro.dxprice.repeater.client.QuoteAndTradeImpl;
import com.fenvetro.dxprice.repeater.client.TheoPrice;
import com.fenvetro.dxprice.repeater.client.TheoPriceImpl;
import com.fenvetro.tos.live.PriceInfoProvider;
import com.fenvetro.tos.math.TheoPriceUtil;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Trade;

/**
 * A Context contains theo price, options quotes, delta, gamma base strike, etc
 */
public class ArbFreeContext {
    /**
     * Shared by every context whose core theo inputs include a NaN; its time is taken once, when
     * the class is initialised.
     */
    public static final TheoPrice NAN_THEO_PRICE =
        new TheoPriceImpl(Double.NaN, Double.NaN, Double.NaN, Double.NaN, System.currentTimeMillis(), "", Double.NaN,
            Double.NaN);
    /**
     * Built from a fresh Builder: prices NaN, sizes zero, no instrument, so its theo price is
     * NAN_THEO_PRICE, which is therefore declared above it. TosArbFreePriceCalculator compares
     * against this instance by identity.
     */
    public static final ArbFreeContext EMPTY = new Builder().build();

    /**
     * Built once in the constructor; the bid, ask, size and last getters read through it.
     */
    private final QuoteAndTrade quoteAndTrade;
    /**
     * Holds either a new TheoPriceImpl or the NAN_THEO_PRICE instance itself, so an identity
     * comparison is enough to tell them apart.
     */
    private final TheoPrice theoPrice;
    /**
     * Set from TheoPriceUtil's conversion when a provider is used, otherwise from setTheoDividend,
     * and NaN by default; theoInterest follows the same rule.
     */
    private final double theoDividend;
    private final double theoInterest;
    private final Instrument instrument;

    /**
     * Reads the builder's fields at this moment, so later setter calls on the same builder do not
     * change this context.
     */
    private ArbFreeContext(Builder builder) {
        quoteAndTrade =
            new QuoteAndTradeImpl(builder.last, builder.bid, builder.ask, builder.bidSize, builder.askSize);
        theoPrice = createTheoPrice(builder);
        theoDividend = builder.theoDividend;
        theoInterest = builder.theoInterest;
        instrument = builder.instrument;
    }

    /**
     * Lets subclasses start from the default Builder values: NaN prices, zero sizes, no instrument
     * and the NaN theo price.
     */
    protected ArbFreeContext() {
        this(new Builder());
    }

    private static TheoPrice createTheoPrice(Builder builder) {
        // Adding the four values gives NaN if any one is NaN, so a single test covers all four;
        // for example, price 2.5 with delta NaN sums to NaN and returns the sentinel. Time and the
        // record rates are not checked.
        if (Double.isNaN(builder.theoPrice + builder.theoDelta + builder.theoGamma + builder.theoUnderlyingPrice)) {
            return NAN_THEO_PRICE;
        } else {
            // Reached only when all four values are numbers, and it reads the instrument's symbol,
            // so an instrument must be set in that case.
            return new TheoPriceImpl(builder.theoPrice, builder.theoDelta, builder.theoGamma,
                builder.theoUnderlyingPrice, builder.theoTime, builder.instrument.getSymbol(), builder.theoRecordInterest,
                builder.theoRecordDividend);
        }
    }

    /**
     * True only when createTheoPrice built a new object, which means price, delta, gamma and
     * underlying price were all numbers.
     */
    public boolean isValidTheoPrice() {
        return theoPrice != NAN_THEO_PRICE;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public double getBid() {
        return quoteAndTrade.getBid();
    }

    public double getAsk() {
        return quoteAndTrade.getAsk();
    }

    public long getBidSize() {
        return quoteAndTrade.getBidSize();
    }

    public long getAskSize() {
        return quoteAndTrade.getAskSize();
    }

    public double getLast() {
        return quoteAndTrade.getLastTrade();
    }

    public double getTheoPrice() {
        return theoPrice.getPrice();
    }

    public double getTheoDelta() {
        return theoPrice.getDelta();
    }

    public double getTheoGamma() {
        return theoPrice.getGamma();
    }

    public double getTheoUnderlyingPrice() {
        return theoPrice.getUndPrice();
    }

    public QuoteAndTrade getQuoteAndTrade() {
        return quoteAndTrade;
    }

    public TheoPrice getTheoPriceParameters() {
        return theoPrice;
    }

    public double getTheoDividend() {
        return theoDividend;
    }

    public double getTheoInterest() {
        return theoInterest;
    }

    /**
     * Each setter returns the builder for chaining. Prices and rates default to NaN, sizes and
     * time to zero.
     */
    public static class Builder {
        private Instrument instrument;
        private double bid = Double.NaN;
        private double ask = Double.NaN;
        private long bidSize = 0;
        private long askSize = 0;
        private double last = Double.NaN;
        private double theoPrice = Double.NaN;
        private double theoDelta = Double.NaN;
        private double theoGamma = Double.NaN;
        private double theoUnderlyingPrice = Double.NaN;
        private long theoTime = 0;
        private double theoDividend = Double.NaN;
        private double theoInterest = Double.NaN;
        private double theoRecordDividend = Double.NaN;
        private double theoRecordInterest = Double.NaN;
        /**
         * Read only in build(), and only when an instrument is also set.
         */
        private PriceInfoProvider priceProvider;

        public Builder setBid(double bid) {
            this.bid = bid;
            return this;
        }

        public Builder setAsk(double ask) {
            this.ask = ask;
            return this;
        }

        public Builder setBidSize(long bidSize) {
            this.bidSize = bidSize;
            return this;
        }

        public Builder setAskSize(long askSize) {
            this.askSize = askSize;
            return this;
        }

        public Builder setLast(double last) {
            this.last = last;
            return this;
        }

        public Builder setTheoPrice(double theoPrice) {
            this.theoPrice = theoPrice;
            return this;
        }

        public Builder setTheoDelta(double theoDelta) {
            this.theoDelta = theoDelta;
            return this;
        }

        public Builder setTheoGamma(double theoGamma) {
            this.theoGamma = theoGamma;
            return this;
        }

        public Builder setTheoUnderlyingPrice(double theoUnderlyingPrice) {
            this.theoUnderlyingPrice = theoUnderlyingPrice;
            return this;
        }

        public Builder setTheoTime(long theoTime) {
            this.theoTime = theoTime;
            return this;
        }

        public Builder setTheoDividend(double theoDividend) {
            this.theoDividend = theoDividend;
            return this;
        }

        public Builder setTheoInterest(double theoInterest) {
            this.theoInterest = theoInterest;
            return this;
        }

        public Builder setTheoRecordDividend(double theoRecordDividend) {
            this.theoRecordDividend = theoRecordDividend;
            return this;
        }

        public Builder setTheoRecordInterest(double theoRecordInterest) {
            this.theoRecordInterest = theoRecordInterest;
            return this;
        }

        public Builder setInstrument(Instrument instrument) {
            this.instrument = instrument;
            return this;
        }

        public Builder setPriceProvider(PriceInfoProvider priceProvider) {
            this.priceProvider = priceProvider;
            return this;
        }

        public ArbFreeContext build() {
            // Without either the provider or the instrument, the context is built from the setter
            // values alone.
            if (priceProvider != null && instrument != null) {
                final String symbol = instrument.getSymbol();
                final Quote quote = priceProvider.getQuote(symbol);
                final Trade trade = priceProvider.getTrade(symbol);
                final com.dxfeed.event.option.TheoPrice theoPrice = priceProvider.getTheoPrice(symbol);
                // Overwrites any bid, ask, size, last and theo values given earlier through the
                // setters, so the provider's values win. The record dividend and interest keep the
                // provider's raw rates.
                setBid(quote.getBidPrice())
                    .setBidSize(quote.getBidSize())
                    .setAsk(quote.getAskPrice())
                    .setAskSize(quote.getAskSize())
                    .setLast(trade.getPrice())
                    .setTheoPrice(theoPrice.getPrice())
                    .setTheoDelta(theoPrice.getDelta())
                    .setTheoGamma(theoPrice.getGamma())
                    .setTheoUnderlyingPrice(theoPrice.getUnderlyingPrice())
                    .setTheoTime(theoPrice.getTime())
                    .setTheoRecordDividend(theoPrice.getDividend())
                    .setTheoRecordInterest(theoPrice.getInterest());
                // The classic dividend and interest come from the same raw rates, converted using
                // the instrument's expiration and the theo event's time.
                setTheoDividend(TheoPriceUtil.convertTheoPriceRateToClassic(theoPrice.getDividend(),
                    instrument.getExpiration(), theoPrice.getTime()))
                    .setTheoInterest(TheoPriceUtil.convertTheoPriceRateToClassic(theoPrice.getInterest(),
                        instrument.getExpiration(), theoPrice.getTime()));
            }
            // When a provider is used, build first changes this builder's own fields, so a second
            // build reads the provider again.
            return new ArbFreeContext(this);
        }
    }
}
