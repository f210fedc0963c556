/*
 * A password field extended with styling references, a placeholder string, an optional right-hand
 * icon with its own tooltip and click listeners, and an error flag. Every setter follows one
 * pattern: skip if unchanged, swap the field, then fire a PropertyChangeEvent under a fixed name,
 * leaving rendering to whoever listens. The icon click is not detected here. Other code calls
 * fireRightIconActionListeners, which passes the event on to the registered listeners.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JPasswordField;

public class CustomPasswordField extends JPasswordField implements PlaceholderOwner, RightIconHolder, ErrorProne {

    private FontSettings fontSettings;
    private ResourceGetter<? extends TextInputColorScheme> colorSchemeGetter;
    private ResourceGetter<? extends TextInputColorScheme> errorColorSchemeGetter;
    private ResourceGetter<TextInputSizeScheme> sizeSchemeGetter;

    private String placeholderText;

    protected Icon rightIcon;
    private String rightIconTooltip;
    /**
     * Copy-on-write means fireRightIconActionListeners iterates a snapshot. A listener may add or
     * remove listeners during dispatch without a ConcurrentModificationException, and the change
     * takes effect on the next fire.
     */
    private final List<ActionListener> rightIconActionListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts false until setErrorState is called, and is reported under the property name
     * textFieldTextValid.
     */
    private boolean errorState;

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings)
            return;

        var oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        // Listeners must watch the property name fontScheme; a listener registered for
        // fontSettings hears nothing.
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<? extends TextInputColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<TextInputColorScheme> colorSchemeGetter)
    {
        if (this.colorSchemeGetter == colorSchemeGetter)
            return;

        var oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<? extends TextInputColorScheme> getErrorColorSchemeGetter() {
        return errorColorSchemeGetter;
    }

    public void setErrorColorSchemeGetter(ResourceGetter<? extends TextInputColorScheme> errorColorSchemeGetter)
    {
        if (this.errorColorSchemeGetter == errorColorSchemeGetter)
            return;

        var oldOne = this.errorColorSchemeGetter;
        this.errorColorSchemeGetter = errorColorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, errorColorSchemeGetter);
    }

    public ResourceGetter<TextInputSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<TextInputSizeScheme> sizeSchemeGetter)
    {
        if (this.sizeSchemeGetter == sizeSchemeGetter)
            return;

        var oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }


    public String getPlaceholderText() {
        return placeholderText;
    }

    public void setPlaceholderText(String placeholderText) {
        // This compares by value rather than identity. Setting a separate String with the same
        // characters, e.g. "Name" over "Name", fires no event, and null over null is also a no-op.
        if (Objects.equals(this.placeholderText, placeholderText))
            return;

        var oldOne = this.placeholderText;
        this.placeholderText = placeholderText;
        firePropertyChange("placeholderText", oldOne, placeholderText);
    }

    public Icon getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(Icon rightIcon) {
        if (Objects.equals(this.rightIcon, rightIcon))
            return;

        var oldOne = this.rightIcon;
        this.rightIcon = rightIcon;
        firePropertyChange("textFieldRightIcon", oldOne, rightIcon);
    }

    public String getRightIconTooltip() {
        return rightIconTooltip;
    }

    public void setRightIconTooltip(String tooltip) {
        if (Objects.equals(rightIconTooltip, tooltip))
            return;

        var oldOne = rightIconTooltip;
        rightIconTooltip = tooltip;
        firePropertyChange("textFieldRightIconTooltip", oldOne, tooltip);
    }

    public void addRightIconActionListener(ActionListener listener) {
        // Duplicates are not filtered, so a listener added twice runs twice per fire. Remove
        // deletes only the first equal occurrence, so that listener must also be removed twice.
        rightIconActionListeners.add(listener);
    }

    public void removeRightIconActionListener(ActionListener listener) {
        rightIconActionListeners.remove(listener);
    }

    @Override
    public void fireRightIconActionListeners(ActionEvent ae) {
        // Listeners run in registration order on the calling thread. If one throws, the ones after
        // it are not called.
        for (var listener : rightIconActionListeners)
            listener.actionPerformed(ae);
    }


    @Override
    public Point getToolTipLocation(MouseEvent event)
    {
        // Tooltip placement is delegated, so this field uses the same positioning call as the
        // other controls that use this provider.
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    @Override
    public void setErrorState(boolean errorOccurred)
    {
        // There is no early return here, because the boolean overload of firePropertyChange itself
        // drops the event when the old and new flags match. Repeating the current value therefore
        // notifies nobody.
        var oldState = errorState;
        errorState = errorOccurred;
        firePropertyChange("textFieldTextValid", oldState, errorState);
    }
}
