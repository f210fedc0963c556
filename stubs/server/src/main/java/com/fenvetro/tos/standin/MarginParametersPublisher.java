/*
 * Part of the trading server stand-in (stubs/server): the margin parameters of symbols.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.util.BorrowSubscription;

import java.util.function.Consumer;

/**
 * Publishes on the ticker the margin parameters of a symbol ({@code MarginParameters} record) when
 * it is subscribed, from the data file's margin rates of the symbol or of its instrument type. The
 * client subscribes a symbol with a prefix and a clearing firm ({@code BorrowSubscription}: borrow,
 * overrides, marginable, free ETF); each record carries all of the symbol's parameters, and each of
 * the client's centrals reads those of its prefix. A symbol the data file has no rate for gets none.
 */
public class MarginParametersPublisher {
    private static final Logging log = Logging.getLogging(MarginParametersPublisher.class);
    private static final MarginParametersRecord RECORD = MarginParametersRecord.getInstance();

    private final Market market;
    private final StandInData data;
    private final QDDistributor ticker;

    public MarginParametersPublisher(Market market, StandInData data, QDCollector tickerCollector,
        MarketDataPublisher marketData)
    {
        this.market = market;
        this.data = data;
        marketData.leave((record, symbol) -> record == RECORD);
        this.ticker = tickerCollector.distributorBuilder().build();
        listen(ticker.getAddedSubscriptionProvider(), this::publish);
        // the removals are taken too, so that a symbol subscribed again is told again
        listen(ticker.getRemovedSubscriptionProvider(), symbol -> { });
    }

    private static void listen(SubscriptionProvider provider, Consumer<String> change) {
        provider.setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                if (record != RECORD)
                    return;
                try {
                    change.accept(ThinkorswimDataScheme.CODEC.decode(cipher, symbol));
                } catch (RuntimeException e) {
                    log.error("Cannot publish the margin parameters of " + symbol, e);
                }
            }
        }));
    }

    public void close() {
        ticker.close();
    }

    private void publish(String subscribed) {
        String resolved = market.resolve(BorrowSubscription.getSymbol(subscribed));
        StandInData.Instrument instrument = resolved == null ? null : data.findInstrument(resolved);
        StandInData.MarginRate rate = instrument == null ? null : data.findMarginRate(resolved, instrument.type);
        if (rate == null)
            return;
        RecordBuffer buffer = new RecordBuffer();
        RecordCursor c = RECORD.add(buffer, subscribed);
        RECORD.setInitialRate(c, rate.initial);
        RECORD.setNormalMaintenanceRate(c, rate.maintenance);
        RECORD.setLowerMaintenanceRate(c, Double.NaN);
        RECORD.setMiddleMaintenanceRate(c, Double.NaN);
        RECORD.setUpperMaintenanceRate(c, Double.NaN);
        RECORD.setMaxLongLoan(c, Double.NaN);
        RECORD.setMaxShortLoan(c, Double.NaN);
        RECORD.setOptionsRateA(c, Double.NaN);
        RECORD.setOptionsRateB(c, Double.NaN);
        RECORD.setDTBPMultiplier(c, Double.NaN);
        RECORD.setETFMultiplier(c, Double.NaN);
        RECORD.setBorrowRate(c, rate.borrowRate);
        RECORD.setMaxBorrowAmount(c, rate.borrowable);
        RECORD.setIsHtbIndicator(c, rate.hardToBorrow);
        RECORD.setIsMarginable(c, rate.marginable);
        RECORD.setIsCommissionFreeEtf(c, rate.commissionFreeEtf);
        RECORD.setIs30DaysNonMarginable(c, false);
        ticker.process(buffer);
    }
}
