/*
 * Maps the PERSONALIZED_NEWS_DIGEST record's single object field, Digest, onto a RecordCursor. The
 * plain setter wraps values with Marshalled.forObject and the plain getter unwraps with
 * Marshalled.unwrap, while the raw pair bypasses both. The cached instance from getInstance serves
 * every cursor, and accept passes it to the visitor's digest method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class PersonalizedNewsDigestRecord extends DataRecordImpl
{
	private final int digest;

	/**
	 * The first non-null result from the scheme is cached; later calls skip the lookup.
	 */
	public static PersonalizedNewsDigestRecord getInstance() {
		PersonalizedNewsDigestRecord inst = the_instance;
		if (inst != null)
			return inst;
		the_instance = inst = ThinkorswimDataScheme.getInstance()
			.getRecord(PersonalizedNewsDigestRecord.class);
		return inst;
	}

	PersonalizedNewsDigestRecord(int serial_id, DataIntField[] int_fields,
		DataObjField[] obj_fields, char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.PERSONALIZED_NEWS_DIGEST, int_fields, obj_fields,
			exchange, aggregation_period);

		// The index comes from obj_fields and is only meaningful for getObj and setObj on the
		// cursor.
		this.digest = getFieldIndex(obj_fields, "Digest", false);
	}

	public Object getRawDigest(RecordCursor cur) {
		return cur.getObj(this.digest);
	}

	public void setRawDigest(RecordCursor cur, Object value) {
		cur.setObj(this.digest, value);
	}

	/**
	 * Unwraps what setDigest wrapped; a value stored through setRawDigest is handed to unwrap
	 * exactly as stored.
	 */
	public Object getDigest(RecordCursor cur) {
		return Marshalled.unwrap(this.getRawDigest(cur));
	}

	public void setDigest(RecordCursor cur, Object value) {
		this.setRawDigest(cur, Marshalled.forObject(value));
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitPersonalizedNewsDigestRecord(this, cursor);
	}

	private static PersonalizedNewsDigestRecord the_instance;
}
