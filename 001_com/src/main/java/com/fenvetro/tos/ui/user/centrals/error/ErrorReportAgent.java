package com.fenvetro.tos.ui.user.centrals.error;

import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.ErrorReportFilter;
import com.fenvetro.tos.messages.ErrorReportRequestMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.ErrorReportBuilder;

import java.io.File;
import java.util.Collection;
import java.util.Objects;

/**
 * The <code>ErrorReportAgent</code> is a user interface to the error reporting.
 */
public class ErrorReportAgent extends BaseAgent<ErrorReportCentral> {

	/**
	 * These fields hold the latest request of each kind. The central sends every response to all
	 * agents, so each agent uses them to skip responses it did not ask for or that a newer request
	 * has replaced.
	 */
	private ErrorReportFilter filter;
	private ErrorReport report;
	private ErrorReportBuilder builder;
	private int requestedUserId;

	private final ErrorReportListener listener;

	/**
	 * Creates the <code>ErrorReportAgent</code> object with desired context descriptor
	 * and callback listener.
	 * @param cd context descriptor
	 * @param listener error report listener
	 */
	public ErrorReportAgent(ContextDescriptor cd, ErrorReportListener listener) {
		super(cd, ErrorReportCentral.KEY);
		this.listener = listener;
	}

	/**
	 * Requests all error reports corresponding given filter to
	 * to be retrieved from server. The results are reported via
	 * {@link #onFindErrorReports(ErrorReportFilter, Collection)}.
	 * @param filter error report filter
	 */
	public void findErrorReports(ErrorReportFilter filter) {
		this.filter = filter;
		central.findErrorReports(filter);
	}

	/**
	 * Called when found error reports are reported to be retrieved from server.
	 * @param filter found error report filter
	 * @param reports list of found error reports
	 */
	public void onFindErrorReports(ErrorReportFilter filter, Collection<ErrorReport> reports) {
		// Objects.equals also treats two null filters as matching.
		if (Objects.equals(this.filter, filter))
			listener.onFindErrorReports(reports);
	}

	/**
	 * Requests attachment for the error report to be downloaded. Result is reported
	 * by {@link #onDownloadAttachment(ErrorReport, java.io.File)}.
	 * @param report error report
	 * @param path destination file for the attachment
	 */
	public void downloadAttachment(ErrorReport report, File path) {
		// This field is shared with sendErrorReport, so whichever of the two was called last
		// decides which response passes.
		this.report = report;
		central.downloadAttachment(report, path);
	}

	/**
	 * Called when the attachment requested is ready to be used.
	 * @param report error report with attachment
	 * @param path destination file for the attachment
	 */
	public void onDownloadAttachment(ErrorReport report, File path){
		// Matches on report id rather than instance. Responses are ignored until a download or
		// send has set the report.
		if (this.report == null || this.report.getReportId() != report.getReportId())
			return;
		listener.onDownloadAttachment(report, path);
	}

	/**
	 * Gives the attachment folder of the central.
	 * @return attachment folder
	 */
	public File getAttachmentFolder() {
		return central.getAttachmentFolder();
	}

	/**
	 * Requests an error report building. The result is reported
	 * by {@link #onPreareErrorReport(com.fenvetro.tos.ui.user.util.ErrorReportBuilder)}
	 * @param errorType error report error type
	 * @param error throwable error
	 * @param location error report error location
	 * @param devexLocation devex location
	 * @param message  description message
	 * @param makeScreenshots make screen shots with current user
	 */
	public void prepareErrorReport(String errorType, Throwable error, String location, String devexLocation,
			String message, boolean makeScreenshots) {
		// The builder is returned at once and stored before its callback can come in. The central
		// delivers that callback later through Threads.invokeLater.
		this.builder = central.prepareErrorReport(errorType, error, location, devexLocation, message, makeScreenshots);
	}

	/**
	 * Called when the error report is prepared and may be sent to a server.
	 * @param builder the builder in charge of building the error report
	 */
	public void onPreareErrorReport(ErrorReportBuilder builder) {
		// Compared by reference. Only the builder from the latest prepare request is passed on.
		if (this.builder != builder)
			return;
		listener.onPrepareErrorReport(builder);
	}

	/**
	 * Sends the error report to a server. The result is reported by
	 * {@link #onSendErrorReport(ErrorReport, boolean) }.
	 * @param report error report
	 */
	public void sendErrorReport(ErrorReport report) {
		this.report = report;
		central.sendErrorReport(report);
	}

	/**
	 * Called to report the error report is successfully sent or an error occurred during
	 * the sending process.
	 * @param report the report that was requested to be sent
	 * @param wasSuccessful report sending process was successful
	 */
	public void onSendErrorReport(ErrorReport report, boolean wasSuccessful) {
		// Compared by reference, so only the exact instance given to sendErrorReport matches.
		if (this.report != report)
			return;
		listener.onSendErrorReport(report, wasSuccessful);
	}

	/**
	 * Rejects an error report request received from technical support.
	 */
	public void rejectErrorReportRequest() {
		central.rejectErrorReportRequest();
	}

	/**
	 * Requests technical support for an error report from user with given id.
	 * @param userId user id
	 */
	public void requestErrorReport(int userId) {
		this.requestedUserId = userId;
		central.requestErrorReport(userId);
	}

	/**
	 * Called when a technical support responce regarding the request
	 * for user report is received.
	 * @param userId user id
	 * @param status request status
	 */
	public void onRequestErrorReport(int userId, ErrorReportRequestMessage.Status status) {
		// Responses for any user other than the last one requested are dropped.
		if (userId != requestedUserId)
			return;
		listener.onRequestErrorReport(userId, status);
	}
}
