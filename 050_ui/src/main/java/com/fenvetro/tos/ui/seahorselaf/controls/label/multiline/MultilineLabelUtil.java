/*
 * Makes text components read-only, borderless and label-like, selectable only if focusable, and
 * wraps plain text as HTML with line breaks.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.label.multiline;

import com.fenvetro.tos.ui.seahorselaf.controls.label.ReallyNeverUpdateCaret;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class MultilineLabelUtil {

    private MultilineLabelUtil() { }

    public static void makeTextAreaLookAsLabel(JTextArea textField, boolean selectable) {
        // Word-boundary wrapping lets long text flow over several lines within the area's width.
        textField.setLineWrap(true);
        textField.setWrapStyleWord(true);

        makeTextComponentLookAsLabel(textField, selectable);
    }

    public static void makeTextComponentLookAsLabel(JTextComponent textComponent, boolean selectable) {
        textComponent.setBorder(BorderFactory.createEmptyBorder());
        textComponent.setEditable(false);
        // Focusability decides whether the user can select and copy the text.
        textComponent.setFocusable(selectable);

        // A caret that never updates or scrolls, so the component behaves like a label.
        textComponent.setCaret(new ReallyNeverUpdateCaret());
    }

    public static String convertToHtml(String text) {
        // Each newline becomes a br tag, so "a\nb" gives "<html>a<br>b</html>".
        return "<html>" + text.replace("\n", "<br>") + "</html>";
    }
}
