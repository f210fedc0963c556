/*
 * Builds the strip under the order confirmation content. A single-line order note field fills the
 * center, and a left-aligned one-line flow panel on the east side stays empty until callers add
 * components through addRightComponent. The strip takes its colors from the confirmation dialog's
 * settings color scheme, and getNoteEditor gives callers the field so they can read the note.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

class BottomPanel extends CustomPanel {
    private static final String NOTE_FOR_ORDER =
        LocalizerHook.getString_u(
                "userbase.oeditor.BottomPanel.NoteForOrder",
                "Note for this order"
        );

    private final JPanel rightPanel;
    private final JTextField noteEditor;

    /**
     * The constructor calls the overridable createNoteEditor before rightPanel is assigned. An
     * override therefore sees rightPanel as null and must not use it.
     */
    public BottomPanel() {
        super(new SeahorseBorderLayout(0.5f, 0));
        setBorder(new SeahorseEmptyBorder(0.5f, 1, 0.5f, 1));
        setColorSchemeGetter(OrderConfirmationDialogView.SETTINGS_COLOR_SCHEME_GETTER);

        noteEditor = createNoteEditor();
        add(noteEditor, BorderLayout.CENTER);

        rightPanel =
                UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, true, 0.5f)), "BottomPanel.2");
        add(rightPanel, BorderLayout.EAST);
    }

    public JTextField getNoteEditor() {
        return noteEditor;
    }

    /**
     * Subclasses can override this to supply a different field. Whatever it returns is placed in
     * the center and returned by getNoteEditor. Fifty columns sets the field's preferred width.
     */
    protected JTextField createNoteEditor() {
        CustomTextField customTextField = UIName.set(new CustomTextField(), "BottomPanel.1");
        customTextField.setColumns(50);
        customTextField.setPlaceholderText(NOTE_FOR_ORDER);
        return customTextField;
    }

    /**
     * The east panel flows left to right, so components appear in the order they were added, and
     * the first one sits leftmost.
     */
    public void addRightComponent(final JComponent component) {
        rightPanel.add(component);
    }

}
