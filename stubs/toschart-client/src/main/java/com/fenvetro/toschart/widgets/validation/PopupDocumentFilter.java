// Stand-in for the chart engine (com.fenvetro.toschart): shows what is wrong with a text field's
// text in a popup while the user types.
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Every edit goes through; after it, a popup below the popup owner shows the validator's message
 * while the text breaks a rule, and goes away once it keeps them all.
 */
public class PopupDocumentFilter extends DocumentFilter {
    private final JComponent popupOwner;
    private final JTextComponent textComponent;
    private final Validator validator;
    private Popup popup;

    /**
     * @param lafOwner the look and feel of the dialog; the stand-in shows the message as a plain
     *                 tool tip
     */
    public PopupDocumentFilter(JComponent popupOwner, JTextComponent textComponent, Validator validator,
            ThinkScriptLafOwner lafOwner) {
        this.popupOwner = popupOwner;
        this.textComponent = textComponent;
        this.validator = validator;
    }

    public static void setDocumentFilter(JTextComponent textComponent, PopupDocumentFilter filter) {
        ((AbstractDocument) textComponent.getDocument()).setDocumentFilter(filter);
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string,
            AttributeSet attr) throws BadLocationException {
        super.insertString(fb, offset, string, attr);
        SwingUtilities.invokeLater(this::update);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        super.remove(fb, offset, length);
        SwingUtilities.invokeLater(this::update);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text,
            AttributeSet attrs) throws BadLocationException {
        super.replace(fb, offset, length, text, attrs);
        SwingUtilities.invokeLater(this::update);
    }

    private void update() {
        hidePopup();
        String error = validator.getError(textComponent.getText());
        if (error == null || !popupOwner.isShowing()) {
            return;
        }
        JToolTip tip = popupOwner.createToolTip();
        tip.setTipText(error);
        Point point = new Point(0, popupOwner.getHeight());
        SwingUtilities.convertPointToScreen(point, popupOwner);
        popup = PopupFactory.getSharedInstance().getPopup(popupOwner, tip, point.x, point.y);
        popup.show();
    }

    private void hidePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }
}
