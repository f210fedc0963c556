package com.fenvetro.tos.ui.user.centrals.error;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.ErrorReportFilter;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.ErrorReportRequestMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.error.ErrorReportActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.ErrorReportBuilder;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NonNls;

/**
 * Error Report central class that supports all kind of error report functions.
 *
 */
public class ErrorReportCentral extends BaseCentral<ErrorReportAgent> implements MessageListener, RequestListener {

    private static final Logging log = Logging.getLogging(ErrorReportCentral.class);

    public static final PropertyKey<ErrorReportCentral> KEY = new PropertyKey<ErrorReportCentral>(ErrorReportCentral.class, false);
    public static final String ERROR_DURING_REQUEST = LocalizerHook.getString_u("userbase.centrals.error.ErrorReportCentral.ErrorDuringRequest", "Error during request error report from user");
    public static final String ERROR_WHILE_LOOKING_FOR_ERROR_REPORTS = LocalizerHook.getString_u("userbase.centrals.error.ErrorReportCentral.ErrorWhileLookingForErrorReports", "Error while looking for error reports");
    public static final String ERROR_DURING_ATTACHMENT_DOWNLOAD = LocalizerHook.getString_u("userbase.centrals.error.ErrorReportCentral.ErrorDuringAttachmentDownload", "Error during attachment download");
    public static final String NO_ATTACHMENT = LocalizerHook.getString_u("userbase.centrals.error.ErrorReportCentral.ThereIsNoAttachmentForThisErrorReport", "There is no attachment for this error report");
    public static final String ERROR_REPORT_DETAILS = LocalizerHook.getString_u("userbase.centrals.error.ErrorReportCentral.ErrorReportDetails", "Error Report Details");
    public static final String ERROR_SAVING_ATTACHMENT = LocalizerHook.getString_u("userbase.centrals.error.ErrorReportCentral.ErrorSavingAttachment", "Error saving attachment. You should check your permisions on the folder, you save attachments to.");

    /**
     * This field is static, so every central instance shares one value even though it is set
     * through instance methods.
     */
    private static @NonNls boolean isAutoSendEnabled;

    /**
     * Timeout for error report request
     */
    public static final long ERROR_REPORT_REQUEST_TIMEOUT = 5000;
    public static final @NonNls String REPORT_PROPERTY = "REPORT";
    /**
     * Configuration node user setting to hold the true/false value whether to allow auto send error reports
     */
    public static final Node<Boolean> AUTO_SEND_REPORT_PROPERTY = Node.ofBoolean("AUTO_SEND_REPORT", true);
    /**
     * Settings key for attachment folder
     */
    public static final @NonNls String ATTACHMENT_FOLDER_PROPERTY = "ATTACHMENT_FOLDER";

    /**
     * There is a single worker thread, so report builders finish one at a time, in the order they
     * were submitted.
     */
    private final @NonNls Executor exec = Executors.newSingleThreadExecutor(new NamedThreadFactory("ErrorReportPanel"));

    private final MessageAgent messageAgent;
    private ErrorReportRequestMessage errorReportRequestMessage;
    private long errorReportRequestTimestamp;
    private File attachmentFolder;


    /**
     * Constructs the error report central with specific parent context
     * @param cd context descriptor
     */
    public ErrorReportCentral(ContextDescriptor cd) {
        super(cd, KEY);
        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);
        errorReportRequestMessage = null;
        // The timestamp starts far in the past so the first INITIATED request always passes the
        // timeout check. For example, currentTimeMillis minus -2147483648 is far above 5000.
        errorReportRequestTimestamp = Integer.MIN_VALUE;
    }

    /**
     * Handles requests for error report received from technical support.
     * @param message message
     */
    public void messageReceived(MessageBase message) {
        if (message instanceof ErrorReportRequestMessage) {
            ErrorReportRequestMessage m = (ErrorReportRequestMessage) message;
            // Requests addressed to any other user are ignored.
            if (m.getUserCoordinate() != CurrentUserProperty.KEY.getUserId(cd))
                return;

            ErrorReportRequestMessage requestMessage = (ErrorReportRequestMessage) message;
            switch (requestMessage.getStatus()) {
            case INITIATED:
                // While a request is pending, further INITIATED requests are dropped. A successful
                // save or a reject clears the pending request.
                if (errorReportRequestMessage != null)
                    break;
                long interval = System.currentTimeMillis() - errorReportRequestTimestamp;
                // Example: a request accepted at t, then another at t+3000. The interval is 3000,
                // which is under 5000, so the second is ignored.
                if (interval >= ERROR_REPORT_REQUEST_TIMEOUT) {
                    /*
                        A new request is accepted only if at least
                        ERROR_REPORT_REQUEST_TIMEOUT has passed since the
                        previous one was accepted.
                    */
                    errorReportRequestMessage = (ErrorReportRequestMessage) message;
                    errorReportRequestTimestamp = System.currentTimeMillis();
                    ActionRegistry.executeAction(cd, ErrorReportActionItem.REPORT_PROBLEM_KEY, null);
                }
                break;
            case REJECTED:
            case IMPOSSIBLE:
            case ACCEPTED:
                // The response goes to every agent. Each agent drops respondent ids it did not
                // request.
                for (ErrorReportAgent agent : agents)
                    agent.onRequestErrorReport(requestMessage.getRespondentId(), requestMessage.getStatus());
                break;
            }
        }
    }

    /**
     * Handles request results.
     * @param request user request
     */
    public void requestCompleted(Request request) {
        if (request.getMethod() == UserManagementDescriptor.REQUEST_ERROR_REPORT) {
            if (request.checkError())
                Dialogs.showError(null, request.getError(), ERROR_DURING_REQUEST);
        } else if (request.getMethod() == UserManagementDescriptor.REJECT_ERROR_REPORT_REQUEST) {
            if (request.checkError())
                log.error("Error while rejecting error report request", request.getError());
        } else if (request.getMethod() == UserManagementDescriptor.FIND_ERROR_REPORTS) {
            if (request.checkError()) {
                Dialogs.showError(null, request.getError(), ERROR_WHILE_LOOKING_FOR_ERROR_REPORTS);
                return;
            }

            // params[0] is the filter given to findErrorReports. Agents compare it with their own
            // last filter.
            for (ErrorReportAgent agent : agents)
                agent.onFindErrorReports((ErrorReportFilter) request.getParams()[0], (Collection<ErrorReport>) request.getResult());
        } else if (request.getMethod() == UserManagementDescriptor.GET_ATTACHMENT) {
            if (request.checkError())  {
                Dialogs.showError(null, request.getError(), ERROR_DURING_ATTACHMENT_DOWNLOAD);
            }
            processAttachment((ErrorReport) request.getProperty(REPORT_PROPERTY), (byte[]) request.getResult(),
                    (File) request.getProperty(ATTACHMENT_FOLDER_PROPERTY));
        } else if (request.getMethod() == UserManagementDescriptor.SAVE_ERROR_REPORT) {
            boolean hasErrors = request.checkError();
            if (hasErrors) {
                log.error("Error while submitting error report", request.getError());
            } else {
                // A successful save answers the pending support request. Clearing it afterwards
                // lets a new INITIATED request be accepted once the timeout has passed.
                if (errorReportRequestMessage != null) {
                    // the report answers a pending request from technical support
                    new Request(this, cd, UserManagementDescriptor.ACCEPT_ERROR_REPORT_REQUEST, errorReportRequestMessage.getRequesterId()).send();
                }
                errorReportRequestMessage = null;
            }

            // Agents are told the outcome whether or not the save failed. They match the report by
            // reference.
            for (ErrorReportAgent agent : agents)
                agent.onSendErrorReport((ErrorReport) request.getParams()[0], !hasErrors);
        }
    }

    /**
     * Processes error report attachment received from server
     * @param report designating report
     * @param content attachment
     * @param destinationFolder destination folder
     */
    private void processAttachment(ErrorReport report, byte[] content, File destinationFolder) {
        if (content == null) {
            Dialogs.showInfo(null, NO_ATTACHMENT, ERROR_REPORT_DETAILS);
            return;
        }

        // The destination may be a file path, in which case its parent folder is used.
        if (!destinationFolder.isDirectory())
            destinationFolder = destinationFolder.getParentFile();

        FileOutputStream out = null;
        File file = null;
        try {
            // The file is named <userCode>_<report time>.zip. Locale.US keeps the month
            // abbreviation the same on every machine.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMMdd_HH.mm.ss.SS", Locale.US);

            @NonNls String format = "%s_%s.zip";
            file = new File(destinationFolder, String.format(format, report.getUserKey().getUserCode(),
                    timeFormat.format(report.getReportTime())));
            // A file with the same name already in the folder is overwritten.
            out = new FileOutputStream(file);
            out.write(content);
            if (log.debugEnabled())
                log.debug("Error report attachment is saved to " + file);
        } catch (IOException e) {
            Dialogs.showError(null, e, ERROR_SAVING_ATTACHMENT);
            // If writing fails, the agents are not notified.
            return;
        } finally {
            // The stream is closed on both the success and the failure path.
            Utilities.close(out);
        }

        for (ErrorReportAgent agent : agents) {
            agent.onDownloadAttachment(report, file);
        }
    }

    /**
     * Requests user error report for specific user
     * @param userId user id
     */
    public void requestErrorReport(int userId) {
        new Request(this, cd, UserManagementDescriptor.REQUEST_ERROR_REPORT, userId).setListener(this).send();
    }

    /**
     * Searches for a specific kind of error reports
     * @param filter errorr report filter
     */
    public void findErrorReports(ErrorReportFilter filter) {
        new Request(this, cd, UserManagementDescriptor.FIND_ERROR_REPORTS, filter).setListener(this).send();
    }

    /**
     * Downloads attachment for an error report to a specific file.
     * @param report attachemnt holder
     * @param path path to the attachemnt file
     */
    public void downloadAttachment(ErrorReport report, File path) {
        // The chosen path also becomes the central's attachment folder, but only if it exists.
        setAttachmentFolder(path);
        int reportId = report.getReportId();

        new Request(this, cd, UserManagementDescriptor.GET_ATTACHMENT, reportId).
                putProperty(REPORT_PROPERTY, report).
                putProperty(ATTACHMENT_FOLDER_PROPERTY, path).setListener(this).send();
    }

    /**
     * Sets error reports auto sending
     * @param isEnabled <code>true</code> if the auto sending is enabled
     */
    public void setAutoSendEnabled(boolean isEnabled) {
        isAutoSendEnabled = isEnabled;
    }

    /**
     * Checks if error reports auto sending is enabled
     * @return <code>true</code> if the auto sending is enabled
     */
    public boolean isAutoSendEnabled() {
        return isAutoSendEnabled;
    }

    /**
     * Configures central using specific ui configuration node.
     * @param preferences backing preferences
     */
    public void configure(@NonNls Preferences preferences) {
        // Falls back to the user's home folder, or to the current folder if user.home is not set.
        String attachmentFolerPath = preferences.get(ATTACHMENT_FOLDER_PROPERTY, System.getProperty("user.home", "."));
        log.info("Error reports attachment folder is configured to " + attachmentFolerPath);
        setAttachmentFolder(new File(attachmentFolerPath));
        isAutoSendEnabled = preferences.get(AUTO_SEND_REPORT_PROPERTY);
    }

    /**
     * Persists central's settings into associated backing preferences.
     * @param preferences backing preferences
     */
    public void storeConfiguration(@NonNls Preferences preferences) {
        // The folder is stored only in the ADMINGUI module and only once one has been set. The
        // auto-send flag is always stored.
        if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI) && attachmentFolder != null)
            preferences.put(ATTACHMENT_FOLDER_PROPERTY, attachmentFolder.getAbsolutePath());
        preferences.put(AUTO_SEND_REPORT_PROPERTY, isAutoSendEnabled);
    }

    /**
     * Gives effective attachment folder associated with the central.
     * @return attachment folder
     */
    public File getAttachmentFolder() {
        // attachmentFolder stays null until setAttachmentFolder accepts a path from configure or
        // downloadAttachment.
        return attachmentFolder.getAbsoluteFile();
    }

    /**
     * Sets the attachment folder; for an existing file its parent folder is used.
     * @param attachmentFolder attachment folder
     */
    private void setAttachmentFolder(File attachmentFolder) {
        // Null and non-existent paths leave the current folder unchanged.
        if (attachmentFolder == null)
            return;
        if (!attachmentFolder.exists())
            return;
        if (!attachmentFolder.isDirectory()) {
            // An existing file is replaced by its parent folder. A file with no parent is ignored.
            attachmentFolder = attachmentFolder.getParentFile();
            if (attachmentFolder == null)
                return;
        }
        // The stored value is always absolute.
        if (!Objects.equals(this.attachmentFolder, attachmentFolder)) {
            if (log.debugEnabled())
                log.debug("Setting error reports attachment folder to " + attachmentFolder);
            this.attachmentFolder = attachmentFolder.getAbsoluteFile();
        }
    }

    /**
     * Send specific error report to server. The result is reported via callback extensions.
     * @param report error report
     */
    public void sendErrorReport(ErrorReport report) {
        new Request(this, cd, UserManagementDescriptor.SAVE_ERROR_REPORT, report).setListener(this).send();
    }

    /**
     * Prepares error report from specific report parameters.
     * @param errorType error type
     * @param error exception
     * @param location error location
     * @param devexLocation devex error location
     * @param message message
     * @param makeScreenshots <code>true</code> if takes screenshots of the user
     * @return report builder to be used to finish building a report
     */
    public ErrorReportBuilder prepareErrorReport(String errorType, Throwable error, String location, String devexLocation,
            String message, boolean makeScreenshots) {
        ErrorReportBuilder builder = new ErrorReportBuilder(errorType);
        // The screen is captured here, synchronously, so it shows the state at call time rather
        // than when finish runs.
        if (makeScreenshots)
            builder.createScreenCapture();
        builder.setLocation(location);
        builder.setDevexLocation(devexLocation);
        builder.setMessage(message);
        builder.setError(error);
        prepareErrorReport(builder);
        return builder;
    }

    /**
     * Prepares user error report using backing error report builder.
     * @param builder builder object that starts preparing of error report
     */
    public void prepareErrorReport(final ErrorReportBuilder builder) {
        // The configuration and screenshot setting are read on the calling thread before the
        // handoff. finish runs on the executor, and the result goes back through
        // Threads.invokeLater.
        builder.storeConfiguration(cd);
        builder.setSaveScreenshots(UserProperties.get(cd, UserProperty.SAVE_SCREENSHOTS));

        exec.execute(new Runnable() {

            public void run() {
                builder.finish();
                Threads.invokeLater(new Runnable() {

                    public void run() {
                        onPrepareErrorReport(builder);
                    }
                });
            }
        });
    }

    /**
     * Reports error report to all associated agents
     * @param builder error report builder
     */
    public void onPrepareErrorReport(ErrorReportBuilder builder) {
        for (ErrorReportAgent agent : agents)
            agent.onPreareErrorReport(builder);
    }

    /**
     * Rejects error report request received from technical support.
     */
    public void rejectErrorReportRequest() {
        // A reject is sent only if a request is pending. The pending request is cleared in either
        // case.
        if (errorReportRequestMessage != null)
            new Request(this, cd, UserManagementDescriptor.REJECT_ERROR_REPORT_REQUEST,
                    errorReportRequestMessage.getRequesterId()).setListener(this).send();
        errorReportRequestMessage = null;
    }
}
