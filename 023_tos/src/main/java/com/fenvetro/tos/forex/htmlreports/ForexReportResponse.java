/*
 * Serializable outcome of a forex report request, holding either report data or an error type with
 * a message. The constructor is private, so every instance comes from one of the static factories,
 * and each factory fixes its own combination of fields.
 */
package com.fenvetro.tos.forex.htmlreports;

import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;

import java.io.Serializable;

public class ForexReportResponse implements Serializable {

	private static final long serialVersionUID = 6050321900433552857L;

	private final ForexReportData forexReportData;
	private final ErrorType errorType;
	private final String errorMessage;

	private ForexReportResponse(ForexReportData forexReportData, ErrorType errorType, String errorMessage) {
		this.forexReportData = forexReportData;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	/**
	 * Only success leaves errorType null. forexAccountCreated sets NONE, so hasError returns true
	 * for it; check getErrorType to tell it apart from a real failure.
	 */
	public boolean hasError() {
		return errorType != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public ForexReportData getResult() {
		return forexReportData;
	}

	/**
	 * A null reportData still counts as success, because only errorType decides hasError.
	 */
	public static ForexReportResponse success(ForexReportData reportData) {
		return new ForexReportResponse(reportData, null, null);
	}

	public static ForexReportResponse reportNotAvailableForTime() {
		return new ForexReportResponse(null, ErrorType.WRONG_INTERVAL, "Report is not available for given interval");
	}

	public static ForexReportResponse unhandledError() {
		return new ForexReportResponse(null, ErrorType.UNEXPECTED_ERROR, "Error during obtaining the report");
	}

	public static ForexReportResponse forexAccountCreated() {
		return new ForexReportResponse(null, ErrorType.NONE, "Forex account created");
	}

	public enum ErrorType {
		NONE, WRONG_INTERVAL, UNEXPECTED_ERROR
	}
}
