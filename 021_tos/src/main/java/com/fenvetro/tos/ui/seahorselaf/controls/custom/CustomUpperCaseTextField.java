/*
 * An upper-case text field that holds its styling and validation state as bound properties: font
 * settings, a normal and an error color scheme getter, a size scheme getter, an error flag and
 * placeholder text. Each setter replaces the stored value and fires a property change with the old
 * and new value, so code listening on the field can repaint or relayout when any of them changes.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.gui.widgets.JUpperCaseTextField;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.util.Objects;

public class CustomUpperCaseTextField extends JUpperCaseTextField implements PlaceholderOwner, ErrorProne {
    private FontSettings fontSettings;
    private ResourceGetter<? extends TextInputColorScheme> colorSchemeGetter;
    private ResourceGetter<? extends TextInputColorScheme> errorColorSchemeGetter;
    private ResourceGetter<TextInputSizeScheme> sizeSchemeGetter;
    private boolean errorState;
    private String placeholderText;

    /**
     * Leaves the column count at the superclass default.
     */
    public CustomUpperCaseTextField() {

    }

    public CustomUpperCaseTextField(int cols) {
        super(cols);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) return;
        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<? extends TextInputColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * Unlike the font and size setters, this one does no sameness check before firing. Swing's
     * firePropertyChange still sends no event when the old and new values are equal and non-null.
     */
    public void setColorSchemeGetter(ResourceGetter<TextInputColorScheme> colorSchemeGetter) {
        ResourceGetter<? extends TextInputColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<? extends TextInputColorScheme> getErrorColorSchemeGetter() {
        return errorColorSchemeGetter;
    }

    /**
     * Stores the getter kept for the error state. Like the normal color setter, it fires without a
     * sameness check.
     */
    public void setErrorColorSchemeGetter(ResourceGetter<? extends TextInputColorScheme> errorColorSchemeGetter) {
        ResourceGetter<? extends TextInputColorScheme> oldOne = this.errorColorSchemeGetter;
        this.errorColorSchemeGetter = errorColorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, errorColorSchemeGetter);
    }

    public ResourceGetter<TextInputSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<TextInputSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<TextInputSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    /**
     * The event is named "textFieldTextValid". Setting the flag it already holds fires nothing,
     * because Component.firePropertyChange for booleans returns early when the old and new values
     * match.
     */
    @Override
    public void setErrorState(boolean errorOccurred) {
        boolean oldState = this.errorState;
        this.errorState = errorOccurred;
        firePropertyChange("textFieldTextValid", oldState, errorState);
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    /**
     * Uses Objects.equals rather than reference comparison, so an equal string passed as a new
     * instance, or null over null, changes nothing and fires nothing.
     */
    public void setPlaceholderText(String placeholderText) {
        if (Objects.equals(this.placeholderText, placeholderText)) return;
        String oldOne = this.placeholderText;
        this.placeholderText = placeholderText;
        firePropertyChange("placeholderText", oldOne, placeholderText);
    }

}
