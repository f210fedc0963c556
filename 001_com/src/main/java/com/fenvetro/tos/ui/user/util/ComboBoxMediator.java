/*
 * Keeps an editable combo box's selected item in step with the text typed into its editor. The
 * constructor attaches the mediator to the editor's document, and each insert or removal calls
 * processChanges. That method copies the editor's item into the selection unless the two are
 * already equal.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.threads.Threads;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.util.Objects;

public class ComboBoxMediator implements DocumentListener{
    private JComboBox box;
    private JTextComponent editor;

    public ComboBoxMediator(JComboBox box){
        this.box = box;
        this.editor = (JTextComponent) box.getEditor().
                getEditorComponent();
        this.editor.getDocument().addDocumentListener(this);

    }
    public void insertUpdate(DocumentEvent e) {
        processChanges();
    }

    public void removeUpdate(DocumentEvent e) {
        processChanges();
    }

    public void changedUpdate(DocumentEvent e) {
    }

    private void processChanges() {
        if (Objects.equals(box.getSelectedItem(), box.getEditor().getItem()))
            return;
        // Deferred because a Swing document may not be changed from inside its own listener, and
        // setSelectedItem rewrites the editor text; the caret is saved and restored because that
        // rewrite moves it.
        Threads.invokeLater(new Runnable() {
            public void run() {
                int caret_position = editor.getCaretPosition();
                box.setSelectedItem(box.getEditor().getItem());
                editor.setCaretPosition(caret_position);
            }
        });
    }
}
