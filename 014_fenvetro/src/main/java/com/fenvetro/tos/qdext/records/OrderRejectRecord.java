/*
 * Maps the ORDER_REJECT record, whose 64-bit reject id is split across two int fields, onto a
 * RecordCursor. Raw accessors touch each half, while getOrderRejectId and setOrderRejectId join
 * and split them. The shared instance from getInstance serves every cursor, and accept routes it
 * to the visitor.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class OrderRejectRecord extends DataRecordImpl
{
	private final int order_reject_id_low_bits;
	private final int order_reject_id_high_bits;

	/**
	 * The first non-null lookup from the scheme is cached in the_instance; later calls return it
	 * directly.
	 */
	public static OrderRejectRecord getInstance() {
		OrderRejectRecord inst = the_instance;
		if (inst != null)
			return inst;
		the_instance = inst = ThinkorswimDataScheme.getInstance()
			.getRecord(OrderRejectRecord.class);
		return inst;
	}

	OrderRejectRecord(int serial_id, DataIntField[] int_fields,
		DataObjField[] obj_fields, char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.ORDER_REJECT, int_fields, obj_fields,
			exchange, aggregation_period);

		this.order_reject_id_low_bits = getFieldIndex(int_fields,
			"OrderRejectIdLowBits", false);
		this.order_reject_id_high_bits = getFieldIndex(int_fields,
			"OrderRejectIdHighBits", false);
	}

	public int getRawOrderRejectIdLowBits(RecordCursor cur) {
		return cur.getInt(this.order_reject_id_low_bits);
	}

	public void setRawOrderRejectIdLowBits(RecordCursor cur, int value) {
		cur.setInt(this.order_reject_id_low_bits, value);
	}

	public int getRawOrderRejectIdHighBits(RecordCursor cur) {
		return cur.getInt(this.order_reject_id_high_bits);
	}

	public void setRawOrderRejectIdHighBits(RecordCursor cur, int value) {
		cur.setInt(this.order_reject_id_high_bits, value);
	}

	/**
	 * The high half is shifted into bits 32 to 63, and the low half is masked because an int
	 * widened to long sign-extends. With high 1 and low -1 the result is 0x1FFFFFFFF; without the
	 * mask it would be -1.
	 */
	public long getOrderRejectId(RecordCursor cur) {
		return (long)this.getRawOrderRejectIdHighBits(cur) << 32 | this.getRawOrderRejectIdLowBits(cur) & (0xffffffffL);
	}

	/**
	 * The arithmetic shift and int cast keep the top 32 bits, and the plain cast keeps the bottom
	 * 32, so any long, negatives included, round-trips exactly through getOrderRejectId.
	 */
	public void setOrderRejectId(RecordCursor cur, long value) {
		this.setRawOrderRejectIdHighBits(cur, (int)(value >> 32));
		this.setRawOrderRejectIdLowBits(cur, (int)(value));
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitOrderRejectRecord(this, cursor);
	}

	private static OrderRejectRecord the_instance;
}
