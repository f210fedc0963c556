/*
 * Wraps the single object field Options, storing values on a RecordCursor in Marshalled form and
 * unwrapping them on read; getInstance caches the record registered in the data scheme, and accept
 * sends it to the visitor's options method.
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
 * Market information for all options.
 */
public final class OptionsRecord extends DataRecordImpl {
    private final int options;

    private static OptionsRecord the_instance;

    /**
     * The first call looks the record up in the scheme and caches it; later calls return the
     * cached instance.
     */
    public static OptionsRecord getInstance() {
        OptionsRecord inst;
        if ((inst = the_instance) != null)
            return inst;
        return the_instance = ThinkorswimDataScheme.getInstance().getRecord(OptionsRecord.class);
    }

    OptionsRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.OPTIONS, int_fields, obj_fields, exchange, aggregation_period);
        options = getFieldIndex(obj_fields, "Options", false);
    }

    public Object getRawOptions(RecordCursor cur) {
        return cur.getObj(options);
    }

    public void setRawOptions(RecordCursor cur, Object value) {
        cur.setObj(options, value);
    }

    /**
     * The raw pair sees the stored Marshalled form, so callers using it must supply and expect
     * that form, while this pair converts with Marshalled.unwrap and Marshalled.forObject.
     */
    public Object getOptions(RecordCursor cur) {
        return Marshalled.unwrap(getRawOptions(cur));
    }

    public void setOptions(RecordCursor cur, Object value) {
        setRawOptions(cur, Marshalled.forObject(value));
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitOptionsRecord(this, cursor);
    }
}
