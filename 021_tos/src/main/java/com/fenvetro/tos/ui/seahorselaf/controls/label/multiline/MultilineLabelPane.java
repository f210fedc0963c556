package com.fenvetro.tos.ui.seahorselaf.controls.label.multiline;

import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Dimension;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jetbrains.annotations.NonNls;

/**
 * The class represents label that can contain more than one line.
 * What does it do basically? It sets the same font and colors with the label.
 */
public class MultilineLabelPane extends CustomTextPane {
    /**
     * Added to the current spacing on each call, so spacing accumulates: 0 becomes 0.3, then 0.6.
     */
    private static final float DEFAULT_SPACING_DELTA = 0.3F;

    private boolean autoFitWidth;

    public MultilineLabelPane() {
        this("");
    }

    public MultilineLabelPane(String text) {
        this(text, false);
    }

    public MultilineLabelPane(boolean selectable) {
        this("", selectable);
    }

    public MultilineLabelPane(String text, boolean selectable) {
        setText(text);
        makeTextPaneLookAsLabel(selectable);
    }

    /**
     * Instantiate a multi-line label with text in specific format (html, rtf, etc.)
     *
     * @param contentType Format of this label.
     * @param text Text of this label.
     */
    public MultilineLabelPane(@NonNls String contentType, String text) {
        this(contentType, text, false);
    }

    /**
     * Instantiate a multi-line label with the specific format (html, rtf, etc.), text and selectable property.
     *
     * @param contentType Format of text of this label.
     * @param text Text of this label.
     * @param selectable T if a label is selectable.
     */
    public MultilineLabelPane(@NonNls String contentType, String text, boolean selectable) {
        // Must come before setText: changing the content type replaces the document, and text set
        // earlier would be lost.
        setContentType(contentType);
        setText(text);
        makeTextPaneLookAsLabel(selectable);
    }

    private void makeTextPaneLookAsLabel(boolean selectable) {
        setComponentColorSchemeGetter(SeahorseLabelDefaults.COLOR_SCHEME_GETTER);
        MultilineLabelUtil.makeTextComponentLookAsLabel(this, selectable);
    }

    public void setComponentColorSchemeGetter(ResourceGetter<ComponentColorScheme> resourceGetter) {
        setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(resourceGetter));
    }

    /**
     * Set component to fit width if true and keep default behavior if false
     *
     * @param autoFitWidth true to report zero preferred width
     */
    public void setAutoFitWidth(boolean autoFitWidth) {
        this.autoFitWidth = autoFitWidth;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension prefSize = super.getPreferredSize();
        // Zero preferred width lets the layout give the pane whatever width the container has,
        // while height still follows the text.
        if (autoFitWidth) {
            return new Dimension(0, prefSize.height);
        }
        return prefSize;
    }

    public void increaseLineSpacingBy(float spacing) {
        // Copies the paragraph attributes at the caret so other paragraph settings survive;
        // JTextPane applies the result only to the selected paragraphs, or to the one at the
        // caret.
        MutableAttributeSet mas = new SimpleAttributeSet(getParagraphAttributes());
        // Returns 0 when no line spacing is set yet.
        float currentSpacing = StyleConstants.getLineSpacing(mas);
        StyleConstants.setLineSpacing(mas, currentSpacing + spacing);
        setParagraphAttributes(mas, true);
    }

    public void increaseLineSpacing() {
        increaseLineSpacingBy(DEFAULT_SPACING_DELTA);
    }
}
