package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * Accessor for records of MarketFieldRecord.BOOK. It stores only field indices. Every value is
 * read from and written to the RecordCursor passed in, so one instance serves any number of
 * cursors.
 */
public final class BookRecord extends DataRecordImpl {

    /**
     * Indices into the cursor's int or obj slots. They are resolved once by name in the
     * constructor and never change afterwards.
     */
    private final int id;
    private final int symbol;
    private final int time;
    private final int type;
    private final int price;
    private final int size;
    private final int time_in_force;

    /**
     * Filled from the data scheme on the first getInstance() call. It is neither volatile nor
     * synchronized, so concurrent first calls may each do the scheme lookup and store their own
     * result.
     */
    private static BookRecord the_instance;

    /**
     * Returns the cached BOOK record and asks ThinkorswimDataScheme only while the cache is still
     * null. Reading the field once into a local makes the null check and the return use the same
     * value.
     */
    public static BookRecord        getInstance() {
        BookRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().
                    getRecord(BookRecord.class);
        return inst;
    }


    /**
     * Per-exchange BOOK record. Chars 0 to 0x7F are cached in instances_by_exchange. Since char is
     * unsigned, every other value is at least 0x80 and goes to the scheme on every call without
     * being cached.
     */
    public static BookRecord        getInstanceByExchange(char exchange) {
        // This bound must equal the array length. A smaller array would throw
        // ArrayIndexOutOfBoundsException for some codes below 0x80.
        if (exchange >= 0x80)
            return ThinkorswimDataScheme.getInstance().
                    getRecordByExchange(BookRecord.class, exchange);
        // Example: exchange 'Q' (0x51) uses slot 81. The first call fills it, and later calls
        // return it directly.
        BookRecord inst = instances_by_exchange[exchange];
        if (inst == null)
            instances_by_exchange[exchange] = inst = ThinkorswimDataScheme.getInstance().
                getRecordByExchange(BookRecord.class, exchange);
        return inst;
    }


    /**
     * One slot per char below 0x80. Static initialization finishes before any static method can be
     * called from outside, so declaring this after the methods does not matter.
     */
    private static final BookRecord[] instances_by_exchange = new BookRecord[0x80];


    /**
     * Package-private, so instances are created only within this package. The exchange and
     * aggregation period are passed unchanged to DataRecordImpl.
     */
    BookRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
                    char exchange, long aggregation_period)
            {
        super(serial_id, MarketFieldRecord.BOOK, int_fields, obj_fields, exchange, aggregation_period);

        // Symbol is looked up among obj_fields. Every other field is looked up among int_fields,
        // including Price and Size, which the accessors read and write with getLong and setLong.
        id = getFieldIndex(int_fields, "ID", false);
        symbol = getFieldIndex(obj_fields, "Symbol", false);
        time = getFieldIndex(int_fields, "Time", false);
        type = getFieldIndex(int_fields, "Type", false);
        price = getFieldIndex(int_fields, "Price", false);
        size = getFieldIndex(int_fields, "Size", false);
        time_in_force = getFieldIndex(int_fields, "TimeInForce", false);
    }

    /**
     * Returns integer value of <b>"ID"</b> field represented by int32.
     *
     * @return integer value of "ID" field.
     * @see MarketFieldRecord#BOOK
     */
    public int getRawID            (RecordCursor cur) { return cur.getInt(id);                                 }

    /**
     * Sets integer value of <b>"ID"</b> field represented by int32. This method replaces integer value of the field.
     *
     * @see #getRawID(RecordCursor)
     * @see #getID(RecordCursor)
     * @see #setID(RecordCursor, int)
     * @see MarketFieldRecord#BOOK
     */
    public void setRawID           (RecordCursor cur, int raw_id) {   cur.setInt(id, raw_id);                      }

    /**
     * Returns integer value for <b>"ID"</b> field. This method delegates to
     * {@link #getRawID(RecordCursor) getRawID()}
     * method and returns its value as it is.
     *
     * @return integer value of "ID" field.
     * @see #getRawID(RecordCursor)
     * @see MarketFieldRecord#BOOK
     */
    public int getID               (RecordCursor cur) { return                   getRawID(cur);               }

    /**
     * Sets integer value for <b>"ID"</b> field. This method delegates to 
     * {@link #setRawID(RecordCursor, int) setRawID()} method passing value as it is.
     *
     * @see #getRawID(RecordCursor)
     * @see #getID(RecordCursor)
     * @see #setRawID(RecordCursor, int)
     * @see MarketFieldRecord#BOOK
     */
    public void setID              (RecordCursor cur, int id) {                setRawID(cur, id);        		 }  


    /**
     * Returns String value representation of <b>"Symbol"</b> field represented by String.
     *
     * @return String representation of "Symbol" field.
     * @see MarketFieldRecord#BOOK
     */
    public Object getRawSymbol         (RecordCursor cur) { return cur.getObj(symbol);	                 		            }

    /**
     * Sets String value representation of <b>"Symbol"</b> field represented by String. This method replaces value of the field.
     *
     * @see #getRawSymbol(RecordCursor)
     * @see #getSymbol(RecordCursor)
     * @see #setSymbol(RecordCursor, String)
     * @see MarketFieldRecord#BOOK
     */
    public void setRawSymbol           (RecordCursor cur, Object raw_symbol) {   cur.setObj(symbol, raw_symbol);    }

    /**
     * Returns String value representation for <b>"Symbol"</b> field. This is delegating method - returns String value
     * representation of Symbol field returned by String value, available through {@link #getRawSymbol(RecordCursor) getRawSymbol() } method.
     *
     * @return String representation of "Symbol" field.
     * @see #getRawSymbol(RecordCursor)
     * @see MarketFieldRecord#BOOK
     */
    public String getSymbol            (RecordCursor cur) { return                  (String) getRawSymbol(cur);        }

    /**
     * Sets String value representation for <b>"Symbol"</b> field. This is delegating method to convert String value to String representation of field for setting.
     * <br>It replaces String value of the field. Effective String value of this field can be retrieved by
     * {@link #getRawSymbol(RecordCursor) getRawSymbol()} and {@link #getSymbol(RecordCursor) getSymbol()} methods.
     *
     * @see #getRawSymbol(RecordCursor)
     * @see #getSymbol(RecordCursor)
     * @see #setRawSymbol(RecordCursor, Object)
     * @see MarketFieldRecord#BOOK
     */
    public void setSymbol              (RecordCursor cur, String symbol) {         setRawSymbol(cur, symbol);       } 


    /**
     * Returns integer value of <b>"Time"</b> field represented by int32.<p><b>&nbsp;&nbsp;&nbsp;&nbsp;Timestamp in seconds</b>
     *
     * @return integer value of "Time" field.
     * @see MarketFieldRecord#BOOK
     */
    public int getRawTime          (RecordCursor cur) { return cur.getInt(time);                               }

    /**
     * Sets integer value of <b>"Time"</b> field represented by int32. This method replaces integer value of the field.
     *
     * @see #getRawTime(RecordCursor)
     * @see #getTime(RecordCursor)
     * @see #setTime(RecordCursor, long)
     * @see MarketFieldRecord#BOOK
     */
    public void setRawTime         (RecordCursor cur, int raw_time) {   cur.setInt(time, raw_time);                 }

    /**
     * Returns long value of <b>"Time"</b> field represented in milliseconds. This is delegating method - returns long value of 
     * Time field computed from int value, available through {@link #getRawTime(RecordCursor) getRawTime() } method.
     *
     * @return long value of "Time" field.
     * @see #getRawTime(RecordCursor)
     * @see MarketFieldRecord#BOOK
     */
    public long getTime            (RecordCursor cur) { return                   getRawTime(cur) * 1000L;          }

    /**
     * Sets long value of <b>"Time"</b> field represented in milliseconds. This is delegating method to convert long value of field represented in milliseconds to value of field represented in seconds.<p>It replaces integer value of the field. Effective long value of this field can be retrieved by {@link #getRawTime(RecordCursor) getRawTime()} and {@link #getTime(RecordCursor) getTime()} methods.
     * @see #getRawTime(RecordCursor)
     * @see #getTime(RecordCursor)
     * @see #setRawTime(RecordCursor, int)
     * @see MarketFieldRecord#BOOK
     */
    public void setTime            (RecordCursor cur, long time) {       setRawTime(cur,(int) (time/1000));          }

    /**
     * Returns integer value of <b>"Type"</b> field represented by int32.
     *
     * @return integer value of "Type" field.
     * @see MarketFieldRecord#BOOK
     */
    public int getRawType          (RecordCursor cur) { return cur.getInt(type);                               }

    /**
     * Sets integer value of <b>"Type"</b> field represented by int32. This method replaces integer value of the field.
     *
     * @see #getRawType(RecordCursor)
     * @see #getType(RecordCursor)
     * @see #setType(RecordCursor, char)
     * @see MarketFieldRecord#BOOK
     */
    public void setRawType         (RecordCursor cur, int raw_type) { cur.setInt(type, raw_type);                    }

    /**
     * Returns char value of <b>"Type"</b> field. This is delegating method to present Type field as char converted from integer value of field.
     *
     * @return char value of "Type" field.
     * @see #getRawType(RecordCursor)
     * @see MarketFieldRecord#BOOK
     */
    public char getType            (RecordCursor cur) { return  (char) getRawType(cur);                        }

    /**
     * Sets char value of <b>"Type"</b> field. This is delegating method to convert char to integer value of field.<p>It replaces integer value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawType(RecordCursor) getRawType()} and {@link #getType(RecordCursor) getType()} methods.
     * @see #getRawType(RecordCursor)
     * @see #getType(RecordCursor)
     * @see #setRawType(RecordCursor, int)
     * @see MarketFieldRecord#BOOK
     */
    public void setType            (RecordCursor cur, char type) {             setRawType(cur, type);          }


    /**
     * Returns long value of <b>"Price"</b> field represented by WideDecimal.
     *
     * @return long value of "Price" field.
     * @see WideDecimal
     * @see MarketFieldRecord#BOOK
     */
    public long getRawPrice        (RecordCursor cur) { return     cur.getLong(price);                         }

    /**
     * Sets long value of <b>"Price"</b> field represented by WideDecimal. This method replaces long value of the field.
     *
     * @see #getRawPrice(RecordCursor)
     * @see #getPrice(RecordCursor)
     * @see #setPrice(RecordCursor, double)
     * @see MarketFieldRecord#BOOK
     */
    public void setRawPrice        (RecordCursor cur, long raw_price) {       cur.setLong(price, raw_price);                }

    /**
     * Returns double value of <b>"Price"</b> field represented by WideDecimal. This is delegating method - returns double value of Price field 
     * computed from long value, available through {@link #getRawPrice(RecordCursor) getRawPrice() } method.
     *
     * @return double value of "Price" field.
     * @see #getRawPrice(RecordCursor)
     * @see MarketFieldRecord#BOOK
     */
    public double getPrice         (RecordCursor cur) { return        WideDecimal.toDouble(getRawPrice(cur));     }

    /**
     * Sets double value of <b>"Price"</b> field represented by WideDecimal. This is delegating method to convert double value of field to WideDecimal.<p>It replaces long value of the field. Effective value of this field can be retrieved by {@link #getRawPrice(RecordCursor) getRawPrice()} and {@link #getPrice(RecordCursor) getPrice()} methods.
     * @see #getRawPrice(RecordCursor)
     * @see #getPrice(RecordCursor)
     * @see #setRawPrice(RecordCursor, long)
     * @see MarketFieldRecord#BOOK
     */
    public void setPrice           (RecordCursor cur, double price) {         setRawPrice(cur, WideDecimal.composeWide(price));                     }


    /**
     * Returns long value of <b>"Size"</b> field represented by WideDecimal.
     *
     * @return long value of "Size" field.
     * @see WideDecimal
     * @see MarketFieldRecord#BOOK
     */
    public long getRawSize         (RecordCursor cur) { return     cur.getLong(size);                          }

    /**
     * Sets long value of <b>"Size"</b> field represented by WideDecimal. This method replaces long value of the field.
     *
     * @see #getRawSize(RecordCursor)
     * @see #getSize(RecordCursor)
     * @see #setSize(RecordCursor, double)
     * @see MarketFieldRecord#BOOK
     */
    public void setRawSize         (RecordCursor cur, long raw_size) {        cur.setLong(size, raw_size);                  }

    /**
     * Returns double value of <b>"Size"</b> field represented by WideDecimal. This is delegating method - returns double value of Size field computed from long value, available through {@link #getRawSize(RecordCursor) getRawSize() } method.
     *
     * @return double value of "Size" field.
     * @see #getRawSize(RecordCursor)
     * @see MarketFieldRecord#BOOK
     */
    public double getSize          (RecordCursor cur) { return        WideDecimal.toDouble(getRawSize(cur));      }

    /**
     * Sets double value of <b>"Size"</b> field represented by WideDecimal. This is delegating method to convert double value of field to WideDecimal.<p>It replaces long value of the field. Effective value of this field can be retrieved by {@link #getRawSize(RecordCursor) getRawSize()} and {@link #getSize(RecordCursor) getSize()} methods.
     * @see #getRawSize(RecordCursor)
     * @see #getSize(RecordCursor)
     * @see #setRawSize(RecordCursor, long)
     * @see MarketFieldRecord#BOOK
     */
    public void setSize            (RecordCursor cur, double size) {          setRawSize(cur, WideDecimal.composeWide(size));                       }


    /**
     * Returns integer value of <b>"TimeInForce"</b> field represented by int32.
     *
     * @return integer value of "TimeInForce" field.
     * @see MarketFieldRecord#BOOK
     */
    public int getRawTimeInForce   (RecordCursor cur) { return cur.getInt(time_in_force);                       }

    /**
     * Sets integer value of <b>"TimeInForce"</b> field represented by int32. This method replaces integer value of the field.
     *
     * @see #getRawTimeInForce(RecordCursor)
     * @see #getTimeInForce(RecordCursor)
     * @see #setTimeInForce(RecordCursor, char)
     * @see MarketFieldRecord#BOOK
     */
    public void setRawTimeInForce  (RecordCursor cur, int raw_time_in_force) { cur.setInt(time_in_force, raw_time_in_force);}

    /**
     * Returns char value of <b>"TimeInForce"</b> field. This is delegating method to present TimeInForce field as char converted from integer value of field.
     *
     * @return char value of "TimeInForce" field.
     * @see #getRawTimeInForce(RecordCursor)
     * @see MarketFieldRecord#BOOK
     */
    public char getTimeInForce     (RecordCursor cur) { return  (char) getRawTimeInForce(cur);                  }

    /**
     * Sets char value of <b>"TimeInForce"</b> field. This is delegating method to convert char to integer value of field.<p>It replaces integer value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawTimeInForce(RecordCursor) getRawTimeInForce()} and {@link #getTimeInForce(RecordCursor) getTimeInForce()} methods.
     * @see #getRawTimeInForce(RecordCursor)
     * @see #getTimeInForce(RecordCursor)
     * @see #setRawTimeInForce(RecordCursor, int)
     * @see MarketFieldRecord#BOOK
     */
    public void setTimeInForce     (RecordCursor cur, char time_in_force) {    setRawTimeInForce(cur, time_in_force);        }


    /**
     * Double dispatch lets a visitor handle BOOK cursors through visitBookRecord without type
     * checks.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitBookRecord(this, cursor);
    }
}
