/*
 * Gives access to Response, the single object field of a CHART record in a RecordCursor. The raw
 * accessors move the stored object as it is. getResponse and setResponse pass it through
 * Marshalled.unwrap and Marshalled.forObject, so values set through setResponse are stored in the
 * form that forObject returns.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class ChartRecord extends DataRecordImpl {

    private final int response;

    private static ChartRecord the_instance;

    public static ChartRecord       getInstance() {
        ChartRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().
                    getRecord(ChartRecord.class);
        return inst;
    }

    ChartRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
                 char exchange, long aggregation_period)
            {
        super(serial_id, MarketFieldRecord.CHART, int_fields, obj_fields, exchange, aggregation_period);

        // Response is looked up among the object fields, not the int fields.
        response = getFieldIndex(obj_fields, "Response", false);
    }


    public Object getRawResponse       (RecordCursor cur)                       { return cur.getObj(response);          }
    /**
     * this.response is required because the parameter shadows the index field, and setObj needs
     * the index.
     */
    public void setRawResponse       (RecordCursor cur, Object response)        { cur.setObj(this.response, response);  }

    public Object getResponse        (RecordCursor cur)                         { return Marshalled.unwrap(getRawResponse(cur)); }
    public void setResponse          (RecordCursor cur, Object response)        { setRawResponse(cur, Marshalled.forObject(response)); }

    
    /**
     * Dispatches to the visitor's chart handler with this record and the cursor.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitChartRecord(this, cursor);
    }
    

}
