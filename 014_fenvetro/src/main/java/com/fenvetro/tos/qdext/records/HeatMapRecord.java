package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Record with a single untyped object field. It offers only raw accessors and no per-exchange
 * instance lookup.
 */
public final class HeatMapRecord extends DataRecordImpl {

	// ========== public static methods ==========

	public static HeatMapRecord getInstance() {
		HeatMapRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(HeatMapRecord.class);
		return inst;
	}

	// ========== private static fields ==========

	private static HeatMapRecord the_instance;

	// ========== private instance fields ==========

	private final int heat_map; // Object

	// ========== Constructor ==========

	/* package */ HeatMapRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.HEATMAP, int_fields, obj_fields, exchange, aggregation_period);
		// Resolved in obj_fields, so this index may be used only with getObj and setObj.
		heat_map = getFieldIndex(obj_fields, "HeatMap", false);
	}

	// ========== Accessor Methods ==========

	/**
	 * Returns raw object reference value of {@code "HeatMap"} field as is.
	 */
	public Object getRawHeatMap(RecordCursor cur) {
		// Returns the stored object as is, and callers cast it themselves.
		return cur.getObj(heat_map);
	}

	/**
	 * Sets raw object reference value of {@code "HeatMap"} field as is.
	 */
	public void setRawHeatMap(RecordCursor cur, Object value) {
		cur.setObj(heat_map, value);
	}

	// ========== Visitor Support ==========

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitHeatMapRecord(this, cursor);
	}

}
