/*
 * Immutable reply to a chart query: createFrom reads the four values from a ChartQueryRecord at
 * the given cursor, and the getters return them unchanged.
 */
package com.fenvetro.tos.thinkscript.chartquery;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.ChartQueryRecord;

import java.util.Date;

/**
 * Chart record query response
 */
public class ChartQueryResponse {

	/**
	 * toString passes this to new Date, which reads it as milliseconds since the epoch;
	 * lastBarDate is handled the same way.
	 */
	private final long subscribeFromDate;
	
	private final int availableBarsQuantity;
	
	private final long lastBarDate;
	
	private final int totalAvailableBarsQuantity;
	
	public ChartQueryResponse(long subscribeFromDate, int availableBarsQuantity, long lastBarDate, int totalAvailableBarsQuantity) {
		super();
		this.subscribeFromDate = subscribeFromDate;
		this.availableBarsQuantity = availableBarsQuantity;
		this.lastBarDate = lastBarDate;
		this.totalAvailableBarsQuantity = totalAvailableBarsQuantity;
	}

	public long getSubscribeFromDate() {
		return subscribeFromDate;
	}

	public int getAvailableBarsQuantity() {
		return availableBarsQuantity;
	}

	public long getLastBarDate() {
		return lastBarDate;
	}

	public int getTotalAvailableBarsQuantity() {
		return totalAvailableBarsQuantity;
	}

	/**
	 * Reads every field from the record at the cursor's current position, so the cursor must
	 * already point at the query's row.
	 */
	public static ChartQueryResponse createFrom(ChartQueryRecord rec, RecordCursor cur) {
		long subscribeFromDate = rec.getSubscriptionBeginDate(cur);
		int availableBarsQuantity = rec.getAvailableBarsQuantity(cur);
		long lastBarDate = rec.getLastBarDate(cur);
		int totalAvailableBarsQuantity = rec.getTotalAvailableBarsQuantity(cur);
		return new ChartQueryResponse(subscribeFromDate, availableBarsQuantity, lastBarDate, totalAvailableBarsQuantity);
	}

	@Override
	public String toString() {
		// Dates are printed through Date.toString, so the output depends on the default time zone.
		return "[BeginDate: " + new Date(subscribeFromDate) + ", availableBarsAmount: " + availableBarsQuantity
				+ ", lastBarDate: " + new Date(lastBarDate) + ", totalAvailableBarsAmount: " + totalAvailableBarsQuantity
				+ "]";
	}
	
}
