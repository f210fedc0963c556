/*
 * Gives typed access to the margin-parameter fields of a record on a caller-supplied RecordCursor,
 * with every slot index resolved once from int_fields in the constructor. The fields use three
 * storage forms. Rates, loans and multipliers are longs encoded and decoded through WideDecimal.
 * MaxBorrowAmount is a plain int. The four flags are ints read as booleans. Each field has raw
 * accessors that touch the cursor directly and typed accessors that convert on top of them, so a
 * typed setter followed by the raw getter shows the stored encoding. The scheme's single cached
 * instance serves every cursor, since it holds only indexes.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class MarginParametersRecord extends DataRecordImpl {

  /**
   * Rate, loan and options-rate indexes point at slots accessed as long and converted through
   * WideDecimal.
   */
  private final int initial_rate;
  private final int normal_maintenance_rate;
  private final int lower_maintenance_rate;
  private final int middle_maintenance_rate;
  private final int upper_maintenance_rate;
  private final int max_long_loan;
  private final int max_short_loan;
  private final int options_rate_a;
  private final int options_rate_b;

  /**
   * Unlike the other amounts, this slot is a plain int and is never decimal-encoded.
   */
  private final int max_borrow_amount;

  /**
   * The four flag indexes name int slots where zero means false and any other value means true.
   */
  private final int is_htb_indicator;
  private final int is_marginable;
  private final int d_t_b_p_multiplier;
  private final int e_t_f_multiplier;
  private final int is_commission_free_etf;
  private final int is30_days_non_marginable;

  /**
   * Borrow rate uses the same WideDecimal long form as the other rates.
   */
  private final int borrow_rate;

  /**
   * Filled lazily by getInstance from the scheme's registry.
   */
  private static MarginParametersRecord the_instance;

  /**
   * Looks the record up in ThinkorswimDataScheme on the first call and returns the cached object
   * on later calls.
   */
  public static MarginParametersRecord getInstance() {
    MarginParametersRecord inst = the_instance;
    if (inst == null)
      the_instance = inst = ThinkorswimDataScheme
          .getInstance().getRecord(MarginParametersRecord.class);
    return inst;
  }

  /**
   * Package-private, so instances are expected to come from the scheme rather than direct
   * construction.
   */
  MarginParametersRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
      char exchange, long aggregation_period) {
    // MarketFieldRecord.MARGIN_PARAMETERS identifies this record to the superclass.
    super(serial_id, MarketFieldRecord.MARGIN_PARAMETERS, int_fields, obj_fields,
        exchange, aggregation_period);
    // Every lookup, the flags included, searches int_fields; obj_fields is only passed to super.
    this.initial_rate = getFieldIndex(int_fields, "InitialRate", false);
    this.normal_maintenance_rate = getFieldIndex(int_fields, "NormalMaintenanceRate",
        false);
    this.lower_maintenance_rate = getFieldIndex(int_fields, "LowerMaintenanceRate",
        false);
    this.middle_maintenance_rate = getFieldIndex(int_fields, "MiddleMaintenanceRate",
        false);
    this.upper_maintenance_rate = getFieldIndex(int_fields, "UpperMaintenanceRate",
        false);
    this.max_long_loan = getFieldIndex(int_fields, "MaxLongLoan", false);
    this.max_short_loan = getFieldIndex(int_fields, "MaxShortLoan", false);
    this.options_rate_a = getFieldIndex(int_fields, "OptionsRateA", false);
    this.options_rate_b = getFieldIndex(int_fields, "OptionsRateB", false);
    this.max_borrow_amount = getFieldIndex(int_fields, "MaxBorrowAmount", false);
    this.is_htb_indicator = getFieldIndex(int_fields, "IsHtbIndicator", false);
    this.is_marginable = getFieldIndex(int_fields, "IsMarginable", false);
    this.d_t_b_p_multiplier = getFieldIndex(int_fields, "DTBPMultiplier", false);
    this.e_t_f_multiplier = getFieldIndex(int_fields, "ETFMultiplier", false);
    this.is_commission_free_etf = getFieldIndex(int_fields, "IsCommissionFreeEtf",
        false);
    this.is30_days_non_marginable = getFieldIndex(int_fields, "Is30DaysNonMarginable",
        false);
    this.borrow_rate = getFieldIndex(int_fields, "BorrowRate", false);
  }

  // initial_rate
  public long getRawInitialRate(RecordCursor cur) {
    // Raw access returns the encoded long without decoding it.
    return cur.getLong(initial_rate);
  }

  public void setRawInitialRate(RecordCursor cur, long value) {
    cur.setLong(initial_rate, value);
  }

  public double getInitialRate(RecordCursor cur) {
    return WideDecimal.toDouble(getRawInitialRate(cur));
  }

  public void setInitialRate(RecordCursor cur, double value) {
    // Encodes with WideDecimal.composeWide and writes the encoded value through the raw setter.
    setRawInitialRate(cur, WideDecimal.composeWide(value));
  }

  // normal_maintenance_rate
  public long getRawNormalMaintenanceRate(RecordCursor cur) {
    return cur.getLong(normal_maintenance_rate);
  }

  public void setRawNormalMaintenanceRate(RecordCursor cur, long value) {
    cur.setLong(normal_maintenance_rate, value);
  }

  public double getNormalMaintenanceRate(RecordCursor cur) {
    return WideDecimal.toDouble(getRawNormalMaintenanceRate(cur));
  }

  public void setNormalMaintenanceRate(RecordCursor cur, double value) {
    setRawNormalMaintenanceRate(cur, WideDecimal.composeWide(value));
  }

  // lower_maintenance_rate
  public long getRawLowerMaintenanceRate(RecordCursor cur) {
    return cur.getLong(lower_maintenance_rate);
  }

  public void setRawLowerMaintenanceRate(RecordCursor cur, long value) {
    cur.setLong(lower_maintenance_rate, value);
  }

  public double getLowerMaintenanceRate(RecordCursor cur) {
    return WideDecimal.toDouble(getRawLowerMaintenanceRate(cur));
  }

  public void setLowerMaintenanceRate(RecordCursor cur, double value) {
    setRawLowerMaintenanceRate(cur, WideDecimal.composeWide(value));
  }

  // middle_maintenance_rate
  public long getRawMiddleMaintenanceRate(RecordCursor cur) {
    return cur.getLong(middle_maintenance_rate);
  }

  public void setRawMiddleMaintenanceRate(RecordCursor cur, long value) {
    cur.setLong(middle_maintenance_rate, value);
  }

  public double getMiddleMaintenanceRate(RecordCursor cur) {
    return WideDecimal.toDouble(getRawMiddleMaintenanceRate(cur));
  }

  public void setMiddleMaintenanceRate(RecordCursor cur, double value) {
    setRawMiddleMaintenanceRate(cur, WideDecimal.composeWide(value));
  }

  // upper_maintenance_rate
  public long getRawUpperMaintenanceRate(RecordCursor cur) {
    return cur.getLong(upper_maintenance_rate);
  }

  public void setRawUpperMaintenanceRate(RecordCursor cur, long value) {
    cur.setLong(upper_maintenance_rate, value);
  }

  public double getUpperMaintenanceRate(RecordCursor cur) {
    return WideDecimal.toDouble(getRawUpperMaintenanceRate(cur));
  }

  public void setUpperMaintenanceRate(RecordCursor cur, double value) {
    setRawUpperMaintenanceRate(cur, WideDecimal.composeWide(value));
  }

  // max_long_loan
  public long getRawMaxLongLoan(RecordCursor cur) {
    return cur.getLong(max_long_loan);
  }

  public void setRawMaxLongLoan(RecordCursor cur, long value) {
    cur.setLong(max_long_loan, value);
  }

  public double getMaxLongLoan(RecordCursor cur) {
    // Loan limits are decoded to double like the rates, not returned as integers.
    return WideDecimal.toDouble(getRawMaxLongLoan(cur));
  }

  public void setMaxLongLoan(RecordCursor cur, double value) {
    setRawMaxLongLoan(cur, WideDecimal.composeWide(value));
  }

  // max_short_loan
  public long getRawMaxShortLoan(RecordCursor cur) {
    return cur.getLong(max_short_loan);
  }

  public void setRawMaxShortLoan(RecordCursor cur, long value) {
    cur.setLong(max_short_loan, value);
  }

  public double getMaxShortLoan(RecordCursor cur) {
    return WideDecimal.toDouble(getRawMaxShortLoan(cur));
  }

  public void setMaxShortLoan(RecordCursor cur, double value) {
    setRawMaxShortLoan(cur, WideDecimal.composeWide(value));
  }

  // options_rate_a
  public long getRawOptionsRateA(RecordCursor cur) {
    return cur.getLong(options_rate_a);
  }

  public void setRawOptionsRateA(RecordCursor cur, long value) {
    cur.setLong(options_rate_a, value);
  }

  public double getOptionsRateA(RecordCursor cur) {
    // Options rates A and B are independent slots with identical conversion.
    return WideDecimal.toDouble(getRawOptionsRateA(cur));
  }

  public void setOptionsRateA(RecordCursor cur, double value) {
    setRawOptionsRateA(cur, WideDecimal.composeWide(value));
  }

  // options_rate_b
  public long getRawOptionsRateB(RecordCursor cur) {
    return cur.getLong(options_rate_b);
  }

  public void setRawOptionsRateB(RecordCursor cur, long value) {
    cur.setLong(options_rate_b, value);
  }

  public double getOptionsRateB(RecordCursor cur) {
    return WideDecimal.toDouble(getRawOptionsRateB(cur));
  }

  public void setOptionsRateB(RecordCursor cur, double value) {
    setRawOptionsRateB(cur, WideDecimal.composeWide(value));
  }

  // max_borrow_amount
  public int getRawMaxBorrowAmount(RecordCursor cur) {
    // Reads a 32-bit int directly, so values are limited to the int range.
    return cur.getInt(max_borrow_amount);
  }

  public void setRawMaxBorrowAmount(RecordCursor cur, int value) {
    cur.setInt(max_borrow_amount, value);
  }

  public int getMaxBorrowAmount(RecordCursor cur) {
    // Typed and raw getters return the same int, since no conversion applies.
    return getRawMaxBorrowAmount(cur);
  }

  public void setMaxBorrowAmount(RecordCursor cur, int value) {
    setRawMaxBorrowAmount(cur, value);
  }

  // is_htb_indicator
  public int getRawIsHtbIndicator(RecordCursor cur) {
    return cur.getInt(is_htb_indicator);
  }

  public void setRawIsHtbIndicator(RecordCursor cur, int value) {
    cur.setInt(is_htb_indicator, value);
  }

  public boolean getIsHtbIndicator(RecordCursor cur) {
    // Any nonzero raw value reads as true, so a stored 2 or -1 gives true just like 1.
    return getRawIsHtbIndicator(cur) != 0;
  }

  public void setIsHtbIndicator(RecordCursor cur, boolean value) {
    // Always writes 1 or 0, so flags set through this method round-trip exactly.
    setRawIsHtbIndicator(cur, value ? 1 : 0);
  }

  // is_marginable
  public int getRawIsMarginable(RecordCursor cur) {
    return cur.getInt(is_marginable);
  }

  public void setRawIsMarginable(RecordCursor cur, int value) {
    cur.setInt(is_marginable, value);
  }

  public boolean getIsMarginable(RecordCursor cur) {
    // The nonzero test means a raw value set to 5 through setRawIsMarginable still reads as
    // marginable.
    return getRawIsMarginable(cur) != 0;
  }

  public void setIsMarginable(RecordCursor cur, boolean value) {
    setRawIsMarginable(cur, value ? 1 : 0);
  }

  // d_t_b_p_multiplier
  public long getRawDTBPMultiplier(RecordCursor cur) {
    return cur.getLong(d_t_b_p_multiplier);
  }

  public void setRawDTBPMultiplier(RecordCursor cur, long value) {
    cur.setLong(d_t_b_p_multiplier, value);
  }

  public double getDTBPMultiplier(RecordCursor cur) {
    // Multipliers are fractional-capable doubles decoded from the long slot.
    return WideDecimal.toDouble(getRawDTBPMultiplier(cur));
  }

  public void setDTBPMultiplier(RecordCursor cur, double value) {
    setRawDTBPMultiplier(cur, WideDecimal.composeWide(value));
  }

  // e_t_f_multiplier
  public long getRawETFMultiplier(RecordCursor cur) {
    return cur.getLong(e_t_f_multiplier);
  }

  public void setRawETFMultiplier(RecordCursor cur, long value) {
    cur.setLong(e_t_f_multiplier, value);
  }

  public double getETFMultiplier(RecordCursor cur) {
    // Same decoding as the DTBP multiplier, over its own slot.
    return WideDecimal.toDouble(getRawETFMultiplier(cur));
  }

  public void setETFMultiplier(RecordCursor cur, double value) {
    setRawETFMultiplier(cur, WideDecimal.composeWide(value));
  }

  // is_commission_free_etf
  public int getRawIsCommissionFreeEtf(RecordCursor cur) {
    return cur.getInt(is_commission_free_etf);
  }

  public void setRawIsCommissionFreeEtf(RecordCursor cur, int value) {
    cur.setInt(is_commission_free_etf, value);
  }

  public boolean getIsCommissionFreeEtf(RecordCursor cur) {
    // Commission-free status follows the same nonzero-is-true rule as the other flags.
    return getRawIsCommissionFreeEtf(cur) != 0;
  }

  public void setIsCommissionFreeEtf(RecordCursor cur, boolean value) {
    setRawIsCommissionFreeEtf(cur, value ? 1 : 0);
  }

  // is30_days_non_marginable
  public int getRawIs30DaysNonMarginable(RecordCursor cur) {
    return cur.getInt(is30_days_non_marginable);
  }

  public void setRawIs30DaysNonMarginable(RecordCursor cur, int value) {
    cur.setInt(is30_days_non_marginable, value);
  }

  public boolean getIs30DaysNonMarginable(RecordCursor cur) {
    // Reads the flag as a boolean with the nonzero test.
    return getRawIs30DaysNonMarginable(cur) != 0;
  }

  public void setIs30DaysNonMarginable(RecordCursor cur, boolean value) {
    // Stores 1 for true and 0 for false in the int slot.
    setRawIs30DaysNonMarginable(cur, value ? 1 : 0);
  }

  // borrow_rate
  public long getRawBorrowRate(RecordCursor cur) {
    // Returns the encoded borrow rate without decoding.
    return cur.getLong(borrow_rate);
  }

  public void setRawBorrowRate(RecordCursor cur, long value) {
    cur.setLong(borrow_rate, value);
  }

  public double getBorrowRate(RecordCursor cur) {
    // The decoded double is what callers compare; the raw long is only meaningful through
    // WideDecimal.
    return WideDecimal.toDouble(getRawBorrowRate(cur));
  }

  public void setBorrowRate(RecordCursor cur, double value) {
    // Encodes through composeWide before writing the long slot.
    setRawBorrowRate(cur, WideDecimal.composeWide(value));
  }

  @Override
  public void accept(IRecordVisitor visitor, RecordCursor cursor) {
    // Dispatches to the visitor's margin-parameters handler with this record and the cursor.
    visitor.visitMarginParametersRecord(this, cursor);
  }
}
