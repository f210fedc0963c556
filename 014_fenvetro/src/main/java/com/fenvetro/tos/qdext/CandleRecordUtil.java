package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataScheme;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CandleRecordUtil {
    private CandleRecordUtil() {}


    private static final Map<CandlePeriod, String> PREDEFINED_RECORDS_BY_PERIODS = new HashMap<>();
    private static final Map<String, CandlePeriod> PREDEFINED_PERIODS_BY_RECORDS = new HashMap<>();

    static {
        // Built once at class initialization from the records of ThinkorswimDataScheme. If two
        // records yield the same period, the later one wins in PREDEFINED_RECORDS_BY_PERIODS.
        for (TradeHistoryRecord record : listTradeRecords()) {
            String recordName = record.getName();
            // This is null for names without a dot other than "TradeHistory"; HashMap accepts that
            // as a key and as a value.
            CandlePeriod period = parsePeriodFromTradeHistory(recordName);
            PREDEFINED_RECORDS_BY_PERIODS.put(period, recordName);
            PREDEFINED_PERIODS_BY_RECORDS.put(recordName, period);
        }
    }

    public static BaseCandleRecord getRecordByPeriod(CandlePeriod period) {
        String recordName = PREDEFINED_RECORDS_BY_PERIODS.get(period);

        // A period with no dedicated record falls back to the generic CandleRecord.
        if (recordName != null) {
            return (BaseCandleRecord)(ThinkorswimDataScheme.getInstance().findRecordByName(recordName));
        } else {
            return CandleRecord.getInstance();
        }
    }

    public static CandlePeriod getPeriodFromRecord(TradeHistoryRecord record) {
        String recordName = record.getName();
        CandlePeriod period = PREDEFINED_PERIODS_BY_RECORDS.get(recordName);

        // A record that is missing from the map and a record mapped to a null period both throw
        // here.
        if (period == null) {
            throw new IllegalStateException(record + " is not in predefined list!");
        }

        return period;
    }

    /**
     * Detects period from sid or, alternatively, from record if record is instance of
     * {@link TradeHistoryRecord TradeHistoryRecord}.
     * @param record record bound to subscription
     * @param sid symbol bound to subscription
     * @return period detected from sid or record
     */
    public static CandlePeriod detectPeriod(BaseCandleRecord record, CandleSymbol sid) {
        // For a TradeHistoryRecord the period always comes from the record name; the symbol's
        // period is ignored.
        return (record instanceof TradeHistoryRecord) ? getPeriodFromRecord((TradeHistoryRecord)record) : sid.getPeriod();
    }

    /**
     * Detects period from sid or, alternatively, from record if record is instance of
     * {@link TradeHistoryRecord TradeHistoryRecord}.
     * @param record record bound to subscription
     * @param sid symbol bound to subscription
     * @return period detected from sid or record, possibly {@code null}
     */
    public static CandlePeriod detectPeriod(BaseCandleRecord record, String sid) {
        return (record instanceof TradeHistoryRecord) ? getPeriodFromRecord((TradeHistoryRecord)record) :
            CandlePeriod.getAttributeForSymbol(sid);
    }

    private static List<TradeHistoryRecord> listTradeRecords() {
        List<TradeHistoryRecord> tradeRecords = new ArrayList<>();
        DataScheme scheme = ThinkorswimDataScheme.getInstance();

        for (int i = 0; i < scheme.getRecordCount(); i++) {
            if (scheme.getRecord(i) instanceof TradeHistoryRecord) {
                tradeRecords.add((TradeHistoryRecord)scheme.getRecord(i));
            }
        }

        return tradeRecords;
    }

    private static CandlePeriod parsePeriodFromTradeHistory(String recordName) {
        // The exact name "TradeHistory" is tick. Otherwise the text after the first dot is parsed,
        // e.g. "X.5m" gives CandlePeriod.parse("5m").
        if ("TradeHistory".equals(recordName)) {
            return CandlePeriod.TICK;
        }

        int i = recordName.indexOf('.');
        if (i < 0) {
            return null;
        }

        return CandlePeriod.parse(recordName.substring(i + 1));
    }
}
