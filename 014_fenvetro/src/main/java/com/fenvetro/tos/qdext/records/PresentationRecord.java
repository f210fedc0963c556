package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/** Presentation record. 
 *  It corresponds to <code>{@link MarketFieldRecord MarketFieldRecord}.PRESENTAITON</code>.
 */
public final class PresentationRecord extends DataRecordImpl {		
	// index of field presentation_data
	private final int presentation_data;
	// index of field presentation_type
	private final int presentation_type;
	// index of field presentation_sequence_number
	private final int presentation_sequence_number;

	/**
	 * Lazy cache filled on the first getInstance call, without synchronization. Concurrent first
	 * calls may each look the record up in the scheme.
	 */
	private static PresentationRecord the_instance;

	/** Returns unique record instance for this class.
	 *  @return unique record instance for this class.
	 */
	public static PresentationRecord getInstance() {
		// Single read of the field, so the null check and the return agree.
		PresentationRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance()
					.getRecord(PresentationRecord.class);
		return inst;
	}

	// constructor to be used only by ThinkorswimDataScheme
	PresentationRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
			long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.PRESENTAITON, int_fields, obj_fields, exchange, aggregation_period);
		// Data is looked up among obj_fields, while Type and SequenceNumber are looked up among
		// int_fields. Each index is valid only with the matching getObj or getInt call.
		this.presentation_data = getFieldIndex(obj_fields, "Presentation.Data", false);
		this.presentation_type = getFieldIndex(int_fields, "Presentation.Type", false);
		this.presentation_sequence_number = getFieldIndex(int_fields, "Presentation.SequenceNumber", false);
	}
	
	/** Returns raw field value as {@code Object}.
	 *  @return raw field value as {@code Object}.
	 */	
	public Object getRawPresentationData(RecordCursor cur) {
		// Data has only raw accessors. The stored Object is returned as-is, with no cast or copy
		// in this class.
		return cur.getObj(presentation_data);
	}

	/** Sets raw field value from {@code Object}.
	 *  @param value raw field value as {@code Object}.
	 */
	public void setRawPresentationData(RecordCursor cur, Object value) {
		cur.setObj(presentation_data, value);
	}

	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getPresentationType(RecordCursor)
	 */	
	public int getRawPresentationType(RecordCursor cur) {
		return cur.getInt(presentation_type);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setPresentationType(RecordCursor, int)
	 */
	public void setRawPresentationType(RecordCursor cur, int value) {
		cur.setInt(presentation_type, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawPresentationType(RecordCursor)
	 */
	public int getPresentationType(RecordCursor cur) {
		// Type is passed through unchanged, with no scaling or decoding.
		return getRawPresentationType(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawPresentationType(RecordCursor, int)
	 */
	public void setPresentationType(RecordCursor cur, int value) {
		setRawPresentationType(cur, value);
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getPresentationSequenceNumber(RecordCursor)
	 */	
	public int getRawPresentationSequenceNumber(RecordCursor cur) {
		return cur.getInt(presentation_sequence_number);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setPresentationSequenceNumber(RecordCursor, int)
	 */
	public void setRawPresentationSequenceNumber(RecordCursor cur, int value) {
		cur.setInt(presentation_sequence_number, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawPresentationSequenceNumber(RecordCursor)
	 */
	public int getPresentationSequenceNumber(RecordCursor cur) {
		return getRawPresentationSequenceNumber(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawPresentationSequenceNumber(RecordCursor, int)
	 */
	public void setPresentationSequenceNumber(RecordCursor cur, int value) {
		setRawPresentationSequenceNumber(cur, value);
	}
	
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch to the visitor's method for this record type.
		visitor.visitPresentationRecord(this, cursor);
	}
}
