/*
 * Maps the script calculator record's columns onto RecordCursor indices. There are five int
 * columns and one object column. The ScriptCalculator value is a WideDecimal long, decoded to and
 * encoded from double by its readable pair. The four index and color columns are plain ints, so
 * their readable accessors simply delegate to the raw ones. Text is stored in the object column
 * and cast to String on read. The record instance is cached after the first scheme lookup.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * ScriptCalculator record.
 * Methods to get/set raw field values use int/long methods and are faster alternative
 * to corresponding "readable" methods that use char/decimal/time/string values.
 */
public final class ScriptCalculatorRecord extends DataRecordImpl {

	private final int script_calculator;
	private final int foreground_index;
	private final int foreground_color;
	private final int background_index;
	private final int background_color;
	private final int text;

	private static ScriptCalculatorRecord the_instance;

	public static ScriptCalculatorRecord getInstance() {
		ScriptCalculatorRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ScriptCalculatorRecord.class);
		return inst;
	}

	/**
	 * All six indices are resolved once; the accessors use them without any absent-column check.
	 */
	ScriptCalculatorRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.SCRIPT_CALCULATOR, int_fields, obj_fields, exchange, aggregation_period);
		script_calculator = getFieldIndex(int_fields, "ScriptCalculator", false);
		foreground_index = getFieldIndex(int_fields, "ForegroundIndex", false);
		foreground_color = getFieldIndex(int_fields, "ForegroundColor", false);
		background_index = getFieldIndex(int_fields, "BackgroundIndex", false);
		background_color = getFieldIndex(int_fields, "BackgroundColor", false);
		text = getFieldIndex(obj_fields, "Text", false);
	}

	public long getRawScriptCalculator(RecordCursor cur) {
		return cur.getLong(script_calculator);
	}

	public void setRawScriptCalculator(RecordCursor cur, long value) {
		cur.setLong(script_calculator, value);
	}

	public double getScriptCalculator(RecordCursor cur) {
		return WideDecimal.toDouble(getRawScriptCalculator(cur));
	}

	/**
	 * Encodes the double with WideDecimal.composeWide before storing it in the long column.
	 */
	public void setScriptCalculator(RecordCursor cur, double value) {
		setRawScriptCalculator(cur, WideDecimal.composeWide(value));
	}

	public int getRawForegroundIndex(RecordCursor cur) {
		return cur.getInt(foreground_index);
	}

	public void setRawForegroundIndex(RecordCursor cur, int value) {
		cur.setInt(foreground_index, value);
	}

	/**
	 * Returns the stored int as it is; the readable and raw forms are the same.
	 */
	public int getForegroundIndex(RecordCursor cur) {
		return getRawForegroundIndex(cur);
	}

	public void setForegroundIndex(RecordCursor cur, int value) {
		setRawForegroundIndex(cur, value);
	}

	public int getRawForegroundColor(RecordCursor cur) {
		return cur.getInt(foreground_color);
	}

	public void setRawForegroundColor(RecordCursor cur, int value) {
		cur.setInt(foreground_color, value);
	}

	/**
	 * Returns the raw int unchanged, with no conversion.
	 */
	public int getForegroundColor(RecordCursor cur) {
		return getRawForegroundColor(cur);
	}

	public void setForegroundColor(RecordCursor cur, int value) {
		setRawForegroundColor(cur, value);
	}

	public int getRawBackgroundIndex(RecordCursor cur) {
		return cur.getInt(background_index);
	}

	public void setRawBackgroundIndex(RecordCursor cur, int value) {
		cur.setInt(background_index, value);
	}

	/**
	 * Returns the raw int unchanged, exactly like the foreground index getter.
	 */
	public int getBackgroundIndex(RecordCursor cur) {
		return getRawBackgroundIndex(cur);
	}

	public void setBackgroundIndex(RecordCursor cur, int value) {
		setRawBackgroundIndex(cur, value);
	}

	public int getRawBackgroundColor(RecordCursor cur) {
		return cur.getInt(background_color);
	}

	public void setRawBackgroundColor(RecordCursor cur, int value) {
		cur.setInt(background_color, value);
	}

	/**
	 * Returns the raw int unchanged, with no conversion.
	 */
	public int getBackgroundColor(RecordCursor cur) {
		return getRawBackgroundColor(cur);
	}

	public void setBackgroundColor(RecordCursor cur, int value) {
		setRawBackgroundColor(cur, value);
	}

	/**
	 * Returns whatever object sits in the text slot; nothing checks its type.
	 */
	public Object getRawText(RecordCursor cur) {
		return cur.getObj(text);
	}

	public void setRawText(RecordCursor cur, Object value) {
		cur.setObj(text, value);
	}

	/**
	 * The cast throws ClassCastException if setRawText stored a non-String object; a null slot
	 * returns null.
	 */
	public String getText(RecordCursor cur) {
		return (String)getRawText(cur);
	}

	/**
	 * The string is stored directly, with no Marshalled wrapping.
	 */
	public void setText(RecordCursor cur, String value) {
		setRawText(cur, value);
	}

	/**
	 * Dispatches to the visitor's script-calculator method.
	 */
	@Override
	public void accept(IRecordVisitor visitor ,RecordCursor cursor) {
		visitor.visitScriptCalculatorRecord(this ,cursor);
	}
}
