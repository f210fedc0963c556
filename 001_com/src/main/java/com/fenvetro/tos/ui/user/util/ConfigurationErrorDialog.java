/*
 * Shows a localized error dialog naming a configuration that failed to load, and does nothing for
 * a null name. Off the UI thread the call reposts itself through Threads.invokeLater, and on it
 * the dialog is queued once more, so it always appears in a later event.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;

import java.awt.Component;

public class ConfigurationErrorDialog {

    private ConfigurationErrorDialog() {
    }

    public static void show(final Component component, final String configName) {
        if (configName == null) {
            return;
        }
        if (!Threads.checkThread()) {
            Threads.invokeLater(new Runnable() {
                public void run() {
                    show(component, configName);
                }
            });
            return;
        }
        Threads.invokeLater(new Runnable() {
            public void run() {
                Dialogs.showError(component, String.format(CONFIG_LOADING_MSG, configName));
            }
        });
    }

    /**
     * The message has one %s slot, which is filled with configName.
     */
    private static final String CONFIG_LOADING_MSG =
        LocalizerHook.getString_u(
            "userbase.util.ConfigurationErrorDialog.ConfigLoadingMsg",
            "There was a problem with loading %s");
}
