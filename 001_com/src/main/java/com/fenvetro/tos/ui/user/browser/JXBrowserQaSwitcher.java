/*
 * Sets the JxBrowser QA flag in the VM options when the server behind the given context reports
 * the QA platform. It reads ServerInfo from the context, logs an error and stops when the platform
 * is unknown, and returns for any other platform. For QA it loads the options and writes and
 * stores the flag only when it is not already true. Any exception on that path is logged as a
 * warning and not thrown.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;

public class JXBrowserQaSwitcher {

    private static final Logging log = Logging.getLogging(JXBrowserQaSwitcher.class);

    private final ContextDescriptor cd;

    public JXBrowserQaSwitcher(ContextDescriptor cd) {
        this.cd = cd;
    }

    /** Turns on the JxBrowser QA mode property in the VM options if the "QA" platform is detected */
    public void switchIfNeeded() {
        ServerInfo server = ServerInfoHolder.SERVER_INFO_KEY.getValue(this.cd);
        Platform platform = server == null ? null : server.getPlatform();

        if (platform == null) {
            log.error("Platform is null!");
            return;
        }

        log.info(String.format("Platform is %s", platform));

        if (platform != Platform.QA) {
            return;
        }

        try {
            VmOptionsManager vmOptionsManager = VmOptionsManager.getInstanceUsingAppRootSafe();
            if (vmOptionsManager == null) {
                log.error("vmOptionsManager is null!");
                return;
            }

            // Loading first lets the check below see the saved value.
            vmOptionsManager.load();

            // Boolean.TRUE.equals treats a missing (null) value as unset, so the flag is written
            // and stored only while it is not already true.
            if (Boolean.TRUE.equals(vmOptionsManager.getBooleanProperty("tos.jxbrowser.qa.mode"))) {
                return;
            }

            vmOptionsManager.setBooleanProperty("tos.jxbrowser.qa.mode", true);
            vmOptionsManager.store(false);

            log.info(String.format("Property '%s' is set to true", "tos.jxbrowser.qa.mode"));
        }
        catch (Exception ex) {
            log.warn("An exception occurred", ex);
        }
    }

}
