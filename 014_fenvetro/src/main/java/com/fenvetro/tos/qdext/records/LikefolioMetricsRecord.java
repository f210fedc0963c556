/*
 * Gives typed access to seven numeric metric fields of a record on a caller-supplied RecordCursor.
 * The constructor resolves every slot index once from the int field array. Four ratios and the
 * hourly average are stored as long values and converted to and from double through WideDecimal.
 * The two mention counts are plain ints that pass through unchanged. One cached instance from the
 * scheme serves all cursors, since it keeps only indexes and no per-row state.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class LikefolioMetricsRecord extends DataRecordImpl {

  /**
   * Each index field names a slot in int_fields, and the ratio and average slots are read through
   * getLong rather than getInt.
   */
  private final int hour_to_week_ratio;
  private final int day_to_week_ratio;

  private final int day_to_eight_weeks_ratio;
  private final int week_to_eight_weeks_ratio;

  private final int average_mentions_per_hour;

  private final int last_hour_mentions;
  private final int last_day_mentions;

  /**
   * Holds the scheme's record once getInstance has looked it up.
   */
  private static LikefolioMetricsRecord the_instance;

  public static LikefolioMetricsRecord getInstance() {
    LikefolioMetricsRecord inst = the_instance;
    if (inst == null)
      the_instance = inst = ThinkorswimDataScheme
          .getInstance().getRecord(LikefolioMetricsRecord.class);
    return inst;
  }

  /**
   * The super call tags the record with MarketFieldRecord.LIKEFOLIO_METRICS, and all seven names
   * are looked up in int_fields only.
   */
  LikefolioMetricsRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
      char exchange, long aggregation_period) {
    super(serial_id, MarketFieldRecord.LIKEFOLIO_METRICS, int_fields, obj_fields,
        exchange, aggregation_period);

    this.hour_to_week_ratio = getFieldIndex(int_fields, "HourToWeekRatio", false);
    this.day_to_week_ratio = getFieldIndex(int_fields, "DayToWeekRatio", false);

    this.day_to_eight_weeks_ratio = getFieldIndex(int_fields, "DayToEightWeeksRatio", false);
    this.week_to_eight_weeks_ratio = getFieldIndex(int_fields, "WeekToEightWeeksRatio", false);

    this.average_mentions_per_hour = getFieldIndex(int_fields, "AverageMentionsPerHour", false);

    this.last_hour_mentions = getFieldIndex(int_fields, "LastHourMentions", false);
    this.last_day_mentions = getFieldIndex(int_fields, "LastDayMentions", false);
  }

  // hour_to_week_ratio
  public long getRawHourToWeekRatio(RecordCursor cur) {
    // Returns the encoded long as stored, with no WideDecimal decoding, for callers that copy
    // values between cursors without conversion.
    return cur.getLong(hour_to_week_ratio);
  }

  public void setRawHourToWeekRatio(RecordCursor cur, long value) {
    cur.setLong(hour_to_week_ratio, value);
  }

  public double getHourToWeekRatio(RecordCursor cur) {
    return WideDecimal.toDouble(getRawHourToWeekRatio(cur));
  }

  public void setHourToWeekRatio(RecordCursor cur, double value) {
    // WideDecimal.composeWide encodes the double before storing it. A later getter returns the
    // decoded form of that encoding, which may differ from the double passed in.
    setRawHourToWeekRatio(cur, WideDecimal.composeWide(value));
  }

  // day_to_week_ratio
  public long getRawDayToWeekRatio(RecordCursor cur) {
    return cur.getLong(day_to_week_ratio);
  }

  public void setRawDayToWeekRatio(RecordCursor cur, long value) {
    cur.setLong(day_to_week_ratio, value);
  }

  public double getDayToWeekRatio(RecordCursor cur) {
    return WideDecimal.toDouble(getRawDayToWeekRatio(cur));
  }

  public void setDayToWeekRatio(RecordCursor cur, double value) {
    setRawDayToWeekRatio(cur, WideDecimal.composeWide(value));
  }

  // day_to_eight_weeks_ratio
  public long getRawDayToEightWeeksRatio(RecordCursor cur) {
    return cur.getLong(day_to_eight_weeks_ratio);
  }

  public void setRawDayToEightWeeksRatio(RecordCursor cur, long value) {
    cur.setLong(day_to_eight_weeks_ratio, value);
  }

  public double getDayToEightWeeksRatio(RecordCursor cur) {
    return WideDecimal.toDouble(getRawDayToEightWeeksRatio(cur));
  }

  public void setDayToEightWeeksRatio(RecordCursor cur, double value) {
    setRawDayToEightWeeksRatio(cur, WideDecimal.composeWide(value));
  }

  /**
   * Same raw, decoded and encoded pattern as the other ratios, over the week-to-eight-weeks slot.
   */
  public long getRawWeekToEightWeeksRatio(RecordCursor cur) {
    return cur.getLong(week_to_eight_weeks_ratio);
  }

  public void setRawWeekToEightWeeksRatio(RecordCursor cur, long value) {
    cur.setLong(week_to_eight_weeks_ratio, value);
  }

  public double getWeekToEightWeeksRatio(RecordCursor cur) {
    return WideDecimal.toDouble(getRawWeekToEightWeeksRatio(cur));
  }

  public void setWeekToEightWeeksRatio(RecordCursor cur, double value) {
    setRawWeekToEightWeeksRatio(cur, WideDecimal.composeWide(value));
  }

  // average_mentions_per_hour
  public long getRawAverageMentionsPerHour(RecordCursor cur) {
    // The average is kept in the same long encoding as the ratios, not as an int count.
    return cur.getLong(average_mentions_per_hour);
  }

  public void setRawAverageMentionsPerHour(RecordCursor cur, long value) {
    cur.setLong(average_mentions_per_hour, value);
  }

  public double getAverageMentionsPerHour(RecordCursor cur) {
    return WideDecimal.toDouble(getRawAverageMentionsPerHour(cur));
  }

  public void setAverageMentionsPerHour(RecordCursor cur, double value) {
    setRawAverageMentionsPerHour(cur, WideDecimal.composeWide(value));
  }

  // last_hour_mentions
  public int getRawLastHourMentions(RecordCursor cur) {
    // Mention counts use a 32-bit int slot, so no decimal conversion applies.
    return cur.getInt(last_hour_mentions);
  }

  public void setRawLastHourMentions(RecordCursor cur, int value) {
    cur.setInt(last_hour_mentions, value);
  }

  public int getLastHourMentions(RecordCursor cur) {
    // Returns the raw int unchanged; this getter and getRawLastHourMentions give the same value.
    return getRawLastHourMentions(cur);
  }

  public void setLastHourMentions(RecordCursor cur, int value) {
    setRawLastHourMentions(cur, value);
  }

  // last_day_mentions
  public int getRawLastDayMentions(RecordCursor cur) {
    return cur.getInt(last_day_mentions);
  }

  public void setRawLastDayMentions(RecordCursor cur, int value) {
    cur.setInt(last_day_mentions, value);
  }

  public int getLastDayMentions(RecordCursor cur) {
    // Same plain int pass-through as the last-hour count.
    return getRawLastDayMentions(cur);
  }

  public void setLastDayMentions(RecordCursor cur, int value) {
    setRawLastDayMentions(cur, value);
  }

  @Override
  public void accept(IRecordVisitor visitor, RecordCursor cursor) {
    // Routes to the visitor's metrics handler with the current cursor.
    visitor.visitLikefolioMetricsRecord(this, cursor);
  }
}
