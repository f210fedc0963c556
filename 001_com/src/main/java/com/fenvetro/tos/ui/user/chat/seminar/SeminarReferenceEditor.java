/*
 * Edits one seminar reference in a TextDialog whose main text field holds the URL, with title and
 * description fields added below it. edit stores the reference, builds a new dialog, fills all
 * three fields from the reference and shows it. When the dialog applies the text, doUpdate builds
 * a new SeminarReference from the field values and passes it to the listener. wasUpdated is then
 * set, and edit returns it.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * <p>Seminar references editor/creator tool.</p>
 * Shows a dialog for reference data input, notifies listener about editions
 *
 */
public class SeminarReferenceEditor {

    public static final String ENTER_REFERENCE_URL = LocalizerHook.getString_u("userbase.chat.seminar.SeminarReferenceEditor.EnterReferenceUrl", "Enter reference URL");
    public static final String REFERENCE_URL_IS_TOO_LONG = LocalizerHook.getString_u("userbase.chat.seminar.SeminarReferenceEditor.ReferenceUrlIsTooLong", "Reference URL is too long");
    public static final String REFERENCE_URL = LocalizerHook.getString_u("userbase.chat.seminar.SeminarReferenceEditor.ReferenceUrl", "Reference URL");
    public static final String TITLE_LABEL = LocalizerHook.getString_u("userbase.chat.seminar.SeminarReferenceEditor.TitleLabel", "Title");

    /**
     * Rebuilt on each edit call, so its fields never carry text over from an earlier edit.
     */
    private TextDialog textDialog;

    // reference that we are editing
    private SeminarReference reference;

    private final SeminarReferenceEditedListener listener;
    private CustomTextField title;
    private CustomTextArea description;

    /**
     * Set to true by the dialog's apply action and returned by edit.
     */
    private boolean wasUpdated;

    private static final String TITLE = LocalizerHook.getString_u("userbase.chat.seminar.SeminarReferenceEditor.Title", "Edit Reference");
    private final Frame owner;


    public SeminarReferenceEditor(Frame owner, SeminarReferenceEditedListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * <p>Creates the TextDialog with the URL field and the title and description fields.</p>
     */
    private void initTextDialog() {
        // applyText receives the URL text; it calls doUpdate before setting wasUpdated and always
        // returns true to the dialog.
        textDialog = new TextDialog(owner, TITLE, null, new TextDialog.TextDialogAction() {
            public boolean applyText(String notes, Component parent) {
                doUpdate(notes);
                wasUpdated = true;
                return true;
            }
        }, 5, true);

        textDialog.setResizable(true);
        // Six rows, with as many columns as the dialog's field width, wrapping at word boundaries.
        description = UIName.set(new CustomTextArea("", 6, textDialog.getCharsInField()), "SeminarReferenceEditor.1");
        description.setPlaceholderText(Labels.DESCRIPTION);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        title = UIName.set(new CustomTextField(TITLE_LABEL), "SeminarReferenceEditor.2");

        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "SeminarReferenceEditor.4");
        GridBagConstraints gbc = new GridBagConstraints();

        // The title goes in row 0 with no vertical weight; the description pane in row 1 has
        // weighty 1, so it takes the extra height when the dialog is resized.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(title, gbc);

        gbc.gridy++;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        JScrollPane sp = UIName.set(new JScrollPane(description), "SeminarReferenceEditor.3");
        sp.getVerticalScrollBar().setUnitIncrement(10);
        panel.add(sp, gbc);

        textDialog.addExtendedComponent(panel);

        // The URL must be non-empty and at most 1000 characters long; the same limit is also set
        // as the field's maximum length.
        textDialog.addTextValidator(new EmptyTextValidator(ENTER_REFERENCE_URL));
        textDialog.addTextValidator(new TooLongTextValidator(REFERENCE_URL_IS_TOO_LONG, 1000));
        textDialog.setMaxTextLength(1000);

        textDialog.setNameHint(REFERENCE_URL);
    }

    /**
     * <p>Shows a dialog for reference data input, notifies listener about editions</p>
     */
    public boolean edit(Component relativeTo, SeminarReference reference) {
        // reference must be non-null, because its URL, title and description are read right away;
        // doUpdate reuses its ids.
        this.reference = reference;
        initTextDialog();

        setUrl(reference.getUrl());
        setTitle(reference.getTitle());
        setDescription(reference.getDescription());
        textDialog.showCentered(relativeTo);
        // Holds the value as read after showCentered returns.
        return wasUpdated;
    }

    private void doUpdate(final String url) {
        // Keeps the ids of the edited reference and takes the new URL, title and description; the
        // edited object itself is not changed here.
        final SeminarReference editedReference = new SeminarReference(reference.getReferenceId(),
                reference.getSeminarId(), url, title.getText(), description.getText());
        listener.referenceUpdated(editedReference);
    }

    private void setUrl(String title) {
        // Puts the URL in the dialog's main field and moves its caret to 0 so a long URL shows
        // from its start; getNameField must return a JTextField for the cast to succeed.
        textDialog.setText(title);
        ((JTextField) textDialog.getNameField()).setCaretPosition(0);
    }

    private void setTitle(String title) {
        this.title.setText(title);
        // Caret at 0 so a long value is shown from its beginning.
        this.title.setCaretPosition(0);
    }

    private void setDescription(String description) {
        this.description.setText(description);
        this.description.setCaretPosition(0);
    }

}
