/*
 * Extends a copy of an ExecutionData with a mutable route send time.
 */
package com.fenvetro.tos.data;

public class ReportingData extends ExecutionData {
	private long routeSendTime;

	public ReportingData(ExecutionData executionData, long routeSendTime) {
		super(executionData);
		this.routeSendTime = routeSendTime;
	}

	public long getRouteSendTime() {
		return routeSendTime;
	}

	public void setRouteSendTime(final Long routeSendTime) {
		this.routeSendTime = routeSendTime;
	}
}
