/*
 * Shows a SelectedText in a JTextPane by setting its plain text, making every selection range
 * bold, and then queuing a layout pass on the pane.
 */
package com.fenvetro.tos.ui.user.controls.selections;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.util.Util;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SelectedTextUtil {
    private SelectedTextUtil() {
    }

    /**
     * Shared bold attribute set for every selection; this method ignores any style carried by the
     * selections.
     */
    final static SimpleAttributeSet STYLE_VALUES = new SimpleAttributeSet();

    static {
        STYLE_VALUES.addAttribute(StyleConstants.CharacterConstants.Bold, Boolean.TRUE);
    }

    public static void setFormattedText(final JTextPane textPane, SelectedText selectedText) {
        textPane.setText(selectedText.getText());

        StyledDocument doc = textPane.getStyledDocument();

        for (Selection selection : selectedText.getSelections()) {
            // This must run after setText, which replaces the document content; replace=true drops
            // other attributes on the range.
            doc.setCharacterAttributes(selection.getOffset(), selection.getLength(), SelectedTextUtil.STYLE_VALUES, true);
        }

        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                Util.trueLayout(textPane);
            }
        });
    }
}
