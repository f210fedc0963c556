/*
 * Decides once per preference store whether to show the accounts-migrated notice. initialize reads
 * a stored marker, finds the frame for the context and calls showDialogIfNeeded. That method shows
 * SchwabAccountsMigrationDialog when the global parameters enable it, the session marks accounts
 * as migrated and the marker is still blank. Showing sets the marker in memory, and
 * storeConfiguration writes it back, so the notice does not return once the saved preferences are
 * reloaded.
 */
package com.fenvetro.tos.ui.user.schwabmigration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SchwabAccountsMigrationController {
    private static final Logging log = Logging.getLogging(SchwabAccountsMigrationController.class.getSimpleName());
    /**
     * Preference key that holds the marker; any non-blank value means the notice was already
     * shown.
     */
    private static final Node<String> ACCOUNTS_MIGRATED_MESSAGE = Node.ofString("SCHWAB_ACCOUNTS_MIGRATED_MESSAGE");

    private String accountsMigratedMessage;
    private DetachedFrame mainFrame;

    public static SchwabAccountsMigrationController getInstance() {
        return SchwabAccountsMigrationDialogHolder.INSTANCE;
    }

    public void initialize(ContextDescriptor cd, Preferences node) {
        // A blank or missing stored value leaves the notice eligible to show.
        accountsMigratedMessage = node.get(ACCOUNTS_MIGRATED_MESSAGE);
        log.info("Schwab Accounts Migrated Message value from preferences/workspace is:" +
            (StringUtils.isNotBlank(accountsMigratedMessage) ? accountsMigratedMessage : ""));

        // mainFrame must be set before showDialogIfNeeded runs, since it becomes the dialog's
        // parent.
        mainFrame = DetachedFrame.lookup(cd);
        showDialogIfNeeded(cd);
    }

    /**
     * Show schwab accounts migration dialog only one time if there is any account that was migrated,
     * and keep in the preferences information that it was already shown.
     * @param cd - context descriptor
     * @return will be return true if dialog shown
     */
    public boolean showDialogIfNeeded(ContextDescriptor cd) {
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        // A non-blank value under either session key counts as migrated; a null attribute map
        // counts as not migrated.
        boolean schwabAccountsMigrated = sessionAttributes != null &&
            (StringUtils.isNotBlank(sessionAttributes.get("SCHW_ACCOUNTS_MIGRATED")) ||
                StringUtils.isNotBlank(sessionAttributes.get("PARTIAL_MIGRATED_TDA_ACCOUNTS")));
        if (globalParameters != null && globalParameters.getEnableAccountsMigrationMessage() &&
            schwabAccountsMigrated && StringUtils.isBlank(accountsMigratedMessage)) {
            // The marker is set before the dialog is asked to show, so it counts as shown even
            // when SchwabAccountsMigrationDialog displays nothing because the global message is
            // blank.
            accountsMigratedMessage = "Some of your accounts have migrated"; // we will use just this non blank string
            new SchwabAccountsMigrationDialog(mainFrame).showAccountsMigrationDialog(globalParameters);
            return true;
        }
        return false;
    }

    public void storeConfiguration(Preferences prefs) {
        // The marker is null only when neither the preferences nor a shown dialog supplied a
        // value, and then the preference is left untouched.
        if (accountsMigratedMessage != null) {
            prefs.put(ACCOUNTS_MIGRATED_MESSAGE, accountsMigratedMessage);
        }
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which creates one
     * instance lazily.
     */
    private static class SchwabAccountsMigrationDialogHolder {
        private static final SchwabAccountsMigrationController INSTANCE = new SchwabAccountsMigrationController();
    }
}
