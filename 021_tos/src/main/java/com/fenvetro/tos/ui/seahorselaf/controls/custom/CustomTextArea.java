/*
 * A Swing multi-line text area that holds look-and-feel styling inputs (font settings, color, size
 * and layout-size scheme getters), a placeholder and an error flag. Each setter stores its value
 * and announces the change as a bound property event. The component only keeps these values, so
 * the fired property names are the contract with whatever listens for them. Tooltip placement is
 * handed to the shared tooltip location helper.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTextArea;
import javax.swing.text.Document;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Lombok generates a public no-argument constructor that calls the JTextArea default. All styling
 * fields start null and the error flag starts false until a setter runs.
 */
@NoArgsConstructor
public class CustomTextArea extends JTextArea implements LayoutSizeAdjustable, PlaceholderOwner, ErrorProne {

    /**
     * Lombok generates a getter for each field below, and the boolean flag is exposed as
     * isErrorState().
     */
    @Getter
    private FontSettings fontSettings;
    @Getter
    private ResourceGetter<TextInputColorScheme> colorSchemeGetter;
    @Getter
    private ResourceGetter<TextInputSizeScheme> sizeSchemeGetter;
    @Getter
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;
    @Getter
    private String placeholderText;
    @Getter
    private boolean errorState;

    public CustomTextArea(String text) {
        super(text);
    }

    public CustomTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public CustomTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    public CustomTextArea(Document doc) {
        super(doc);
    }

    public CustomTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
    }

    /**
     * Compares by identity, so passing the same instance does nothing. An equal but different
     * instance is stored, but the standard property-change support drops the event because old and
     * new are equal. The event name is "fontScheme", not "fontSettings".
     */
    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) {
            return;
        }

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public void setColorSchemeGetter(ResourceGetter<TextInputColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<TextInputColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public void setSizeSchemeGetter(ResourceGetter<TextInputSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<TextInputSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    /**
     * Returns early on the same instance; otherwise fires "layoutSizeSchemeGetter" with the old
     * getter, which is null before the first assignment.
     */
    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) {
            return;
        }

        ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

    /**
     * Swing asks for this point whenever a tooltip is about to show, and the shared helper
     * computes it from the mouse event and this area.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }

    /**
     * Uses Objects.equals rather than identity, so a distinct string with the same characters, or
     * null replacing null, fires nothing.
     */
    public void setPlaceholderText(String placeholderText) {
        if (Objects.equals(this.placeholderText, placeholderText)) {
            return;
        }

        String oldOne = this.placeholderText;
        this.placeholderText = placeholderText;
        firePropertyChange("placeholderText", oldOne, placeholderText);
    }

    /**
     * There is no early return, but AWT's boolean firePropertyChange overload skips notification
     * when old and new are equal, so repeating a value is silent. The event name is
     * "textFieldTextValid", even on this text area.
     */
    @Override
    public void setErrorState(boolean errorState) {
        boolean oldOne = this.errorState;
        this.errorState = errorState;
        firePropertyChange("textFieldTextValid", oldOne, this.errorState);
    }
}
