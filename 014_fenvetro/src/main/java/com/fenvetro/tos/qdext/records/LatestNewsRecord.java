/*
 * Gives typed read and write access to a news record's three fields on any RecordCursor the caller
 * passes in. The constructor resolves each field's slot index once, and every accessor then works
 * on that slot of the given cursor. The time is kept as whole seconds in an int slot and exposed
 * as milliseconds. Code and title are object slots exposed as String.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class LatestNewsRecord extends DataRecordImpl {

  /**
   * Slot index resolved by the constructor; each time accessor reads or writes this slot.
   */
  private final int latest_news_time;
  private final int latest_news_code;
  private final int latest_news_title;

  private static LatestNewsRecord the_instance;

  /**
   * The first call asks the scheme for its registered instance and caches it in the_instance;
   * later calls return the cached object.
   */
  public static LatestNewsRecord getInstance() {
    LatestNewsRecord inst = the_instance;
    if (inst == null)
      the_instance = inst = ThinkorswimDataScheme
          .getInstance().getRecord(LatestNewsRecord.class);
    return inst;
  }

  /**
   * The super call tags the record with MarketFieldRecord.LATEST_NEWS, and then the three names
   * are resolved against the field arrays that were passed in.
   */
  LatestNewsRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
      char exchange, long aggregation_period) {
    super(serial_id, MarketFieldRecord.LATEST_NEWS, int_fields, obj_fields,
        exchange, aggregation_period);
    this.latest_news_time = getFieldIndex(int_fields, "LatestNewsTime", false);
    this.latest_news_code = getFieldIndex(obj_fields, "LatestNewsCode", false);
    this.latest_news_title = getFieldIndex(obj_fields, "LatestNewsTitle", false);
  }

  public int getRawLatestNewsTime(RecordCursor cur) {
    return cur.getInt(latest_news_time);
  }

  public void setRawLatestNewsTime(RecordCursor cur, int value) {
    cur.setInt(latest_news_time, value);
  }

  // raw value is stored in seconds
  public long getLatestNewsTime(RecordCursor cur) {
    // Multiplying by 1000L widens to long before the multiply, so the int never overflows; a raw
    // 90 gives 90000.
    return getRawLatestNewsTime(cur) * 1000L;
  }

  public void setLatestNewsTime(RecordCursor cur, long value) {
    // Integer division truncates toward zero, so 1999 ms is stored as 1 s and the millisecond part
    // is lost. Results outside the int range keep only their low 32 bits after the cast.
    setRawLatestNewsTime(cur, (int)(value / 1000L));
  }

  public Object getRawLatestNewsCode(RecordCursor cur) {
    return cur.getObj(latest_news_code);
  }

  public void setRawLatestNewsCode(RecordCursor cur, Object value) {
    cur.setObj(latest_news_code, value);
  }

  public String getLatestNewsCode(RecordCursor cur) {
    // The cast throws ClassCastException if a non-String was stored through setRawLatestNewsCode.
    return (String) getRawLatestNewsCode(cur);
  }

  public void setLatestNewsCode(RecordCursor cur, String value) {
    setRawLatestNewsCode(cur, value);
  }

  public Object getRawLatestNewsTitle(RecordCursor cur) {
    return cur.getObj(latest_news_title);
  }

  public void setRawLatestNewsTitle(RecordCursor cur, Object value) {
    cur.setObj(latest_news_title, value);
  }

  public String getLatestNewsTitle(RecordCursor cur) {
    return (String) getRawLatestNewsTitle(cur);
  }

  public void setLatestNewsTitle(RecordCursor cur, String value) {
    setRawLatestNewsTitle(cur, value);
  }

  @Override
  public void accept(IRecordVisitor visitor, RecordCursor cursor) {
    // Double dispatch lets the visitor pick its news-specific handler without an instanceof check.
    visitor.visitLatestNewsRecord(this, cursor);
  }
}
