/*
 * Builds the process-wide data scheme during class initialization and indexes its records by
 * class, exchange and aggregation period. createRecords first collects the regular records with
 * their int and object fields: one composite record per kind, plus one per exchange letter A to Z
 * for regional fields that are not composite-only. It then appends historic records for each
 * aggregation period a kind supports. The constructor hands that array to DefaultScheme and only
 * afterwards fills the lookup map used by the getRecord methods. Every record comes from the
 * static record_factory, so it must be set before createRecords reaches its first createRecord
 * call.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.kit.DefaultScheme;
import com.fenvetro.tos.qdext.records.MarketFieldRecordFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all data records and fields of the system.
 * Use {@link #getInstance()} to obtain instance of ThinkorswimDataScheme.
 */
public class ThinkorswimDataScheme extends DefaultScheme {

    public static final SymbolCodec CODEC = ThinkorswimCodecHolder.CODEC;

    /**
     * This is created during class initialization, so any first use of the class builds the scheme
     * before anything else runs, including a first call to setRecordFactory.
     */
    private static final ThinkorswimDataScheme INSTANCE = new ThinkorswimDataScheme();

    /**
     * Singleton accessor method.
     */
    public static ThinkorswimDataScheme getInstance() {
        return INSTANCE;
    }

    /**
     * It has no initializer of its own. A value stored while the class is still initializing is
     * therefore not reset to null afterwards.
     */
    private static MarketFieldRecordFactory record_factory;

    /**
     * Sets global {@link MarketFieldRecordFactory} to be used.
     */
    public static void setRecordFactory(MarketFieldRecordFactory record_factory) {
        // A later call replaces the factory but does not rebuild INSTANCE, which is final and
        // already built.
        if (record_factory == null) {
            throw new NullPointerException();
        }
        ThinkorswimDataScheme.record_factory = record_factory;
    }

    /**
     * Maps the record's runtime class to its exchange char ('\0' for composite), then to its
     * aggregation period (0 for none), then to the record. Keys are the exact getClass() of each
     * record, so looking up a superclass or an interface returns null.
     */
    private Map<Class, Map<Character, Map<Long, ThinkorswimDataRecord>>> records = new HashMap<>();

    private ThinkorswimDataScheme() {
        super(CODEC, createRecords());

        setParentReferences(this);
        verifyScheme(this);

        // This runs last because it reads the records back from the finished scheme.
        createRecordsMap();
    }

    /**
     * Returns the record of the given class without exchange and aggregation period.
     *
     * @param recClass required record class.
     *
     * @return null if required record class is absent in current scheme.
     */
    public <T> T getRecord(Class<T> recClass) {
        // Looks up the composite, non-aggregated variant: exchange '\0' and period 0.
        return getRecord(recClass, '\0', 0L);
    }

    public <T> T getRecordByExchange(Class<T> recClass, char exchange) {
        return getRecord(recClass, exchange, 0L);
    }

    public <T> T getRecordByAggregationPeriod(Class<T> recClass, long aggregationPeriod) {
        return getRecord(recClass, '\0', aggregationPeriod);
    }

    /**
     * The stored record's runtime class equals recClass, so the unchecked cast holds. Null comes
     * back when the class, exchange or period has no entry.
     */
    @SuppressWarnings("unchecked")
    public <T> T getRecord(Class<T> recClass, char exchange, long aggregationPeriod) {
        Map<Character, Map<Long, ThinkorswimDataRecord>> recordClassMap = records.get(recClass);
        if (recordClassMap == null) {
            return null;
        }

        Map<Long, ThinkorswimDataRecord> exchangeCodeMap = recordClassMap.get(exchange);
        if (exchangeCodeMap == null) {
            return null;
        }

        return (T)exchangeCodeMap.get(aggregationPeriod);
    }

    private void createRecordsMap() {
        for (int i = 0; i < getRecordCount(); i++) {
            ThinkorswimDataRecord r = (ThinkorswimDataRecord)getRecord(i);
            Map<Character, Map<Long, ThinkorswimDataRecord>> recordMap =
                records.computeIfAbsent(r.getClass(), k -> new HashMap<>());
            Map<Long, ThinkorswimDataRecord> exchangeCodeMap =
                recordMap.computeIfAbsent(r.getExchange(), k -> new HashMap<>());
            // A second record with the same class, exchange and period replaces the first in the
            // map, but both stay in the scheme.
            exchangeCodeMap.put(r.getAggregationPeriod(), r);
        }
    }

    // ========== Record Initialization ==========

    private static class RecordInfo {
        final String name;
        final MarketFieldRecord mfr;
        final char exchange;

        RecordInfo(MarketFieldRecord mfr, char exchange) {
            this.name = mfr.getName(exchange);
            this.mfr = mfr;
            this.exchange = exchange;
        }
    }

    private static DataRecord[] createRecords() {
        MarketFieldRecordFactory.init();
        // record_set removes duplicate names, and record_list keeps first-seen order, which
        // becomes each regular record's serial id.
        Set<String> record_set = new HashSet<>();
        List<RecordInfo> record_list = new ArrayList<>();
        Map<String,List<DataIntField>> record_int_fields = new HashMap<>();
        Map<String,List<DataObjField>> record_obj_fields = new HashMap<>();

        // Loads all standard records
        for (MarketField f : MarketField.regularValues()) {
            // checkRecord returns the name even when the record already exists, so fields from
            // many MarketField entries accumulate on one record in iteration order.
            String rec_name = checkRecord(f.getRecord(), '\0', record_set, record_list);
            if (f.isObjectType()) {
                checkObjField(rec_name, f, record_obj_fields);
            } else {
                checkIntField(rec_name, f, record_int_fields);
            }
        }

        // Finds and loads regional records (which are NON composite-only data)
        for (char exchange = 'A'; exchange <= 'Z'; exchange++) {
            for (MarketField f : MarketField.regularValues()) {
                // Only regional kinds get per-exchange copies, and composite-only fields stay in
                // the '\0' record.
                if (!f.getRecord().isRegional() || f.isCompositeOnly())
                    continue;

                String rec_name = checkRecord(f.getRecord(), exchange, record_set, record_list);
                if (f.isObjectType()) {
                    checkObjField(rec_name, f, record_obj_fields);
                } else {
                    checkIntField(rec_name, f, record_int_fields);
                }
            }
        }

        //Actual source records with all available fields
        int n = record_list.size();
        // Regular records get serial ids 0 to n-1. A record with no int or object fields passes
        // null, not an empty array, for that kind.
        ArrayList<DataRecord> records = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            RecordInfo rec = record_list.get(i);
            List<DataIntField> int_fl = record_int_fields.get(rec.name);
            List<DataObjField> obj_fl = record_obj_fields.get(rec.name);
            DataIntField[] int_fields = int_fl == null ? null : int_fl.toArray(new DataIntField[int_fl.size()]);
            DataObjField[] obj_fields = obj_fl == null ? null : obj_fl.toArray(new DataObjField[obj_fl.size()]);
            records.add(record_factory.createRecord(rec.mfr, i, int_fields, obj_fields, rec.exchange, 0L));
        }

        //Gets list of aggregation periods, which needed by the records
        ArrayList<Long> agg = new ArrayList<>(ThinkorswimDataRecord.TICK_AGGREGATION_PERIODS);
        // The periods are: the eight negative tick periods; then 0; then minute steps that divide
        // an hour (1, 2, 3, 4, 5, 6, 10, 12, 15, 20 and 30 min); then hour steps that divide a day
        // (1, 2, 3, 4, 6, 8 and 12 h). After those come 1 to 4 days, the week, the 30-day month
        // and the 31-day option expiration, 34 in all.
        agg.add(0L);
        for (long interval = ThinkorswimDataRecord.PERIOD_MIN; interval < ThinkorswimDataRecord.PERIOD_HOUR;
             interval += ThinkorswimDataRecord.PERIOD_MIN) {
            // For 7 minutes, 3600000 % 420000 is 240000, so 7 minutes is skipped. For 5 minutes
            // the remainder is 0, so 5 minutes is kept.
            if (ThinkorswimDataRecord.PERIOD_HOUR % interval == 0)
                agg.add(interval);
        }
        for (long interval = ThinkorswimDataRecord.PERIOD_HOUR; interval < ThinkorswimDataRecord.PERIOD_DAY;
             interval += ThinkorswimDataRecord.PERIOD_HOUR) {
            if (ThinkorswimDataRecord.PERIOD_DAY % interval == 0)
                agg.add(interval);
        }
        agg.addAll(ThinkorswimDataRecord.DAY_AGGREGATION_PERIODS);
        agg.add(ThinkorswimDataRecord.PERIOD_WEEK);
        agg.add(ThinkorswimDataRecord.PERIOD_MONTH);
        agg.add(ThinkorswimDataRecord.PERIOD_OPT_EXP);
        //Creates and loads historic records. They will contain fields which support needed period, exactly

        for (long aggregation_period : agg) {
            for (MarketFieldRecord mfr : MarketFieldRecord.values()) {
                if (mfr.isGenericInterface())
                    continue; // does not have a realization
                // Positive periods apply to every kind with aggregation periods. Negative tick
                // periods apply only to kinds that also have tick periods. Period 0 applies only
                // to non-regular kinds. Serial ids continue from records.size().
                if ((mfr.hasAggregationPeriod() &&
                     (aggregation_period > 0 || aggregation_period < 0 && mfr.hasTickAggregationPeriods()))
                    || (!mfr.isRegular() && aggregation_period == 0L))
                    records.add(createHistoricRecord(mfr, records.size(), aggregation_period));
            }
        }

        return records.toArray(new DataRecord[records.size()]);
    }

    /**
     * Creates historic record which concentrates all fields supporting the given aggregation_period
     */
    private static DataRecord createHistoricRecord(MarketFieldRecord mfr, int serial_id, long aggregation_period) {
        // The name includes the period, so each kind and period pair gets its own record holding
        // every field that supports that period.
        String name = mfr.getName('\0', aggregation_period);
        ArrayList<DataIntField> int_fl = new ArrayList<>();
        ArrayList<DataObjField> obj_fl = new ArrayList<>();

        for (MarketField f : MarketField.values(mfr)) {
            if (f.supportsPeriod(aggregation_period)) {
                if (f.isObjectType())
                    obj_fl.add(f.createObjField(
                        obj_fl.size(), name + "." + f.getName()));
                else if (f.getName().equals("Sequence") && aggregation_period > 0)
                    int_fl.add(new ZeroIntegerField(int_fl.size(), name + ".Sequence"));
                else
                    if (f.getFieldType() == MarketFieldType.LONG) {
                        // A LONG field takes two int slots, low-order then high-order, and a PRICE
                        // field takes its value slot plus a VoidTail slot. So a LONG followed by a
                        // PRICE uses int indices 0-1 and 2-3.
                        int_fl.add(f.createIntField(int_fl.size(), name + "." + f.getNameForLowOrderBitsField()));
                        int_fl.add(f.createIntField(int_fl.size(), name + "." + f.getNameForHighOrderBitsField()));
                    } else if (f.getFieldType() == MarketFieldType.PRICE) {
                        int_fl.add(f.createIntField(int_fl.size(), name + "." + f.getName()));
                        // Void tail is just not logged
                        int_fl.add(new NotLoggedVoidIntField(int_fl.size(), name + "." + f.getName() + ".VoidTail"));
                    } else
                        int_fl.add(f.createIntField(int_fl.size(), name + "." + f.getName()));
            }
        }

        DataIntField[] int_fields = int_fl.toArray(new DataIntField[int_fl.size()]);
        DataObjField[] obj_fields = obj_fl.toArray(new DataObjField[obj_fl.size()]);

        // Historic records are always composite. Unlike regular records, they pass empty arrays
        // rather than null when they have no fields of a kind.
        return record_factory.createRecord(mfr, serial_id, int_fields, obj_fields, '\0', aggregation_period);
    }

    private static String checkRecord(MarketFieldRecord mfr, char exchange, Set<String> record_set,
        List<RecordInfo> record_list) {
        String rec_name = mfr.getName(exchange);
        // Set.add returns false for a name already seen, so each name gets only one RecordInfo.
        if (record_set.add(rec_name))
            record_list.add(new RecordInfo(mfr, exchange));
        return rec_name;
    }

    private static void checkObjField(String rec_name, MarketField f, Map<String, List<DataObjField>> record_obj_fields) {
        List<DataObjField> flds = record_obj_fields.computeIfAbsent(rec_name, k -> new ArrayList<>());
        flds.add(f.createObjField(flds.size(), rec_name + "." + f.getName()));
    }

    private static void checkIntField(String rec_name, MarketField f, Map<String, List<DataIntField>> recordIntFields) {
        List<DataIntField> flds = recordIntFields.computeIfAbsent(rec_name, k -> new ArrayList<>());
        // This uses the same slot layout as createHistoricRecord. Each field's index is the list
        // size at the moment it is added.
        if (f.getFieldType() == MarketFieldType.LONG) {
            flds.add(f.createIntField(flds.size(), rec_name + "." + f.getNameForLowOrderBitsField()));
            flds.add(f.createIntField(flds.size(), rec_name + "." + f.getNameForHighOrderBitsField()));
        } else if (f.getFieldType() == MarketFieldType.PRICE) {
            flds.add(f.createIntField(flds.size(), rec_name + "." + f.getName()));
            flds.add(new NotLoggedVoidIntField(flds.size(), rec_name + "." + f.getName() + ".VoidTail"));
        } else
            flds.add(f.createIntField(flds.size(), rec_name + "." + f.getName()));
    }

}
