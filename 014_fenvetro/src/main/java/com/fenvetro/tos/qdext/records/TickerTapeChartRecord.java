/*
 * Holds a single object field for ticker tape chart data, kept in wrapped form. The high-level
 * setter wraps a value with Marshalled.forObject before storing it, and the high-level getter
 * unwraps it with Marshalled.unwrap. Raw accessors pass the stored object through as is.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class TickerTapeChartRecord extends DataRecordImpl {
    private final int values;

    private static TickerTapeChartRecord the_instance;

    public static TickerTapeChartRecord getInstance() {
        TickerTapeChartRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(TickerTapeChartRecord.class);
        return inst;
    }

    TickerTapeChartRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.TICKER_TAPE_CHART, int_fields, obj_fields, exchange, aggregation_period);
        values = getFieldIndex(obj_fields, "Values", false);
    }

    // Raw access to fields values
    public Object getRawValues(RecordCursor cur) {
        // Returns the stored wrapper itself, not the unwrapped value.
        return cur.getObj(values);
    }

    public void setRawValues(RecordCursor cur, Object value) {
        cur.setObj(values, value);
    }

    // High-level access to fields values
    public Object getValues(RecordCursor cur) {
        // A value stored through setRawValues skips the wrapping done in setValues, yet this
        // getter still hands whatever it finds to Marshalled.unwrap.
        return Marshalled.unwrap(getRawValues(cur));
    }

    public void setValues(RecordCursor cur, Object value) {
        setRawValues(cur, Marshalled.forObject(value));
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitTickerTapeChartRecord(this, cursor);
    }
}
