/*
 * Maps an economic-event record whose single object field, List, is stored in a RecordCursor
 * wrapped by Marshalled. The cooked accessors wrap on write and unwrap on read.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class EconodayRecord extends DataRecordImpl {
	
	private final int list;
	
	private static EconodayRecord the_instance = null;
	
	public static EconodayRecord getInstance() {
		EconodayRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(EconodayRecord.class);
		return inst;
	}

	EconodayRecord(int serialId, DataIntField[] intFields, DataObjField[] objFields, char sourceId, long zeroFieldsMask) {
		super(serialId, MarketFieldRecord.ECONODAY_EVENTS, intFields, objFields, sourceId, zeroFieldsMask);
		// The field is resolved in objFields, not intFields, so all access goes through the
		// cursor's object slots.
		list = getFieldIndex(objFields, "List", false);
	}
	
	/* RAW FIELDS */

    public Object getRawList(RecordCursor cursor) {
    	return cursor.getObj(list);
    }

	public void setRawList(RecordCursor cursor, Object value) {
		cursor.setObj(list, value);
	}


	/* COOKED FIELDS */

    public Object getList(RecordCursor cursor) {
    	// Returns the unwrapped object; getRawList returns the Marshalled wrapper itself.
    	return Marshalled.unwrap(getRawList(cursor));
    }

	public void setList(RecordCursor cursor, Object value) {
		// Wraps the value with Marshalled.forObject before storing, so getList can unwrap it
		// later.
		setRawList(cursor, Marshalled.forObject(value));
	}

	/* VISITOR */

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitEconodayRecord(this, cursor);
    }
}
