/*
 * Scratch-pad based message area that can take HTML and plain-text messages. HTML goes in and
 * comes out through the shared PadHelper, while plain text is inserted directly at the end of the
 * pad document. The preferred and minimum heights are fixed at the toolbar height plus room for
 * five lines of regular-size text.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.pad.CustomPadActionContextProvider;
import com.fenvetro.tos.ui.user.pad.PadDocument;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.pad.ScratchPad;

import java.awt.Dimension;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

public class HTMLMessageArea extends ScratchPad {

    public HTMLMessageArea(ContextDescriptor cd, CustomPadActionContextProvider padActionProvider) {
        super(cd, padActionProvider);
        setBorder(ChatConstants.PANEL_BORDER);
    }

    public HTMLMessageArea(ContextDescriptor cd) {
        // Creates the area without a custom pad action provider.
        this(cd, null);
    }

    public void appendHtmlMessage(String htmlMessage) {
        appendHtmlMessage(htmlMessage, null);
    }

    public void appendHtmlMessage(String htmlMessage, AttributeSet attributes) {
        StyledDocument document = getDocument();
        // PadHelper converts the HTML and appends it to the document, applying the given
        // attributes; null attributes are passed through unchanged.
        PadHelper.getInstance().appendHTML(htmlMessage, document, attributes);
    }

    public void appendMessage(String message, AttributeSet attributes) {
        PadDocument document = getDocument();
        try {
            // Inserting at the document length appends. A BadLocationException is printed and the
            // text is not added.
            document.insertString(document.getLength(), message, attributes);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public void clearText() {
        try {
            // Removes the whole document content; a failure is printed and leaves the text in
            // place.
            getDocument().remove(0, getDocument().getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public boolean isEmpty() {
        // Relies on the document's own check for non-void text, so content that the document
        // counts as void still reads as empty.
        return !getDocument().isContainsNonVoidText();
    }

    public String getText() {
        // Returns the document serialized as HTML by PadHelper, not its plain text.
        return PadHelper.getInstance().getHTML(getDocument());
    }

    public void setEditable(boolean editable) {
        // Changes editability only on the inner editor; the pad's own editable flag is not
        // changed.
        editor.setEditable(editable);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension pref_size = super.getPreferredSize();
        int height = toolBar.getPreferredSize().height;
        // The compound assignment truncates the float sum to int. For example, a toolbar height of
        // 24 and a font size of 11.5 give 24 + 57.5 = 81.5, stored as 81.
        height += LAFUtil.getFontSize(FontSize.REGULAR) * 5.0f;
        return new Dimension(pref_size.width, height);
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension min_size = super.getMinimumSize();
        // Uses the same height as the preferred size, so the area does not shrink vertically below
        // the toolbar plus five text lines; only the width comes from the superclass.
        int height = toolBar.getPreferredSize().height;
        height += LAFUtil.getFontSize(FontSize.REGULAR) * 5.0f;
        return new Dimension(min_size.width, height);
    }
}
