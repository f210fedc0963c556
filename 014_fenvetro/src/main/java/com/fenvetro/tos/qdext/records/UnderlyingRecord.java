/*
 * Describes the "Underlying" record of the market data scheme and gives typed access to its fields
 * through a RecordCursor. The constructor resolves each field name to a slot index once. Every
 * accessor then reads or writes that slot on whatever cursor it is given, so one record instance
 * serves all cursors. The object field is held in a Marshalled wrapper and the numeric fields as
 * long WideDecimal values, each with a raw pair and a converting pair built on it.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.util.WideDecimal;

/**
 * UnderlyingRecord provides access to the different item fields of the "Underlying" record.
 */
public final class UnderlyingRecord extends DataRecordImpl {
    /**
     * Slot indices into the cursor's object and int field arrays, fixed by the constructor from
     * the field names passed to getFieldIndex.
     */
    private final int volatility_container;
    private final int put_call_ratio;
    private final int call_volume_index;
    private final int put_volume_index;
    private final int option_volume_index;
    private final int strength_meter_price;

    /**
     * Holds the scheme's record after the first getInstance call, so later calls skip the scheme
     * lookup.
     */
    private static UnderlyingRecord the_instance;

    public static UnderlyingRecord getInstance() {
        UnderlyingRecord inst = the_instance;
        if (inst == null) {
            the_instance = inst =
                    ThinkorswimDataScheme.getInstance().getRecord(UnderlyingRecord.class);
        }
        return inst;
    }

    /**
     * For exchange chars below 128 the result is cached in instances_by_exchange at the char's
     * code, so 'Q' uses slot 81. Chars of 128 and above have no slot, so every such call asks the
     * scheme again.
     */
    public static UnderlyingRecord getInstanceByExchange(char exchange) {
        if (((int)exchange) >= 128) {
                return ThinkorswimDataScheme.getInstance().getRecordByExchange(UnderlyingRecord.class, exchange);
        } else {
            UnderlyingRecord inst = instances_by_exchange[(int)exchange];
            if (inst == null) {
                instances_by_exchange[(int)exchange] = inst =
                        ThinkorswimDataScheme.getInstance().getRecordByExchange(UnderlyingRecord.class, exchange);
            }
            return inst;
        }
    }

    private final static UnderlyingRecord[] instances_by_exchange = new UnderlyingRecord[128];

    /**
     * Passes the UNDERLYING market field kind and both field arrays to DataRecordImpl, then looks
     * up the six field indices by name; the accessors below rely on these names matching the
     * scheme's fields.
     */
    UnderlyingRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
                     long aggregation_period) {
        super(serial_id, MarketFieldRecord.UNDERLYING, int_fields, obj_fields, exchange, aggregation_period);
        volatility_container = getFieldIndex(obj_fields, "VolatilityContainer", false);
        put_call_ratio = getFieldIndex(int_fields, "PutCallRatio", false);
        call_volume_index = getFieldIndex(int_fields, "CallVolumeIndex", false);
        put_volume_index = getFieldIndex(int_fields, "PutVolumeIndex", false);
        option_volume_index = getFieldIndex(int_fields, "OptionVolumeIndex", false);
        strength_meter_price = getFieldIndex(int_fields, "StrengthMeterPrice", false);
    }

    /**
     * Returns the stored object as is, still inside its Marshalled wrapper if it was set through
     * setVolatilityContainer.
     */
    public Object getRawVolatilityContainer(RecordCursor cur) {
        return cur.getObj(volatility_container);
    }

    public void setRawVolatilityContainer(RecordCursor cur, Object value) {
        cur.setObj(volatility_container, value);
    }

    /**
     * Unwraps the Marshalled value and casts it, so a stored object that is not a
     * VolatilityContainer fails here with ClassCastException.
     */
    public VolatilityContainer getVolatilityContainer(RecordCursor cur) {
        return (VolatilityContainer) Marshalled.unwrap(getRawVolatilityContainer(cur));
    }

    public void setVolatilityContainer(RecordCursor cur, VolatilityContainer value) {
        setRawVolatilityContainer(cur, Marshalled.forObject(value));
    }

    /**
     * The raw value is the long WideDecimal encoding kept in the int field slot; the double
     * accessors convert to and from it through WideDecimal.
     */
    public long getRawPutCallRatio(RecordCursor cur) {
        return cur.getLong(put_call_ratio);
    }

    public void setRawPutCallRatio(RecordCursor cur, long value) {
        cur.setLong(put_call_ratio, value);
    }

    public double getPutCallRatio(RecordCursor cur) {
        return WideDecimal.toDouble(getRawPutCallRatio(cur));
    }

    public void setPutCallRatio(RecordCursor cur, double value) {
        setRawPutCallRatio(cur, WideDecimal.composeWide(value));
    }

    public long getRawCallVolumeIndex(RecordCursor cur) {
        return cur.getLong(call_volume_index);
    }

    public void setRawCallVolumeIndex(RecordCursor cur, long value) {
        cur.setLong(call_volume_index, value);
    }

    public double getCallVolumeIndex(RecordCursor cur) {
        return WideDecimal.toDouble(getRawCallVolumeIndex(cur));
    }

    public void setCallVolumeIndex(RecordCursor cur, double value) {
        setRawCallVolumeIndex(cur, WideDecimal.composeWide(value));
    }

    public long getRawPutVolumeIndex(RecordCursor cur) {
        return cur.getLong(put_volume_index);
    }

    public void setRawPutVolumeIndex(RecordCursor cur, long value) {
        cur.setLong(put_volume_index, value);
    }

    public double getPutVolumeIndex(RecordCursor cur) {
        return WideDecimal.toDouble(getRawPutVolumeIndex(cur));
    }

    public void setPutVolumeIndex(RecordCursor cur, double value) {
        setRawPutVolumeIndex(cur, WideDecimal.composeWide(value));
    }

    public long getRawOptionVolumeIndex(RecordCursor cur) {
        return cur.getLong(option_volume_index);
    }

    public void setRawOptionVolumeIndex(RecordCursor cur, long value) {
        cur.setLong(option_volume_index, value);
    }

    public double getOptionVolumeIndex(RecordCursor cur) {
        return WideDecimal.toDouble(getRawOptionVolumeIndex(cur));
    }

    public void setOptionVolumeIndex(RecordCursor cur, double value) {
        setRawOptionVolumeIndex(cur, WideDecimal.composeWide(value));
    }

    public long getRawStrengthMeterPrice(RecordCursor cur) {
        return cur.getLong(strength_meter_price);
    }

    public void setRawStrengthMeterPrice(RecordCursor cur, long value) {
        cur.setLong(strength_meter_price, value);
    }

    public double getStrengthMeterPrice(RecordCursor cur) {
        return WideDecimal.toDouble(getRawStrengthMeterPrice(cur));
    }

    public void setStrengthMeterPrice(RecordCursor cur, double value) {
        setRawStrengthMeterPrice(cur, WideDecimal.composeWide(value));
    }

    /**
     * Double dispatch: calls the visitor's visitUnderlyingRecord with this record and the same
     * cursor.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitUnderlyingRecord(this, cursor);
    }
}
