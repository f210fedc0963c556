/*
 * Runs the thinkScript IDE layout in its own window and adds confirm-before-close behaviour. The
 * base layout builds idePanel through createThinkScriptIdeToolsPanel, and the close-related
 * methods cast idePanel back to the detached panel type, so that factory must keep returning a
 * DetachedThinkScriptIDEToolsPanel. closingShouldBeConfirmed reports whether any tab has unsaved
 * edits, isClosingConfirmed shows a save dialog listing those tabs, and onClose closes every tab.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.thinkscriptide.DetachedThinkScriptIDEToolsPanel;
import com.fenvetro.tos.ui.user.util.ConfirmationClosable;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.ide.ThinkScriptIDEComponent;
import com.fenvetro.toschart.ide.ThinkScriptIdeClickStreamReporter;
import com.fenvetro.toschart.ide.ThinkScriptIdeTab;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.util.List;

import javax.swing.JPanel;

/**
 * {@link ThinkScriptIDELayout} variant detached in a separate window.
 */
public class DetachedThinkScriptIDELayout extends ThinkScriptIDELayout implements ConfirmationClosable {

    /**
     * Returned by getClickStreamPageName, so click-stream reports from this window carry this page
     * name.
     */
    private static final String CLICKSTREAM_PAGE_NAME = "thinkScript:detached";

    public DetachedThinkScriptIDELayout(ContextDescriptor parentCD, boolean autoMaximize) {
        super(parentCD, autoMaximize);
    }

    @Override
    public boolean closingShouldBeConfirmed() {
        // The cast holds because createThinkScriptIdeToolsPanel creates idePanel as the detached
        // panel type.
        return ((DetachedThinkScriptIDEToolsPanel) idePanel).hasTabsWithUnsavedChanges();
    }

    @Override
    public void onClose() {
        idePanel.closeAllTabs();
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Only the IDE part of the stored configuration is loaded for this window.
        loadIdeConfiguration(node);
    }

    /**
     * The %1$s slot takes the count of unsaved tabs: with 3 such tabs the title reads "You have 3
     * unsaved scripts".
     */
    public static final String DETACHED_IDE_CLOSE_CONFIRMATION_TITLE =
        LocalizerHook.getString_u("userbase.DetachedThinkScriptIDELayout.CloseConfirmationTitle", "You have %1$s unsaved scripts");
    public static final String DETACHED_IDE_CLOSE_CONFIRMATION_TEXT =
        LocalizerHook.getString_u("userbase.DetachedThinkScriptIDELayout.CloseConfirmationText", "Do you want to save your changes?");

    @Override
    protected String getClickStreamPageName() {
        return CLICKSTREAM_PAGE_NAME;
    }

    @Override
    public boolean isClosingConfirmed() {
        List<ThinkScriptIdeTab> withUnsavedChanges =
            ((DetachedThinkScriptIDEToolsPanel) idePanel).getTabsWithUnsavedChanges();
        // The same unsaved-tab list supplies both the count in the title and the tabs the dialog
        // offers to save; the method returns whatever the dialog returns.
        return ThinkScriptIDEComponent.saveChangesDialog(
            idePanel, String.format(DETACHED_IDE_CLOSE_CONFIRMATION_TITLE, withUnsavedChanges.size()),
            DETACHED_IDE_CLOSE_CONFIRMATION_TEXT, withUnsavedChanges);
    }

    @Override
    protected DetachedThinkScriptIDEToolsPanel createThinkScriptIdeToolsPanel(TosConfigurationProvider provider,
        ThinkScriptLafOwner lafOwner, JPanel welcomePane, UserScriptsStorage userScriptsStorage,
        ScriptEditorConfigurationProvider editorConfigurationProvider,
        ScriptConfigurationProvider scriptConfigurationProvider,
        ChartSharingService sharingService, ThinkScriptIdeClickStreamReporter clickStreamReporter)
    {
        // The scripts storage, editor configuration provider, script storage and sharing service
        // come from the provider; only lafOwner, welcomePane and clickStreamReporter are taken
        // from the parameters.
        return new DetachedThinkScriptIDEToolsPanel(lafOwner, welcomePane, provider.getUserScriptsStorage(),
            provider.takeScriptEditorConfigurationProvider(), provider.getScriptStorage(),
            provider.getSharingService(), clickStreamReporter);
    }

}
