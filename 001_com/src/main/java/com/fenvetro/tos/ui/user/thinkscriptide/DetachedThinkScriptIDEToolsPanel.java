/*
 * Adds queries for tabs with unsaved edits to the tools panel, reading them from the tab model
 * inherited from the base panel. The constructor passes every dependency straight to the base
 * class and keeps no state of its own.
 */
package com.fenvetro.tos.ui.user.thinkscriptide;

import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.ide.ThinkScriptIdeClickStreamReporter;
import com.fenvetro.toschart.ide.ThinkScriptIdeTab;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.util.List;

import javax.swing.JPanel;

public class DetachedThinkScriptIDEToolsPanel extends ThinkScriptIDEToolsPanel {

    public DetachedThinkScriptIDEToolsPanel(ThinkScriptLafOwner lafOwner,
                                            JPanel welcomePane,
                                            UserScriptsStorage userScriptsStorage,
                                            ScriptEditorConfigurationProvider editorConfigurationProvider,
                                            ScriptConfigurationProvider scriptConfigurationProvider,
                                            ChartSharingService sharingService,
                                            ThinkScriptIdeClickStreamReporter clickStreamReporter) {
        super(lafOwner, welcomePane, userScriptsStorage, editorConfigurationProvider, scriptConfigurationProvider, sharingService, clickStreamReporter);

    }

    /**
     * True when at least one tab has unsaved changes; it builds the whole list through
     * getTabsWithUnsavedChanges and only tests whether it is empty.
     */
    public boolean hasTabsWithUnsavedChanges() {
        return !getTabsWithUnsavedChanges().isEmpty();
    }

    /**
     * Delegates to the inherited tab model, so the result reflects the model's state at call time.
     */
    public List<ThinkScriptIdeTab> getTabsWithUnsavedChanges() {
        return thinkScriptIdeTabsModel.getTabsWithUnsavedChanges();
    }


}
