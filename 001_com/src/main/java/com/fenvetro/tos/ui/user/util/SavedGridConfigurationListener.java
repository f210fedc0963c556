/*
 * Turns a received saved-grid configuration into a share action. When the layout type stored in cd
 * maps to a SharedConfigType, exactly one entry is required; its key is the configuration name and
 * its value the configuration string. The string is rebuilt into a grid by
 * SavedGridConfigurationHelper inside a child context with four keys bound, and the share action
 * then runs on the UI thread, after which the child context is detached. Key notifications are
 * ignored.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigTypeHelper;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.screenshot.SavedGridScreenshotBuilder;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationListener;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class SavedGridConfigurationListener implements UserConfigurationListener {

    private final ContextDescriptor cd;

    public SavedGridConfigurationListener(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public void onUserConfigurationKeys(UserConfigurationType configurationType, Set<String> configKeys) {

    }

    @Override
    public void onUserConfiguration(List<UserConfigurationEntry> entries) {
        // A null type means the current layout has no shared grid type, and the entries are
        // ignored.
        SharedConfigType type = SharedConfigTypeHelper.getSharedConfigType(LayoutType.KEY.getValue(cd));
        if (type != null) {
            if (entries.size() != 1)
                throw new IllegalArgumentException(
                    "Only one UserConfigurationEntry is expected. But there are " + entries.size() + " of them.");
            String configurationString = entries.get(0).getValue();
            String configurationName = entries.get(0).getKey();
            // Child context handed to the helper and to the share action; getSharedConfigBuilder
            // stores its screenshot builder under one of the keys bound here.
            ContextDescriptor dialogCD = new ContextDescriptor(cd, "SavedGridScreenshotCD");
            dialogCD.bind(ScreenshotBuilder.SCREENSHOT_PROCESS_KEY);
            dialogCD.bind(SavedGridScreenshotBuilder.SAVED_GRID_SCREENSHOT_PROCESS_KEY);
            dialogCD.bind((PropertyKey) SharedConfigBuilder.SHARING_IN_PROGRESS_KEY);
            dialogCD.bind((PropertyKey) SharedConfigBuilder.HIDE_USER_INDICATORS_KEY);
            SavedGridConfigurationHelper helper;
            try {
                helper = SavedGridConfigurationHelper.getInstance(dialogCD, type, configurationString);
            } catch (IOException e) {
                // The override declares no checked exceptions, so a parse failure is rethrown
                // unchecked.
                throw new RuntimeException("Failed to read cofiguration string", e);
            }
            SharedConfigBuilder configBuilder = helper.getSharedConfigBuilder();
            // The share action and the detach run together later on the UI thread, so the child
            // context is detached only after performAction returns.
            Threads.invokeLater(() -> {
                ShareConfigAction.performAction(dialogCD, configBuilder, configurationName);
                dialogCD.detachFromParent();
            });
        }
    }
}
