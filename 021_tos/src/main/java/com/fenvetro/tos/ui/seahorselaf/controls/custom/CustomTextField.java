/*
 * A single-line Swing text field that stores styling inputs: font settings, a size scheme getter,
 * and a normal and an error color scheme getter. It also holds a placeholder, an optional
 * right-hand icon with its tooltip and action listeners, and a validation error flag. Each setter
 * stores its value and fires a property change event, and the event name is what listeners key on.
 * Nothing in this class detects clicks on the right icon. fireRightIconActionListeners is declared
 * by an implemented interface and relays a given event to every registered listener in
 * registration order.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JTextField;

import lombok.Getter;

/**
 * @see TextInputColorScheme
 * @see TextInputSizeScheme
 * @see FontSettings
 */
public class CustomTextField extends JTextField implements PlaceholderOwner, RightIconHolder, ErrorProne {

    /**
     * Current fontSettings, applied in this component.
     *
     * @see #getFontSettings()
     * @see #setFontSettings(FontSettings)
     * @see FontSettings
     */
    @Getter
    private FontSettings fontSettings;

    /**
     * Current color scheme getter.
     *
     * @see #getColorSchemeGetter()
     * @see #setColorSchemeGetter(ResourceGetter)
     * @see TextInputColorScheme
     */
    private ResourceGetter<? extends TextInputColorScheme> colorSchemeGetter;
    /**
     * Current color scheme getter used when an error occurs.
     *
     * @see #getErrorColorSchemeGetter()
     * @see #setErrorColorSchemeGetter(ResourceGetter)
     * @see TextInputColorScheme
     */
    private ResourceGetter<? extends TextInputColorScheme> errorColorSchemeGetter;

    /**
     * Current size scheme, applied in this component.
     *
     * @see #getSizeSchemeGetter()
     * @see #setSizeSchemeGetter(ResourceGetter)
     * @see TextInputSizeScheme
     */
    @Getter
    private ResourceGetter<TextInputSizeScheme> sizeSchemeGetter;

    /**
     * Text field placeholder text.
     */
    @Getter
    private String placeholderText;
    /**
     * Text field right icon, displayed in right field side
     */
    @Getter
    protected Icon rightIcon;
    /**
     * Text field right icon tooltip text
     */
    @Getter
    private String rightIconTooltip;
    /**
     * ActionListeners to fire on rightIcon action
     */
    private final List<ActionListener> rightIconActionListeners = new CopyOnWriteArrayList<>();
    /**
     * Whether text field has incorrect value, like in validation error case
     */
    private boolean errorState;

    /**
     * Leaves every styling getter null, the placeholder null and the error flag false.
     */
    public CustomTextField() {
        super();
    }

    /**
     * The string becomes the placeholder, not the field's text as with JTextField(String). It is
     * assigned directly, so no "placeholderText" event fires during construction.
     */
    public CustomTextField(String placeholderText) {
        super();
        this.placeholderText = placeholderText;
    }

    /**
     * Implicitly runs the JTextField no-arg constructor first, then goes through the setter, which
     * fires "colorSchemeGetter" from null to the given getter.
     */
    public CustomTextField(ResourceGetter<TextInputColorScheme> colorSchemeGetter) {
        this.setColorSchemeGetter(colorSchemeGetter);
    }

    /**
     * Same effect as JTextField(int): the column count drives the preferred width.
     */
    public CustomTextField(int columns) {
        super();
        this.setColumns(columns);
    }

    /**
     * Font settings are assigned without an event, while the color getter goes through its setter
     * and fires one.
     */
    public CustomTextField(FontSettings fontSettings, ResourceGetter<TextInputColorScheme> colorSchemeGetter) {
        this.fontSettings = fontSettings;
        this.setColorSchemeGetter(colorSchemeGetter);
    }

    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings)
            return;

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    /**
     * The wildcard return type matches the field, which is declared that way; the setter below
     * still accepts only a getter of exactly TextInputColorScheme.
     */
    public ResourceGetter<? extends TextInputColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * Has no identity check, so setting the same getter again still calls firePropertyChange. The
     * standard support ignores that call when old and new are equal and non-null.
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
     * Publishes under "colorSchemeGetter", the same name used for the normal color getter.
     * Listeners on that name therefore see changes to either getter and cannot tell from the name
     * which one changed.
     */
    public void setErrorColorSchemeGetter(ResourceGetter<? extends TextInputColorScheme> errorColorSchemeGetter) {
        ResourceGetter<? extends TextInputColorScheme> oldOne = this.errorColorSchemeGetter;
        this.errorColorSchemeGetter = errorColorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, errorColorSchemeGetter);
    }

    /**
     * Identity check, so only a different instance is stored and announced.
     */
    public void setSizeSchemeGetter(ResourceGetter<TextInputSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter)
            return;

        ResourceGetter<TextInputSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    /**
     * Method that allows you to set a listener for when a key is released.
     */
    public void setKeyTypedActionListener(ActionListener listener, String actionCommand) {
        // Each call registers another anonymous KeyAdapter, so earlier ones stay active and all of
        // them run. The callback runs on key release, so modifier keys such as Shift also trigger
        // an action.
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                // The event source is the field itself, not the adapter, and carries the caller's
                // action command. One listener can thus serve several fields and tell them apart
                // by source or command.
                listener.actionPerformed(new ActionEvent(CustomTextField.this,
                        ActionEvent.ACTION_PERFORMED, actionCommand));
            }
        });
    }

    /**
     * Objects.equals means distinct but equal strings, and null replacing null, are ignored.
     */
    public void setPlaceholderText(String placeholderText) {
        if (Objects.equals(this.placeholderText, placeholderText))
            return;

        String oldOne = this.placeholderText;
        this.placeholderText = placeholderText;
        firePropertyChange("placeholderText", oldOne, placeholderText);
    }

    /**
     * Compared with Objects.equals; a change is published as "textFieldRightIcon".
     */
    public void setRightIcon(Icon rightIcon) {
        if (Objects.equals(this.rightIcon, rightIcon))
            return;

        Icon oldOne = this.rightIcon;
        this.rightIcon = rightIcon;
        firePropertyChange("textFieldRightIcon", oldOne, rightIcon);
    }

    /**
     * A change is published as "textFieldRightIconTooltip"; equal strings are ignored.
     */
    public void setRightIconTooltip(String tooltip) {
        if (Objects.equals(this.rightIconTooltip, tooltip))
            return;

        String oldOne = this.rightIconTooltip;
        this.rightIconTooltip = tooltip;
        firePropertyChange("textFieldRightIconTooltip", oldOne, tooltip);
    }

    public void addRightIconActionListener(ActionListener listener) {
        // The list accepts duplicates, so adding the same listener twice makes it run twice per
        // fire, and a remove drops only the first occurrence.
        rightIconActionListeners.add(listener);
    }

    public void removeRightIconActionListener(ActionListener listener) {
        rightIconActionListeners.remove(listener);
    }

    /**
     * Iterates a copy-on-write snapshot, so a listener may add or remove listeners during its
     * callback without a ConcurrentModificationException. Such changes take effect from the next
     * fire. An exception thrown by one listener stops the remaining ones.
     */
    @Override
    public void fireRightIconActionListeners(ActionEvent ae) {
        for (ActionListener listener : rightIconActionListeners) {
            listener.actionPerformed(ae);
        }
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    /**
     * Event name is "textFieldTextValid"; the boolean overload skips notification when the value
     * is unchanged.
     */
    @Override
    public void setErrorState(boolean errorState) {
        boolean oldOne = this.errorState;
        this.errorState = errorState;
        firePropertyChange("textFieldTextValid", oldOne, this.errorState);
    }
}
