/*
 * Moves a batch of trade-history records from a market data holder into the time machine data that
 * the holder's subscription targets. The index window is found by a time search on the
 * subscription's begin and end dates, and the start is widened backwards by the historical bar
 * offset. The data object is looked up in the repository by the subscription's underlying key. It
 * then receives the record slice and, when the holder is not empty, the holder's corporate
 * actions. The holder is cleared at the end of every call.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.qd.IMarketDataProcessor;
import com.fenvetro.tos.thinkscript.qd.MarketCentralUtils;
import com.fenvetro.tos.thinkscript.runtime.AbstractData;
import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.List;

public class MarketDataProcessor implements IMarketDataProcessor {

    private final TimeMachineRepository<? extends TimeMachine> timeMachineRepository;

    public MarketDataProcessor(TimeMachineRepository<? extends TimeMachine> timeMachineRepository) {
        this.timeMachineRepository = timeMachineRepository;
    }

    @Override
    public void processData(MarketDataHolder processor) {
        List<MIRecord> records = processor.getMiRecords();
        TradeHistorySubscription subscription = processor.getSubscription();

        // The start index comes from the begin date and then moves back by the historical bars
        // offset, so earlier bars are included. For example, a search result of 10 with offset 3
        // gives 7, while offset 15 would give -5, which is clamped to 0 below.
        int from = MarketCentralUtils.searchByTime(records, subscription.getBeginDate());
        from -= subscription.getHistoricalBarsOffset();
        if (from < 0) {
            from = 0;
        }
        int to;
        // Long.MAX_VALUE marks an open end, so every record from the start index to the end of the
        // list is taken. Otherwise the end index is searched by the end date and is used as the
        // exclusive bound for subList.
        if (subscription.getEndDate() == Long.MAX_VALUE) {
            to = records.size();
        } else {
            to = MarketCentralUtils.searchByTime(records, subscription.getEndDate());
        }

        TimeMachineSubscription ss = subscription.getUnderlyingSubscription();
        // If there is no data object for the underlying key, the batch is dropped, but the holder
        // is still cleared.
        AbstractData data = timeMachineRepository.getTimeMachine(ss);
        if (data != null) {
            // An empty or inverted window adds no records and leaves the error flag as it was. A
            // non-empty window clears the flag before appending.
            if (from < to) {
                data.setHasError(false);
                data.addRecords(records.subList(from, to));
            }
            if (!processor.isEmpty()) {
                data.addCorpActions(processor);
            }
        }
        // Runs whether or not data was found, so the holder never carries a batch into the next
        // call.
        processor.clear();
    }
}
