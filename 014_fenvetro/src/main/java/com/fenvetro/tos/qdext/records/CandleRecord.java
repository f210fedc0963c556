/*
 * Gives typed access to the fields of a CANDLE record held in a RecordCursor, implementing
 * BaseCandleRecord. The constructor looks up each field's position by name once. Every accessor
 * then reads or writes that slot of whichever cursor it is given, so one shared record instance
 * serves any number of cursors. Time is stored as int seconds and exposed as long milliseconds,
 * and Sequence passes through unchanged. The price-like fields and Count are stored as WideDecimal
 * longs and converted on access.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class CandleRecord extends DataRecordImpl implements BaseCandleRecord {

    /**
     * Positions of each field within the record's int fields, resolved by name in the constructor;
     * every accessor passes one of these to the cursor instead of searching by name on each call.
     */
    private final int time;
    private final int sequence;
    private final int count;
    private final int open;
    private final int high;
    private final int low;
    private final int close;
    private final int volume;
    private final int vwap;
    private final int imp_volatility;

    private static CandleRecord the_instance;

    /**
     * Reads the static cache once into a local so the null check and the returned value agree. On
     * the first call it asks the ThinkorswimDataScheme singleton for the record registered for
     * this class and stores it, and later calls skip that lookup.
     */
    public static CandleRecord      getInstance() {
        CandleRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().
                    getRecord(CandleRecord.class);
        return inst;
    }


    /**
     * Only code in this package can create instances. It tags the record as
     * MarketFieldRecord.CANDLE and resolves all ten field positions from int_fields, including
     * Count and the WideDecimal fields that are later read with getLong.
     */
    CandleRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
                 char exchange, long aggregation_period)
            {
        super(serial_id, MarketFieldRecord.CANDLE, int_fields, obj_fields, exchange, aggregation_period);

        time = getFieldIndex(int_fields, "Time", false);
        sequence = getFieldIndex(int_fields, "Sequence", false);
        count = getFieldIndex(int_fields, "Count", false);
        open = getFieldIndex(int_fields, "Open", false);
        high = getFieldIndex(int_fields, "High", false);
        low = getFieldIndex(int_fields, "Low", false);
        close = getFieldIndex(int_fields, "Close", false);
        volume = getFieldIndex(int_fields, "Volume", false);
        vwap = getFieldIndex(int_fields, "VWAP", false);
        imp_volatility = getFieldIndex(int_fields, "ImpVolatility", false);
    }


    public int getRawTime          (RecordCursor cur)                  { return cur.getInt(time);                      }
    public void setRawTime         (RecordCursor cur, int raw_time)    {        cur.setInt(time, raw_time);            }

    /**
     * The 1000L literal makes the product long, so a raw 1,700,000,000 seconds gives
     * 1,700,000,000,000 ms, which would overflow if multiplied as int.
     */
    public long getTime            (RecordCursor cur)                  { return                   getRawTime(cur) * 1000L; }
    /**
     * Integer division drops the sub-second part: 1,500 ms stores 1 and reads back as 1,000, and
     * -1,500 ms stores -1 because Java division truncates toward zero. The seconds must fit in
     * int, since the cast keeps only the low 32 bits.
     */
    public void setTime            (RecordCursor cur, long time)       {       setRawTime(cur,(int)   (time/1000));    }

    public int getRawSequence          (RecordCursor cur)                       { return cur.getInt(sequence);                     }
    public void setRawSequence         (RecordCursor cur, int raw_sequence)     {        cur.setInt(sequence, raw_sequence);       }

    /**
     * Sequence has no conversion, so the raw and plain accessors see the same int.
     */
    public int getSequence             (RecordCursor cur)                       { return                   getRawSequence(cur);           }
    public void setSequence            (RecordCursor cur, int sequence)         {       setRawSequence(cur, sequence);             }

    public long getRawCount            (RecordCursor cur)                { return            cur.getLong(count);        }
    public void setRawCount            (RecordCursor cur, long raw_count) {     cur.setLong(count, raw_count);       }

    /**
     * Count is kept as a WideDecimal long and decoded through double; the (long) cast truncates
     * any fraction toward zero, so a raw value decoding to 3.9 reads as 3.
     */
    public long getCount               (RecordCursor cur)                        { return (long) WideDecimal.toDouble(getRawCount(cur)); }
    /**
     * Encodes the count with WideDecimal.composeWide, so getRawCount returns the encoded form
     * rather than the count itself.
     */
    public void setCount               (RecordCursor cur, long count)            { setRawCount(cur, WideDecimal.composeWide(count)); }


    public long getRawOpen         (RecordCursor cur)                  { return     cur.getLong(open);                      }
    public void setRawOpen         (RecordCursor cur, long raw_open)   {        cur.setLong(open, raw_open);            }

    public double getOpen          (RecordCursor cur)                  { return        WideDecimal.toDouble(getRawOpen(cur)); }
    public void setOpen            (RecordCursor cur, double open)     {       setRawOpen(cur, WideDecimal.composeWide(open));      }


    public long getRawHigh         (RecordCursor cur)                  { return     cur.getLong(high);                      }
    public void setRawHigh         (RecordCursor cur, long raw_high)   {        cur.setLong(high, raw_high);            }

    public double getHigh          (RecordCursor cur)                  { return        WideDecimal.toDouble(getRawHigh(cur)); }
    public void setHigh            (RecordCursor cur, double high)     {       setRawHigh(cur, WideDecimal.composeWide(high));      }


    public long getRawLow          (RecordCursor cur)                  { return     cur.getLong(low);                       }
    public void setRawLow          (RecordCursor cur, long raw_low)    {        cur.setLong(low, raw_low);              }

    public double getLow           (RecordCursor cur)                  { return        WideDecimal.toDouble(getRawLow(cur));  }
    public void setLow             (RecordCursor cur, double low)      {       setRawLow(cur, WideDecimal.composeWide(low));        }


    public long getRawClose        (RecordCursor cur)                  { return     cur.getLong(close);                     }
    public void setRawClose        (RecordCursor cur, long raw_close)  {        cur.setLong(close, raw_close);          }

    public double getClose         (RecordCursor cur)                  { return        WideDecimal.toDouble(getRawClose(cur));}
    public void setClose           (RecordCursor cur, double close)    {       setRawClose(cur, WideDecimal.composeWide(close));    }


    public long getRawVolume       (RecordCursor cur)                  { return     cur.getLong(volume);                    }
    public void setRawVolume       (RecordCursor cur, long raw_volume) {        cur.setLong(volume, raw_volume);        }

    public double getVolume        (RecordCursor cur)                  { return        WideDecimal.toDouble(getRawVolume(cur)); }
    public void setVolume          (RecordCursor cur, double volume)   {       setRawVolume(cur, WideDecimal.composeWide(volume));   }


    public long getRawVWAP         (RecordCursor cur)                  { return     cur.getLong(vwap);                      }
    public void setRawVWAP         (RecordCursor cur, long raw_vwap)   {        cur.setLong(vwap, raw_vwap);            }

    public double getVWAP          (RecordCursor cur)                  { return        WideDecimal.toDouble(getRawVWAP(cur)); }
    public void setVWAP            (RecordCursor cur, double vwap)     {       setRawVWAP(cur, WideDecimal.composeWide(vwap));      }


    public long getRawImpVolatility(RecordCursor cur)                         { return            cur.getLong(imp_volatility);          }
    public void setRawImpVolatility(RecordCursor cur, long raw_imp_volatility){     cur.setLong(imp_volatility, raw_imp_volatility); }

    public double getImpVolatility (RecordCursor cur)                  { return        WideDecimal.toDouble(getRawImpVolatility(cur));  }
    public void setImpVolatility   (RecordCursor cur, double imp_volatility)   {       setRawImpVolatility(cur, WideDecimal.composeWide(imp_volatility));}
    

    /**
     * The visitor receives both this record and the cursor, so it can read the fields through
     * these accessors.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitCandleRecord(this, cursor);
    }

}
