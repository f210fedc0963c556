package com.fenvetro.tos.ui.user.centrals.error;

import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.messages.ErrorReportRequestMessage;
import com.fenvetro.tos.ui.user.util.ErrorReportBuilder;

import java.io.File;
import java.util.Collection;

/**
 * Notifies when the request is completed.
 *
 */
public abstract class ErrorReportListener {

    /**
     * Called when found error reports are reported to be retrieved from server.
     * @param reports list of found error reports
     */
    public void onFindErrorReports(Collection<ErrorReport> reports) {
    }

    /**
     * Called when the attachment requested is ready to be used.
     * @param report error report with attachment
     * @param path destination file for the attachment
     */
    public void onDownloadAttachment(ErrorReport report, File path) {
    }

    /**
     * Called when the error report is prepared and may be sent to a server.
     * @param builder the builder in charge of building the error report
     */
    public void onPrepareErrorReport(ErrorReportBuilder builder) {
    }

    /**
     * Called to report the error report is successfully sent or an error occurred during
     * the sending process.
     * @param report the report that was requested to be sent
     * @param wasSuccessful report sending process was successful
     */
    public void onSendErrorReport(ErrorReport report, boolean wasSuccessful) {
    }

    /**
     * Called when a technical support responce regarding the request
     * for user report is received.
     * @param userId user id
     * @param status request status
     */
    public void onRequestErrorReport(int userId, ErrorReportRequestMessage.Status status) {
    }
}
