// Stand-in for the chart engine (com.fenvetro.toschart): the thinkScript editor.
package com.fenvetro.toschart.ide;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The thinkScript editor component, with the dialog that asks what to do with unsaved scripts.
 */
public class ThinkScriptIDEComponent extends JPanel {
    private static final int SAVE = 0;
    private static final int DISCARD = 1;
    private static final String SAVE_BUTTON =
        LocalizerHook.getString_u("toschart.ide.ThinkScriptIDEComponent.SaveButton", "Save");
    private static final String DONT_SAVE_BUTTON =
        LocalizerHook.getString_u("toschart.ide.ThinkScriptIDEComponent.DontSaveButton", "Don't Save");

    /**
     * Asks whether to save the unsaved tabs before closing, with Save, Don't Save and Cancel.
     */
    public static boolean saveChangesDialog(Component parent, String title, String text,
                                            Collection<ThinkScriptIdeTab> unsavedTabs) {
        return saveChangesDialog(parent, title, text, new Object[] {SAVE_BUTTON, DONT_SAVE_BUTTON, StringConstants.CANCEL_BUTTON},
            unsavedTabs, new JComponent[0]);
    }

    /**
     * Shows the text and the extra components with the three buttons, in the order save, discard,
     * cancel. Save saves every tab given; discard leaves them. Returns true when the user saved and
     * all the tabs are saved now, or discarded; false when the user cancelled or closed the dialog.
     */
    public static boolean saveChangesDialog(Component parent, String title, String text, Object[] buttons,
                                            Collection<ThinkScriptIdeTab> unsavedTabs, JComponent[] components) {
        List<Object> message = new ArrayList<>();
        message.add(text);
        message.addAll(Arrays.asList(components));
        int choice = JOptionPane.showOptionDialog(parent, message.toArray(), title,
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, buttons, buttons[SAVE]);
        if (choice == SAVE) {
            unsavedTabs.forEach(ThinkScriptIdeTab::save);
            return unsavedTabs.stream().allMatch(ThinkScriptIdeTab::isCurrentScriptStateSaved);
        }
        return choice == DISCARD;
    }
}
