/*
 * Declares a visitor with one callback per concrete record kind of MarketFieldRecord, each taking
 * the record descriptor together with a RecordCursor. Every method is a default with an empty
 * body, so an implementation overrides only the kinds it handles and every other call does
 * nothing. The callbacks follow the declaration order of MarketFieldRecord's constants but skip
 * BASE_CANDLE and CORP_ACTION_HISTORY, the two constants built as generic interfaces; their
 * sub-records are reached through their own callbacks instead. A new constant there has no
 * callback here until one is added, and giving it a default body keeps existing implementations
 * compiling.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BookRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.ChartQueryRecord;
import com.fenvetro.tos.qdext.records.ChartRecord;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.ConfigurationRecord;
import com.fenvetro.tos.qdext.records.DbPriceRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsReleasesHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsTradeHistoryRecord;
import com.fenvetro.tos.qdext.records.EconodayRecord;
import com.fenvetro.tos.qdext.records.ExchangeTradedFundRecord;
import com.fenvetro.tos.qdext.records.ExecutionScannerRecord;
import com.fenvetro.tos.qdext.records.FundamentalCompanyValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalInfoRecord;
import com.fenvetro.tos.qdext.records.FundamentalInfoValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalRecord;
import com.fenvetro.tos.qdext.records.GreeksRecord;
import com.fenvetro.tos.qdext.records.HeatMapRecord;
import com.fenvetro.tos.qdext.records.InstrumentRecord;
import com.fenvetro.tos.qdext.records.LatestNewsRecord;
import com.fenvetro.tos.qdext.records.LikefolioMetricsRecord;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.qdext.records.MarginableFlagRecord;
import com.fenvetro.tos.qdext.records.MarkRecord;
import com.fenvetro.tos.qdext.records.MarketMakerRecord;
import com.fenvetro.tos.qdext.records.MessageRecord;
import com.fenvetro.tos.qdext.records.NewsBodyRecord;
import com.fenvetro.tos.qdext.records.NewsFeedRecord;
import com.fenvetro.tos.qdext.records.NewsFeedUrlValidationRecord;
import com.fenvetro.tos.qdext.records.NewsHistoryRecord;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.tos.qdext.records.NextCorpActionsRecord;
import com.fenvetro.tos.qdext.records.NgaMessageRecord;
import com.fenvetro.tos.qdext.records.OptionHistoryRecord;
import com.fenvetro.tos.qdext.records.OptionsRecord;
import com.fenvetro.tos.qdext.records.OptionsTradingStatisticsRecord;
import com.fenvetro.tos.qdext.records.OrderBYXRecord;
import com.fenvetro.tos.qdext.records.OrderBZXRecord;
import com.fenvetro.tos.qdext.records.OrderDEARecord;
import com.fenvetro.tos.qdext.records.OrderDEXRecord;
import com.fenvetro.tos.qdext.records.OrderFillRecord;
import com.fenvetro.tos.qdext.records.OrderNTVRecord;
import com.fenvetro.tos.qdext.records.OrderRejectRecord;
import com.fenvetro.tos.qdext.records.PMSpecialRulesRecord;
import com.fenvetro.tos.qdext.records.PersonalizedNewsDigestRecord;
import com.fenvetro.tos.qdext.records.PersonalizedNewsHistoryRecord;
import com.fenvetro.tos.qdext.records.PortfolioHistoryRecord;
import com.fenvetro.tos.qdext.records.PortfolioMetricsRecord;
import com.fenvetro.tos.qdext.records.PositionHistoryRecord;
import com.fenvetro.tos.qdext.records.PresentationRecord;
import com.fenvetro.tos.qdext.records.ProfileRecord;
import com.fenvetro.tos.qdext.records.QuoteHistoryRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.RegTSpecialRulesRecord;
import com.fenvetro.tos.qdext.records.ReportRecord;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.records.ScannerSnapshotRecord;
import com.fenvetro.tos.qdext.records.ScriptCalculatorRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.qdext.records.SpreadScanRecord;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TheoPriceRecord;
import com.fenvetro.tos.qdext.records.ThinkAIRecord;
import com.fenvetro.tos.qdext.records.TickerTapeChartRecord;
import com.fenvetro.tos.qdext.records.TimeAndSaleRecord;
import com.fenvetro.tos.qdext.records.TradeExecutionHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeLimitRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.qdext.records.VolumePerPriceRecord;

/**
 * Holds no state and declares nothing abstract, so even an empty implementation is valid and
 * ignores every record.
 */
public interface IRecordVisitor {
    /**
     * TRADE, QUOTE, FUNDAMENTAL and SUMMARY are regional constants in MarketFieldRecord, so their
     * names can carry an exchange suffix, e.g. getName('Q') on TRADE gives "Trade&Q".
     */
    public default void visitTradeRecord(TradeRecord rec, RecordCursor cur) {}
    public default void visitQuoteRecord(QuoteRecord rec, RecordCursor cur) {}
    public default void visitFundamentalRecord(FundamentalRecord rec, RecordCursor cur) {}
    public default void visitSummaryRecord(SummaryRecord rec, RecordCursor cur) {}
    public default void visitProfileRecord(ProfileRecord rec, RecordCursor cur) {}
    /**
     * MARKET_MAKER is one of only two regular records that still report hasTime(); the other is
     * BOOK.
     */
    public default void visitMarketMakerRecord(MarketMakerRecord rec, RecordCursor cur) {}
    public default void visitMessageRecord(MessageRecord rec, RecordCursor cur) {}
    public default void visitConfigurationRecord(ConfigurationRecord rec, RecordCursor cur) {}
    public default void visitDbPriceRecord(DbPriceRecord rec, RecordCursor cur) {}
    public default void visitInstrumentRecord(InstrumentRecord rec, RecordCursor cur) {}
    public default void visitOptionsRecord(OptionsRecord rec, RecordCursor cur) {}
    /**
     * MARK, GREEKS and UNDERLYING are regional as well; BOOK below is the last regional constant
     * and the only one that is both regional and timed.
     */
    public default void visitMarkRecord(MarkRecord rec, RecordCursor cur) {}
    public default void visitGreeksRecord(GreeksRecord rec, RecordCursor cur) {}
    public default void visitUnderlyingRecord(UnderlyingRecord rec, RecordCursor cur) {}
    public default void visitScanRecord(ScanRecord rec, RecordCursor cur) {}
    public default void visitSpreadScanRecord(SpreadScanRecord rec, RecordCursor cur) {}
    public default void visitBookRecord(BookRecord rec, RecordCursor cur) {}
    public default void visitMarginParametersRecord(MarginParametersRecord rec, RecordCursor cur) {}
    public default void visitRegTSpecialRulesRecord(RegTSpecialRulesRecord rec, RecordCursor cur) {}
    public default void visitPMSpecialRulesRecord(PMSpecialRulesRecord rec, RecordCursor cur) {}
    public default void visitPortfolioMetricsRecord(PortfolioMetricsRecord rec, RecordCursor cur) {}
    public default void visitPresentationRecord(PresentationRecord rec, RecordCursor cur) {}
    /**
     * THEO_PRICE closes the plain block; BASE_CANDLE, declared next in MarketFieldRecord, has no
     * callback of its own.
     */
    public default void visitTheoPriceRecord(TheoPriceRecord rec, RecordCursor cur) {}
    /**
     * TRADE_HISTORY and CANDLE share BASE_CANDLE as base record yet get separate callbacks, so a
     * visitor that wants both must override both. TRADE_HISTORY is also the only kind for which
     * hasTickAggregationPeriods() is true, so its names may end in a tick count such as
     * "Trade.100ticks".
     */
    public default void visitTradeHistoryRecord(TradeHistoryRecord rec, RecordCursor cur) {}
    public default void visitCandleRecord(CandleRecord rec, RecordCursor cur) {}
    /**
     * TIME_AND_SALE lacks the History suffix but is listed explicitly as non-regular and timed.
     */
    public default void visitTimeAndSaleRecord(TimeAndSaleRecord rec, RecordCursor cur) {}
    public default void visitOptionHistoryRecord(OptionHistoryRecord rec, RecordCursor cur) {}
    /**
     * QUOTE_HISTORY accepts a non-zero aggregation period, producing names like "Quote.5min".
     */
    public default void visitQuoteHistoryRecord(QuoteHistoryRecord rec, RecordCursor cur) {}
    /**
     * DividendHistory, SplitHistory, EarningsHistory and ConferenceCallHistory all have
     * CORP_ACTION_HISTORY as base record, which has no callback; NewsHistory among them does not
     * share that base.
     */
    public default void visitDividendHistoryRecord(DividendHistoryRecord rec, RecordCursor cur) {}
    public default void visitSplitHistoryRecord(SplitHistoryRecord rec, RecordCursor cur) {}
    public default void visitNewsHistoryRecord(NewsHistoryRecord rec, RecordCursor cur) {}
    public default void visitEarningsHistoryRecord(EarningsHistoryRecord rec, RecordCursor cur) {}
    public default void visitConferenceCallHistoryRecord(ConferenceCallHistoryRecord rec, RecordCursor cur) {}
    /**
     * NEWS lacks the History suffix but is listed explicitly in both isRegular() (as non-regular)
     * and hasTime().
     */
    public default void visitNewsRecord(NewsRecord rec, RecordCursor cur) {}
    public default void visitChartQueryRecord(ChartQueryRecord rec, RecordCursor cur) {}
    public default void visitChartRecord(ChartRecord rec, RecordCursor cur) {}
    public default void visitVolumePerPriceRecord(VolumePerPriceRecord rec, RecordCursor cur) {}
    public default void visitOptionsTradingStatisticsRecord(OptionsTradingStatisticsRecord rec, RecordCursor cur) {}
    public default void visitNextCorpActionsRecord(NextCorpActionsRecord rec, RecordCursor cur) {}
    public default void visitScriptCalculatorRecord(ScriptCalculatorRecord rec, RecordCursor cur) {}
    public default void visitScannerSnapshotRecord(ScannerSnapshotRecord rec, RecordCursor cur) {}
    public default void visitEconodayRecord(EconodayRecord rec, RecordCursor cur) {}
    public default void visitThinkAIRecord(ThinkAIRecord rec, RecordCursor cur) {}
    /**
     * POSITION_HISTORY and PORTFOLIO_HISTORY are, with TRADE_HISTORY and QUOTE_HISTORY, the four
     * kinds for which hasAggregationPeriod() is true.
     */
    public default void visitPositionHistoryRecord(PositionHistoryRecord rec, RecordCursor cur) {}
    public default void visitPortfolioHistoryRecord(PortfolioHistoryRecord rec, RecordCursor cur) {}
    public default void visitHeatMapRecord(HeatMapRecord rec, RecordCursor cur) {}
    /**
     * Of these five Fundamental callbacks only FUNDAMENTAL_HISTORY ends in History, which makes it
     * non-regular and timed; the Value and Info kinds are regular.
     */
    public default void visitFundamentalHistoryRecord(FundamentalHistoryRecord rec, RecordCursor cur) {}
    public default void visitFundamentalInfoRecord(FundamentalInfoRecord rec, RecordCursor cur) {}
    public default void visitFundamentalHistoryValueRecord(FundamentalHistoryValueRecord rec, RecordCursor cur) {}
    public default void visitFundamentalInfoValueRecord(FundamentalInfoValueRecord rec, RecordCursor cur) {}
    public default void visitFundamentalCompanyValueRecord(FundamentalCompanyValueRecord rec, RecordCursor cur) {}
    /**
     * TRADE_EXECUTION_HISTORY ends in History, so it is non-regular and timed, like the earnings
     * and personalized-news history kinds below.
     */
    public default void visitTradeExecutionHistoryRecord(TradeExecutionHistoryRecord rec, RecordCursor cur) {}
    public default void visitMarginableFlagRecord(MarginableFlagRecord rec, RecordCursor cur) {}
    public default void visitExecutionScannerRecord(ExecutionScannerRecord rec, RecordCursor cur) {}
    public default void visitReportRecord(ReportRecord rec, RecordCursor cur) {}
    public default void visitOrderFillRecord(OrderFillRecord rec, RecordCursor cur) {}
    public default void visitOrderRejectRecord(OrderRejectRecord rec, RecordCursor cur) {}
    public default void visitEarningsReleasesHistoryRecord(EarningsReleasesHistoryRecord rec, RecordCursor cur) {}
    public default void visitEarningsTradeHistoryRecord(EarningsTradeHistoryRecord rec, RecordCursor cur) {}
    /**
     * The five Order callbacks map to constants named "Order#NTV" through "Order#BZX"; each is
     * listed explicitly as non-regular and timed.
     */
    public default void visitOrderNTVRecord(OrderNTVRecord rec, RecordCursor cur) {}
    public default void visitOrderDEARecord(OrderDEARecord rec, RecordCursor cur) {}
    public default void visitOrderDEXRecord(OrderDEXRecord rec, RecordCursor cur) {}
    public default void visitOrderBYXRecord(OrderBYXRecord rec, RecordCursor cur) {}
    public default void visitOrderBZXRecord(OrderBZXRecord rec, RecordCursor cur) {}
    /**
     * NEWS_FEED is likewise listed explicitly as non-regular and timed.
     */
    public default void visitNewsFeedRecord(NewsFeedRecord rec, RecordCursor cur) {}
    public default void visitNewsFeedUrlValidationRecord(NewsFeedUrlValidationRecord rec, RecordCursor cur) {}
    public default void visitExchangeTradedFundRecord(ExchangeTradedFundRecord rec, RecordCursor cur) {}
    /**
     * TICKER_TAPE_CHART is the only non-regular constant for which hasTime() is false.
     */
    public default void visitTickerTapeChartRecord(TickerTapeChartRecord rec, RecordCursor cur) {}
    public default void visitPersonalizedNewsHistoryRecord(PersonalizedNewsHistoryRecord rec, RecordCursor cur) {}
    public default void visitNgaMessageRecord(NgaMessageRecord rec, RecordCursor cur) {}
    public default void visitLatestNewsRecord(LatestNewsRecord rec, RecordCursor cur) {}
    public default void visitNewsBodyRecord(NewsBodyRecord rec, RecordCursor cur) {}
    public default void visitPersonalizedNewsDigestRecord(PersonalizedNewsDigestRecord rec, RecordCursor cur) {}
    public default void visitLikefolioMetricsRecord(LikefolioMetricsRecord rec, RecordCursor cur) {}
    /**
     * TRADE_LIMIT is the last constant of MarketFieldRecord, so this callback completes the
     * mapping.
     */
    public default void visitTradeLimitRecord(TradeLimitRecord rec, RecordCursor cur) {}
}
