// Stand-in for the chart engine (com.fenvetro.toschart): what the host program provides to a chart.
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.MarketConfigurationService;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;

public class ConfigurationProviderWrapper {
    private final ConfigurationProvider configurationProvider;
    private final ThinkscriptDescriptionStorage descriptionStorage = new ThinkscriptDescriptionStorage();

    public ConfigurationProviderWrapper(ConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    public ConfigurationProvider getConfigurationProvider() {
        return configurationProvider;
    }

    public ThinkscriptDescriptionStorage getDescriptionStorage() {
        return descriptionStorage;
    }

    /**
     * The user's scripts together with the built-in studies, read only.
     */
    public AllScriptsReadonlyStorage getAllScriptsReadonlyStorage() {
        return new AllScriptsReadonlyStorage(configurationProvider.getUserScriptsStorage());
    }

    public ChartSharingService getSharingService() {
        return configurationProvider.getSharingService();
    }

    public UserNoteService getUserNoteService() {
        return configurationProvider.getUserNoteService();
    }

    /**
     * The service that answers what charts ask about options.
     */
    public MarketConfigurationService getOptionProvider() {
        return configurationProvider.getMarketConfigurationService();
    }

    /**
     * The address of the thinkScript reference, from the script editor's configuration; empty when
     * the host program has none.
     */
    public String getThinkscriptReferenceUrl() {
        ScriptEditorConfigurationProvider editor = configurationProvider.takeScriptEditorConfigurationProvider();
        String url = editor == null ? null : editor.takeScriptEditorConfiguration().getThinkscriptReferenceUrl();
        return url == null ? "" : url;
    }
}
