package com.fenvetro.tos.quotes;

import com.fenvetro.dxprice.repeater.client.QuoteAndTrade;
import com.fenvetro.dxprice.repeater.client.QuoteAndTradeImpl;
import com.fenvetro.dxprice.repeater.client.TheoPriceImpl;
import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.live.PriceInfoProvider;
import com.fenvetro.tos.math.TheoPriceUtil;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.records.FundamentalRecord;
import com.fenvetro.tos.qdext.records.MarketMakerRecord;
import com.fenvetro.tos.qdext.records.ProfileRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.TheoPriceRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.volatility.VolatilityCalculator;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.util.LevelIISizeUtil;
import com.fenvetro.util.Timing;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Summary;
import com.dxfeed.event.market.Trade;
import com.dxfeed.event.option.TheoPrice;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Allows to calculate values for current {@code Instrument} using all prices of underlying items.
 * Works with Market Maker, Quote, Trade, Theo, Fundamental and Profile records.
 * <p>
 * This class is not thread-safe.
 */
public class InstrumentMarketData implements PriceInfoProvider {
    private static final Logging log = Logging.getLogging(InstrumentMarketData.class);

    /**
     * This is the average year length, counting the leap-day fraction.
     */
    public static final double DAYS_IN_YEAR = 365.2422;

    private final String symbol;

    private final Quote quote = new Quote();
    private final Trade trade = new Trade();
    private double netChange = Double.NaN;
    private double bidNetChange = Double.NaN;
    private double askNetChange = Double.NaN;
    private double volume = Double.NaN;
    private double high = Double.NaN;
    private double low = Double.NaN;
    private double open = Double.NaN;
    private double dbClose = Double.NaN;
    private double fundamentalClose = Double.NaN;
    private double yesterdayClose = Double.NaN;
    private double openInterest = Double.NaN;
    private double earningsPerShare = Double.NaN;
    private double dividends = Double.NaN;
    private int divFreq;
    private double divDate = Double.NaN; // in GMT time
    private double historicalHigh = Double.NaN;
    private double historicalLow = Double.NaN;
    private double shares = Double.NaN;
    private double beta = Double.NaN;
    private double fastBeta = Double.NaN;
    private boolean isFastBeta;
    private final TheoPrice theoPrice = new TheoPrice();
    private double theoDividend = Double.NaN;
    private double theoInterest = Double.NaN;
    private double mark = Double.NaN;
    private double ngOmsMark = Double.NaN;


    private Instrument instrument;
    private VolatilityContainer volatilityContainer;

    /**
     * Creates InstrumentMarketData.
     *
     * @param symbol the symbol.
     */
    public InstrumentMarketData(String symbol) {
        // The event symbol is fixed here once. Updates never change it.
        this.symbol = symbol;
        quote.setEventSymbol(symbol);
        trade.setEventSymbol(symbol);
        theoPrice.setEventSymbol(symbol);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    @Nullable
    public Instrument getInstrument() {
        return instrument;
    }

    public double getMark() {
        return mark;
    }

    public void setMark(double mark) {
        this.mark = mark;
    }

    public double getNgOmsMark() {
        return ngOmsMark;
    }

    public void setNgOmsMark(double ngOmsMark) {
        this.ngOmsMark = ngOmsMark;
    }

    public double getBid() {
        return quote.getBidPrice();
    }

    public void setBid(double bid) {
        quote.setBidPrice(bid);
    }

    public double getBidSize() {
        return quote.getBidSizeAsDouble();
    }

    public void setBidSize(double bidSize) {
        quote.setBidSizeAsDouble(bidSize);
    }

    public char getBidExchange() {
        return quote.getBidExchangeCode();
    }

    public void setBidExchange(char bidExchange) {
        quote.setBidExchangeCode(bidExchange);
    }

    public double getAsk() {
        return quote.getAskPrice();
    }

    public void setAsk(double ask) {
        quote.setAskPrice(ask);
    }

    public double getAskSize() {
        return quote.getAskSizeAsDouble();
    }

    public void setAskSize(double askSize) {
        quote.setAskSizeAsDouble(askSize);
    }

    public char getAskExchange() {
        return quote.getAskExchangeCode();
    }

    public void setAskExchange(char askExchange) {
        quote.setAskExchangeCode(askExchange);
    }

    public double getLast() {
        return trade.getPrice();
    }

    public void setLast(double last) {
        trade.setPrice(last);
    }

    public double getLastSize() {
        return trade.getSize();
    }

    public void setLastSize(double lastSize) {
        trade.setSizeAsDouble(lastSize);
    }

    public long getLastTime() {
        return trade.getTime();
    }

    public void setLastTime(long lastTime) {
        trade.setTime(lastTime);
    }

    public char getLastExchange() {
        return trade.getExchangeCode();
    }

    public void setLastExchange(char lastExchange) {
        trade.setExchangeCode(lastExchange);
    }

    public double getNetChange() {
        return netChange;
    }

    public void setNetChange(double netChange) {
        this.netChange = netChange;
    }

    public double getBidNetChange() {
        return bidNetChange;
    }

    public void setBidNetChange(double bidNetChange) {
        this.bidNetChange = bidNetChange;
    }

    public double getAskNetChange() {
        return askNetChange;
    }

    public void setAskNetChange(double askNetChange) {
        this.askNetChange = askNetChange;
    }

    /**
     * Returns the volume.
     *
     * @return the volume.
     */
    public double getVolume() {
        return volume;
    }

    /**
     * Sets the volume.
     *
     * @param volume the volume.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Returns the high price.
     *
     * @return the high price.
     */
    public double getHigh() {
        return high;
    }

    /**
     * Sets the high price.
     *
     * @param high the high price.
     */
    public void setHigh(double high) {
        this.high = high;
    }

    /**
     * Returns the low price.
     *
     * @return the low price.
     */
    public double getLow() {
        return low;
    }

    /**
     * Sets the low price.
     *
     * @param low the low price.
     */
    public void setLow(double low) {
        this.low = low;
    }

    /**
     * Returns the opening price.
     *
     * @return the opening price.
     */
    public double getOpen() {
        return open;
    }

    /**
     * Sets the opening price.
     *
     * @param open the opening price.
     */
    public void setOpen(double open) {
        this.open = open;
    }

    /**
     * Returns the yesterday close Price.
     *
     * @return the close Price.
     */
    public double getYesterdayClose() {
        // Priority order is dbClose, then fundamentalClose, then yesterdayClose. Only NaN counts
        // as unset, so a 0 from initValues() or from accumulate() still wins over the later
        // sources.
        if (!Double.isNaN(dbClose))
            return dbClose;
        if (!Double.isNaN(fundamentalClose))
            return fundamentalClose;
        return yesterdayClose;
    }

    public void setDbClose(double dbClose) {
        // The warning is logged only when the value changes, not on every repeated update. Because
        // NaN != NaN, storing NaN over NaN still runs the check, and the check ignores NaN values.
        if (this.dbClose != dbClose) {
            this.dbClose = dbClose;
            logDiffInClose();
        }
    }

    protected void setFundamentalClose(double fundamentalClose) {
        if (this.fundamentalClose != fundamentalClose) {
            this.fundamentalClose = fundamentalClose;
            logDiffInClose();
        }
    }

    /**
     * Sets the yesterday close Price.
     *
     * @param yesterdayClose the close Price.
     */
    public void setYesterdayClose(double yesterdayClose) {
        if (this.yesterdayClose != yesterdayClose) {
            this.yesterdayClose = yesterdayClose;
            logDiffInClose();
        }
    }

    // Warns when the known close prices disagree with each other
    private void logDiffInClose() {
        Set<Double> closePrices = new HashSet<>();
        if (!Double.isNaN(dbClose))
            closePrices.add(dbClose);
        if (!Double.isNaN(fundamentalClose))
            closePrices.add(fundamentalClose);
        // A yesterdayClose of 0 is ignored, but zero dbClose and fundamentalClose values still
        // take part. The set drops equal values, so 10.5 and 10.5 give no warning, while 10.5 and
        // 10.6 do.
        if (!Double.isNaN(yesterdayClose) && yesterdayClose != 0d)
            closePrices.add(yesterdayClose);
        if (closePrices.size() > 1)
            log.warn("Close Prices mismatch for instrument " + symbol + " : " + closePricesToString());
    }

    private String closePricesToString() {
        return "dbClose = " + dbClose + ", fundamentalClose = " + fundamentalClose + ", yesterdayClose = " +
            yesterdayClose;
    }

    /**
     * Returns the open interest.
     *
     * @return the open interest.
     */
    public double getOpenInterest() {
        return openInterest;
    }

    /**
     * Sets the open interest.
     *
     * @param openInterest the open interest.
     */
    public void setOpenInterest(double openInterest) {
        this.openInterest = openInterest;
    }

    /**
     * Returns the earnings per share.
     *
     * @return the earnings per share.
     */
    public double getEarningsPerShare() {
        return earningsPerShare;
    }

    /**
     * Sets the earnings per share.
     *
     * @param earningsPerShare the earnings per share.
     */
    public void setEarningsPerShare(double earningsPerShare) {
        this.earningsPerShare = earningsPerShare;
    }

    /**
     * Returns the dividends per share.
     *
     * @return the dividends per share.
     */
    public double getDividends() {
        return dividends;
    }

    /**
     * Sets the dividends per share.
     *
     * @param dividends the dividends per share.
     */
    public void setDividends(double dividends) {
        this.dividends = dividends;
    }

    /**
     * Returns the dividend frequency in times per year.
     *
     * @return the dividend frequency.
     */
    public int getDivFreq() {
        return divFreq;
    }

    /**
     * Sets the dividend frequency in times per year.
     *
     * @param divFreq the dividend frequency.
     */
    public void setDivFreq(int divFreq) {
        this.divFreq = divFreq;
    }

    /**
     * Returns the ex-dividend date in GMT time.
     *
     * @return the ex-dividend date.
     */
    public double getDivDate() {
        return divDate;
    }

    /**
     * Sets the ex-dividend date in GMT time.
     *
     * @param divDate the ex-dividend date.
     */
    public void setDivDate(double divDate) {
        this.divDate = divDate;
    }

    /**
     * Returns the historical high.
     *
     * @return the historical high.
     */
    public double getHistoricalHigh() {
        return historicalHigh;
    }

    /**
     * Sets the historical high.
     *
     * @param historicalHigh the historical high.
     */
    public void setHistoricalHigh(double historicalHigh) {
        this.historicalHigh = historicalHigh;
    }

    /**
     * Returns the historical low.
     *
     * @return the historical low.
     */
    public double getHistoricalLow() {
        return historicalLow;
    }

    /**
     * Sets the historical low.
     *
     * @param historicalLow the historical low.
     */
    public void setHistoricalLow(double historicalLow) {
        this.historicalLow = historicalLow;
    }

    /**
     * Returns the shares outstanding.
     *
     * @return the shares outstanding.
     */
    public double getShares() {
        return shares;
    }

    /**
     * Sets the shares outstanding.
     *
     * @param shares the shares outstanding.
     */
    public void setShares(double shares) {
        this.shares = shares;
    }

    /**
     * Returns the beta.
     *
     * @return the beta.
     */
    public double getBeta() {
        return beta;
    }

    /**
     * Sets the beta.
     *
     * @param beta the beta.
     */
    public void setBeta(double beta) {
        this.beta = beta;
    }

    public double getFastBeta() {
        return fastBeta;
    }

    public void setFastBeta(double fastBeta) {
        this.fastBeta = fastBeta;
    }

    public boolean isFastBeta() {
        return isFastBeta;
    }

    /**
     * This overload sets the flag, while the double overload sets the value. The argument type
     * picks which one runs.
     */
    public void setFastBeta(boolean fastBeta) {
        isFastBeta = fastBeta;
    }

    public double getTheoPrice() {
        return theoPrice.getPrice();
    }

    public void setTheoPrice(double theoPrice) {
        this.theoPrice.setPrice(theoPrice);
    }

    public double getTheoUnderlyingPrice() {
        return theoPrice.getUnderlyingPrice();
    }

    public void setTheoUnderlyingPrice(double theoUnderlyingPrice) {
        this.theoPrice.setUnderlyingPrice(theoUnderlyingPrice);
    }

    public double getTheoDelta() {
        return theoPrice.getDelta();
    }

    public void setTheoDelta(double theoDelta) {
        this.theoPrice.setDelta(theoDelta);
    }

    public double getTheoGamma() {
        return theoPrice.getGamma();
    }

    public void setTheoGamma(double theoGamma) {
        this.theoPrice.setGamma(theoGamma);
    }

    /**
     * Returns the TheoDividend (in roughly annual rate).
     *
     * @return the TheoDividend (in roughly annual rate).
     */
    public double getTheoDividend() {
        return theoDividend;
    }

    public void setTheoDividend(double theoDividend) {
        this.theoDividend = theoDividend;
    }

    public double getTheoRecordDividend() {
        return theoPrice.getDividend();
    }

    public void setTheoRecordDividend(double theoRecordDividend) {
        this.theoPrice.setDividend(theoRecordDividend);
    }

    public double getTheoRecordInterest() {
        return theoPrice.getInterest();
    }

    public void setTheoRecordInterest(double theoRecordInterest) {
        this.theoPrice.setInterest(theoRecordInterest);
    }

    /**
     * Returns the TheoInterest (in roughly annual rate).
     *
     * @return the TheoInterest (in roughly annual rate).
     */
    public double getTheoInterest() {
        return theoInterest;
    }

    public void setTheoInterest(double theoInterest) {
        this.theoInterest = theoInterest;
    }

    public long getTheoTime() {
        return theoPrice.getTime();
    }

    public void setTheoTime(long theoTime) {
        this.theoPrice.setTime(theoTime);
    }

    /**
     * Returns the yield. NaN is returned when yield can't be calculated (when price.last is zero but dividend is not
     * zero), to avoid Division by Zero.
     *
     * @return the yield.
     */
    public double getYield() {
        // Zero dividends give a yield of 0 even when the last price is unknown. NaN dividends give
        // NaN. For example, dividends 2.00 with last 50 give 0.04 before rounding.
        return dividends == 0 ? 0 : trade.getPrice() == 0 ? Double.NaN : TosMath.round(dividends / trade.getPrice());
    }

    /**
     * Returns the price/earnings ratio. NaN is returned when P/E can't be calculated (when price.last is not zero but
     * earningsPerShare is zero), to avoid Division by Zero.
     *
     * @return the price/earnings ratio.
     */
    public double getPriceEarningsRatio() {
        // A zero last price gives 0 whatever the EPS is. Zero EPS with a non-zero price gives NaN.
        // For example, 50 / 2.5 gives 20.
        return trade.getPrice() == 0 ? 0 : earningsPerShare == 0 ? Double.NaN :
            TosMath.round(trade.getPrice() / earningsPerShare);
    }

    /**
     * Returns the VolatilityContainer.
     *
     * @return the VolatilityContainer.
     */
    public VolatilityContainer getVolatilityContainer() {
        return volatilityContainer;
    }

    /**
     * Sets the VolatilityContainer.
     *
     * @param volatilityContainer the VolatilityContainer.
     */
    public void setVolatilityContainer(VolatilityContainer volatilityContainer) {
        this.volatilityContainer = volatilityContainer;
    }

    /**
     * Returns the volatility index.
     *
     * @return the volatility index.
     */
    public double getVolatilityIndex() {
        // NaN here means no volatility container has been set.
        return volatilityContainer == null ? Double.NaN : volatilityContainer.getVolatilityIndex();
    }

    /**
     * Returns the front volatility.
     *
     * @return the front volatility.
     */
    public double getFrontVolatility() {
        return volatilityContainer == null ? Double.NaN : volatilityContainer.getFrontVolatility();
    }

    /**
     * Returns the back volatility.
     *
     * @return the back volatility.
     */
    public double getBackVolatility() {
        return volatilityContainer == null ? Double.NaN : volatilityContainer.getBackVolatility();
    }

    /**
     * Returns the difference between volatilities.
     *
     * @return the difference between volatilities.
     */
    public double getVolatilityDifference() {
        return volatilityContainer == null ? Double.NaN : volatilityContainer.getVolatilityDifference();
    }

    /**
     * Returns the weighted back volatility.
     *
     * @return the weighted back volatility.
     */
    public double getWeightedBackVolatility() {
        return volatilityContainer == null ? Double.NaN : VolatilityCalculator.getWeightedBackVolatility(volatilityContainer);
    }

    /**
     * Returns the front expected move.
     *
     * @return the expected move for front period.
     */
    public double getFrontExpectedMove() {
        // A NaN last price passes the zero check and goes on to the calculator.
        return volatilityContainer == null || trade.getPrice() == 0 ? Double.NaN :
            VolatilityCalculator.getFrontExpectedMove(volatilityContainer, trade.getPrice());
    }

    /**
     * Returns the back expected move.
     *
     * @return the expected move for back period.
     */
    public double getBackExpectedMove() {
        return volatilityContainer == null || trade.getPrice() == 0 ? Double.NaN :
            VolatilityCalculator.getBackExpectedMove(volatilityContainer, trade.getPrice());
    }

    /**
     * Returns the expected move difference.
     *
     * @return the expected move difference
     */
    public double getExpectedMoveDifference() {
        return volatilityContainer == null || trade.getPrice() == 0 ? Double.NaN :
            VolatilityCalculator.getExpectedMoveDifference(volatilityContainer, trade.getPrice());
    }

    /**
     * Returns the market maker move.
     *
     * @return the market maker move
     */
    public double getMarketMakerMove() {
        return getMarketMakerMove(volatilityContainer, trade.getPrice());
    }

    /**
     * Returns market maker move.
     *
     * @param volatilityContainer the VolatilityContainer
     * @param last                the last price
     * @return the market maker move
     */
    public static double getMarketMakerMove(VolatilityContainer volatilityContainer, double last) {
        // This is static so callers can pass their own container and price. A null container or a
        // zero last price gives NaN.
        return volatilityContainer == null || last == 0 ? Double.NaN :
            VolatilityCalculator.getMarketMakerMove(volatilityContainer, last);
    }

    /**
     * Initializes prices and times with 0 and sizes, volume, open interest and shares with maximum values.
     */
    public void initValues() {
        quote.setAskPrice(0);
        quote.setAskSize(Long.MAX_VALUE);
        quote.setAskTime(0);
        quote.setBidPrice(0);
        quote.setBidSize(Long.MAX_VALUE);
        quote.setBidTime(0);
        trade.setPrice(0);
        trade.setSize(Long.MAX_VALUE);
        trade.setTime(0);
        netChange = 0;
        bidNetChange = 0;
        askNetChange = 0;
        volume = Double.POSITIVE_INFINITY;
        high = 0;
        low = 0;
        open = 0;
        dbClose = 0;
        fundamentalClose = 0;
        yesterdayClose = 0;
        earningsPerShare = 0;
        dividends = 0;
        historicalHigh = 0;
        historicalLow = 0;
        openInterest = Double.POSITIVE_INFINITY;
        shares = Double.POSITIVE_INFINITY;
        beta = 0;
        mark = 0;
        ngOmsMark = 0;
    }

    /**
     * Resets the IMD to NaN
     */
    public void reset() {
        quote.setAskPrice(Double.NaN);
        quote.setAskSize(0);
        quote.setAskTime(0);
        quote.setAskExchangeCode('\0');
        quote.setBidPrice(Double.NaN);
        quote.setBidSize(0);
        quote.setBidTime(0);
        quote.setBidExchangeCode('\0');
        trade.setPrice(Double.NaN);
        trade.setSize(0);
        trade.setTime(0);
        trade.setExchangeCode('\0');
        netChange = Double.NaN;
        bidNetChange = Double.NaN;
        askNetChange = Double.NaN;
        volume = Double.NaN;
        high = Double.NaN;
        low = Double.NaN;
        open = Double.NaN;
        yesterdayClose = Double.NaN;
        openInterest = Double.NaN;
        earningsPerShare = Double.NaN;
        dividends = Double.NaN;
        divFreq = 0;
        divDate = Double.NaN;
        historicalHigh = Double.NaN;
        historicalLow = Double.NaN;
        shares = Double.NaN;
        beta = Double.NaN;
    }

    /**
     * Rounds the IMD values
     */
    public void roundValues() {
        // Only prices and aggregate values are rounded. Quote sizes, trade size and theo values
        // are left as they are.
        quote.setBidPrice(TosMath.round(quote.getBidPrice()));
        quote.setAskPrice(TosMath.round(quote.getAskPrice()));
        trade.setPrice(TosMath.round(trade.getPrice()));
        netChange = TosMath.round(netChange);
        bidNetChange = TosMath.round(bidNetChange);
        askNetChange = TosMath.round(askNetChange);
        volume = TosMath.round(volume);
        high = TosMath.round(high);
        low = TosMath.round(low);
        open = TosMath.round(open);
        yesterdayClose = TosMath.round(yesterdayClose);
        dbClose = TosMath.round(dbClose);
        fundamentalClose = TosMath.round(fundamentalClose);
        earningsPerShare = TosMath.round(earningsPerShare);
        dividends = TosMath.round(dividends);
        historicalHigh = TosMath.round(historicalHigh);
        historicalLow = TosMath.round(historicalLow);
        openInterest = TosMath.round(openInterest);
        shares = TosMath.round(shares);
        beta = TosMath.round(beta);
        mark = TosMath.round(mark);
        ngOmsMark = TosMath.round(ngOmsMark);
    }

    /**
     * Updates instrument values using all prices of given component instrument.
     *
     * @param val        the component of complex derivative.
     * @param multiplier the weight of the component's price in the complex derivative.
     */
    public void accumulate(InstrumentMarketData val, double multiplier) {
        // Combining one component into this combination. Call initValues() first: sizes, volume,
        // open interest and shares must start at their maximum, and prices at 0, so that the first
        // component sets the minimum and starts the sum. A negative multiplier is a short leg, so
        // the combination's bid uses the component's ask. For example, multiplier -1 with
        // component bid 1.00 and ask 1.10 adds -1.10 to the bid.
        setBid(getBid() + (multiplier > 0 ? val.getBid() : val.getAsk()) * multiplier);
        setAsk(getAsk() + (multiplier > 0 ? val.getAsk() : val.getBid()) * multiplier);
        setLast(getLast() + val.getLast() * multiplier);
        // A NaN in any component makes the sum NaN, and Math.min returns NaN too, so one unknown
        // leg makes the combined value unknown.
        netChange += val.netChange * multiplier;
        bidNetChange += val.bidNetChange * multiplier;
        askNetChange += val.askNetChange * multiplier;

        double absMultiplier = Math.abs(multiplier);

        // Size is the number of combinations the component can fill. A bid size of 300 with
        // multiplier 2 gives 150. Math.min keeps the smallest across all legs. A zero multiplier
        // divides by zero here.
        setBidSize(Math.min(getBidSize(), (multiplier > 0 ? val.getBidSize() : val.getAskSize()) / absMultiplier));
        setAskSize(Math.min(getAskSize(), (multiplier > 0 ? val.getAskSize() : val.getBidSize()) / absMultiplier));
        setLastSize(Math.min(getLastSize(), val.getLastSize() / absMultiplier));
        volume = Math.min(volume, val.volume / absMultiplier);
        // For a short leg, the combination's high comes from the component's low. For example,
        // high 12 and low 10 with multiplier -1 add -10 to high and -12 to low.
        high += (multiplier > 0 ? val.high : val.low) * multiplier;
        low += (multiplier > 0 ? val.low : val.high) * multiplier;
        open += val.open * multiplier;
        yesterdayClose += val.yesterdayClose * multiplier;
        dbClose += val.dbClose * multiplier;
        fundamentalClose += val.fundamentalClose * multiplier;
        earningsPerShare += val.earningsPerShare * multiplier;
        dividends += val.dividends * multiplier;
        historicalHigh += (multiplier > 0 ? val.historicalHigh : val.historicalLow) * multiplier;
        historicalLow += (multiplier > 0 ? val.historicalLow : val.historicalHigh) * multiplier;
        openInterest = Math.min(openInterest, val.openInterest / absMultiplier);
        shares = Math.min(shares, val.shares / absMultiplier);
        mark += val.mark * multiplier;
        ngOmsMark += val.ngOmsMark * multiplier;
    }

    /**
     * This overwrites both sides of the quote from a single market maker entry.
     */
    public void updateFromMarketMakerRecord(MarketMakerRecord rec, RecordCursor cur) {
        char exchange = rec.getMMExchange(cur);

        quote.setBidPrice(rec.getMMBidPrice(cur));
        // Level II sizes are converted per exchange. The same exchange code is stored on both
        // sides of the quote.
        quote.setBidSizeAsDouble(LevelIISizeUtil.transform(rec.getMMBidSize(cur), exchange));
        quote.setBidExchangeCode(exchange);
        // The net change is computed after the new price is stored, because it reads the price
        // back from the quote.
        bidNetChange = calculateNetChange(quote.getBidPrice());

        quote.setAskPrice(rec.getMMAskPrice(cur));
        quote.setAskSizeAsDouble(LevelIISizeUtil.transform(rec.getMMAskSize(cur), exchange));
        quote.setAskExchangeCode(exchange);
        askNetChange = calculateNetChange(quote.getAskPrice());
    }

    public void updateFromQuoteRecord(QuoteRecord rec, RecordCursor cur) {
        quote.setBidPrice(rec.getBidPrice(cur));
        quote.setBidSizeAsDouble(rec.getBidSize(cur));
        quote.setBidExchangeCode(rec.getBidExchange(cur));
        bidNetChange = calculateNetChange(quote.getBidPrice());

        quote.setAskPrice(rec.getAskPrice(cur));
        quote.setAskSizeAsDouble(rec.getAskSize(cur));
        quote.setAskExchangeCode(rec.getAskExchange(cur));
        askNetChange = calculateNetChange(quote.getAskPrice());
    }

    public void updateFromTheoPriceRecord(TheoPriceRecord rec, RecordCursor cur) {
        theoPrice.setPrice(rec.getTheoPrice(cur));
        theoPrice.setDelta(rec.getTheoDelta(cur));
        theoPrice.setGamma(rec.getTheoGamma(cur));
        theoPrice.setUnderlyingPrice(rec.getTheoUnderlyingPrice(cur));
        theoPrice.setDividend(rec.getTheoDividend(cur));
        theoPrice.setTime(rec.getTheoTime(cur));
        theoPrice.setInterest(rec.getTheoInterest(cur));

        if (instrument != null) {
            // Classic rates are recomputed only when an instrument is attached. Without one,
            // theoInterest and theoDividend keep their earlier values. The theo time must already
            // be updated above, because it is read here.
            theoInterest = TheoPriceUtil.convertTheoPriceRateToClassic(getTheoRecordInterest(),
                    instrument.getExpiration(), getTheoTime());
            theoDividend = TheoPriceUtil.convertTheoPriceRateToClassic(getTheoRecordDividend(),
                    instrument.getExpiration(), getTheoTime());
        }
    }

    public void updateFromTradeRecord(TradeRecord rec, RecordCursor cur) {
        trade.setTime(rec.getLastTime(cur));
        trade.setExchangeCode(rec.getLastExchange(cur));
        trade.setPrice(rec.getLastPrice(cur));
        trade.setSizeAsDouble(rec.getLastSize(cur));
        // Volume is kept in two places, the event's day volume and the volume field. Both come
        // from the same record value.
        trade.setDayVolumeAsDouble(rec.getVolume(cur));
        // The trade's net change comes from the record as sent, unlike the quote net changes,
        // which are computed against getYesterdayClose().
        netChange = rec.getLastChange(cur);
        volume = rec.getVolume(cur);
    }

    /**
     * The close goes through its setter so that a disagreement with the other closes is logged.
     */
    public void updateFromFundamentalRecord(FundamentalRecord rec, RecordCursor cur) {
        high = rec.getHighPrice(cur);
        low = rec.getLowPrice(cur);
        open = rec.getOpenPrice(cur);
        setFundamentalClose(rec.getClosePrice(cur));
        openInterest = rec.getOpenInterest(cur);
    }

    public void updateFromProfileRecord(ProfileRecord rec, RecordCursor cur) {
        earningsPerShare = rec.getEps(cur);
        divFreq = rec.getDivFreq(cur);
        // The frequency times the per-payment amount gives an annual figure. For example, 4
        // payments of 0.25 give 1.00.
        dividends = divFreq * rec.getExdDivAmount(cur);
        Timing.Day div_day = rec.getExdDivDate(cur);
        // A day_id of 0 means no ex-dividend date and is stored as 0, not NaN. Any other day is
        // stored as noon GMT of that day.
        divDate = div_day.day_id == 0 ? 0 : div_day.getGMTNoon();
        historicalHigh = rec.get52HighPrice(cur);
        historicalLow = rec.get52LowPrice(cur);
        shares = rec.getShares(cur);
        beta = rec.getBeta(cur);
    }

    // ======================
    // Repeater QD Extensions interfaces
    // ======================

    public com.fenvetro.dxprice.repeater.client.TheoPrice getTheoPriceParameters() {
        // A new snapshot is built on each call from the current theo event and the raw record
        // rates, not the classic rates.
        return new TheoPriceImpl(getTheoPrice(), getTheoDelta(), getTheoGamma(), getTheoUnderlyingPrice(), getTheoTime(),
                symbol, getTheoRecordInterest(), getTheoRecordDividend());
    }

    /**
     * Sizes are read as long values from the quote, so the double sizes set through setBidSize()
     * are passed on in that form.
     */
    public QuoteAndTrade getQuoteAndTrade() {
        return new QuoteAndTradeImpl(trade.getPrice(), quote.getBidPrice(), quote.getAskPrice(),
                quote.getBidSize(), quote.getAskSize());
    }

    /**
     * If the close is 0 the change is reported as 0. If the close is NaN the result is NaN. For
     * example, bid 10.20 against close 10.00 gives 0.20. The close must be set before quotes
     * arrive, or the stored net changes use the older close.
     */
    private double calculateNetChange(double price) {
        return getYesterdayClose() != 0 ? price - getYesterdayClose() : 0;
    }

    ////////////////////////// PriceInfoProvider implementation /////////////////////////////////

    @Override
    public Quote getQuote(String symbol) {
        return quote;
    }

    @Override
    public Trade getTrade(String symbol) {
        return trade;
    }

    @Override
    public TheoPrice getTheoPrice(String symbol) {
        return theoPrice;
    }

    /**
     * Unlike the other getters, this makes a new Summary on every call. Nothing in it is filled
     * from this object's fields.
     */
    public Summary getSummary(String symbol) {
        return PriceInfoProvider.createSummaryObject(symbol);
    }

    ////////////////////////////////////////////////////////////////////////////
}
