// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Market data of one option series for fitting a volatility smile: per strike the implied
 * volatility, vega and the call and put quotes with their sizes; and the spot and forward prices,
 * the time to expiration in years, the interest rate and the implied yield.
 */
public final class MarketDataInputs {
    private final String series;
    private final double[] strikePrices;
    private final double[] impliedVolatilities;
    private final double[] vegas;
    private final double spotPrice;
    private final double forwardPrice;
    private final double tau;
    private final double interestRate;
    private final double impliedYield;
    private final double[][] quotes;   // callBid, callPrice, callOffer, putBid, putPrice, putOffer per strike
    private final long[][] sizes;      // callBid, callOffer, putBid, putOffer per strike

    private MarketDataInputs(MarketDataInputsBuilder b, List<Integer> kept) {
        int n = kept.size();
        series = b.series;
        strikePrices = new double[n];
        impliedVolatilities = new double[n];
        vegas = new double[n];
        quotes = new double[n][];
        sizes = new long[n][];
        for (int j = 0; j < n; j++) {
            int i = kept.get(j);
            strikePrices[j] = at(b.strikePrices, i);
            impliedVolatilities[j] = at(b.impliedVolatilities, i);
            vegas[j] = at(b.vegas, i);
            quotes[j] = new double[] {at(b.callBids, i), at(b.callPrices, i), at(b.callOffers, i),
                at(b.putBids, i), at(b.putPrices, i), at(b.putOffers, i)};
            sizes[j] = new long[] {at(b.callBidSizes, i), at(b.callOfferSizes, i), at(b.putBidSizes, i), at(b.putOfferSizes, i)};
        }
        spotPrice = b.spotPrice;
        forwardPrice = b.forwardPrice;
        tau = b.tau;
        interestRate = b.interestRate;
        impliedYield = b.impliedYield;
    }

    private static double at(double[] a, int i) {
        return a != null && i < a.length ? a[i] : Double.NaN;
    }

    private static long at(long[] a, int i) {
        return a != null && i < a.length ? a[i] : 0;
    }

    public static MarketDataInputsBuilder builder() {
        return new MarketDataInputsBuilder();
    }

    public String getSeries() { return series; }
    public int size() { return strikePrices.length; }
    public double getStrikePrice(int i) { return strikePrices[i]; }
    public double getImpliedVolatility(int i) { return impliedVolatilities[i]; }
    public double getVega(int i) { return vegas[i]; }
    public double getSpotPrice() { return spotPrice; }
    public double getForwardPrice() { return forwardPrice; }
    public double getTau() { return tau; }
    public double getInterestRate() { return interestRate; }
    public double getImpliedYield() { return impliedYield; }

    /**
     * Writes the inputs as text: a header line, then one comma separated line per strike.
     */
    public void saveToDisk(String filePath) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("series=" + series + ",spot=" + spotPrice + ",forward=" + forwardPrice + ",tau=" + tau
            + ",rate=" + interestRate + ",yield=" + impliedYield);
        lines.add("strike,vol,vega,callBid,callPrice,callOffer,putBid,putPrice,putOffer,callBidSize,callOfferSize,putBidSize,putOfferSize");
        for (int i = 0; i < strikePrices.length; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(strikePrices[i]).append(',').append(impliedVolatilities[i]).append(',').append(vegas[i]);
            for (double q : quotes[i])
                sb.append(',').append(q);
            for (long s : sizes[i])
                sb.append(',').append(s);
            lines.add(sb.toString());
        }
        Files.write(Paths.get(filePath), lines, StandardCharsets.UTF_8);
    }

    public static final class MarketDataInputsBuilder {
        private String series;
        private double[] strikePrices;
        private double[] impliedVolatilities;
        private double[] vegas;
        private double spotPrice = Double.NaN;
        private double forwardPrice = Double.NaN;
        private double[] callBids;
        private double[] callPrices;
        private double[] callOffers;
        private double[] putBids;
        private double[] putPrices;
        private double[] putOffers;
        private long[] callBidSizes;
        private long[] callOfferSizes;
        private long[] putBidSizes;
        private long[] putOfferSizes;
        private double tau = Double.NaN;
        private double interestRate;
        private double impliedYield;

        public MarketDataInputsBuilder setSeries(String v) { series = v; return this; }
        public MarketDataInputsBuilder setStrikePrices(double[] v) { strikePrices = v; return this; }
        public MarketDataInputsBuilder setImpliedVolatilities(double[] v) { impliedVolatilities = v; return this; }
        public MarketDataInputsBuilder setVegas(double[] v) { vegas = v; return this; }
        public MarketDataInputsBuilder setSpotPrice(double v) { spotPrice = v; return this; }
        public MarketDataInputsBuilder setForwardPrice(double v) { forwardPrice = v; return this; }
        public MarketDataInputsBuilder setCallBids(double[] v) { callBids = v; return this; }
        public MarketDataInputsBuilder setCallPrices(double[] v) { callPrices = v; return this; }
        public MarketDataInputsBuilder setCallOffers(double[] v) { callOffers = v; return this; }
        public MarketDataInputsBuilder setPutBids(double[] v) { putBids = v; return this; }
        public MarketDataInputsBuilder setPutPrices(double[] v) { putPrices = v; return this; }
        public MarketDataInputsBuilder setPutOffers(double[] v) { putOffers = v; return this; }
        public MarketDataInputsBuilder setCallBidSizes(long[] v) { callBidSizes = v; return this; }
        public MarketDataInputsBuilder setCallOfferSizes(long[] v) { callOfferSizes = v; return this; }
        public MarketDataInputsBuilder setPutBidSizes(long[] v) { putBidSizes = v; return this; }
        public MarketDataInputsBuilder setPutOfferSizes(long[] v) { putOfferSizes = v; return this; }
        public MarketDataInputsBuilder setTau(double v) { tau = v; return this; }
        public MarketDataInputsBuilder setInterestRate(double v) { interestRate = v; return this; }
        public MarketDataInputsBuilder setImpliedYield(double v) { impliedYield = v; return this; }

        /**
         * @param filterZeroQuoteSizes leave out strikes where neither the call nor the put has a
         * quote of any size.
         * @throws IllegalStateException without strikes or a forward price.
         */
        public MarketDataInputs createInputParameters(boolean filterZeroQuoteSizes) {
            if (strikePrices == null || Double.isNaN(forwardPrice))
                throw new IllegalStateException("Strikes and forward price are required");
            List<Integer> kept = new ArrayList<>();
            for (int i = 0; i < strikePrices.length; i++) {
                if (filterZeroQuoteSizes && at(callBidSizes, i) == 0 && at(callOfferSizes, i) == 0
                    && at(putBidSizes, i) == 0 && at(putOfferSizes, i) == 0)
                    continue;
                kept.add(i);
            }
            return new MarketDataInputs(this, kept);
        }
    }
}
