package com.fenvetro.tos.ui.seahorselaf.controls.label.multiline;

import com.fenvetro.tos.ui.seahorselaf.controls.label.ReallyNeverUpdateCaret;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Helpers that make text components look like labels.
 */
public class MultilineLabelUtil {
    private MultilineLabelUtil() { }

    /**
     * Makes text area look like label:
     * - wrap lines at word boundaries
     * - set empty border
     * - make it non-editable, focusable only if selectable
     * - set not updating cursor (@see ReallyNeverUpdateCaret)
     *
     * @param textField Text area to be processed.
     * @param selectable T if a label is selectable.
     */
    public static void makeTextAreaLookAsLabel(JTextArea textField, boolean selectable) {
        // Breaks lines between words rather than inside them, like a label.
        textField.setLineWrap(true);
        textField.setWrapStyleWord(true);
        makeTextComponentLookAsLabel(textField, selectable);
    }

    /**
     * Makes text component look like label:
     * - set empty border
     * - make it non-editable, focusable only if selectable
     * - set not updating cursor (@see ReallyNeverUpdateCaret)
     *
     * @param textComponent Text component to be processed.
     * @param selectable T if a label is selectable.
     */
    public static void makeTextComponentLookAsLabel(JTextComponent textComponent, boolean selectable) {
        // Removes the text component's default border so the text lines up like a label's.
        textComponent.setBorder(BorderFactory.createEmptyBorder());
        textComponent.setEditable(false);
        // Focusable only when selectable, so the user can select and copy; otherwise focus
        // traversal skips it.
        textComponent.setFocusable(selectable);
        // Keeps setText and selection changes from scrolling an enclosing viewport.
        textComponent.setCaret(new ReallyNeverUpdateCaret());
    }

    /**
     * Only newlines are changed: "a\nb" gives "<html>a<br>b</html>"; other text goes in as is, so
     * markup in it is rendered. Null text throws NullPointerException.
     */
    public static String convertToHtml(String text) {
        return "<html>" + text.replace("\n", "<br>") + "</html>";
    }
}
