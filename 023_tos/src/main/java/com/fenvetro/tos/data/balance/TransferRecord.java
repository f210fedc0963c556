/*
 * Compact copy of a transfer's id, time, cost, amount and type, with every field final. Records
 * are ordered by time and then by id. forSearch builds a probe that carries only a time, for
 * binary searches on lists kept in that order.
 */
package com.fenvetro.tos.data.balance;

import com.fenvetro.tos.data.AbstractBalanceAdjustment;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.TransferType;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class TransferRecord implements AbstractBalanceAdjustment, Serializable {
	/**
	 * Compares with relational operators rather than subtraction, so large long values cannot
	 * overflow into the wrong sign; equal time and id give 0.
	 */
	public static final Comparator<TransferRecord> TIME_ID_COMPARATOR = new Comparator<TransferRecord>() {
		@Override
		public int compare(TransferRecord o1, TransferRecord o2) {
			if (o1.time != o2.time) {
				return o1.time < o2.time ? -1 : 1;
			}
			return o1.transferId < o2.transferId ? -1 : o1.transferId > o2.transferId ? 1 : 0;
		}
	};	

	private static final long serialVersionUID = 4304767717227521200L;
	private final long transferId;
	private final long time;
	private final double cost;
	private final double amount;
	private final TransferType type;

	public TransferRecord(Transfer transfer) {
		this.transferId = transfer.getTransferId();
		this.time = transfer.getTime();
		this.cost = transfer.getCost();
		this.amount = transfer.getAmount();
		this.type = transfer.getType();
	}

	/**
	 * The probe has id 0 and a null type, so it sorts before any record at the same time with a
	 * positive id.
	 */
	private TransferRecord(long time) {
		this.time = time;
		this.transferId = 0;
		this.cost = 0;
		this.amount = 0;
		this.type = null;		
	}

	public static TransferRecord forSearch(long sinceTime) {
		return new TransferRecord(sinceTime);
	}

	public long getTime() {
		return time;
	}

	@Override
	public double getCost() {
		return cost;
	}

	@Override
	public double getAmount() {
		return amount;
	}

	@Override
	public TransferType getType() {
		return type;
	}

	public long getTransferId() {
		return transferId;
	}

	@Override
	public String toString() {
		return "TransferRecord{" + "transferId=" + transferId + ", time=" + new Date(time)
				+ ", cost=" + cost + ", amount=" + amount + '}';
	}
}
