package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

/**
 * Typed accessors over the Instrument record. Numeric, char and date fields are indexed in
 * int_fields. Description, symbol and increment fields live in obj_fields, and their getters cast
 * them to String.
 */
public final class InstrumentRecord extends DataRecordImpl {

	// ========== public static methods ==========

	public static InstrumentRecord getInstance() {
		// Unsynchronized lazy cache, the same as in the other records. Concurrent first calls may
		// each query the scheme.
		InstrumentRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(InstrumentRecord.class);
		return inst;
	}

	// ========== private static fields ==========

	private static InstrumentRecord the_instance;

	// ========== private instance fields ==========

	private final int instrument_id; // Int
	private final int instrument_version; // Int
	private final int instrument_type; // Char
	private final int instrument_s_p_c; // Long Wide Decimal
	private final int instrument_d_v; // Long Wide Decimal
	/**
	 * Stored as an int day id, which the typed accessors map through Timing.CST.
	 */
	private final int instrument_expiration; // Date
	private final int instrument_strike; // Long Wide Decimal
	private final int instrument_option_type; // Char
	private final int instrument_is_european; // Int
	private final int instrument_beta; // Long Wide Decimal
	private final int instrument_margin_class; // Int
	/**
	 * From here on the indices point into obj_fields, not int_fields, and they pair only with
	 * getObj and setObj.
	 */
	private final int instrument_description; // String
	private final int instrument_underlying_symbol; // String
	private final int instrument_additional_underlyings; // String
	private final int instrument_price_increments; // String

	// ========== Constructor ==========

	/* package */ InstrumentRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.INSTRUMENT, int_fields, obj_fields, exchange, aggregation_period);
		// Indices come from two arrays: the four String fields are resolved in obj_fields, and the
		// rest in int_fields. An index from one array used with the other array's accessor reads
		// unrelated data.
		instrument_id = getFieldIndex(int_fields, "Instrument.Id", false);
		instrument_version = getFieldIndex(int_fields, "Instrument.Version", false);
		instrument_type = getFieldIndex(int_fields, "Instrument.Type", false);
		// The names SPC and DV are matched verbatim, letter case included.
		instrument_s_p_c = getFieldIndex(int_fields, "Instrument.SPC", false);
		instrument_d_v = getFieldIndex(int_fields, "Instrument.DV", false);
		instrument_expiration = getFieldIndex(int_fields, "Instrument.Expiration", false);
		instrument_strike = getFieldIndex(int_fields, "Instrument.Strike", false);
		instrument_option_type = getFieldIndex(int_fields, "Instrument.OptionType", false);
		instrument_is_european = getFieldIndex(int_fields, "Instrument.IsEuropean", false);
		instrument_beta = getFieldIndex(int_fields, "Instrument.Beta", false);
		instrument_margin_class = getFieldIndex(int_fields, "Instrument.MarginClass", false);
		// Resolved in obj_fields; a name looked up in the wrong array does not match.
		instrument_description = getFieldIndex(obj_fields, "Instrument.Description", false);
		instrument_underlying_symbol = getFieldIndex(obj_fields, "Instrument.UnderlyingSymbol", false);
		instrument_additional_underlyings = getFieldIndex(obj_fields, "Instrument.AdditionalUnderlyings", false);
		instrument_price_increments = getFieldIndex(obj_fields, "Instrument.PriceIncrements", false);
	}

	// ========== Accessor Methods ==========

	/**
	 * Returns raw 32-bit integer value of {@code "Instrument.Id"} field.
	 * @see #getInstrumentId(RecordCursor)
	 */
	public int getRawInstrumentId(RecordCursor cur) {
		return cur.getInt(instrument_id);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Instrument.Id"} field.
	 * @see #setInstrumentId(RecordCursor, int)
	 */
	public void setRawInstrumentId(RecordCursor cur, int value) {
		cur.setInt(instrument_id, value);
	}

	/**
	 * Returns a value of Instrument.Id field projected onto int type.
	 * @see #setInstrumentId(RecordCursor, int)
	 */
	public int getInstrumentId(RecordCursor cur) {
		return getRawInstrumentId(cur);
	}

	/**
	 * Modifies value of Instrument.Id field given a int value to be projected onto target type.
	 * @see #getInstrumentId(RecordCursor)
	 */
	public void setInstrumentId(RecordCursor cur, int value) {
		setRawInstrumentId(cur, value);
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Instrument.Version"} field.
	 * @see #getInstrumentVersion(RecordCursor)
	 */
	public int getRawInstrumentVersion(RecordCursor cur) {
		return cur.getInt(instrument_version);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Instrument.Version"} field.
	 * @see #setInstrumentVersion(RecordCursor, int)
	 */
	public void setRawInstrumentVersion(RecordCursor cur, int value) {
		cur.setInt(instrument_version, value);
	}

	/**
	 * Returns a value of Instrument.Version field projected onto int type.
	 * @see #setInstrumentVersion(RecordCursor, int)
	 */
	public int getInstrumentVersion(RecordCursor cur) {
		return getRawInstrumentVersion(cur);
	}

	/**
	 * Modifies value of Instrument.Version field given a int value to be projected onto target type.
	 * @see #getInstrumentVersion(RecordCursor)
	 */
	public void setInstrumentVersion(RecordCursor cur, int value) {
		setRawInstrumentVersion(cur, value);
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Instrument.Type"} field.
	 * @see #getInstrumentType(RecordCursor)
	 */
	public int getRawInstrumentType(RecordCursor cur) {
		return cur.getInt(instrument_type);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Instrument.Type"} field.
	 * @see #setInstrumentType(RecordCursor, char)
	 */
	public void setRawInstrumentType(RecordCursor cur, int value) {
		cur.setInt(instrument_type, value);
	}

	/**
	 * Returns a value of Instrument.Type field projected onto char type.
	 * @see #setInstrumentType(RecordCursor, char)
	 */
	public char getInstrumentType(RecordCursor cur) {
		// The cast keeps the low 16 bits, so a raw 65601 (0x10041) reads as 'A', the same as a raw
		// 65.
		return (char)getRawInstrumentType(cur);
	}

	/**
	 * Modifies value of Instrument.Type field given a char value to be projected onto target type.
	 * @see #getInstrumentType(RecordCursor)
	 */
	public void setInstrumentType(RecordCursor cur, char value) {
		setRawInstrumentType(cur, value);
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.SPC"} field.
	 * @see #getInstrumentSPC(RecordCursor)
	 */
	public long getRawInstrumentSPC(RecordCursor cur) {
		// Returns the packed decimal unconverted, so comparisons on it are exact, unlike
		// comparisons on the double getter.
		return cur.getLong(instrument_s_p_c);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.SPC"} field.
	 * @see #setInstrumentSPC(RecordCursor, double)
	 */
	public void setRawInstrumentSPC(RecordCursor cur, long value) {
		cur.setLong(instrument_s_p_c, value);
	}

	/**
	 * Returns a value of Instrument.SPC field projected onto double type.
	 * @see #setInstrumentSPC(RecordCursor, double)
	 */
	public double getInstrumentSPC(RecordCursor cur) {
		return WideDecimal.toDouble(getRawInstrumentSPC(cur));
	}

	/**
	 * Modifies value of Instrument.SPC field given a double value to be projected onto target type.
	 * @see #getInstrumentSPC(RecordCursor)
	 */
	public void setInstrumentSPC(RecordCursor cur, double value) {
		// Packs through WideDecimal.composeWide before storing. The raw setter skips this step and
		// takes an already packed value.
		setRawInstrumentSPC(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.DV"} field.
	 * @see #getInstrumentDV(RecordCursor)
	 */
	public long getRawInstrumentDV(RecordCursor cur) {
		return cur.getLong(instrument_d_v);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.DV"} field.
	 * @see #setInstrumentDV(RecordCursor, double)
	 */
	public void setRawInstrumentDV(RecordCursor cur, long value) {
		cur.setLong(instrument_d_v, value);
	}

	/**
	 * Returns a value of Instrument.DV field projected onto double type.
	 * @see #setInstrumentDV(RecordCursor, double)
	 */
	public double getInstrumentDV(RecordCursor cur) {
		return WideDecimal.toDouble(getRawInstrumentDV(cur));
	}

	/**
	 * Modifies value of Instrument.DV field given a double value to be projected onto target type.
	 * @see #getInstrumentDV(RecordCursor)
	 */
	public void setInstrumentDV(RecordCursor cur, double value) {
		setRawInstrumentDV(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Instrument.Expiration"} field.
	 * @see #getInstrumentExpiration(RecordCursor)
	 */
	public int getRawInstrumentExpiration(RecordCursor cur) {
		// Returns the stored day id without resolving it to a Timing.Day.
		return cur.getInt(instrument_expiration);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Instrument.Expiration"} field.
	 * @see #setInstrumentExpiration(RecordCursor, com.fenvetro.util.Timing.Day)
	 */
	public void setRawInstrumentExpiration(RecordCursor cur, int value) {
		cur.setInt(instrument_expiration, value);
	}

	/**
	 * Returns a value of Instrument.Expiration field projected onto {@link Timing.Day} type.
	 * @see #setInstrumentExpiration(RecordCursor, com.fenvetro.util.Timing.Day)
	 */
	public Timing.Day getInstrumentExpiration(RecordCursor cur) {
		// The day id is resolved through Timing.CST. What id 0 resolves to, which is what a null
		// setter stores, is decided by getById.
		return Timing.CST.getById(getRawInstrumentExpiration(cur));
	}

	/**
	 * Modifies value of Instrument.Expiration field given a {@link Timing.Day} value to be projected onto target type.
	 * @see #getInstrumentExpiration(RecordCursor)
	 */
	public void setInstrumentExpiration(RecordCursor cur, Timing.Day value) {
		// A null Day is stored as day id 0, and any other Day stores its own day_id.
		setRawInstrumentExpiration(cur, value == null ? 0 : value.day_id);
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.Strike"} field.
	 * @see #getInstrumentStrike(RecordCursor)
	 */
	public long getRawInstrumentStrike(RecordCursor cur) {
		return cur.getLong(instrument_strike);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.Strike"} field.
	 * @see #setInstrumentStrike(RecordCursor, double)
	 */
	public void setRawInstrumentStrike(RecordCursor cur, long value) {
		cur.setLong(instrument_strike, value);
	}

	/**
	 * Returns a value of Instrument.Strike field projected onto double type.
	 * @see #setInstrumentStrike(RecordCursor, double)
	 */
	public double getInstrumentStrike(RecordCursor cur) {
		return WideDecimal.toDouble(getRawInstrumentStrike(cur));
	}

	/**
	 * Modifies value of Instrument.Strike field given a double value to be projected onto target type.
	 * @see #getInstrumentStrike(RecordCursor)
	 */
	public void setInstrumentStrike(RecordCursor cur, double value) {
		setRawInstrumentStrike(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Instrument.OptionType"} field.
	 * @see #getInstrumentOptionType(RecordCursor)
	 */
	public int getRawInstrumentOptionType(RecordCursor cur) {
		return cur.getInt(instrument_option_type);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Instrument.OptionType"} field.
	 * @see #setInstrumentOptionType(RecordCursor, char)
	 */
	public void setRawInstrumentOptionType(RecordCursor cur, int value) {
		cur.setInt(instrument_option_type, value);
	}

	/**
	 * Returns a value of Instrument.OptionType field projected onto char type.
	 * @see #setInstrumentOptionType(RecordCursor, char)
	 */
	public char getInstrumentOptionType(RecordCursor cur) {
		// The same low-16-bit cast as the Type field: only values written as a char are sure to
		// read back unchanged.
		return (char)getRawInstrumentOptionType(cur);
	}

	/**
	 * Modifies value of Instrument.OptionType field given a char value to be projected onto target type.
	 * @see #getInstrumentOptionType(RecordCursor)
	 */
	public void setInstrumentOptionType(RecordCursor cur, char value) {
		setRawInstrumentOptionType(cur, value);
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Instrument.IsEuropean"} field.
	 * @see #getInstrumentIsEuropean(RecordCursor)
	 */
	public int getRawInstrumentIsEuropean(RecordCursor cur) {
		return cur.getInt(instrument_is_european);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Instrument.IsEuropean"} field.
	 * @see #setInstrumentIsEuropean(RecordCursor, int)
	 */
	public void setRawInstrumentIsEuropean(RecordCursor cur, int value) {
		cur.setInt(instrument_is_european, value);
	}

	/**
	 * Returns a value of Instrument.IsEuropean field projected onto int type.
	 * @see #setInstrumentIsEuropean(RecordCursor, int)
	 */
	public int getInstrumentIsEuropean(RecordCursor cur) {
		// The raw and typed IsEuropean accessors are identical, and any int passes through
		// unchanged.
		return getRawInstrumentIsEuropean(cur);
	}

	/**
	 * Modifies value of Instrument.IsEuropean field given a int value to be projected onto target type.
	 * @see #getInstrumentIsEuropean(RecordCursor)
	 */
	public void setInstrumentIsEuropean(RecordCursor cur, int value) {
		setRawInstrumentIsEuropean(cur, value);
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.Beta"} field.
	 * @see #getInstrumentBeta(RecordCursor)
	 */
	public long getRawInstrumentBeta(RecordCursor cur) {
		return cur.getLong(instrument_beta);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Instrument.Beta"} field.
	 * @see #setInstrumentBeta(RecordCursor, double)
	 */
	public void setRawInstrumentBeta(RecordCursor cur, long value) {
		cur.setLong(instrument_beta, value);
	}

	/**
	 * Returns a value of Instrument.Beta field projected onto double type.
	 * @see #setInstrumentBeta(RecordCursor, double)
	 */
	public double getInstrumentBeta(RecordCursor cur) {
		return WideDecimal.toDouble(getRawInstrumentBeta(cur));
	}

	/**
	 * Modifies value of Instrument.Beta field given a double value to be projected onto target type.
	 * @see #getInstrumentBeta(RecordCursor)
	 */
	public void setInstrumentBeta(RecordCursor cur, double value) {
		setRawInstrumentBeta(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Instrument.MarginClass"} field.
	 * @see #getInstrumentMarginClass(RecordCursor)
	 */
	public int getRawInstrumentMarginClass(RecordCursor cur) {
		return cur.getInt(instrument_margin_class);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Instrument.MarginClass"} field.
	 * @see #setInstrumentMarginClass(RecordCursor, int)
	 */
	public void setRawInstrumentMarginClass(RecordCursor cur, int value) {
		cur.setInt(instrument_margin_class, value);
	}

	/**
	 * Returns a value of Instrument.MarginClass field projected onto int type.
	 * @see #setInstrumentMarginClass(RecordCursor, int)
	 */
	public int getInstrumentMarginClass(RecordCursor cur) {
		return getRawInstrumentMarginClass(cur);
	}

	/**
	 * Modifies value of Instrument.MarginClass field given a int value to be projected onto target type.
	 * @see #getInstrumentMarginClass(RecordCursor)
	 */
	public void setInstrumentMarginClass(RecordCursor cur, int value) {
		setRawInstrumentMarginClass(cur, value);
	}

	/**
	 * Returns raw object reference value of {@code "Instrument.Description"} field as is.
	 * @see #getInstrumentDescription(RecordCursor)
	 */
	public Object getRawInstrumentDescription(RecordCursor cur) {
		// Returns whatever object was stored, of any type. Only the typed getter casts it.
		return cur.getObj(instrument_description);
	}

	/**
	 * Sets raw object reference value of {@code "Instrument.Description"} field as is.
	 * @see #setInstrumentDescription(RecordCursor, String)
	 */
	public void setRawInstrumentDescription(RecordCursor cur, Object value) {
		// Accepts any Object. Storing a non-String here makes getInstrumentDescription throw
		// ClassCastException.
		cur.setObj(instrument_description, value);
	}

	/**
	 * Returns raw object reference value of {@code "Instrument.UnderlyingSymbol"} field as is.
	 * @see #getInstrumentUnderlyingSymbol(RecordCursor)
	 */
	public Object getRawInstrumentUnderlyingSymbol(RecordCursor cur) {
		return cur.getObj(instrument_underlying_symbol);
	}

	/**
	 * Sets raw object reference value of {@code "Instrument.UnderlyingSymbol"} field as is.
	 * @see #setInstrumentUnderlyingSymbol(RecordCursor, String)
	 */
	public void setRawInstrumentUnderlyingSymbol(RecordCursor cur, Object value) {
		// Accepts any Object, while getInstrumentUnderlyingSymbol expects a String or null.
		cur.setObj(instrument_underlying_symbol, value);
	}

	/**
	 * Returns raw object reference value of {@code "Instrument.AdditionalUnderlyings"} field as is.
	 * @see #getInstrumentAdditionalUnderlyings(RecordCursor)
	 */
	public Object getRawInstrumentAdditionalUnderlyings(RecordCursor cur) {
		return cur.getObj(instrument_additional_underlyings);
	}

	/**
	 * Sets raw object reference value of {@code "Instrument.AdditionalUnderlyings"} field as is.
	 * @see #setInstrumentAdditionalUnderlyings(RecordCursor, String)
	 */
	public void setRawInstrumentAdditionalUnderlyings(RecordCursor cur, Object value) {
		// Accepts any Object, while getInstrumentAdditionalUnderlyings expects a String or null.
		cur.setObj(instrument_additional_underlyings, value);
	}

	/**
	 * Returns raw object reference value of {@code "Instrument.PriceIncrements"} field as is.
	 * @see #getInstrumentPriceIncrements(RecordCursor)
	 */
	public Object getRawInstrumentPriceIncrements(RecordCursor cur) {
		return cur.getObj(instrument_price_increments);
	}

	/**
	 * Sets raw object reference value of {@code "Instrument.PriceIncrements"} field as is.
	 * @see #setInstrumentPriceIncrements(RecordCursor, String)
	 */
	public void setRawInstrumentPriceIncrements(RecordCursor cur, Object value) {
		// Accepts any Object, while getInstrumentPriceIncrements expects a String or null.
		cur.setObj(instrument_price_increments, value);
	}

	/**
	 * Returns a value of Instrument.Description field projected onto String type.
	 * @see #setInstrumentDescription(RecordCursor, String)
	 */
	public String getInstrumentDescription(RecordCursor cur) {
		// Unchecked cast: a null field yields null, and a non-String value throws
		// ClassCastException.
		return (String)getRawInstrumentDescription(cur);
	}

	/**
	 * Returns a value of Instrument.UnderlyingSymbol field projected onto String type.
	 * @see #setInstrumentUnderlyingSymbol(RecordCursor, String)
	 */
	public String getInstrumentUnderlyingSymbol(RecordCursor cur) {
		// The same cast as the description getter: it fails only if a non-String was stored
		// through the raw setter.
		return (String)getRawInstrumentUnderlyingSymbol(cur);
	}

	/**
	 * Returns a value of Instrument.AdditionalUnderlyings field projected onto String type.
	 * @see #setInstrumentAdditionalUnderlyings(RecordCursor, String)
	 */
	public String getInstrumentAdditionalUnderlyings(RecordCursor cur) {
		return (String)getRawInstrumentAdditionalUnderlyings(cur);
	}

	/**
	 * Returns a value of Instrument.PriceIncrements field projected onto String type.
	 * @see #setInstrumentPriceIncrements(RecordCursor, String)
	 */
	public String getInstrumentPriceIncrements(RecordCursor cur) {
		return (String)getRawInstrumentPriceIncrements(cur);
	}

	/**
	 * Modifies value of Instrument.Description field given a String value to be projected onto target type.
	 * @see #getInstrumentDescription(RecordCursor)
	 */
	public void setInstrumentDescription(RecordCursor cur, String value) {
		// The String setters pass straight to the raw setters, so null is stored as null.
		setRawInstrumentDescription(cur, value);
	}

	/**
	 * Modifies value of Instrument.UnderlyingSymbol field given a String value to be projected onto target type.
	 * @see #getInstrumentUnderlyingSymbol(RecordCursor)
	 */
	public void setInstrumentUnderlyingSymbol(RecordCursor cur, String value) {
		setRawInstrumentUnderlyingSymbol(cur, value);
	}

	/**
	 * Modifies value of Instrument.AdditionalUnderlyings field given a String value to be projected onto target type.
	 * @see #getInstrumentAdditionalUnderlyings(RecordCursor)
	 */
	public void setInstrumentAdditionalUnderlyings(RecordCursor cur, String value) {
		setRawInstrumentAdditionalUnderlyings(cur, value);
	}

	/**
	 * Modifies value of Instrument.PriceIncrements field given a String value to be projected onto target type.
	 * @see #getInstrumentPriceIncrements(RecordCursor)
	 */
	public void setInstrumentPriceIncrements(RecordCursor cur, String value) {
		setRawInstrumentPriceIncrements(cur, value);
	}

	// ========== Visitor Support ==========

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch: the visitor receives this record together with the same cursor.
		visitor.visitInstrumentRecord(this, cursor);
	}

}
