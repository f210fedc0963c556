/*
 * Collects market data records read from a data cursor for one trade-history subscription, keeping
 * corporate actions through its parent class. Records of non-intraday periods are moved to a CST
 * midnight as they arrive, and a record repeating the last one's time and sequence replaces it.
 * Callers read the list as an unmodifiable view and can sort it or check its ordering.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.util.Timing;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Storage for the MIRecords used in a time machine.
 */
public class MarketDataHolder extends CorpActionsHolder {
    private static final ZoneId CST_TIMEZONE = ZoneId.of(Timing.CST.getTimeZone().getID());

    private final TradeHistorySubscription subscription;
    @NotNull
    private final List<MIRecord> miRecords = new ArrayList<MIRecord>();
    /**
     * Wall-clock time at which this holder was built.
     */
    public final long subscriptionTime = System.currentTimeMillis();
    public int recordsCount;

    public MarketDataHolder(TradeHistorySubscription subscription) {
        this.subscription = subscription;
    }

    public void readRecord(DataRecordImpl rec, RecordCursor cur) {
        MIRecord newRecord = adjustToMidnightIfNeeded(MIRecord.getRecord(rec, cur));

        // a record with the same time and sequence as the last one replaces it
        final int size = miRecords.size();
        // Only the most recent record is compared, so a matching record further back in the list
        // is appended as a new entry.
        if (size > 0) {
            MIRecord lastRecord = miRecords.get(size - 1);
            if (lastRecord.getTime() == newRecord.getTime() && lastRecord.getSequence() == newRecord.getSequence()) {
                miRecords.set(size - 1, newRecord);
                return;
            }
        }
        miRecords.add(newRecord);
    }

    private MIRecord adjustToMidnightIfNeeded(MIRecord record) {
        // Intraday records keep their exact time; only daily and longer periods are moved.
        if (subscription.getAggregationPeriod().isIntraday()) {
            return record;
        }
        Timing.Day day = Timing.CST.getByTime(record.getTime());
        if (record.getTime() == day.day_start) {
            return record;
        }
        // Round a daily record that is not at a day start to the nearest CST midnight.
        ZonedDateTime serverDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(record.getTime()), CST_TIMEZONE);
        ZonedDateTime adjustedTime;
        // Example: a daily record at 23:00 CST on day D becomes midnight of D+1, one at 06:00
        // becomes midnight of D; exactly 12:00 is not after noon and rounds down to D.
        if (serverDateTime.toLocalTime().isAfter(LocalTime.NOON)) {
            adjustedTime = ZonedDateTime.of(serverDateTime.toLocalDate().plusDays(1), LocalTime.MIDNIGHT, CST_TIMEZONE);
        } else {
            adjustedTime = ZonedDateTime.of(serverDateTime.toLocalDate(), LocalTime.MIDNIGHT, CST_TIMEZONE);
        }
        long adjustedTimeMillis = adjustedTime.toInstant().toEpochMilli();
        // All fields but the time are carried over unchanged into a new record.
        return new MIRecord(adjustedTimeMillis, record.getSequence(), record.getOpen(), record.getHigh(),
                record.getLow(), record.getClose(), record.getVolume(), record.getImpVol(), record.getOpenInt(),
                record.getVWAP(), record.getCount(), record.getEventFlags());
    }

    @NotNull
    public List<MIRecord> getMiRecords() {
        // A read-only view over the live list, so it reflects records added or cleared afterwards.
        return Collections.unmodifiableList(miRecords);
    }

    public TradeHistorySubscription getSubscription() {
        return subscription;
    }

    public void sortMiRecords() {
        sortMiRecords(miRecords);
    }

    @Override
    public void clear() {
        // Clears the corporate action data kept by the parent as well as the market records.
        super.clear();
        miRecords.clear();
    }

    /**
     * Throws IllegalStateException unless each record compares as exactly 1 against the one before
     * it, so equal times or a backward step fail.
     */
    public static void ensureSorted(List<MIRecord> list) {
        MIRecord prev = null;
        for (MIRecord record: list) {
            if (prev != null && MIRecord.MI_RECORD_BY_TIME_COMPARATOR.compare(record, prev) != 1)
                throw new IllegalStateException(prev + " before " + record);
            prev = record;
        }
    }
}
