/*
 * Decides whether a market-data-permissions warning is shown at startup and what is persisted for
 * it afterwards. The class is a lazily created singleton. initialize reads the stored warning text
 * from preferences and the account value from session attributes, then hands both to
 * ShowWarningToMigratedUser. storeConfiguration later reuses the value cached by initialize, so it
 * has to run after it to see anything but null.
 */
package com.fenvetro.tos.ui.user.schwabmigration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.login.javavalidation.ShowWarningToMigratedUser;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SchwabProfessionalStatusController {

    protected final static Logging log = Logging.getLogging(SchwabProfessionalStatusController.class.getSimpleName());

    private static final Node<String> MDP_WARNING = Node.ofString("SHOW_MARKET_DATA_PERMISSIONS_WARNING");
    /**
     * Values for which the stored warning is kept; any other value, including null when the
     * session lacked it, makes storeConfiguration write "None".
     */
    Set<String> mdpSet = new HashSet<>(Arrays.asList("PN", "PP", "NP"));
    private String mdpWarning;
    private String mdpValue;
    private DetachedFrame mainFrame;

    public static SchwabProfessionalStatusController getInstance() {
        return SchwabMdpWarningDialogHolder.INSTANCE;
    }

    public void initialize(ContextDescriptor cd, Preferences node) {
        mdpWarning = node.get(MDP_WARNING);
        // Blank or null text is logged as an empty string rather than as "null".
        log.info("Market Data Permissions warning message: " + (StringUtils.isNotBlank(mdpWarning)? mdpWarning : ""));
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
        // Without the attribute, mdpValue keeps whatever an earlier call set, which is null on
        // first use.
        if (sessionAttributes != null && sessionAttributes.containsKey("SCHWAB_MDP_VALUE")) {
            mdpValue = sessionAttributes.get("SCHWAB_MDP_VALUE");
        }
        mainFrame = DetachedFrame.lookup(cd);
        new ShowWarningToMigratedUser(mainFrame, sessionAttributes).showDialogIfNeeded(mdpWarning, mdpValue);
    }

    public void storeConfiguration(ContextDescriptor cd, Preferences prefs){
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
        if (sessionAttributes != null && sessionAttributes.containsKey("SCHWAB_MARKET_DATA_PERMISSIONS")) {
            mdpWarning = sessionAttributes.get("SCHWAB_MARKET_DATA_PERMISSIONS");
        }
        log.info("Market Data Permissions warning message: " + (StringUtils.isNotBlank(mdpWarning)? mdpWarning : ""));
        // Example: mdpValue "PP" with warning text "Check data" leaves prefs untouched, while
        // mdpValue "XX" or null, or warning "none" or "", stores "None"; a null warning alone
        // matches neither string test.
        if ("None".equalsIgnoreCase(mdpWarning) || "".equals(mdpWarning) || !mdpSet.contains(mdpValue)) {
            prefs.put(MDP_WARNING, "None");
        }
    }

    private static class SchwabMdpWarningDialogHolder {
        private static final SchwabProfessionalStatusController INSTANCE = new SchwabProfessionalStatusController();
    }
}
