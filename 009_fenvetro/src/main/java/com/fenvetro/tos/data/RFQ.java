/*
 * Holds one request-for-quote record: id, owning user, routing, symbol, status, open and close
 * times, reject reason and sequence number. Every field is final, so a change of state needs a new
 * instance. The createNewRFQ factory fills in the defaults for a freshly submitted request.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;

public class RFQ implements Serializable {
	private static final long serialVersionUID = 7174878200281263052L;

	/**
	 * Id value reserved to mean no id has been assigned.
	 */
	public static final int ID_UNDEFINED = 0;

	public enum Status {
		SUBMITTED,
		PENDING,
		RECEIVED
	}

	private final int id;
	private final int userId;
	private final Routing routing;
	private final String symbol;

	private final Status status;

	private final long openTime;
	private final long closeTime;
	private final String rejectReason;
	private final int sequenceNumber;

	public RFQ(int id, Routing routing, Status status, String symbol, long openTime, long closeTime,
		String rejectReason, Integer sequenceNumber, int userId)
	{
		this.id = id;
		this.routing = routing;

		this.status = status;
		this.symbol = symbol;

		this.openTime = openTime;
		this.closeTime = closeTime;
		this.rejectReason = rejectReason;
		this.sequenceNumber = sequenceNumber;
		this.userId = userId;
	}

	public int getSequence() {
		return sequenceNumber;
	}

	public int getId() {
		return id;
	}

	public Routing getRouting() {
		return routing;
	}

	public Status getStatus() {
		return status;
	}

	public long getOpenTime() {
		return openTime;
	}

	public long getCloseTime() {
		return closeTime;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public int getUserId() {
		return userId;
	}

	public String getSymbol() {
		return symbol;
	}

	public String toString() {
		// Only the id appears in the text, not the status or symbol.
		return Integer.toString(id);
	}

	public static RFQ createNewRFQ(int id, Routing routing, String symbol, int userId) {
		// A new request starts as SUBMITTED, opened at the current trading time, with close time
		// 0, no reject reason and sequence 0.
		long closeTime = 0;
		String rejectReason = null;
		int sequenceNumber = 0;

		return new RFQ(id, routing, Status.SUBMITTED, symbol, TradingTime.getMillis(), closeTime, rejectReason,
				sequenceNumber, userId);
	}
}
