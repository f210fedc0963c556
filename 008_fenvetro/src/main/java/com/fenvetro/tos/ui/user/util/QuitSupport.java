/*
 * Builds the HTML body of the quit confirmation: a header, then any lines added through
 * addQuitMessage, then a footer and the extra warnings. addQuitMessage only appends while the
 * context yields a QuitSupport for QUIT_STATE. getQuitMessage makes that true only between its
 * bind and unbind calls, so messages sent at any other time are dropped.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NonNls;

public class QuitSupport {
    public static final PropertyKey<QuitSupport> QUIT_STATE = new PropertyKey<>(QuitSupport.class);

    public static final String HEADER = LocalizerHook.getString_u(
        "clientbase.util.QuitSupport.Header", "You are about to close thinkorswim.");
    public static final String FOOTER = LocalizerHook.getString_u(
        "clientbase.util.QuitSupport.Footer", "Are you sure you want to log off?");

    @NonNls
    private StringBuilder quit_message = new StringBuilder();

    private QuitSupport() {
    }

    public static void addQuitMessage(ContextDescriptor cd, String message) {
        QuitSupport quit_support = QUIT_STATE.getValue(cd);
        // A null message or an absent instance is silently ignored, and each accepted message ends
        // with a newline.
        if (quit_support != null && message != null)
            quit_support.quit_message.append(message).append('\n');
    }

    public static String getQuitMessage(ContextDescriptor cd, String... additionalWarnings) {
        // Read once, so the header and the footer always choose the same variant, either the
        // unsaved-scripts wording or the plain wording.
        boolean showUnsavedScriptsWarning = ThinkScriptIdeDialogsUtils.isNeedsToShowUnsavedScriptsWarning();
        QuitSupport quit_support = new QuitSupport();
        appendQuitMessageHeader(quit_support, showUnsavedScriptsWarning);
        try {
            cd.bind(QUIT_STATE);
            QUIT_STATE.setValue(cd, quit_support);
            // Unbinding right after the set closes the window in which addQuitMessage can
            // contribute. If any step throws, the trace is printed and the text is still built
            // from the header, footer and warnings.
            cd.unbind(QUIT_STATE);
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        appendQuitMessageFooter(quit_support, showUnsavedScriptsWarning);
        // Warnings are appended exactly as given, with no separator or line break between them.
        for (String warning : additionalWarnings) {
            quit_support.quit_message.append(warning);
        }
        quit_support.quit_message.append("</body></html>");
        return quit_support.quit_message.toString();
    }

    private static void appendQuitMessageHeader(QuitSupport quit_support, boolean ideWarning) {
        quit_support.quit_message.append("<html><body>");
        if (ideWarning) {
            int unsavedScriptsCount = ThinkScriptIdeDialogsUtils.getAllUnsavedScripts().size();
            // More than one unsaved script uses the multi-script title with the count filled in,
            // so 3 scripts give that title formatted with 3. One script uses the single-script
            // title.
            String warningTitle = unsavedScriptsCount > 1
                    ? String.format(ThinkScriptIdeDialogsUtils.CLOSE_WARNING_MULTIPLE_SCRIPTS_TITLE, unsavedScriptsCount)
                    : ThinkScriptIdeDialogsUtils.CLOSE_WARNING_SINGLE_SCRIPT_TITLE;
            quit_support.quit_message.append("<b>").append(warningTitle).append("</b>").append("<br>");
        } else {
            quit_support.quit_message.append(HEADER).append("<br>");
        }
    }

    private static void appendQuitMessageFooter(QuitSupport quit_support, boolean ideWarning) {
        if (ideWarning) {
            quit_support.quit_message.append(ThinkScriptIdeDialogsUtils.CLOSE_REVIEW_SUGGESTION_MESSAGE);
        } else {
            quit_support.quit_message.append(FOOTER);
        }
    }
}
