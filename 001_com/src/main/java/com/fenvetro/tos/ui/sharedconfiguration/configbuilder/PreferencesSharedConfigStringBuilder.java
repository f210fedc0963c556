/*
 * Base for string builders whose shared content is a Preferences tree: subclasses supply the tree,
 * and buildConfigurationString exports it to a string through the layout configuration manager.
 */
package com.fenvetro.tos.ui.sharedconfiguration.configbuilder;

import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.io.IOException;

public abstract class PreferencesSharedConfigStringBuilder implements SharedConfigStringBuilder {

    public abstract Preferences buildSharedConfiguration() throws IOException;

    @Override
    public String buildConfigurationString() throws IOException {
        return LayoutConfigurationManager.exportAsString(buildSharedConfiguration());
    }
}
