/*
 * Gives typed access to the single OTS object field on a RecordCursor, with a raw pair that
 * touches the stored object directly and a pair that passes it through Marshalled; getInstance
 * returns the record the data scheme registered, caching it after the first lookup.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Options trading statistics.
 */
public final class OptionsTradingStatisticsRecord extends DataRecordImpl {
    private final int o_t_s;

    private static OptionsTradingStatisticsRecord the_instance;

    public static OptionsTradingStatisticsRecord getInstance() {
        OptionsTradingStatisticsRecord inst;
        if ((inst = the_instance) != null)
            return inst;
        return the_instance = ThinkorswimDataScheme.getInstance().getRecord(OptionsTradingStatisticsRecord.class);
    }

    OptionsTradingStatisticsRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.OPTIONS_TRADING_STATISTICS, int_fields, obj_fields, exchange, aggregation_period);
        // The index is resolved from the object field array, not the int array, matching the
        // getObj and setObj calls below.
        o_t_s = getFieldIndex(obj_fields, "OTS", false);
    }

    public Object getRawOTS(RecordCursor cur) {
        return cur.getObj(o_t_s);
    }

    public void setRawOTS(RecordCursor cur, Object value) {
        cur.setObj(o_t_s, value);
    }

    public Object getOTS(RecordCursor cur) {
        return Marshalled.unwrap(getRawOTS(cur));
    }

    /**
     * The value is wrapped with Marshalled.forObject before storage, and getOTS reverses this with
     * Marshalled.unwrap.
     */
    public void setOTS(RecordCursor cur, Object value) {
        setRawOTS(cur, Marshalled.forObject(value));
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitOptionsTradingStatisticsRecord(this, cursor);
    }
}
