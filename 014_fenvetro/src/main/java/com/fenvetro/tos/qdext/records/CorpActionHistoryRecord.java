/*
 * Declares the accessors shared by corporate action history records: time, sequence, symbol,
 * status and company name. Each has a raw getter and setter that work on the stored value and a
 * plain pair that converts it. ConferenceCallHistoryRecord implements it, so callers can read
 * these fields through this interface without knowing the concrete record.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;

public interface CorpActionHistoryRecord extends ThinkorswimDataRecord {

	public abstract int getRawTime(RecordCursor cur);

	public abstract void setRawTime(RecordCursor cur, int value);

	/**
	 * In ConferenceCallHistoryRecord the raw time is in seconds and this one is in milliseconds.
	 */
	public abstract long getTime(RecordCursor cur);

	public abstract void setTime(RecordCursor cur, long value);

	public abstract int getRawSequence(RecordCursor cur);

	public abstract void setRawSequence(RecordCursor cur, int value);

	public abstract int getSequence(RecordCursor cur);

	public abstract void setSequence(RecordCursor cur, int value);

	public abstract Object getRawSymbol(RecordCursor cur);

	public abstract void setRawSymbol(RecordCursor cur, Object value);

	public abstract String getSymbol(RecordCursor cur);

	public abstract void setSymbol(RecordCursor cur, String value);

	public abstract int getRawStatus(RecordCursor cur);

	public abstract void setRawStatus(RecordCursor cur, int value);

	public abstract int getStatus(RecordCursor cur);

	public abstract void setStatus(RecordCursor cur, int value);

	public abstract Object getRawCompanyName(RecordCursor cur);

	public abstract void setRawCompanyName(RecordCursor cur, Object value);

	public abstract String getCompanyName(RecordCursor cur);

	public abstract void setCompanyName(RecordCursor cur, String value);
}
