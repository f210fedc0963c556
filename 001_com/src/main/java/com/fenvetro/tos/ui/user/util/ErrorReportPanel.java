/*
 * Shows the outcome of an error report in a small panel and lets the user open or send that
 * report. The constructor picks a description label by errorType and asks an ErrorReportAgent to
 * prepare the report. The agent's listener hands back the ErrorReportBuilder through
 * setReportBuilder and, for the USER type, sends it at once. sendReport submits the built report
 * through the same agent, whose completion callback reaches reportSent, which may restart the
 * application. The View report link opens the report file in a browser once a builder with a file
 * URL is present.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportAgent;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportListener;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class ErrorReportPanel extends JPanel implements ActionListener {
    @NonNls private static final Logging log = Logging.getLogging(ErrorReportPanel.class);

    private static final String ERROR_REPORT_FAIL =
        LocalizerHook.getString_u("userbase.util.ErrorReportPanel.ErrorReportFail", "Sorry, cannot deliver report now.");

    private static final String ERROR_MSG = LocalizerHook.getString_u("userbase.util.ErrorReportPanel.Error", "Error");

    private static final String ERROR_DESC =
        LocalizerHook.getString_u("userbase.util.ErrorReportPanel.ErrorDesc", "An error report was created with detailed description of this problem.");

    private static final String PERFORMANCE_ERROR_DESC =
        LocalizerHook.getString_u("userbase.util.ErrorReportPanel.PerformanceErrorDesc",
            "<html>The program appears to be performing slowly. An error report<br>was created with a detailed description of this problem.</html>");

    private static final String REPORT_REQUEST_DESC =
        LocalizerHook.getString_u("userbase.util.ErrorReportPanel.ReportRequestDesc",
            "<html>thinkorswim support has requested a problem<br>report to be created. An error report was created with<br>a detailed description of current application setup.</html>");

    private static final String REPORT_REQUEST_QUESTION =
        LocalizerHook.getString_u("userbase.util.ErrorReportPanel.ReportRequestQuestion", "Do you want to send this report to support?");

    private static final String USER_GENERATED_REPORT_DESC =
        LocalizerHook.getString_u("userbase.util.ErrorReportPanel.UserGeneratedReportDesc",
            "<html>You have requested a problem report to be created.<br>An error report with a detailed description of this<br>problem was created and sent to the developer team.</html>");

    private static final String VIEW_REPORT = LocalizerHook.getString_u("userbase.util.ErrorReportPanel.ViewReport", "View report");

    /**
     * Prepares, sends and rejects reports; its listener feeds the builder and the send result back
     * into this panel.
     */
    private final ErrorReportAgent agent;
    /**
     * Set by each sendReport call and read later by reportSent, so the last requested value
     * decides whether the application restarts after delivery.
     */
    private boolean restartApplication;

    private final JLabel errorDescription = UIName.set(new JLabel(ERROR_DESC), "ErrorReportPanel.1");
    private final JLabel performanceErrorDesc = UIName.set(new JLabel(PERFORMANCE_ERROR_DESC), "ErrorReportPanel.3");
    private final JLabel reportRequestDesc = UIName.set(new JLabel(REPORT_REQUEST_DESC), "ErrorReportPanel.2");
    private final JLabel reportRequestQuestion = UIName.set(new JLabel(REPORT_REQUEST_QUESTION), "ErrorReportPanel.4");
    private final JLabel userGeneratedReportDesc = UIName.set(new JLabel(USER_GENERATED_REPORT_DESC), "ErrorReportPanel.5");
    private final BlueLinkLabel reportLink = UIName.set(new BlueLinkLabel(VIEW_REPORT), "ErrorReportPanel.6");
    /**
     * Selects the description label in createLayout and the auto-send branch in the listener; both
     * compare it with equals, so it must not be null.
     */
    private final String errorType;

    /**
     * Null until a builder is handed in; while null, sendReport sends nothing and the link click
     * is ignored.
     */
    private ErrorReportBuilder builder;

    public ErrorReportPanel(ContextDescriptor cd, Throwable error, String details) {
        // Uses the generic ERROR type with no locations, passes details as the message and asks
        // for screenshots.
        this(cd, "ERROR", error, null, null, details, true);
    }

    public ErrorReportPanel(ContextDescriptor cd, final String errorType, final Throwable error, final String location, final String devexLocation, final String message,
        final boolean makeScreenshots)
    {
        reportLink.addActionListener(this);
        this.errorType = errorType;
        agent = new ErrorReportAgent(cd, new ErrorReportListener() {
            public void onPrepareErrorReport(ErrorReportBuilder builder) {
                setReportBuilder(builder);
                // A user-requested report is sent as soon as it is built, without a restart; other
                // types wait for an explicit sendReport call.
                if (errorType.equals("USER"))
                    sendReport(false);
            }

            public void onSendErrorReport(ErrorReport r, boolean success) {
                reportSent(success);
            }
        });
        agent.prepareErrorReport(errorType, error, location, devexLocation, message, makeScreenshots);
        createLayout();
    }

    private void createLayout() {
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.gridwidth = 1;
        gbc.weightx = 0;

        // Exactly one description label is added: FREEZE, USER and REQUEST have their own texts,
        // and any other type, ERROR included, gets the generic one.
        if (errorType.equals("FREEZE")) {
            add(performanceErrorDesc, gbc);
        } else if (errorType.equals("USER")) {
            add(userGeneratedReportDesc, gbc);
        } else if (errorType.equals("REQUEST")) {
            add(reportRequestDesc, gbc);
        } else {
            add(errorDescription, gbc);
        }

        // REMAINDER ends the first row after the link, so the next component starts a new row.
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(reportLink, gbc);

        // Only a support request asks the user whether to send, placing the question below the
        // description.
        if (errorType.equals("REQUEST")) {
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            gbc.anchor = GridBagConstraints.WEST;
            add(reportRequestQuestion, gbc);
        }

        // The glue takes the spare width, which keeps the text and the link packed to the left.
        gbc.weightx = 1;
        add(Box.createHorizontalGlue(), gbc);
    }

    public void setReportBuilder(final ErrorReportBuilder builder) {
        this.builder = builder;
    }

    /**
     * With no builder yet, no send is attempted but the flag is still kept; any exception from
     * building or sending the report is logged and shown as a failure dialog instead of being
     * thrown.
     */
    public void sendReport(boolean restartApplication) {
        this.restartApplication = restartApplication;

        try {
            if (builder != null)
                agent.sendErrorReport(builder.getReport());
        } catch (Exception ex) {
            log.error("Error report sending failed", ex);
            Dialogs.showError(this, ERROR_REPORT_FAIL, ERROR_MSG);
        }
    }

    public void rejectErrorReportRequest() {
        agent.rejectErrorReportRequest();
    }

    /**
     * Runs on the agent's send callback; the restart happens whether or not delivery succeeded and
     * passes an empty argument array.
     */
    protected void reportSent(boolean successful) {
        if (successful)
            log.debug("Error report was successfully send.");
        else
            log.debug("Error report failed to send.");

        if (restartApplication) {
            Platform.getInstance().restartApplication(new String[0]);
        }
    }

    // --------------------------------------- general action handlers ---------------------------------------

    public void actionPerformed(ActionEvent e) {
        // Reacts only to the View report link, and only once a builder exists that has a report
        // file URL.
        if (e.getSource() == reportLink && builder != null && builder.getReportFileURL() != null) {
            Browser.openURL(builder.getReportFileURL());
        }
    }
}
