/*
 * Labelled, word-wrapping text area for an alert's note, kept in step with an AlertModel in both
 * directions. Edits push the note into the model through viewToModel, and note changes in the
 * model rewrite the editor through modelToView; both directions run through one shared
 * EventSemaphore. A chain of TextValidators, starting with a TooLongTextValidator with limit 1024,
 * receives the editor text on every document change through updateControls.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.EventSemaphore;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AlertNotePanel extends JPanel implements DocumentListener {
    private static final String NOTE_LABEL =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotePanel.NoteLabel", "Note:");
    private static final String TOO_LONG_NOTE_MESSAGE =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotePanel.TooLongNoteMessage", "Note is too long");

    /**
     * Width given to FontSizeDimension for the editor's layout size scheme; the resulting scheme
     * is fixed and shared publicly through VALUE_LAYOUT_SIZE_SCHEME_GETTER.
     */
    private static final float VALUE_WIDTH = 18;
    private static final FontSizeDimension VALUE_FONT_SIZE_DIMENSION = new FontSizeDimension(VALUE_WIDTH, null);
    private static final LayoutSizeSchemeImpl VALUE_LAYOUT_SIZE_SCHEME =
        new LayoutSizeSchemeImpl(null, VALUE_FONT_SIZE_DIMENSION);
    public static final ResourceGetter<LayoutSizeScheme> VALUE_LAYOUT_SIZE_SCHEME_GETTER =
        new FixedResourceGetter<>(VALUE_LAYOUT_SIZE_SCHEME);

    private final EventSemaphore semaphore = new EventSemaphore();
    private final AlertModel alertModel;
    private final JTextArea noteEditor;
    /**
     * Most recently added validator, bound either to the previous one or, for the first, to the
     * editor. It is set before the panel registers itself as a document listener, so
     * updateControls does not see it null when called from those events.
     */
    private TextValidator noteValidator;

    public AlertNotePanel(AlertModel alertModel) {
        super(new BorderLayout());
        this.alertModel = alertModel;
        noteEditor = createEditor();

        add(UIName.set(new JLabel(NOTE_LABEL), "AlertNotePanel.2"), BorderLayout.NORTH);
        add(noteEditor, BorderLayout.CENTER);

        noteEditor.getDocument().addDocumentListener((DocumentListenerAdapter) e -> semaphore.run(this::viewToModel));
        alertModel.addAlertNoteListener(() -> semaphore.run(this::modelToView));
        addNoteTextValidator(new TooLongTextValidator(TOO_LONG_NOTE_MESSAGE, 1024));

        // The editor always comes from createEditor as a CustomTextArea, so this cast holds; the
        // panel then listens to the document itself, so every insert, removal or attribute change
        // re-runs the validators.
        CustomTextArea noteEditor = (CustomTextArea) this.noteEditor;
        noteEditor.getDocument().addDocumentListener(this);
        noteEditor.selectAll();
    }

    /**
     * Returns null for empty or whitespace-only text, so "  \n" gives null and the model stores no
     * note; otherwise it returns UserNotesCommon.truncateNoteText applied to the editor.
     */
    public String getAlertNote() {
        return noteEditor.getText().trim().isEmpty() ? null : UserNotesCommon.truncateNoteText(noteEditor);
    }

    private static JTextArea createEditor() {
        CustomTextArea noteEditor = UIName.set(new CustomTextArea(), "AlertNotePanel.1");
        noteEditor.setLayoutSizeSchemeGetter(VALUE_LAYOUT_SIZE_SCHEME_GETTER);
        noteEditor.setAlignmentX(LEFT_ALIGNMENT);
        noteEditor.setLineWrap(true);
        noteEditor.setWrapStyleWord(true);
        return noteEditor;
    }

    /**
     * Each new validator chains onto the previous one; only the first is bound directly to the
     * editor, and only when the editor is a CustomTextArea.
     */
    private void addNoteTextValidator(TextValidator noteValidator) {
        if (this.noteValidator != null) {
            noteValidator.bind(this.noteValidator);
        } else if (noteEditor instanceof CustomTextArea) {
            noteValidator.bind((CustomTextArea) noteEditor);
        }
        this.noteValidator = noteValidator;
    }

    @Override public void insertUpdate(DocumentEvent e) {
        updateControls();
    }

    @Override public void removeUpdate(DocumentEvent e) {
        updateControls();
    }

    @Override public void changedUpdate(DocumentEvent e) {
        updateControls();
    }

    public void updateControls() {
        noteValidator.textChanged(noteEditor.getText());
    }

    private void viewToModel() {
        alertModel.setAlertNote(getAlertNote());
    }

    private void modelToView() {
        noteEditor.setText(alertModel.getAlertNote());
    }
}
