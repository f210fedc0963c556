package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.ide.ThinkScriptIDEComponent;
import com.fenvetro.toschart.ide.ThinkScriptIDEOpenTabsRegistry;
import com.fenvetro.toschart.ide.ThinkScriptIdeTab;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.JComponent;

/**
 * Utility class that contains common methods to display thinkscript ide dialogs and warnings.
 */

public class ThinkScriptIdeDialogsUtils {

    /**
     * Takes the count as its first format argument, e.g. 3 gives "You have 3 unsaved scripts".
     * Used as the title for both reset and switch dialogs.
     */
    public static final String RESET_WARNING_MESSAGE_TITLE_MULTIPLE = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.ResetWorkspace.MultipleScripts.Title",
            "You have %1$s unsaved scripts");
    public static final String RESET_WARNING_MESSAGE_TITLE_SINGLE = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.ResetWorkspace.SingleScript.Title",
            "You have 1 unsaved script");
    public static final String RESET_WORKSPACE_WARNING = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.ResetWorkspace.Warning",
            "Do you want to save these changes before resetting workspace layout?\nWorkspace reset will close all detached windows and reset all tabs to default.");

    /**
     * Must go through String.format with the configuration name as its one argument. %n becomes
     * the platform line separator, while the reset warning uses a literal \n and has no
     * placeholders.
     */
    public static final String LOAD_ANOTHER_WORKSPACE_WARNING = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.LoadWorkspace.Warning",
            "Do you want to save these changes before switching workspace layout?%nWorkspace switching will load configuration '%s'.");

    public static final String CLOSE_WARNING_MULTIPLE_SCRIPTS_TITLE = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.CloseApplication.MultipleScripts.WarningTitle",
            "You have %1$s unsaved scripts");
    public static final String CLOSE_WARNING_SINGLE_SCRIPT_TITLE = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.CloseApplication.WarningTitle", "You have 1 unsaved script");
    public static final String CLOSE_REVIEW_SUGGESTION_MESSAGE = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.CloseApplication.WarningMessage",
            "Do you want to save your changes before you log off?");

    private static final String SAVE_AND_RESET_BUTTON = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.ResetWorkspace.SaveAndResetButton", "Save and reset");
    private static final String DONT_SAVE_AND_RESET_BUTTON = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.ResetWorkspace.DiscardAndResetButton",
            "Don't save and reset");
    private static final String SAVE_AND_SWITCH_BUTTON = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.LoadWorkspace.SaveAndLoadButton", "Save and switch");
    private static final String DONT_SAVE_AND_SWITCH_BUTTON = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.LoadWorkspace.DiscardAndLoadButton",
            "Don't save and switch");

    public static final String SAVE_AND_LOGOFF_BUTTON = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.CloseApplication.SaveAndLogOffButton", "Save and log off");
    public static final String DISCARD_AND_LOGOFF_BUTTON = LocalizerHook.getString_u(
            "clientbase.util.ThinkScriptIdeDialogsUtils.CloseApplication.DiscardAndLogOffButton",
            "Discard and log off");

    private ThinkScriptIdeDialogsUtils() {
        // do not instantiate
    }

    /**
     * Shows warning before the reset, if the are unsaved thinkscript tabs,
     * gives ability to save all opened tabs per user's choice.
     *
     * @param parentComponent Component to use as parent of the dialog that shows up.
     * @param dialogText      Text in the dialog that shows up.
     * @return {@code true} if all opened unsaved scripts were successfully saved, {@code false} otherwise
     */
    public static boolean isResetConfirmed(Component parentComponent, String dialogText) {
        // This one collection feeds both the title count and the dialog, so the number shown
        // matches the tabs offered for saving.
        Collection<ThinkScriptIdeTab> unsavedScripts = getAllUnsavedScripts();
        // Passed in the order save, discard, cancel.
        Object[] buttons = {SAVE_AND_RESET_BUTTON, DONT_SAVE_AND_RESET_BUTTON, StringConstants.CANCEL_BUTTON};
        return ThinkScriptIDEComponent.saveChangesDialog(
                parentComponent,
                getTitleWithCountOfUnsaved(unsavedScripts),
                dialogText,
                buttons,
                unsavedScripts,
                new JComponent[0]);
    }

    /**
     * Shows warning before workspace switching if there are any unsaved scripts.
     *
     * @param parentComponent Component to use as parent of the dialog that shows up.
     * @param dialogText      Text in the dialog that shows up.
     * @return {@code true} if all opened unsaved scripts were successfully saved, {@code false} otherwise
     */
    public static boolean isSwitchingConfirmed(Component parentComponent, String dialogText) {
        Collection<ThinkScriptIdeTab> unsavedScripts = getAllUnsavedScripts();
        // Only the button labels differ from the reset dialog. The title is the same reset title.
        Object[] buttons = {SAVE_AND_SWITCH_BUTTON, DONT_SAVE_AND_SWITCH_BUTTON, StringConstants.CANCEL_BUTTON};
        return ThinkScriptIDEComponent.saveChangesDialog(
                parentComponent,
                getTitleWithCountOfUnsaved(unsavedScripts),
                dialogText,
                buttons,
                unsavedScripts,
                new JComponent[0]);
    }

    /**
     * Check whether there's need to display the unsaved thinkscript warning.
     *
     * @return true if there is at least one opened unsaved thinkscript tab
     */
    public static boolean isNeedsToShowUnsavedScriptsWarning() {
        // Short-circuits at the first unsaved tab without building a list. It must use the same
        // test as getAllUnsavedScripts, or the warning and the dialog contents would disagree.
        return ThinkScriptIDEOpenTabsRegistry.getInstance().getAllTabs().stream().anyMatch(e -> !e.isCurrentScriptStateSaved());
    }

    /**
     * @return all opened, unsaved thinkscript tabs.
     */
    public static Collection<ThinkScriptIdeTab> getAllUnsavedScripts() {
        // Builds a new ArrayList on every call, so callers can change it without touching the
        // registry. If all tabs are saved, the list is empty.
        return ThinkScriptIDEOpenTabsRegistry.getInstance().getAllTabs().stream()
                .filter(t -> !t.isCurrentScriptStateSaved())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Sizes 0 and 1 both get the single-script title. For a size of 2 or more, the count is
     * formatted into the plural title.
     */
    private static String getTitleWithCountOfUnsaved(Collection<ThinkScriptIdeTab> unsavedScripts) {
        return unsavedScripts.size() > 1
                ? String.format(RESET_WARNING_MESSAGE_TITLE_MULTIPLE, unsavedScripts.size())
                : RESET_WARNING_MESSAGE_TITLE_SINGLE;
    }
}
