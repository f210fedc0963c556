package com.fenvetro.suit.ui.controls;

import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

/**
 * A text area that uses {@link SchwabSuitTextAreaUI} and supports an error state
 * and a custom {@link TextInputSizeScheme}.
 *
 * @see SchwabSuitTextAreaUI
 */
public class SchwabSuitTextArea extends JTextArea implements ErrorProne {

    /**
     * Starts false, so a new text area uses the normal color scheme.
     */
    private boolean errorState;
    @Nullable
    private TextInputSizeScheme sizeScheme;

    /**
     * Constructs a {@code SchwabSuitTextArea}.
     *
     * @see JTextArea
     */
    public SchwabSuitTextArea() {
        // This resolves to the String constructor; null text gives an empty area.
        this(null);
    }

    /**
     * Constructs a {@code SchwabSuitTextArea}.
     *
     * @param text the initial text, or {@code null}
     * @see JTextArea
     */
    public SchwabSuitTextArea(String text) {
        // Rows and columns of 0 let JTextArea size itself from its text.
        this(text, 0, 0);
    }

    /**
     * Constructs a {@code SchwabSuitTextArea}.
     *
     * @param rows    number of rows
     * @param columns number of columns (it only matters if the width
     *                of a component is not set)
     * @see JTextArea
     */
    public SchwabSuitTextArea(int rows, int columns) {
        this(null, rows, columns);
    }

    /**
     * Constructs a {@code SchwabSuitTextArea}.
     *
     * @param text    text
     * @param rows    number of rows
     * @param columns number of columns (it only matters if the width
     *                of a component is not set)
     * @see JTextArea
     */
    public SchwabSuitTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        // This replaces the UI that JTextArea installed during its own construction.
        setUI(new SchwabSuitTextAreaUI());
    }

    /** Converts {@code SchwabSuitTextArea} to label */
    public void setMultilineLabelStyle() {
        // Not selectable. Use the boolean overload to allow text selection.
        setMultilineLabelStyle(false);
    }

    /** Converts {@code SchwabSuitTextArea} to label */
    public void setMultilineLabelStyle(boolean selectable) {
        MultilineLabelUtil.makeTextAreaLookAsLabel(this, selectable);
    }

    /**
     * Returns the current {@link TextInputSizeScheme} used for this SchwabSuitTextArea.
     * <p/>
     * @return instance of the currently set {@code TextInputSizeScheme}, or {@code null} if the default scheme is to be used.
     */
    @Nullable
    public TextInputSizeScheme getSizeScheme() {
        return sizeScheme;
    }

    /**
     * Sets the {@link TextInputSizeScheme} of this SchwabSuitTextArea.
     * <p/>
     * @param newSizeScheme new instance of {@code TextInputSizeScheme}, or {@code null} if the default scheme is to be used.
     */
    public void setSizeScheme(@Nullable TextInputSizeScheme newSizeScheme) {
        TextInputSizeScheme oldSizeScheme = this.sizeScheme;
        this.sizeScheme = newSizeScheme;
        // Uses the same "sizeSchemeGetter" name as SchwabSuitLabel. Null means the UI uses its
        // default text input size scheme.
        firePropertyChange("sizeSchemeGetter", oldSizeScheme, newSizeScheme);
    }

    /**
     * SchwabSuitTextAreaUI.resolveColorScheme reads this to choose the error color scheme.
     */
    @Override
    public boolean isErrorState() {
        return errorState;
    }

    /**
     * Error state means that we can add red border for highliting fields with errors.
     *
     * @param errorOccurred it will be set to true if field has validation error.
     */
    public void setErrorState(boolean errorOccurred) {
        boolean oldState = this.errorState;
        this.errorState = errorOccurred;
        // Uses the same "textFieldTextValid" name as the label. Setting the same value again fires
        // no event.
        firePropertyChange("textFieldTextValid", oldState, this.errorState);
    }

}
