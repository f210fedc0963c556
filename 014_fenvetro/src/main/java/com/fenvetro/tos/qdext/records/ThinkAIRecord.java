/*
 * Exposes one object-valued field of a scheme record, read and written only in raw form through a
 * caller's RecordCursor. getInstance caches the scheme's registered instance, and accept routes
 * the record to its own visitor method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class ThinkAIRecord extends DataRecordImpl {
    private final int think_a_i;

    private static ThinkAIRecord the_instance;

    public static ThinkAIRecord getInstance() {
        ThinkAIRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ThinkAIRecord.class);
        return inst;
    }

    ThinkAIRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.THINK_AI, int_fields, obj_fields, exchange, aggregation_period);
        // The only field is found among obj_fields, so its index addresses the cursor's object
        // slots rather than its int slots.
        think_a_i = getFieldIndex(obj_fields, "ThinkAI", false);
    }

    // Raw access to fields think_a_i
    public Object getRawThinkAI(RecordCursor cur) {
        // Returns whatever object is stored, with no cast or unwrapping, so callers must know its
        // type.
        return cur.getObj(think_a_i);
    }

    public void setRawThinkAI(RecordCursor cur, Object value) {
        cur.setObj(think_a_i, value);
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitThinkAIRecord(this, cursor);
    }
}
