/*
 * Gives cursor-based access to the single object field "VPP" of the "VolumePerPrice" record. The
 * field index is resolved once in the constructor. The raw accessors touch the cursor slot
 * directly, and the plain ones pass the value through Marshalled.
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
 * VolumePerPriceRecord provides access to the different item fields of the "VolumePerPrice" record.
 */
public final class VolumePerPriceRecord extends DataRecordImpl {
    private final int v_p_p;

    private static VolumePerPriceRecord the_instance;

    /**
     * Caches the scheme's record after the first call; unlike UnderlyingRecord, this class has no
     * per-exchange variant.
     */
    public static VolumePerPriceRecord getInstance() {
        VolumePerPriceRecord inst = the_instance;
        if (inst == null) {
            the_instance = inst =
                    ThinkorswimDataScheme.getInstance().getRecord(VolumePerPriceRecord.class);
        }
        return inst;
    }

    VolumePerPriceRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
                         long aggregation_period) {
        super(serial_id, MarketFieldRecord.VOLUME_PER_PRICE, int_fields, obj_fields, exchange, aggregation_period);
        v_p_p = getFieldIndex(obj_fields, "VPP", false);
    }

    public Object getRawVPP(RecordCursor cur) {
        return cur.getObj(v_p_p);
    }

    public void setRawVPP(RecordCursor cur, Object value) {
        cur.setObj(v_p_p, value);
    }

    /**
     * Returns the unwrapped object without a cast, so callers must know its type. setVPP stores
     * Marshalled.forObject(value), so the two calls mirror each other.
     */
    public Object getVPP(RecordCursor cur) {
        return Marshalled.unwrap(getRawVPP(cur));
    }

    public void setVPP(RecordCursor cur, Object value) {
        setRawVPP(cur, Marshalled.forObject(value));
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitVolumePerPriceRecord(this, cursor);
    }
}
