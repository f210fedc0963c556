/*
 * Gives typed access to the four int fields of a CHART_QUERY record in a RecordCursor. Field
 * positions are resolved by name once in the constructor and reused by every accessor, so the one
 * shared instance from getInstance works with any cursor. SubscriptionBeginDate and LastBarDate
 * are stored as int seconds and exposed as long milliseconds. AvailableBarsQuantity and
 * TotalAvailableBarsQuantity pass through as plain ints.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class ChartQueryRecord extends DataRecordImpl {

    /**
     * Indices into the record's int fields; all four fields are int slots and none is an object
     * field.
     */
    private final int subscription_begin_date;
    private final int available_bars_quantity;
    private final int last_bar_date;
    private final int total_available_bars_quantity;

    private static ChartQueryRecord the_instance;
    
    /**
     * On first use it asks the ThinkorswimDataScheme singleton for the record registered for this
     * class and caches it in the_instance; later calls return the cached object.
     */
    public static ChartQueryRecord      getInstance() {
        ChartQueryRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().
                    getRecord(ChartQueryRecord.class);
        return inst;
    }


    /**
     * Tags the record as MarketFieldRecord.CHART_QUERY and resolves the four field positions from
     * int_fields; only code in this package can call it.
     */
    ChartQueryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
                 char exchange, long aggregation_period)
            {
        super(serial_id, MarketFieldRecord.CHART_QUERY, int_fields, obj_fields, exchange, aggregation_period);

        subscription_begin_date = getFieldIndex(int_fields, "SubscriptionBeginDate", false);
        available_bars_quantity = getFieldIndex(int_fields, "AvailableBarsQuantity", false);
        last_bar_date = getFieldIndex(int_fields, "LastBarDate", false);
        total_available_bars_quantity = getFieldIndex(int_fields, "TotalAvailableBarsQuantity", false);
    }


    public int getRawSubscriptionBeginDate             (RecordCursor cur)             { return cur.getInt(subscription_begin_date);              }
    public void setRawSubscriptionBeginDate            (RecordCursor cur, int value)  {        cur.setInt(subscription_begin_date, value);       }

    /**
     * The 1000L literal makes the multiplication long, so a raw 2,000,000,000 seconds becomes
     * 2,000,000,000,000 ms without int overflow.
     */
    public long getSubscriptionBeginDate           (RecordCursor cur)                 { return getRawSubscriptionBeginDate(cur) * 1000L;           }
    /**
     * Truncates to whole seconds: 2,999 ms stores 2 and reads back as 2,000. The seconds value
     * must fit in int, or the cast keeps only its low 32 bits.
     */
    public void setSubscriptionBeginDate            (RecordCursor cur, long value)    { setRawSubscriptionBeginDate(cur, (int)(value / 1000));     }


    public int getRawAvailableBarsQuantity             (RecordCursor cur)             { return cur.getInt(available_bars_quantity);              }
    public void setRawAvailableBarsQuantity            (RecordCursor cur, int value)  {        cur.setInt(available_bars_quantity, value);       }

    public int getAvailableBarsQuantity                (RecordCursor cur)                  { return getRawAvailableBarsQuantity(cur);                  }
    public void setAvailableBarsQuantity               (RecordCursor cur, int value)       { setRawAvailableBarsQuantity(cur, value);                  }


    public int getRawLastBarDate             (RecordCursor cur)                       { return cur.getInt(last_bar_date);                       }
    public void setRawLastBarDate            (RecordCursor cur, int value)            {        cur.setInt(last_bar_date, value);                }

    /**
     * Uses the same seconds-to-milliseconds scheme as SubscriptionBeginDate, so a round trip
     * through setLastBarDate loses any sub-second part.
     */
    public long getLastBarDate           (RecordCursor cur)                           { return getRawLastBarDate(cur) * 1000L;                  }
    public void setLastBarDate            (RecordCursor cur, long value)              { setRawLastBarDate(cur, (int)(value / 1000));            } 


    public int getRawTotalAvailableBarsQuantity (RecordCursor cur)                     { return cur.getInt(total_available_bars_quantity);       }
    public void setRawTotalAvailableBarsQuantity(RecordCursor cur, int value)          {        cur.setInt(total_available_bars_quantity, value); }

    /**
     * Counts have no unit conversion, so the plain and raw accessors are interchangeable.
     */
    public int getTotalAvailableBarsQuantity                        (RecordCursor cur)          { return getRawTotalAvailableBarsQuantity(cur);        }
    public void setTotalAvailableBarsQuantity                       (RecordCursor cur, int value) { setRawTotalAvailableBarsQuantity(cur, value);      } 

    
    /**
     * Hands this record and the cursor to the visitor's chart query handler.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitChartQueryRecord(this, cursor);
    }
    
}
