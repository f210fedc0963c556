package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * Typed accessors over the Greeks record. Each field is located by name once, in the constructor,
 * and kept as an index. Every accessor then reads or writes the cursor at that index, so the
 * cursor passed in must hold data laid out by this record.
 */
public final class GreeksRecord extends DataRecordImpl {

	// ========== public static methods ==========

	public static GreeksRecord getInstance() {
		// Read the static into a local once, so the null test and the returned value see the same
		// reference. There is no locking: concurrent first calls may each ask the scheme and each
		// store what it returned.
		GreeksRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(GreeksRecord.class);
		return inst;
	}

	/**
	 * Instances are cached per exchange code. Codes from 128 up are looked up in the scheme on
	 * every call, because the cache array has only 128 slots.
	 */
	public static GreeksRecord getInstanceByExchange(char exchange) {
		// char is unsigned, so this single bound keeps every cached index within 0..127.
		if (exchange >= 128)
			return ThinkorswimDataScheme.getInstance().getRecordByExchange(GreeksRecord.class, exchange);
		// Same unsynchronized lazy fill as getInstance, with one slot per exchange code.
		GreeksRecord inst = instances_by_exchange[exchange];
		if (inst == null)
			instances_by_exchange[exchange] = inst = ThinkorswimDataScheme.getInstance()
				.getRecordByExchange(GreeksRecord.class, exchange);
		return inst;
	}

	// ========== private static fields ==========

	private static GreeksRecord the_instance;
	/**
	 * Slots 0..127, one per exchange code below 128, each filled on first request.
	 */
	private static final GreeksRecord[] instances_by_exchange = new GreeksRecord[128];

	// ========== private instance fields ==========

	private final int greeks_interest_rate; // Long Wide Decimal
	/**
	 * Tagged WideDecimal rather than Long Wide Decimal, yet read and written through getLong and
	 * setLong like the other decimal fields.
	 */
	private final int greeks_yield; // WideDecimal
	private final int greeks_underlying_factor; // WideDecimal
	private final int greeks_underlying_price; // Long Wide Decimal
	private final int greeks_price; // Long Wide Decimal
	/**
	 * Days and IsEuropean are plain ints, and their typed getters and setters pass values through
	 * unchanged.
	 */
	private final int greeks_days; // Int
	private final int greeks_strike; // Long Wide Decimal
	/**
	 * A Char field is stored in an int slot and cast only by the typed accessors.
	 */
	private final int greeks_option_type; // Char
	private final int greeks_is_european; // Int
	private final int volatility; // Long Wide Decimal
	private final int delta; // Long Wide Decimal
	private final int gamma; // Long Wide Decimal
	private final int theta; // Long Wide Decimal
	private final int rho; // Long Wide Decimal
	private final int vega; // Long Wide Decimal

	// ========== Constructor ==========

	/* package */ GreeksRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		// The record kind is passed up as MarketFieldRecord.GREEKS, and the base constructor runs
		// before any index below is resolved.
		super(serial_id, MarketFieldRecord.GREEKS, int_fields, obj_fields, exchange, aggregation_period);
		// Every index, including those of the 64-bit decimal fields, is resolved in int_fields by
		// exact field name. A field renamed in the scheme must be renamed here too, or this lookup
		// no longer matches it.
		greeks_interest_rate = getFieldIndex(int_fields, "Greeks.InterestRate", false);
		greeks_yield = getFieldIndex(int_fields, "Greeks.Yield", false);
		greeks_underlying_factor = getFieldIndex(int_fields, "Greeks.UnderlyingFactor", false);
		greeks_underlying_price = getFieldIndex(int_fields, "Greeks.UnderlyingPrice", false);
		greeks_price = getFieldIndex(int_fields, "Greeks.Price", false);
		greeks_days = getFieldIndex(int_fields, "Greeks.Days", false);
		greeks_strike = getFieldIndex(int_fields, "Greeks.Strike", false);
		greeks_option_type = getFieldIndex(int_fields, "Greeks.OptionType", false);
		greeks_is_european = getFieldIndex(int_fields, "Greeks.IsEuropean", false);
		// Volatility and the greeks that follow carry no "Greeks." prefix, and these strings must
		// match the scheme exactly as written.
		volatility = getFieldIndex(int_fields, "Volatility", false);
		delta = getFieldIndex(int_fields, "Delta", false);
		gamma = getFieldIndex(int_fields, "Gamma", false);
		theta = getFieldIndex(int_fields, "Theta", false);
		rho = getFieldIndex(int_fields, "Rho", false);
		vega = getFieldIndex(int_fields, "Vega", false);
	}

	// ========== Accessor Methods ==========

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.InterestRate"} field.
	 * @see #getGreeksInterestRate(RecordCursor)
	 */
	public long getRawGreeksInterestRate(RecordCursor cur) {
		return cur.getLong(greeks_interest_rate);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.InterestRate"} field.
	 * @see #setGreeksInterestRate(RecordCursor, double)
	 */
	public void setRawGreeksInterestRate(RecordCursor cur, long value) {
		// Stores the packed value as given; no range or validity check is made here.
		cur.setLong(greeks_interest_rate, value);
	}

	/**
	 * Returns a value of Greeks.InterestRate field projected onto double type.
	 * @see #setGreeksInterestRate(RecordCursor, double)
	 */
	public double getGreeksInterestRate(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGreeksInterestRate(cur));
	}

	/**
	 * Modifies value of Greeks.InterestRate field given a double value to be projected onto target type.
	 * @see #getGreeksInterestRate(RecordCursor)
	 */
	public void setGreeksInterestRate(RecordCursor cur, double value) {
		setRawGreeksInterestRate(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.Yield"} field.
	 * @see #getGreeksYield(RecordCursor)
	 */
	public long getRawGreeksYield(RecordCursor cur) {
		return cur.getLong(greeks_yield);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.Yield"} field.
	 * @see #setGreeksYield(RecordCursor, double)
	 */
	public void setRawGreeksYield(RecordCursor cur, long value) {
		cur.setLong(greeks_yield, value);
	}

	/**
	 * Returns a value of Greeks.Yield field projected onto double type.
	 * @see #setGreeksYield(RecordCursor, double)
	 */
	public double getGreeksYield(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGreeksYield(cur));
	}

	/**
	 * Modifies value of Greeks.Yield field given a double value to be projected onto target type.
	 * @see #getGreeksYield(RecordCursor)
	 */
	public void setGreeksYield(RecordCursor cur, double value) {
		setRawGreeksYield(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.UnderlyingFactor"} field.
	 * @see #getGreeksUnderlyingFactor(RecordCursor)
	 */
	public long getRawGreeksUnderlyingFactor(RecordCursor cur) {
		return cur.getLong(greeks_underlying_factor);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.UnderlyingFactor"} field.
	 * @see #setGreeksUnderlyingFactor(RecordCursor, double)
	 */
	public void setRawGreeksUnderlyingFactor(RecordCursor cur, long value) {
		cur.setLong(greeks_underlying_factor, value);
	}

	/**
	 * Returns a value of Greeks.UnderlyingFactor field projected onto double type.
	 * @see #setGreeksUnderlyingFactor(RecordCursor, double)
	 */
	public double getGreeksUnderlyingFactor(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGreeksUnderlyingFactor(cur));
	}

	/**
	 * Modifies value of Greeks.UnderlyingFactor field given a double value to be projected onto target type.
	 * @see #getGreeksUnderlyingFactor(RecordCursor)
	 */
	public void setGreeksUnderlyingFactor(RecordCursor cur, double value) {
		setRawGreeksUnderlyingFactor(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.UnderlyingPrice"} field.
	 * @see #getGreeksUnderlyingPrice(RecordCursor)
	 */
	public long getRawGreeksUnderlyingPrice(RecordCursor cur) {
		return cur.getLong(greeks_underlying_price);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.UnderlyingPrice"} field.
	 * @see #setGreeksUnderlyingPrice(RecordCursor, double)
	 */
	public void setRawGreeksUnderlyingPrice(RecordCursor cur, long value) {
		cur.setLong(greeks_underlying_price, value);
	}

	/**
	 * Returns a value of Greeks.UnderlyingPrice field projected onto double type.
	 * @see #setGreeksUnderlyingPrice(RecordCursor, double)
	 */
	public double getGreeksUnderlyingPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGreeksUnderlyingPrice(cur));
	}

	/**
	 * Modifies value of Greeks.UnderlyingPrice field given a double value to be projected onto target type.
	 * @see #getGreeksUnderlyingPrice(RecordCursor)
	 */
	public void setGreeksUnderlyingPrice(RecordCursor cur, double value) {
		setRawGreeksUnderlyingPrice(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.Price"} field.
	 * @see #getGreeksPrice(RecordCursor)
	 */
	public long getRawGreeksPrice(RecordCursor cur) {
		return cur.getLong(greeks_price);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.Price"} field.
	 * @see #setGreeksPrice(RecordCursor, double)
	 */
	public void setRawGreeksPrice(RecordCursor cur, long value) {
		cur.setLong(greeks_price, value);
	}

	/**
	 * Returns a value of Greeks.Price field projected onto double type.
	 * @see #setGreeksPrice(RecordCursor, double)
	 */
	public double getGreeksPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGreeksPrice(cur));
	}

	/**
	 * Modifies value of Greeks.Price field given a double value to be projected onto target type.
	 * @see #getGreeksPrice(RecordCursor)
	 */
	public void setGreeksPrice(RecordCursor cur, double value) {
		setRawGreeksPrice(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Greeks.Days"} field.
	 * @see #getGreeksDays(RecordCursor)
	 */
	public int getRawGreeksDays(RecordCursor cur) {
		// The raw and typed Days accessors are identical, so either pair may be used.
		return cur.getInt(greeks_days);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Greeks.Days"} field.
	 * @see #setGreeksDays(RecordCursor, int)
	 */
	public void setRawGreeksDays(RecordCursor cur, int value) {
		cur.setInt(greeks_days, value);
	}

	/**
	 * Returns a value of Greeks.Days field projected onto int type.
	 * @see #setGreeksDays(RecordCursor, int)
	 */
	public int getGreeksDays(RecordCursor cur) {
		return getRawGreeksDays(cur);
	}

	/**
	 * Modifies value of Greeks.Days field given a int value to be projected onto target type.
	 * @see #getGreeksDays(RecordCursor)
	 */
	public void setGreeksDays(RecordCursor cur, int value) {
		setRawGreeksDays(cur, value);
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.Strike"} field.
	 * @see #getGreeksStrike(RecordCursor)
	 */
	public long getRawGreeksStrike(RecordCursor cur) {
		return cur.getLong(greeks_strike);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Greeks.Strike"} field.
	 * @see #setGreeksStrike(RecordCursor, double)
	 */
	public void setRawGreeksStrike(RecordCursor cur, long value) {
		cur.setLong(greeks_strike, value);
	}

	/**
	 * Returns a value of Greeks.Strike field projected onto double type.
	 * @see #setGreeksStrike(RecordCursor, double)
	 */
	public double getGreeksStrike(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGreeksStrike(cur));
	}

	/**
	 * Modifies value of Greeks.Strike field given a double value to be projected onto target type.
	 * @see #getGreeksStrike(RecordCursor)
	 */
	public void setGreeksStrike(RecordCursor cur, double value) {
		setRawGreeksStrike(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Greeks.OptionType"} field.
	 * @see #getGreeksOptionType(RecordCursor)
	 */
	public int getRawGreeksOptionType(RecordCursor cur) {
		return cur.getInt(greeks_option_type);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Greeks.OptionType"} field.
	 * @see #setGreeksOptionType(RecordCursor, char)
	 */
	public void setRawGreeksOptionType(RecordCursor cur, int value) {
		cur.setInt(greeks_option_type, value);
	}

	/**
	 * Returns a value of Greeks.OptionType field projected onto char type.
	 * @see #setGreeksOptionType(RecordCursor, char)
	 */
	public char getGreeksOptionType(RecordCursor cur) {
		// The cast keeps the low 16 bits. A raw 65 reads as 'A', and so does a raw 65601 (0x10041)
		// written through setRawGreeksOptionType.
		return (char)getRawGreeksOptionType(cur);
	}

	/**
	 * Modifies value of Greeks.OptionType field given a char value to be projected onto target type.
	 * @see #getGreeksOptionType(RecordCursor)
	 */
	public void setGreeksOptionType(RecordCursor cur, char value) {
		// The char widens to an int in 0..65535, so a value written here always reads back
		// unchanged through getGreeksOptionType.
		setRawGreeksOptionType(cur, value);
	}

	/**
	 * Returns raw 32-bit integer value of {@code "Greeks.IsEuropean"} field.
	 * @see #getGreeksIsEuropean(RecordCursor)
	 */
	public int getRawGreeksIsEuropean(RecordCursor cur) {
		return cur.getInt(greeks_is_european);
	}

	/**
	 * Sets raw 32-bit integer value of {@code "Greeks.IsEuropean"} field.
	 * @see #setGreeksIsEuropean(RecordCursor, int)
	 */
	public void setRawGreeksIsEuropean(RecordCursor cur, int value) {
		cur.setInt(greeks_is_european, value);
	}

	/**
	 * Returns a value of Greeks.IsEuropean field projected onto int type.
	 * @see #setGreeksIsEuropean(RecordCursor, int)
	 */
	public int getGreeksIsEuropean(RecordCursor cur) {
		// This is not a boolean. Any int written through the setter comes back as is.
		return getRawGreeksIsEuropean(cur);
	}

	/**
	 * Modifies value of Greeks.IsEuropean field given a int value to be projected onto target type.
	 * @see #getGreeksIsEuropean(RecordCursor)
	 */
	public void setGreeksIsEuropean(RecordCursor cur, int value) {
		setRawGreeksIsEuropean(cur, value);
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Volatility"} field.
	 * @see #getVolatility(RecordCursor)
	 */
	public long getRawVolatility(RecordCursor cur) {
		return cur.getLong(volatility);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Volatility"} field.
	 * @see #setVolatility(RecordCursor, double)
	 */
	public void setRawVolatility(RecordCursor cur, long value) {
		cur.setLong(volatility, value);
	}

	/**
	 * Returns a value of Volatility field projected onto double type.
	 * @see #setVolatility(RecordCursor, double)
	 */
	public double getVolatility(RecordCursor cur) {
		return WideDecimal.toDouble(getRawVolatility(cur));
	}

	/**
	 * Modifies value of Volatility field given a double value to be projected onto target type.
	 * @see #getVolatility(RecordCursor)
	 */
	public void setVolatility(RecordCursor cur, double value) {
		setRawVolatility(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Delta"} field.
	 * @see #getDelta(RecordCursor)
	 */
	public long getRawDelta(RecordCursor cur) {
		return cur.getLong(delta);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Delta"} field.
	 * @see #setDelta(RecordCursor, double)
	 */
	public void setRawDelta(RecordCursor cur, long value) {
		cur.setLong(delta, value);
	}

	/**
	 * Returns a value of Delta field projected onto double type.
	 * @see #setDelta(RecordCursor, double)
	 */
	public double getDelta(RecordCursor cur) {
		return WideDecimal.toDouble(getRawDelta(cur));
	}

	/**
	 * Modifies value of Delta field given a double value to be projected onto target type.
	 * @see #getDelta(RecordCursor)
	 */
	public void setDelta(RecordCursor cur, double value) {
		setRawDelta(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Gamma"} field.
	 * @see #getGamma(RecordCursor)
	 */
	public long getRawGamma(RecordCursor cur) {
		return cur.getLong(gamma);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Gamma"} field.
	 * @see #setGamma(RecordCursor, double)
	 */
	public void setRawGamma(RecordCursor cur, long value) {
		cur.setLong(gamma, value);
	}

	/**
	 * Returns a value of Gamma field projected onto double type.
	 * @see #setGamma(RecordCursor, double)
	 */
	public double getGamma(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGamma(cur));
	}

	/**
	 * Modifies value of Gamma field given a double value to be projected onto target type.
	 * @see #getGamma(RecordCursor)
	 */
	public void setGamma(RecordCursor cur, double value) {
		setRawGamma(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Theta"} field.
	 * @see #getTheta(RecordCursor)
	 */
	public long getRawTheta(RecordCursor cur) {
		return cur.getLong(theta);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Theta"} field.
	 * @see #setTheta(RecordCursor, double)
	 */
	public void setRawTheta(RecordCursor cur, long value) {
		cur.setLong(theta, value);
	}

	/**
	 * Returns a value of Theta field projected onto double type.
	 * @see #setTheta(RecordCursor, double)
	 */
	public double getTheta(RecordCursor cur) {
		return WideDecimal.toDouble(getRawTheta(cur));
	}

	/**
	 * Modifies value of Theta field given a double value to be projected onto target type.
	 * @see #getTheta(RecordCursor)
	 */
	public void setTheta(RecordCursor cur, double value) {
		setRawTheta(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Rho"} field.
	 * @see #getRho(RecordCursor)
	 */
	public long getRawRho(RecordCursor cur) {
		return cur.getLong(rho);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Rho"} field.
	 * @see #setRho(RecordCursor, double)
	 */
	public void setRawRho(RecordCursor cur, long value) {
		cur.setLong(rho, value);
	}

	/**
	 * Returns a value of Rho field projected onto double type.
	 * @see #setRho(RecordCursor, double)
	 */
	public double getRho(RecordCursor cur) {
		return WideDecimal.toDouble(getRawRho(cur));
	}

	/**
	 * Modifies value of Rho field given a double value to be projected onto target type.
	 * @see #getRho(RecordCursor)
	 */
	public void setRho(RecordCursor cur, double value) {
		setRawRho(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Returns raw 64-bit packed decimal (WideDecimal) value of {@code "Vega"} field.
	 * @see #getVega(RecordCursor)
	 */
	public long getRawVega(RecordCursor cur) {
		return cur.getLong(vega);
	}

	/**
	 * Sets raw 64-bit packed decimal (WideDecimal) value of {@code "Vega"} field.
	 * @see #setVega(RecordCursor, double)
	 */
	public void setRawVega(RecordCursor cur, long value) {
		cur.setLong(vega, value);
	}

	/**
	 * Returns a value of Vega field projected onto double type.
	 * @see #setVega(RecordCursor, double)
	 */
	public double getVega(RecordCursor cur) {
		return WideDecimal.toDouble(getRawVega(cur));
	}

	/**
	 * Modifies value of Vega field given a double value to be projected onto target type.
	 * @see #getVega(RecordCursor)
	 */
	public void setVega(RecordCursor cur, double value) {
		setRawVega(cur, WideDecimal.composeWide(value));
	}

	// ========== Visitor Support ==========

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch: the visitor receives this record together with the same cursor.
		visitor.visitGreeksRecord(this, cursor);
	}

}
