/*
 * Defines two shared action items for error reports. One asks the user to send a problem report
 * requested by a staff user; the other opens a separate window with a report's details. The
 * details item finds its report through extractReport, which reads the action context's data. By
 * default an item builds no menu entry; only the details item overrides this, and only when its
 * context holds a report.
 */
package com.fenvetro.tos.ui.user.error;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.ErrorReportPanel;

import java.util.Collection;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NonNls;

public abstract class ErrorReportActionItem extends AbstractActionItem {
    @NonNls
    public static final ActionKey REPORT_PROBLEM_KEY = new ActionKey("REPORT_PROBLEM", ActionGroup.LOCAL, 200);
    @NonNls
    public static final ActionKey VIEW_DETAILS_KEY = new ActionKey("VIEW_DETAILS", ActionGroup.LOCAL, 201);
    @NonNls
    private static final String ERROR_CONTEXT_NAME = "error-report-details";
    
    private static final String REQUESTED_BY_STAFF_USER = LocalizerHook.getString_u("userbase.error.ErrorReportActionItem.RequestedByStaffUser", "Requested by staff user");
    private static final String PROBLEM_REPORT_REQUESTED = LocalizerHook.getString_u("userbase.error.ErrorReportActionItem.ProblemReportRequested", "Problem report requested");
    private static final String REPORT_REQUEST = LocalizerHook.getString_u("userbase.error.ErrorReportActionItem.ReportRequest", "Report request");
    private static final String SEND = LocalizerHook.getString_u("userbase.error.ErrorReportActionItem.Send", "Send");
    private static final String DO_NOT_SEND = LocalizerHook.getString_u("userbase.error.ErrorReportActionItem.DoNotSend", "Do not send");
    private static final String VIEW_DETAILS = LocalizerHook.getString_u("userbase.error.ErrorReportActionItem.ViewDetails", "View Details");
    private static final String ERROR_REPORT_DETAILS = LocalizerHook.getString_u("userbase.error.ErrorReportActionItem.ErrorReportDetails", "Error Report Details");
    
    /**
     * Built with an empty name and without its own createActionMenu, so the inherited method gives
     * it no menu entry.
     */
    public static final ErrorReportActionItem REPORT_PROBLEM_ITEM = new ErrorReportActionItem("") {
        public void executeAction(ActionContext actionContext) {
            // The same panel is used afterwards either to send the report or to reject the
            // request, depending on the user's choice.
            ErrorReportPanel erp = UIName.set(new ErrorReportPanel(actionContext.getContextDescriptor(), "REQUEST", null, null, null,
                REQUESTED_BY_STAFF_USER, true), "ErrorReportActionItem.3");
            int result = Dialogs.showOption(null, new Object[] {PROBLEM_REPORT_REQUESTED, erp}, REPORT_REQUEST,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] {SEND, DO_NOT_SEND}, null);
            // Index 0 is SEND, the first option. Any other result rejects the request.
            if (result == 0)
                erp.sendReport(false);
            else
                erp.rejectErrorReportRequest();
        }
    };
    
    /**
     * Opens the report found in the action context in its own detached frame. With no report it
     * does nothing.
     */
    public static final ErrorReportActionItem VIED_DETAILS_ITEM = new ErrorReportActionItem(VIEW_DETAILS) {
        public void executeAction(ActionContext actionContext) {
            ErrorReport report = extractReport(actionContext);
            if (report == null)
                return;
            // The frame and the panel share a new context derived from the action's context under
            // a fixed name, rather than the action's context itself.
            ContextDescriptor detachedContext = DetachedFrame
                .createDetachedContext(actionContext.getContextDescriptor(), ERROR_CONTEXT_NAME);
            DetachedFrame detachedFrame = UIName.set(new DetachedFrame(detachedContext), "ErrorReportActionItem.1");
            ErrorReportDetailsPanel detailsPanel = UIName.set(new ErrorReportDetailsPanel(detachedContext), "ErrorReportActionItem.2");
            detailsPanel.setReport(report);
            detachedFrame.setContent(detailsPanel);
            detachedFrame.setTitleParameters(ERROR_REPORT_DETAILS, false);
            detachedFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // pack lays out the frame first; setSize then replaces the packed size with 600 by 400
            // pixels.
            detachedFrame.pack();
            detachedFrame.setSize(600, 400);
            Dialogs.setLocationRelativeTo(detachedFrame, Dialogs.frameForComponent(null));
            detachedFrame.setVisible(true);
        }

        // Offers a menu entry only when the context holds a report, so the entry does not lead to
        // the early return in executeAction.
        public JMenuItem createActionMenu(ActionContext context) {
            if (extractReport(context) == null)
                return null;
            return createSimpleActionMenu(context);
        }
    };

    protected ErrorReportActionItem(String name) {
        super(name);
    }
    
    /**
     * Default for items that do not override this method: no menu entry.
     */
    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        return null;
    }

    /**
     * Looks first at a non-empty collection, using its first element only if that element is an
     * ErrorReport, and then at the data itself. Example: a list of a report followed by a string
     * gives the report; a string followed by a report, or an empty list, gives null.
     */
    protected ErrorReport extractReport(ActionContext context) {
        if (context.getData() instanceof Collection && !((Collection<?>) context.getData()).isEmpty()) {
            Object first = ((Collection<?>) context.getData()).iterator().next();
            if (first instanceof ErrorReport)
                return (ErrorReport) first;
        }
        if (context.getData() instanceof ErrorReport)
            return (ErrorReport) context.getData();
        return null;
    }
}
