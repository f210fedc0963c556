/*
 * Exposes a single object field, Configuration, on a record cursor, with a lazily cached shared
 * instance from the data scheme and visitor dispatch like the other record types.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class ConfigurationRecord extends DataRecordImpl {
	private final int configuration;

	private static ConfigurationRecord the_instance;

	public static ConfigurationRecord getInstance() {
		ConfigurationRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ConfigurationRecord.class);
		return inst;
	}
	
	ConfigurationRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
		char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.CONFIGURATION, int_fields, obj_fields, exchange, aggregation_period);

		// Required field: construction fails with IllegalArgumentException if no object field ends
		// in .Configuration.
		configuration = getFieldIndex(obj_fields, "Configuration", false);
	}

	public Object getRawConfiguration(RecordCursor cur) { return cur.getObj(configuration); }

	public void setRawConfiguration(RecordCursor cur, Object value) { cur.setObj(configuration, value); }

	/**
	 * The plain accessors pass values through Marshalled: setConfiguration stores
	 * Marshalled.forObject(value) and getConfiguration returns Marshalled.unwrap of the stored
	 * object, while the raw pair reads and writes the slot without that step.
	 */
	public Object getConfiguration(RecordCursor cur) { return Marshalled.unwrap(getRawConfiguration(cur)); }

	public void setConfiguration(RecordCursor cur, Object value) { setRawConfiguration(cur, Marshalled.forObject(value)); }

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) { visitor.visitConfigurationRecord(this, cursor); }
}
