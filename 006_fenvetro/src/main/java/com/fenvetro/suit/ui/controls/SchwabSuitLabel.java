package com.fenvetro.suit.ui.controls;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import javax.swing.JLabel;

import org.jetbrains.annotations.Nullable;

/**
 * A label implementation for SWING components.
 * Example:
 * <pre>
 * <code>
 *     SchwabSuitLabel label = new SchwabSuitLabel();
 *     label.setText("Please, select the centralized order");
 *
 *     SchwabSuitLabel placeholder = new SchwabSuitLabel(SchwabSuitLabel.Type.SECONDARY);
 *     placeholder.setText("Place for error message");
 * </code>
 * </pre>
 *
 * @see JLabel
 * @see Type
 */
public class SchwabSuitLabel extends JLabel implements ErrorProne {

    /**
     * PRIMARY resolves to the plain label color scheme, while SECONDARY and ICON_WARN get their
     * own schemes, but only when the label is enabled and not in the error state.
     */
    public enum Type {
        PRIMARY, SECONDARY, ICON_WARN;
    }

    private final Type type;
    @Nullable
    private LabelSizeScheme sizeScheme;

    private boolean errorState = false;

    /**
     * Creates primary label type with empty text.
     */
    public SchwabSuitLabel() {
        this("");
    }

    /**
     * Creates label with supplied type and empty text.
     */
    public SchwabSuitLabel(Type type) {
        this(type, "");
    }

    /**
     * Creates primary label type with supplied text.
     */
    public SchwabSuitLabel(String text) {
        this(Type.PRIMARY, text);
    }

    /**
     * Creates label with supplied type and text.
     *
     * @param type a type of label.
     * @param text a text of label.
     */
    public SchwabSuitLabel(Type type, String text) {
        super(text);
        this.type = type;
        // Keep the type assignment ahead of setUI, because the installed UI's color resolution
        // switches on getType(), and a switch on null throws NullPointerException.
        setUI(new SchwabSuitLabelUI());
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns the current {@link LabelSizeScheme} used for this JLabel.
     * <p/>
     * @return instance of the currently set {@code LabelSizeScheme}, or {@code null} if the default scheme is to be used.
     */
    @Nullable
    public LabelSizeScheme getSizeScheme() {
        return sizeScheme;
    }

    /**
     * Sets the {@link LabelSizeScheme} of this JLabel.
     * <p/>
     * @param newSizeScheme new instance of {@code LabelSizeScheme}, or {@code null} if the default scheme is to be used.
     */
    public void setSizeScheme(@Nullable LabelSizeScheme newSizeScheme) {
        LabelSizeScheme oldSizeScheme = this.sizeScheme;
        this.sizeScheme = newSizeScheme;
        // Listeners must match the exact name "sizeSchemeGetter". A null value means the UI falls
        // back to its default size scheme.
        firePropertyChange("sizeSchemeGetter", oldSizeScheme, newSizeScheme);
    }

    /**  indicated that the control is an error state  */
    @Override
    public boolean isErrorState() {
        return errorState;
    }

    /**
     * Sets the error state of the label; the UI then uses the error color scheme.
     *
     * @param errorOccurred {@code true} if the label should be shown in the error state.
     */
    public void setErrorState(boolean errorOccurred) {
        boolean oldState = this.errorState;
        this.errorState = errorOccurred;
        // SchwabSuitLabelUI.propertyChange reapplies colors only on this name, so both strings
        // must stay in step. Setting the same value again fires no event.
        firePropertyChange("textFieldTextValid", oldState, this.errorState);
    }

}
