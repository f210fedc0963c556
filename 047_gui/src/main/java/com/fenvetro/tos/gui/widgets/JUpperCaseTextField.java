package com.fenvetro.tos.gui.widgets;

import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * A text field that turns all text typed, pasted or set into upper case, as symbols are written.
 */
public class JUpperCaseTextField extends JTextField {

    private static final DocumentFilter UPPER_CASE_FILTER = new DocumentFilter() {
        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
            throws BadLocationException
        {
            super.insertString(fb, offset, toUpperCase(string), attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException
        {
            super.replace(fb, offset, length, toUpperCase(text), attrs);
        }
    };

    public JUpperCaseTextField() {
        this(0);
    }

    public JUpperCaseTextField(int columns) {
        super(columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(UPPER_CASE_FILTER);
    }

    /**
     * Makes the field turn the text into upper case: its current document gets the filter (a later
     * document does not).
     */
    public static void initUpperCaseTextField(JTextComponent field) {
        if (field.getDocument() instanceof AbstractDocument)
            ((AbstractDocument) field.getDocument()).setDocumentFilter(UPPER_CASE_FILTER);
    }

    private static String toUpperCase(String text) {
        // Locale.US so that, for example, "i" never becomes a dotted capital I.
        return text == null ? null : text.toUpperCase(Locale.US);
    }
}
