/*
 * Extends the Swing combo box with styling state that it stores but does not apply itself: getters
 * for a normal and an error color scheme, a size scheme, a layout size scheme, font settings, an
 * arrow-button tooltip and an error flag. Each setter swaps its field and reports the old and new
 * value through firePropertyChange, so code that paints the control can learn of changes by
 * listening for those property names. Placeholder text is not kept on the combo box; it is read
 * and written on the editor component, and only when that component is a CustomTextField. Tooltip
 * placement is delegated to CustomTooltipLocationProvider.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Optional;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Custom version of combo box.
 *
 * @param <E> the type of the items in the list
 */
@SuppressWarnings("unused")
public class CustomComboBox<E> extends JComboBox<E> implements LayoutSizeAdjustable, PlaceholderOwner, ErrorProne {
    private ResourceGetter<? extends ComboBoxColorScheme> colorSchemeGetter;
    private ResourceGetter<? extends ComboBoxColorScheme> errorColorSchemeGetter;
    private ResourceGetter<ComboBoxSizeScheme> sizeSchemeGetter;
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;
    private FontSettings fontSettings;
    private String arrowButtonToolTip;
    private boolean errorState;

    /**
     * The constructors pass their arguments straight to JComboBox and set no field here, so every
     * scheme getter, the font settings and the tooltip start null and the error flag starts false.
     */
    public CustomComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public CustomComboBox(E[] items) {
        super(items);
    }

    public CustomComboBox(Vector<E> items) {
        super(items);
    }

    public CustomComboBox() {
        super();
    }

    public ResourceGetter<? extends ComboBoxColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * No identity check here, unlike setSizeSchemeGetter; firePropertyChange still drops the event
     * when old and new are non-null and equal, but a null replaced by null does reach listeners.
     */
    public void setColorSchemeGetter(ResourceGetter<ComboBoxColorScheme> colorSchemeGetter) {
        ResourceGetter<? extends ComboBoxColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<? extends ComboBoxColorScheme> getErrorColorSchemeGetter() {
        return errorColorSchemeGetter;
    }

    public void setErrorColorSchemeGetter(ResourceGetter<? extends ComboBoxColorScheme> errorColorSchemeGetter) {
        ResourceGetter<? extends ComboBoxColorScheme> oldOne = this.errorColorSchemeGetter;
        this.errorColorSchemeGetter = errorColorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, errorColorSchemeGetter);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public void setSizeSchemeGetter(ResourceGetter<ComboBoxSizeScheme> sizeSchemeGetter) {
        // Returning on the same instance, including null to null, skips the event; a different
        // instance that equals the old one passes this check and is then filtered by
        // firePropertyChange.
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<ComboBoxSizeScheme> oldValue = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldValue, sizeSchemeGetter);
    }

    public ResourceGetter<ComboBoxSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) return;
        ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

    /**
     * An empty result covers both a null editor component and one of another type, since
     * instanceof is false for null.
     */
    public Optional<CustomTextField> getTextField() {
        Component c = getEditor().getEditorComponent();
        return Optional.ofNullable(c instanceof CustomTextField ? (CustomTextField) c : null);
    }

    public String getArrowButtonTooltip() {
        return arrowButtonToolTip;
    }

    public void setArrowButtonToolTip(String arrowButtonToolTip) {
        String oldOne = this.arrowButtonToolTip;
        this.arrowButtonToolTip = arrowButtonToolTip;
        firePropertyChange("arrowButtonToolTip", oldOne, arrowButtonToolTip);
    }

    /**
     * The tooltip position comes from CustomTooltipLocationProvider, given the mouse event and
     * this combo box, instead of Swing's default placement.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    @Override
    public void setErrorState(boolean errorOccurred) {
        // The boolean overload of firePropertyChange only notifies when the value flips, so
        // calling setErrorState(true) twice sends one event.
        boolean oldState = this.errorState;
        this.errorState = errorOccurred;
        this.firePropertyChange("textFieldTextValid", oldState, this.errorState);
    }

    /**
     * Returns "" both when there is no CustomTextField editor and when its placeholder is empty,
     * so callers cannot tell these cases apart.
     */
    public String getPlaceholderText() {
        return getTextField().map(CustomTextField::getPlaceholderText).orElse("");
    }

    /**
     * Does nothing when the editor component is not a CustomTextField; because the text lives on
     * that component, installing a new editor leaves the placeholder behind on the old one.
     */
    public void setPlaceholderText(String text) {
        getTextField().ifPresent(t -> t.setPlaceholderText(text));
    }

}
