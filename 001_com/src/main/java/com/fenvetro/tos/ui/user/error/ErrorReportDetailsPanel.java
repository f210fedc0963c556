/*
 * Shows one error report as an HTML table in a scrollable text pane. It has a button to download
 * the report's attachment or, once a local copy is known, a button to open it. The shown report
 * and the attachment path are the panel's state. Every change goes through the private
 * init(report, file), which stores both, rebuilds the text and updates the controls. A download
 * starts through ErrorReportAgent after the user picks a folder. The agent's callback later calls
 * init again with the saved path, but only while the same report is still shown.
 */
package com.fenvetro.tos.ui.user.error;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportAgent;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportListener;
import com.fenvetro.tos.ui.user.util.filechooser.CompositeFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.DirectoryFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.filechooser.TitleFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.toschart.util.StringEscapeUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class ErrorReportDetailsPanel extends JPanel implements ActionListener {
    @NonNls
    private static final String CONTENT_TYPE = "text/html";
    /**
     * The key is shown in bold and never wrapped, while the value cell wraps long text. addRow
     * fills it with the key first and then the value.
     */
    @NonNls
    private static final String HTML_ROW_FORMAT = "<tr valign=\"top\"> <td nowrap><b>%s</b></td> <td style=\"word-wrap:break-word;\">%s</td> </tr>";
    @NonNls
    private static final String HTML_BREAK = "<br>";
    /**
     * Parts joined with newlines here end up on separate lines because addRow turns each newline
     * into a break.
     */
    @NonNls
    private static final String TWO_LINES_FORMAT = "%s\n%s";
    @NonNls
    private static final String THREE_LINES_FORMAT = "%s\n%s\n%s";
    
    private static final String DOWNLOAD_ATTACHMENT = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.DownloadAttachment", "Download Attachment");
    private static final String VIEW_ATTACHMENT = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.ViewAttachment", "View Attachment");
    private static final String DETAILED_INFO = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.DetailedInfo", "Detailed info:");
    private static final String TYPE = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Type", "Type");
    private static final String LOGIN = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Login", "Login");
    private static final String ADDRESS = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Address", "Address");
    private static final String APPLICATION = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Application", "Application");
    private static final String BUILD_NUMBER = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.BuildNumber", "Build Number");
    private static final String JAVA = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Java", "Java");
    private static final String OPERATING_SYSTEM = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.OperatingSystem", "OS");
    private static final String SCREEN_RESOLUTION = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.ScreenResolution", "Screen Resolution");
    private static final String ERROR_CLASS = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.ErrorClass", "Error Class");
    private static final String LOCATION = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Location", "Location");
    private static final String DEVEX_LOCATION = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.DevexLocation", "Devex Location");
    private static final String MESSAGE = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Message", "Message");
    private static final String ATTACHMENT = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.Attachment", "Attachment");
    private static final String CHOOSE_DESTINATION_FOLDER = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.ChooseDestinationFolder", "Choose destination folder to save attachment");
    private static final String ERROR_OPENING_ATTAACHEMENTS = LocalizerHook.getString_u("userbase.error.ErrorReportDetailsPanel.ErrorOpeningAttaachements", "Error opening attaachements folder");
    
    /**
     * Context handed to ErrorReportAgent when the agent is created in init.
     */
    private final ContextDescriptor cd;
    private ErrorReportAgent agent;
    private MultilineLabelPane textPane;
    private JButton downloadAttachmentButton;
    private JButton viewAttachmentButton;
    
    /**
     * Report currently shown; null means an empty, disabled panel.
     */
    private ErrorReport report;
    /**
     * Path of the downloaded attachment for the current report, or null. It decides which of the
     * two buttons is visible.
     */
    private File attachmentFile;

    public ErrorReportDetailsPanel(ContextDescriptor cd) {
        this.cd = cd;
        init();
    }
    
    private void init() {
        // Components flow top to bottom in one filling column. hidemode 3 drops the hidden button
        // from the layout entirely, so the four added components fill the three rows: the label,
        // the growing text area, then whichever button is visible.
        setLayout(new MigLayout("flowy, hidemode 3", "[grow, fill]", "[pref!][grow, fill][pref!]"));
        textPane = UIName.set(new MultilineLabelPane(true), "ErrorReportDetailsPanel.3");
        textPane.setContentType(CONTENT_TYPE);
        JScrollPane scrollPane = UIName.set(new JScrollPane(textPane), "ErrorReportDetailsPanel.1");
        downloadAttachmentButton = UIName.set(new JButton(DOWNLOAD_ATTACHMENT), "ErrorReportDetailsPanel.4");
        viewAttachmentButton = UIName.set(new JButton(VIEW_ATTACHMENT), "ErrorReportDetailsPanel.5");
        // growx 0 keeps the label and the buttons at their own width even though the column fills.
        @NonNls String buttonConstraints = "growx 0";
        add(UIName.set(new JLabel(DETAILED_INFO), "ErrorReportDetailsPanel.2"), buttonConstraints);
        add(scrollPane);
        add(downloadAttachmentButton, buttonConstraints);
        add(viewAttachmentButton, buttonConstraints);
        // One listener serves both buttons; actionPerformed tells them apart by event source.
        downloadAttachmentButton.addActionListener(this);
        viewAttachmentButton.addActionListener(this);
        agent = new ErrorReportAgent(cd, new ErrorReportListener() {
            public void onDownloadAttachment(ErrorReport report, File path) {
                // Reference comparison: a download that finishes after another report was set is
                // ignored, so it cannot replace the report on show.
                if (ErrorReportDetailsPanel.this.report != report)
                    return;
                init(report, path);
            }
        });
        // Starts empty, with every control disabled, until setReport is called.
        init(null, null);
    }

    /**
     * Setting the same report instance again keeps its known attachment path. Any other report, or
     * null, starts with no path, so the download button shows.
     */
    public void setReport(ErrorReport report) {
        init(report, this.report == report ? attachmentFile : null);
    }
    
    @SuppressWarnings("StringBufferReplaceableByString")
    private void init(ErrorReport report, File attachmentFile) {
        // Both fields are stored before the text is built because refreshControls reads them.
        this.report = report;
        this.attachmentFile = attachmentFile;
        @NonNls StringBuilder builder = new StringBuilder();
        // For a null report the builder stays empty.
        if (report != null) {
            builder.append("<html>");
            builder.append("<table>");
            builder.append(addRow(Labels.TIME, CommonFormatters.formatDateTime(report.getReportTime())));
            builder.append(addRow(TYPE, report.getType()));
            builder.append(addRow(LOGIN, report.getUserKey().getUserCode()));
            builder.append(addRow(ADDRESS, report.getAddress()));
            builder.append(addRow(APPLICATION, report.getAppName()));
            builder.append(addRow(BUILD_NUMBER, report.getBuildNumber()));
            // Version and vendor go on separate lines, and trimToEmpty turns null into an empty
            // string. Example: a version with trailing spaces and a null vendor give the version
            // plus a newline; the trim in addRow then drops that newline, leaving one line.
            builder
                .append(addRow(JAVA, String.format(TWO_LINES_FORMAT, StringUtils.trimToEmpty(report.getJavaVersion()), StringUtils
                    .trimToEmpty(report.getJavaVendor()))));
            // Name, version and architecture, each trimmed, on three lines in that order.
            builder.append(addRow(OPERATING_SYSTEM, String.format(THREE_LINES_FORMAT, StringUtils.trimToEmpty(report.getOsName()),
                StringUtils.trimToEmpty(report.getOsVersion()), StringUtils.trimToEmpty(report.getOsArch()))));
            builder.append(addRow(SCREEN_RESOLUTION, report.getScreen()));
            builder.append(addRow(ERROR_CLASS, report.getErrorClass()));
            builder.append(addRow(LOCATION, report.getLocation()));
            builder.append(addRow(DEVEX_LOCATION, report.getDevexLocation()));
            builder.append(addRow(MESSAGE, report.getMessage()));
            // The attachment row appears only once a local path is known.
            if (attachmentFile != null)
                builder.append(addRow(ATTACHMENT, attachmentFile.getAbsolutePath()));
            builder.append("</table>");
            builder.append("</html>");
        }
        // Empty text clears the pane when no report is set.
        textPane.setText(builder.toString());
        // Puts the caret back at the start of the new text.
        textPane.getCaret().moveDot(0);
        refreshControls();
    }

    /**
     * Escaping must come before the newline replacement, or the inserted breaks would be escaped
     * into visible text. Example: "a<b\nc" becomes "a&lt;b<br>c". A null value gives an empty
     * cell. The key is inserted unescaped.
     */
    private static String addRow(String key, Object value) {
        String valueString = StringUtils.trimToEmpty(value == null ? null : value.toString());
        valueString = StringEscapeUtils.escapeHTML(valueString);
        valueString = StringUtils.replace(valueString, "\n", HTML_BREAK);
        return String.format(HTML_ROW_FORMAT, key, valueString);
    }

    private void refreshControls() {
        // The panel and each of its direct children are enabled only while a report is shown.
        setEnabled(report != null);
        for (Component component : getComponents())
            component.setEnabled(report != null);
        // Exactly one of the two buttons is visible: download while no path is known, view once a
        // path is known.
        downloadAttachmentButton.setVisible(attachmentFile == null);
        viewAttachmentButton.setVisible(attachmentFile != null);
    }

    public void actionPerformed(ActionEvent event) {
        // Asks for a destination folder, starting in the agent's attachment folder, then starts
        // the download. The panel changes only when the agent's callback arrives.
        if (event.getSource() == downloadAttachmentButton) {
            FileChooserConfigurator titleConfigurator = new TitleFileChooserConfigurator(CHOOSE_DESTINATION_FOLDER);
            FileChooserConfigurator directoryConfigurator = new DirectoryFileChooserConfigurator(agent.getAttachmentFolder());
            FileChooserConfigurator compositeFileChooserConfigurator = new CompositeFileChooserConfigurator(titleConfigurator,
                directoryConfigurator);
            File destinationFolder = FileChooserManager.INSTANCE.showSingleFileOpenDialog(FileChooserType.DIRECTORY_OPEN,
                compositeFileChooserConfigurator);
            // Nothing happens if no folder was chosen.
            if (!FileChooserManager.isFileChoosed(destinationFolder))
                return;
            agent.downloadAttachment(report, destinationFolder);
        } else if (event.getSource() == viewAttachmentButton) {
            try {
                // Opens the local file through its file URL. This branch relies on attachmentFile
                // being set, which is the case whenever the view button is visible.
                Browser.openURL(attachmentFile.toURL().toExternalForm());
            } catch (MalformedURLException e) {
                // A malformed URL is reported in an error dialog instead of being thrown.
                Dialogs.showError(null, e, ERROR_OPENING_ATTAACHEMENTS);
            }
        }
    }
}
