package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;

/**
 * Public interface to access fields of candle records such as {@link CandleRecord}.
 * <p>This interface provides a base set of methods to access fields of record. It can be used to write records processing algorithms
 * independently of the concrete record class.
 *
 * @see CandleRecord
 */
public interface BaseCandleRecord extends ThinkorswimDataRecord {
    /**
     * Returns integer value (not null) of <b>"Time"</b> field represented by int32.<p><b>&nbsp;&nbsp;&nbsp;&nbsp;Timestamp in seconds</b>
     *
     * @return not null value of "Time" field.
     * @see MarketFieldRecord#CANDLE
     */
    int getRawTime(RecordCursor cur);

    /**
     * Sets integer not null value of <b>"Time"</b> field represented by int32. This method replaces integer value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawTime(RecordCursor) getRawTime()} and {@link #getTime(RecordCursor) getTime()} methods.
     * @see #getRawTime(RecordCursor)
     * @see #getTime(RecordCursor)
     * @see #setTime(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawTime(RecordCursor cur, int raw_time);

    /**
     * Returns long value of <b>"Time"</b> field represented in milliseconds. This is delegating method - returns long value of 
     * Time field computed from int value, available through {@link #getRawTime(RecordCursor) getRawTime() } method.
     *
     * @return long value of "Time" field.
     * @see #getRawTime(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    long getTime(RecordCursor cur);

    /**
     * Sets long value of <b>"Time"</b> field represented in milliseconds. This is delegating method to set long value - saved as 
     * int value through {@link #setRawTime(RecordCursor, int) setRawTime()} method after computing.<p>It replaces integer value of the field. Effective value of this field can be retrieved by {@link #getRawTime(RecordCursor) getRawTime()} 
     * and {@link #getTime(RecordCursor) getTime()} methods.
     * @see #getRawTime(RecordCursor)
     * @see #getTime(RecordCursor)
     * @see #setRawTime(RecordCursor, int)
     * @see MarketFieldRecord#CANDLE
     */
    void setTime(RecordCursor cur, long time);

    /**
     * Returns integer value (not null) of <b>"Sequence"</b> field represented by int32.
     *
     * @return not null value of "Sequence" field.
     * @see MarketFieldRecord#CANDLE
     */
    int getRawSequence(RecordCursor cur);

    /**
     * Sets integer not null value of <b>"Sequence"</b> field represented by int32. This method replaces integer value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawSequence(RecordCursor) getRawSequence()} and {@link #getSequence(RecordCursor) getSequence()} methods.
     * @see #getRawSequence(RecordCursor)
     * @see #getSequence(RecordCursor)
     * @see #setSequence(RecordCursor, int)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawSequence(RecordCursor cur, int raw_sequence);

    /**
     * Returns integer value (not null) of <b>"Sequence"</b> field represented by int32. This is delegating method - returns integer value of 
     * Sequence field, available through {@link #getRawSequence(RecordCursor) getRawSequence() } method.
     *
     * @return integer value of "Sequence" field.
     * @see #getRawSequence(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    int getSequence(RecordCursor cur);

    /**
     * Sets integer not null value of <b>"Sequence"</b> field represented by int32. This is delegating method to set integer value 
     * through {@link #setRawSequence(RecordCursor, int) setRawSequence()} method.<p>It replaces integer value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawSequence(RecordCursor) getRawSequence()} 
     * and {@link #getSequence(RecordCursor) getSequence()} methods.
     * @see #getRawSequence(RecordCursor)
     * @see #getSequence(RecordCursor)
     * @see #setRawSequence(RecordCursor, int)
     * @see MarketFieldRecord#CANDLE
     */
    void setSequence(RecordCursor cur, int sequence);

    /**
     * Returns long value of <b>"Open"</b> field represented by WideDecimal.
     *
     * @return long value of "Open" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawOpen(RecordCursor cur);

    /**
     * Sets long value of <b>"Open"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawOpen(RecordCursor) getRawOpen()} and {@link #getOpen(RecordCursor) getOpen()} methods.
     * @see #getRawOpen(RecordCursor)
     * @see #getOpen(RecordCursor)
     * @see #setOpen(RecordCursor, double)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawOpen(RecordCursor cur, long raw_open);

    /**
     * Returns double value (not null) of <b>"Open"</b> field represented by WideDecimal. This is delegating method - returns 
     * double value of Open field computed from long value, available through {@link #getRawOpen(RecordCursor) getRawOpen() } method.
     *
     * @return double value of "Open" field.
     * @see #getRawOpen(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    double getOpen(RecordCursor cur);

    /**
     * Sets double not null value of <b>"Open"</b> field represented by WideDecimal. This is delegating method to set double value - saved as 
     * long value through {@link #setRawOpen(RecordCursor, long) setRawOpen()} method after computing.<p>It replaces long value of the field. Effective value of this field can be retrieved by {@link #getRawOpen(RecordCursor) getRawOpen()} and {@link #getOpen(RecordCursor) getOpen()} methods.
     * @see #getRawOpen(RecordCursor)
     * @see #getOpen(RecordCursor)
     * @see #setRawOpen(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setOpen(RecordCursor cur, double open);

    /**
     * Returns long value of <b>"High"</b> field represented by WideDecimal.
     *
     * @return long value of "High" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawHigh(RecordCursor cur);

    /**
     * Sets long value of <b>"High"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawHigh(RecordCursor) getRawHigh()} and {@link #getHigh(RecordCursor) getHigh()} methods.
     * @see #getRawHigh(RecordCursor)
     * @see #getHigh(RecordCursor)
     * @see #setHigh(RecordCursor, double)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawHigh(RecordCursor cur, long raw_high);

    /**
     * Returns double value (not null) of <b>"High"</b> field represented by WideDecimal. This is delegating method - returns 
     * double value of High field computed from long value, available through {@link #getRawHigh(RecordCursor) getRawHigh() } method.
     *
     * @return double value of "High" field.
     * @see #getRawHigh(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    double getHigh(RecordCursor cur);

    /**
     * Sets double not null value of <b>"High"</b> field represented by WideDecimal. This is delegating method to set double value - saved as 
     * long value through {@link #setRawHigh(RecordCursor, long) setRawHigh()} method after computing.<p>It replaces long value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawHigh(RecordCursor) getRawHigh()} 
     * and {@link #getHigh(RecordCursor) getHigh()} methods.
     * @see #getRawHigh(RecordCursor)
     * @see #getHigh(RecordCursor)
     * @see #setRawHigh(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setHigh(RecordCursor cur, double high);

    /**
     * Returns long value of <b>"Low"</b> field represented by WideDecimal.
     *
     * @return long value of "Low" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawLow(RecordCursor cur);

    /**
     * Sets long value of <b>"Low"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawLow(RecordCursor) getRawLow()} and {@link #getLow(RecordCursor) getLow()} methods.
     * @see #getRawLow(RecordCursor)
     * @see #getLow(RecordCursor)
     * @see #setLow(RecordCursor, double)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawLow(RecordCursor cur, long raw_low);

    /**
     * Returns double value (not null) of <b>"Low"</b> field represented by WideDecimal. This is delegating method - returns 
     * double value of Low field computed from long value, available through {@link #getRawLow(RecordCursor) getRawLow() } method.
     *
     * @return double value of "Low" field.
     * @see #getRawLow(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    double getLow(RecordCursor cur);

    /**
     * Sets double not null value of <b>"Low"</b> field represented by WideDecimal. This is delegating method to set double value - saved as 
     * long value through {@link #setRawLow(RecordCursor, long) setRawLow()} method after computing.<p>It replaces long value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawLow(RecordCursor) getRawLow()} 
     * and {@link #getLow(RecordCursor) getLow()} methods.
     * @see #getRawLow(RecordCursor)
     * @see #getLow(RecordCursor)
     * @see #setRawLow(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setLow(RecordCursor cur, double low);

    /**
     * Returns long value of <b>"Close"</b> field represented by WideDecimal.
     *
     * @return long value of "Close" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawClose(RecordCursor cur);

    /**
     * Sets long value of <b>"Close"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawClose(RecordCursor) getRawClose()} and {@link #getClose(RecordCursor) getClose()} methods.
     * @see #getRawClose(RecordCursor)
     * @see #getClose(RecordCursor)
     * @see #setClose(RecordCursor, double)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawClose(RecordCursor cur, long raw_close);

    /**
     * Returns double value (not null) of <b>"Close"</b> field represented by WideDecimal. This is delegating method - returns 
     * double value of Close field computed from long value, available through {@link #getRawClose(RecordCursor) getRawClose() } method.
     *
     * @return double value of "Close" field.
     * @see #getRawClose(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    double getClose(RecordCursor cur);

    /**
     * Sets double not null value of <b>"Close"</b> field represented by WideDecimal. This is delegating method to set double value - saved as 
     * long value through {@link #setRawClose(RecordCursor, long) setRawClose()} method after computing.<p>It replaces long value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawClose(RecordCursor) getRawClose()} 
     * and {@link #getClose(RecordCursor) getClose()} methods.
     * @see #getRawClose(RecordCursor)
     * @see #getClose(RecordCursor)
     * @see #setRawClose(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setClose(RecordCursor cur, double close);

    /**
     * Returns long value of <b>"Volume"</b> field represented by WideDecimal.
     *
     * @return long value of "Volume" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawVolume(RecordCursor cur);

    /**
     * Sets long value of <b>"Volume"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawVolume(RecordCursor) getRawVolume()} and {@link #getVolume(RecordCursor) getVolume()} methods.
     * @see #getRawVolume(RecordCursor)
     * @see #getVolume(RecordCursor)
     * @see #setVolume(RecordCursor, double)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawVolume(RecordCursor cur, long raw_volume);

    /**
     * Returns double value (not null) of <b>"Volume"</b> field represented by WideDecimal. This is delegating method - returns 
     * double value of Volume field computed from long value, available through {@link #getRawVolume(RecordCursor) getRawVolume() } method.
     *
     * @return double value of "Volume" field.
     * @see #getRawVolume(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    double getVolume(RecordCursor cur);

    /**
     * Sets double not null value of <b>"Volume"</b> field represented by WideDecimal. This is delegating method to set double value - saved as 
     * long value through {@link #setRawVolume(RecordCursor, long) setRawVolume()} method after computing.<p>It replaces long value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawVolume(RecordCursor) getRawVolume()} 
     * and {@link #getVolume(RecordCursor) getVolume()} methods.
     * @see #getRawVolume(RecordCursor)
     * @see #getVolume(RecordCursor)
     * @see #setRawVolume(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setVolume(RecordCursor cur, double volume);

    /**
     * Returns long value of <b>"ImpVolatility"</b> field represented by WideDecimal.
     *
     * @return long value of "ImpVolatility" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawImpVolatility(RecordCursor cur);

    /**
     * Sets long value of <b>"ImpVolatility"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawImpVolatility(RecordCursor) getRawImpVolatility()} and {@link #getImpVolatility(RecordCursor) getImpVolatility()} methods.
     * @see #getRawImpVolatility(RecordCursor)
     * @see #getImpVolatility(RecordCursor)
     * @see #setImpVolatility(RecordCursor, double)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawImpVolatility(RecordCursor cur, long raw_imp_volatility);

    /**
     * Returns double value (not null) of <b>"ImpVolatility"</b> field represented by WideDecimal. This is delegating method - returns 
     * double value of ImpVolatility field computed from long value, available through {@link #getRawImpVolatility(RecordCursor) getRawImpVolatility() } method.
     *
     * @return double value of "ImpVolatility" field.
     * @see #getRawImpVolatility(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    double getImpVolatility(RecordCursor cur);

    /**
     * Sets double not null value of <b>"ImpVolatility"</b> field represented by WideDecimal. This is delegating method to set double value - saved as 
     * long value through {@link #setRawImpVolatility(RecordCursor, long) setRawImpVolatility()} method after computing.<p>It replaces long value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawImpVolatility(RecordCursor) getRawImpVolatility()} 
     * and {@link #getImpVolatility(RecordCursor) getImpVolatility()} methods.
     * @see #getRawImpVolatility(RecordCursor)
     * @see #getImpVolatility(RecordCursor)
     * @see #setRawImpVolatility(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setImpVolatility(RecordCursor cur, double imp_volatility);

    /**
     * Returns long value of <b>"VWAP"</b> field represented by WideDecimal.
     *
     * @return long value of "VWAP" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawVWAP(RecordCursor cur);

    /**
     * Sets long value of <b>"VWAP"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawVWAP(RecordCursor) getRawVWAP()} and {@link #getVWAP(RecordCursor) getVWAP()} methods.
     * @see #getRawVWAP(RecordCursor)
     * @see #getVWAP(RecordCursor)
     * @see #setVWAP(RecordCursor, double)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawVWAP(RecordCursor cur, long raw_vwap);

    /**
     * Returns double value (not null) of <b>"VWAP"</b> field represented by WideDecimal. This is delegating method - returns 
     * double value of VWAP field computed from long value, available through {@link #getRawVWAP(RecordCursor) getRawVWAP() } method.
     *
     * @return double value of "VWAP" field.
     * @see #getRawVWAP(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    double getVWAP(RecordCursor cur);

    /**
     * Sets double not null value of <b>"VWAP"</b> field represented by WideDecimal. This is delegating method to set double value - saved as 
     * long value through {@link #setRawVWAP(RecordCursor, long) setRawVWAP()} method after computing.<p>It replaces long value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawVWAP(RecordCursor) getRawVWAP()} 
     * and {@link #getVWAP(RecordCursor) getVWAP()} methods.
     * @see #getRawVWAP(RecordCursor)
     * @see #getVWAP(RecordCursor)
     * @see #setRawVWAP(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setVWAP(RecordCursor cur, double vwap);

    /**
     * Returns long value of <b>"Count"</b> field represented by WideDecimal.
     *
     * @return long value of "Count" field.
     * @see WideDecimal
     * @see MarketFieldRecord#CANDLE
     */
    long getRawCount(RecordCursor cur);

    /**
     * Sets long value of <b>"Count"</b> field represented by WideDecimal. This method replaces long value of the field.
     * <br>Effective value of this field can be retrieved by {@link #getRawCount(RecordCursor) getRawCount()} and {@link #getCount(RecordCursor) getCount()} methods.
     * @see #getRawCount(RecordCursor)
     * @see #getCount(RecordCursor)
     * @see #setCount(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setRawCount(RecordCursor cur, long raw_count);

    /**
     * Returns long value (not null) of <b>"Count"</b> field represented by WideDecimal. This is delegating method - returns 
     * long value of Count field computed from long value, available through {@link #getRawCount(RecordCursor) getRawCount() } method.
     *
     * @return long value of "Count" field.
     * @see #getRawCount(RecordCursor)
     * @see MarketFieldRecord#CANDLE
     */
    long getCount(RecordCursor cur);

    /**
     * Sets long not null value of <b>"Count"</b> field represented by WideDecimal. This is delegating method to set long value - saved as 
     * long value through {@link #setRawCount(RecordCursor, long) setRawCount()} method after computing.<p>It replaces long value of the field. 
     * Effective value of this field can be retrieved by {@link #getRawCount(RecordCursor) getRawCount()} 
     * and {@link #getCount(RecordCursor) getCount()} methods.
     * @see #getRawCount(RecordCursor)
     * @see #getCount(RecordCursor)
     * @see #setRawCount(RecordCursor, long)
     * @see MarketFieldRecord#CANDLE
     */
    void setCount(RecordCursor cur, long count);
    
}
