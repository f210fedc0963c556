/*
 * Holds the shared captions for buttons as string constants. Each one is fetched once, when the
 * class initializes, by passing a resource key and an English text to LocalizerHook.getString_u,
 * so the values stay fixed for the rest of the run.
 */
package com.fenvetro.tos.ui.user.util.text;

import com.fenvetro.tos.localizer.LocalizerHook;

public class Buttons {
    /**
     * The class only carries static constants and cannot be instantiated.
     */
    private Buttons() {
    }

    /**
     * Every key here starts with clientbase.util.text.Buttons, followed by the caption's name.
     */
    public static final String CANCEL = LocalizerHook.getString_u("clientbase.util.text.Buttons.Cancel", "Cancel");
    public static final String OKAY = LocalizerHook.getString_u("clientbase.util.text.Buttons.OK", "OK");

    public static final String YES = LocalizerHook.getString_u("clientbase.util.text.Buttons.Yes", "Yes");
    public static final String NO = LocalizerHook.getString_u("clientbase.util.text.Buttons.No", "No");

    public static final String DELETE = LocalizerHook.getString_u("clientbase.util.text.Buttons.Delete", "Delete");

    public static final String CLOSE = LocalizerHook.getString_u("clientbase.util.text.Buttons.Close", "Close");

    public static final String EDIT = LocalizerHook.getString_u("clientbase.util.text.Buttons.Edit", "Edit");
    public static final String SAVE = LocalizerHook.getString_u("clientbase.util.text.Buttons.Save", "Save");
    public static final String APPLY = LocalizerHook.getString_u("clientbase.util.text.Buttons.Apply", "Apply");

    public static final String CONFIRM = LocalizerHook.getString_u("clientbase.util.text.Buttons.Confirm", "Confirm");
    public static final String RESET = LocalizerHook.getString_u("clientbase.util.text.Buttons.Reset", "Reset");
    /**
     * Built the same way as the other captions, only split over two lines.
     */
    public static final String RESET_ALL =
            LocalizerHook.getString_u("clientbase.util.text.Buttons.ResetAll", "Reset all");

    public static final String RESTORE = LocalizerHook.getString_u("clientbase.util.text.Buttons.Restore", "Restore");

    public static final String DONE = LocalizerHook.getString_u("clientbase.util.text.Buttons.Done", "Done");

    public static final String REVERT = LocalizerHook.getString_u("clientbase.util.text.Buttons.Revert", "Revert");

    public static final String LOGOFF = LocalizerHook.getString_u("clientbase.util.text.Buttons.LogOff", "Log off");
}
