/*
 * Part of the trading server stand-in (stubs/server): the research data it publishes.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.etfholding.AssetGroup;
import com.fenvetro.tos.data.etfholding.DistributionFrequency;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.data.etfholding.InvestmentIndicator;
import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.data.fred.SeasonalAdjustmentType;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamentals.HistorySubscriptionFactory;
import com.fenvetro.tos.data.fundamentals.InfoSubscriptionFactory;
import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.qdext.ReportProvider;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.EarningsReleasesHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsTradeHistoryRecord;
import com.fenvetro.tos.qdext.records.ExchangeTradedFundRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalInfoRecord;
import com.fenvetro.tos.qdext.records.FundamentalInfoValueRecord;
import com.fenvetro.tos.qdext.records.ReportRecord;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.symbols.FredSubscriptionSymbol;
import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Publishes the research of the data file on the server's ticker and history collectors when it is
 * subscribed, as the market's publisher does the quotes (which leaves these subscriptions to this
 * one):
 * <ul>
 * <li>Ticker: a symbol's fundamentals ({@code FundamentalInfo}), one field of them with its averages
 * ({@code FundamentalInfoValue} of {@code <symbol>;<field>}) or its last years or quarters
 * ({@code FundamentalHistoryValue} of {@code <symbol>;<field>;<ANNUAL|QUARTERLY>}), analysts' ratings
 * ({@code Report}), a fund's holdings ({@code ExchangeTradedFund}); the economic data catalogue's
 * categories and series ({@code Scan} of a {@code FRED_CAT#} or {@code FRED_INSTR#} symbol).</li>
 * <li>History: a symbol's yearly and quarterly fundamentals ({@code FundamentalHistory}), the
 * consensus and reported earnings of its quarters ({@code EarningsReleasesHistory}), the bars of
 * its walk around each release ({@code EarningsTradeHistory}), and an economic series'
 * observations as daily bars ({@code TradeHistory} of its symbol).</li>
 * </ul>
 * Years, quarters and releases count back from the server's start: quarters are calendar quarters
 * released {@link #RELEASE_DAYS} days after they end, after the close.
 */
public class ResearchPublisher {
    private static final Logging log = Logging.getLogging(ResearchPublisher.class);

    static final int RELEASE_DAYS = 28;
    private static final LocalTime RELEASE_TIME = LocalTime.of(16, 5);
    /** The bars on each side of a release: days, and half-hours of eleven days. */
    private static final int DAY_BARS = 5;
    private static final int HALF_HOUR_BARS = 11 * 48 / 2;
    private static final String ECONOMIC_NAMESPACE = ":FRED";
    private static final int ECONOMIC_IDS = 900_001;

    private final Market market;
    private final StandInData data;
    private final ZoneId zone;
    private final long start;
    private final QDDistributor ticker;
    private final QDDistributor history;

    public ResearchPublisher(Market market, StandInData data, ZoneId zone, long start, QDCollector tickerCollector,
        QDCollector historyCollector, MarketDataPublisher marketData)
    {
        this.market = market;
        this.data = data;
        this.zone = zone;
        this.start = start;
        this.ticker = tickerCollector.distributorBuilder().build();
        this.history = historyCollector.distributorBuilder().build();
        marketData.leave(ResearchPublisher::serves);
        listen(ticker.getAddedSubscriptionProvider(), this::tickerSubscribed);
        listen(history.getAddedSubscriptionProvider(), this::historySubscribed);
    }

    public void close() {
        ticker.close();
        history.close();
    }

    /**
     * The subscriptions this publisher serves.
     */
    static boolean serves(DataRecord record, String symbol) {
        return record instanceof FundamentalInfoRecord || record instanceof FundamentalHistoryRecord ||
            record instanceof FundamentalInfoValueRecord || record instanceof FundamentalHistoryValueRecord ||
            record instanceof ReportRecord || record instanceof ExchangeTradedFundRecord ||
            record instanceof EarningsReleasesHistoryRecord || record instanceof EarningsTradeHistoryRecord ||
            record instanceof ScanRecord && symbol != null && FredSubscriptionSymbol.isFredSymbol(symbol) ||
            record instanceof TradeHistoryRecord && isEconomic(symbol);
    }

    private static boolean isEconomic(String symbol) {
        return symbol != null && symbol.endsWith(ECONOMIC_NAMESPACE);
    }

    private static void listen(SubscriptionProvider provider, BiConsumer<RecordCursorKey, Long> change) {
        provider.setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                String decoded = ThinkorswimDataScheme.CODEC.decode(cipher, symbol);
                if (decoded == null || !serves(record, decoded))
                    return;
                try {
                    change.accept(new RecordCursorKey(record, decoded), time);
                } catch (RuntimeException e) {
                    log.error("Cannot publish " + record.getName() + ":" + decoded, e);
                }
            }
        }));
    }

    // ==================== ticker ====================

    private void tickerSubscribed(RecordCursorKey key, long time) {
        RecordBuffer buffer = new RecordBuffer();
        if (key.record instanceof ScanRecord) {
            Object item = economicItem(FredSubscriptionSymbol.parse(key.symbol));
            if (item != null)
                ((ScanRecord) key.record).setScan(key.add(buffer), item);
        } else if (key.record instanceof FundamentalInfoValueRecord) {
            infoValue(key, buffer);
        } else if (key.record instanceof FundamentalHistoryValueRecord) {
            historyValue(key, buffer);
        } else {
            StandInData.Research research = data.findResearch(resolve(key.symbol));
            if (research == null)
                return;
            if (key.record instanceof FundamentalInfoRecord) {
                RecordCursor c = key.add(buffer);
                ((FundamentalInfoRecord) key.record).setSymbolName(c, research.symbol);
                RecordFields.setAll(key.record, c, research.info);
            } else if (key.record instanceof ReportRecord && !research.ratings.isEmpty()) {
                ((ReportRecord) key.record).setProviders(key.add(buffer), ratings(research));
            } else if (key.record instanceof ExchangeTradedFundRecord && research.fund != null) {
                ((ExchangeTradedFundRecord) key.record).setData(key.add(buffer), fund(research));
            }
        }
        ticker.process(buffer);
    }

    /**
     * A field of the fundamentals: its current value and averages of 3 and 5 years, as the data file
     * names them ({@code PriceToEarningsRatioCurrent}, {@code Revenue3yrAvg}, {@code DividendYield5yr});
     * NaN for those it does not hold.
     */
    private void infoValue(RecordCursorKey key, RecordBuffer buffer) {
        InfoSubscriptionFactory.Data subscription = InfoSubscriptionFactory.getDataFromSubscription(key.symbol);
        StandInData.Research research = data.findResearch(resolve(subscription.getSymbol()));
        if (research == null)
            return;
        InfoField field = subscription.getField();
        FundamentalInfoValueRecord record = (FundamentalInfoValueRecord) key.record;
        RecordCursor c = key.add(buffer);
        record.setFIVCurrent(c, research.value(field, 0));
        record.setFIV3YearAverage(c, research.value(field, 3));
        record.setFIV5YearAverage(c, research.value(field, 5));
    }

    /**
     * A field of the yearly or quarterly fundamentals (the history record's field of its name): the
     * last period's value as the current one, then the five before it; NaN for those the data file
     * does not hold.
     */
    private void historyValue(RecordCursorKey key, RecordBuffer buffer) {
        HistorySubscriptionFactory.Data subscription = HistorySubscriptionFactory.getDataFromSubscription(key.symbol);
        StandInData.Research research = data.findResearch(resolve(subscription.getSymbol()));
        if (research == null)
            return;
        double[] values = new double[6];
        for (int i = 0; i < values.length; i++)
            values[i] = research.value(subscription.getField(), subscription.getPeriodType(), i);
        FundamentalHistoryValueRecord record = (FundamentalHistoryValueRecord) key.record;
        RecordCursor c = key.add(buffer);
        record.setFHVCurrent(c, values[0]);
        record.setFHV1PeriodAgo(c, values[1]);
        record.setFHV2PeriodsAgo(c, values[2]);
        record.setFHV3PeriodsAgo(c, values[3]);
        record.setFHV4PeriodsAgo(c, values[4]);
        record.setFHV5PeriodsAgo(c, values[5]);
    }

    private String resolve(String symbol) {
        String s = market.resolve(symbol);
        return s == null ? symbol : s;
    }

    private ArrayList<ReportProvider> ratings(StandInData.Research research) {
        ArrayList<ReportProvider> result = new ArrayList<>();
        for (StandInData.Rating r : research.ratings) {
            ReportProvider provider = new ReportProvider(ReportProvider.Provider.valueOf(r.provider));
            provider.setRating(r.rating);
            provider.setUrl(r.url);
            provider.setDate(r.date == null ? null : new Date(day(r.date)));
            result.add(provider);
        }
        return result;
    }

    /**
     * The fund as of the server's start: its value per share is its last price.
     */
    private ExchangeTradedFund fund(StandInData.Research research) {
        StandInData.Fund f = research.fund;
        double nav = market.getPrice(research.symbol);
        List<EtfHolding> holdings = new ArrayList<>();
        for (StandInData.Holding h : f.holdings) {
            double price = market.getPrice(h.symbol);
            holdings.add(new EtfHolding(h.symbol, h.description, h.weighting, h.gicsCode, h.shares, h.avgCost, price,
                (price - h.avgCost) * h.shares, price * h.shares, "US", InvestmentIndicator.LONG_TERM, AssetGroup.EQUITY));
        }
        return new ExchangeTradedFund(start, holdings.size(), nav, f.sharesOutstanding, nav * f.sharesOutstanding,
            f.grossExpenseRatio, day(f.inception), DistributionFrequency.valueOf(f.distribution), f.indexDividendYield,
            holdings);
    }

    private long day(String date) {
        return LocalDate.parse(date).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /**
     * A category of the catalogue with its children and the series in it, or a series; null for
     * one the data file does not hold.
     */
    private Object economicItem(FredSubscriptionSymbol symbol) {
        StandInData.EconomicData economic = data.economicData;
        if (symbol.isInstrumentSubscriptionSymbol()) {
            for (StandInData.EconomicSeries s : economic.series)
                if (s.symbol.equalsIgnoreCase(symbol.getInstrumentSymbol()))
                    return series(s);
            return null;
        }
        return category(symbol.getCategoryId(), new HashSet<>());
    }

    private FredCategory category(int id, Set<Integer> seen) {
        for (StandInData.EconomicCategory c : data.economicData.categories) {
            if (c.id != id || !seen.add(id))
                continue;
            List<FredCategory> children = new ArrayList<>();
            for (int child : c.children) {
                FredCategory category = category(child, seen);
                if (category != null)
                    children.add(category);
            }
            List<FredInstrument> series = new ArrayList<>();
            for (StandInData.EconomicSeries s : data.economicData.series)
                if (s.categories.contains(id))
                    series.add(series(s));
            return new FredCategory(id, c.description, children, series, List.of());
        }
        return null;
    }

    /**
     * The instrument of an economic series of the data file, as the client looks its symbol up;
     * null for another symbol. Their ids follow the market's.
     */
    public Instrument getEconomicInstrument(String symbol) {
        List<StandInData.EconomicSeries> series = data.economicData.series;
        for (int i = 0; i < series.size(); i++) {
            StandInData.EconomicSeries s = series.get(i);
            if (!s.symbol.equalsIgnoreCase(symbol))
                continue;
            FredInstrument fred = series(s);
            Instrument instrument = Instrument.buildRoot(InstrumentType.INDEX, ECONOMIC_IDS + i, s.symbol, s.description)
                .build();
            instrument.setFredFrequency(fred.getFrequencyType());
            instrument.setFredUnits(s.units);
            instrument.setFredUnitsShort(s.unitsShort);
            instrument.setFredCategories(fred.getParentCategoryIds());
            instrument.setFredPopularity(s.popularity);
            instrument.setSeasonalAdjustmentType(fred.getSeasonalAdjustmentType());
            instrument.setObservationStartDate(fred.getObservationStartDate());
            instrument.setObservationEndDate(fred.getObservationEndDate());
            return instrument;
        }
        return null;
    }

    private FredInstrument series(StandInData.EconomicSeries s) {
        List<StandInData.Observation> observations = s.observations;
        long first = observations.isEmpty() ? 0 : day(observations.get(0).date);
        long last = observations.isEmpty() ? 0 : day(observations.get(observations.size() - 1).date);
        return new FredInstrument(s.symbol, s.description, FrequencyType.valueOf(s.frequency), new HashSet<>(s.categories),
            s.units, s.unitsShort, first, last, s.popularity, SeasonalAdjustmentType.valueOf(s.seasonalAdjustment));
    }

    // ==================== history ====================

    private void historySubscribed(RecordCursorKey key, long time) {
        List<Consumer<RecordCursor>> records = new ArrayList<>();
        if (key.record instanceof TradeHistoryRecord) {
            observations(key, records);
        } else if (key.record instanceof EarningsTradeHistoryRecord) {
            CandleSymbol candle = CandleSymbol.valueOf(key.symbol);
            StandInData.Research research = data.findResearch(resolve(candle.getBaseSymbol()));
            if (research != null)
                earningsBars(research, candle, (EarningsTradeHistoryRecord) key.record, records);
        } else {
            StandInData.Research research = data.findResearch(resolve(key.symbol));
            if (research != null && key.record instanceof FundamentalHistoryRecord)
                fundamentalHistory(research, (FundamentalHistoryRecord) key.record, records);
            else if (research != null && key.record instanceof EarningsReleasesHistoryRecord)
                earnings(research, (EarningsReleasesHistoryRecord) key.record, records);
        }
        publishSnapshot(key, time, records);
    }

    /**
     * The years and quarters before the present one, each row at the end of its period.
     */
    private void fundamentalHistory(StandInData.Research research, FundamentalHistoryRecord record,
        List<Consumer<RecordCursor>> records)
    {
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(start), zone);
        for (int i = 0; i < research.annual.size(); i++) {
            int year = today.getYear() - 1 - i;
            Map<String, Double> values = research.annual.get(i);
            records.add(c -> fundamentalRow(record, c, research.symbol, "A", year, 4, values));
        }
        LocalDate quarter = quarterStart(today);
        for (int i = 0; i < research.quarterly.size(); i++) {
            quarter = quarter.minusMonths(3);
            LocalDate q = quarter;
            Map<String, Double> values = research.quarterly.get(i);
            records.add(c -> fundamentalRow(record, c, research.symbol, "Q", q.getYear(), q.getMonthValue() / 3 + 1, values));
        }
    }

    private void fundamentalRow(FundamentalHistoryRecord record, RecordCursor c, String symbol, String period,
        int year, int quarter, Map<String, Double> values)
    {
        record.setTime(c, LocalDate.of(year, quarter * 3, 1).plusMonths(1).minusDays(1).atStartOfDay(zone).toInstant()
            .toEpochMilli() + ("A".equals(period) ? 1000 : 0));
        record.setSymbolName(c, symbol);
        record.setReportingPeriod(c, period);
        record.setYear(c, year);
        record.setQuarter(c, quarter);
        RecordFields.setAll(record, c, values);
    }

    private static LocalDate quarterStart(LocalDate day) {
        return LocalDate.of(day.getYear(), (day.getMonthValue() - 1) / 3 * 3 + 1, 1);
    }

    /**
     * The first day of the quarter the first earnings of the data file are of: the quarter whose
     * release comes first after the start.
     */
    private LocalDate upcomingQuarter() {
        LocalDate quarter = quarterStart(LocalDate.ofInstant(Instant.ofEpochMilli(start), zone)).minusMonths(3);
        return releaseTime(quarter) > start ? quarter : quarter.plusMonths(3);
    }

    long releaseTime(LocalDate quarter) {
        return ZonedDateTime.of(quarter.plusMonths(3).plusDays(RELEASE_DAYS - 1), RELEASE_TIME, zone).toInstant()
            .toEpochMilli();
    }

    /**
     * Each quarter's Wall Street consensus, and its release: the reported numbers, or none yet.
     */
    private void earnings(StandInData.Research research, EarningsReleasesHistoryRecord record,
        List<Consumer<RecordCursor>> records)
    {
        LocalDate quarter = upcomingQuarter();
        for (StandInData.Earnings e : research.earnings) {
            LocalDate q = quarter;
            long release = releaseTime(q);
            records.add(c -> {
                earningsRow(record, c, q, release, EstimationSource.WALL_STREET);
                record.setEps(c, e.eps);
                record.setEpsLow(c, e.epsLow);
                record.setEpsHigh(c, e.epsHigh);
                record.setRevenue(c, e.revenue);
                record.setRevenueLow(c, e.revenueLow);
                record.setRevenueHigh(c, e.revenueHigh);
                record.setIsDataPresent(c, true);
            });
            records.add(c -> {
                earningsRow(record, c, q, release, EstimationSource.RELEASE);
                double eps = e.actualEps == null ? Double.NaN : e.actualEps;
                double revenue = e.actualRevenue == null ? Double.NaN : e.actualRevenue;
                record.setEps(c, eps);
                record.setEpsLow(c, eps);
                record.setEpsHigh(c, eps);
                record.setRevenue(c, revenue);
                record.setRevenueLow(c, revenue);
                record.setRevenueHigh(c, revenue);
                record.setIsDataPresent(c, e.actualEps != null);
            });
            quarter = quarter.minusMonths(3);
        }
    }

    private static void earningsRow(EarningsReleasesHistoryRecord record, RecordCursor c, LocalDate quarter,
        long release, EstimationSource source)
    {
        record.setReleaseTime(c, release);
        record.setDataType(c, source.getOrder());
        record.setFiscalYear(c, quarter.getYear());
        record.setFiscalQuarter(c, quarter.getMonthValue() / 3 + 1);
    }

    /**
     * The bars of the walk around each release before now, of the candle symbol's period, indexed
     * from the bar of the release; with the volatility of the walk and the price of an at-the-money
     * straddle of a month.
     */
    private void earningsBars(StandInData.Research research, CandleSymbol candle, EarningsTradeHistoryRecord record,
        List<Consumer<RecordCursor>> records)
    {
        long period = candle.getPeriod().getPeriodIntervalMillis();
        int side = period >= 24 * 60 * Market.MINUTE ? DAY_BARS : HALF_HOUR_BARS;
        LocalDate quarter = upcomingQuarter();
        LocalDate oldest = quarter.minusMonths(3L * (research.earnings.size() - 1));
        List<Market.Bar> bars = market.getBars(research.symbol, period, releaseTime(oldest) - (side + 3) * period * 3);
        double volatility = market.getData(research.symbol).volatility;
        for (int i = 0; i < research.earnings.size(); i++, quarter = quarter.minusMonths(3)) {
            LocalDate q = quarter;
            long release = releaseTime(q);
            int at = -1;
            for (int j = 0; j < bars.size() && bars.get(j).time <= release; j++)
                at = j;
            if (at < 0 || release > System.currentTimeMillis())
                continue;
            for (int j = Math.max(0, at - side); j < Math.min(bars.size(), at + side + 1); j++) {
                Market.Bar bar = bars.get(j);
                int index = j - at;
                records.add(c -> {
                    record.setTime(c, bar.time);
                    record.setReleaseTime(c, release);
                    record.setIndex(c, index);
                    record.setFiscalYear(c, q.getYear());
                    record.setFiscalQuarter(c, q.getMonthValue() / 3 + 1);
                    record.setOpen(c, bar.open);
                    record.setHigh(c, bar.high);
                    record.setLow(c, bar.low);
                    record.setClose(c, bar.close);
                    record.setImpVolatility(c, volatility);
                    record.setHistVolatility(c, volatility);
                    record.setAtmStraddle(c, 0.8 * bar.close * volatility * Math.sqrt(30 / 365.0));
                });
            }
        }
    }

    /**
     * An economic series' observations as bars of the day of each.
     */
    private void observations(RecordCursorKey key, List<Consumer<RecordCursor>> records) {
        TradeHistoryRecord record = (TradeHistoryRecord) key.record;
        for (StandInData.EconomicSeries s : data.economicData.series) {
            if (!s.symbol.equalsIgnoreCase(key.symbol))
                continue;
            for (StandInData.Observation o : s.observations) {
                long time = day(o.date);
                records.add(c -> {
                    record.setTime(c, time);
                    record.setSequence(c, 0);
                    record.setOpen(c, o.value);
                    record.setHigh(c, o.value);
                    record.setLow(c, o.value);
                    record.setClose(c, o.value);
                    record.setPrice(c, o.value);
                    record.setVolume(c, 0);
                });
            }
        }
    }

    /**
     * Publishes the records of the key from the time as a snapshot, newest first; no records make
     * an empty snapshot at the time.
     */
    private void publishSnapshot(RecordCursorKey key, long time, List<Consumer<RecordCursor>> records) {
        RecordBuffer buffer = new RecordBuffer();
        List<RecordCursor> cursors = new ArrayList<>();
        for (Consumer<RecordCursor> record : records) {
            RecordCursor cursor = key.add(buffer);
            record.accept(cursor);
            if (cursor.getTime() >= time)
                cursors.add(cursor);
        }
        cursors.sort(Comparator.comparingLong(RecordCursor::getTime).reversed());
        RecordBuffer snapshot = new RecordBuffer();
        if (cursors.isEmpty()) {
            RecordCursor empty = key.add(snapshot);
            empty.setTime(time);
            empty.setEventFlags(EventFlag.SNAPSHOT_BEGIN.flag() | EventFlag.SNAPSHOT_END.flag() | EventFlag.REMOVE_EVENT.flag());
        }
        for (int i = 0; i < cursors.size(); i++) {
            RecordCursor cursor = snapshot.append(cursors.get(i));
            cursor.setEventFlags((i == 0 ? EventFlag.SNAPSHOT_BEGIN.flag() : 0) |
                (i == cursors.size() - 1 ? EventFlag.SNAPSHOT_END.flag() : 0));
        }
        history.process(snapshot);
    }

    /**
     * A record and symbol (as text) of a subscription.
     */
    private static final class RecordCursorKey {
        final DataRecord record;
        final String symbol;

        RecordCursorKey(DataRecord record, String symbol) {
            this.record = record;
            this.symbol = symbol;
        }

        RecordCursor add(RecordBuffer buffer) {
            return ((DataRecordImpl) record).add(buffer, symbol);
        }
    }
}
