/*
 * Maps an exchange-traded-fund record holding one object field, Data, in a RecordCursor. The raw
 * accessors expose the stored Marshalled wrapper, while the cooked ones wrap on write and unwrap
 * on read.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class ExchangeTradedFundRecord extends DataRecordImpl {
	
	private final int data;
	
	private static ExchangeTradedFundRecord the_instance = null;
	
	public static ExchangeTradedFundRecord getInstance() {
		ExchangeTradedFundRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ExchangeTradedFundRecord.class);
		return inst;
	}

	ExchangeTradedFundRecord(int serialId, DataIntField[] intFields, DataObjField[] objFields, char sourceId, long zeroFieldsMask) {
		super(serialId, MarketFieldRecord.EXCHANGE_TRADED_FUND, intFields, objFields, sourceId, zeroFieldsMask);
		// Looked up among the object fields; the record has no int fields of its own to resolve.
		data = getFieldIndex(objFields, "Data", false);
	}
	
	/* RAW FIELDS */

    public Object getRawData(RecordCursor cursor) {
    	return cursor.getObj(data);
    }

	public void setRawData(RecordCursor cursor, Object value) {
		cursor.setObj(data, value);
	}


	/* COOKED FIELDS */

    public Object getData(RecordCursor cursor) {
    	// Unwraps the Marshalled value held in the slot; callers that need the wrapper itself
    	// should use getRawData.
    	return Marshalled.unwrap(getRawData(cursor));
    }

	public void setData(RecordCursor cursor, Object value) {
		// Stores the value wrapped by Marshalled.forObject, the form getData expects to unwrap.
		setRawData(cursor, Marshalled.forObject(value));
	}

	/* VISITOR */

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitExchangeTradedFundRecord(this, cursor);
    }
}
