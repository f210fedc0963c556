/*
 * Extends JOptionPane only to hold a color scheme getter and a size scheme getter. Each setter
 * returns when given the getter it already holds and otherwise stores it and fires a property
 * change with the old and new values. The constructors forward message, type, option, icon,
 * options and initial value to JOptionPane unchanged and set neither getter, so both are null
 * until set.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.OptionPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CustomOptionPane extends JOptionPane {
    /**
     * The wildcard lets this field hold a getter for any subtype of OptionPaneColorScheme; the
     * getter returns that wildcard type, not a concrete scheme type.
     */
    private ResourceGetter<? extends OptionPaneColorScheme> colorSchemeGetter;
    private ResourceGetter<OptionPaneSizeScheme> sizeSchemeGetter;

    /**
     * With no arguments JOptionPane supplies its own default message and types; the styling
     * getters stay null.
     */
    public CustomOptionPane() {
        super();
    }

    public CustomOptionPane(Object message) {
        super(message);
    }

    public CustomOptionPane(Object message, int messageType) {
        super(message, messageType);
    }

    public CustomOptionPane(Object message, int messageType, int optionType) {
        super(message, messageType, optionType);
    }

    public CustomOptionPane(Object message, int messageType, int optionType, Icon icon) {
        super(message, messageType, optionType, icon);
    }

    public CustomOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
        super(message, messageType, optionType, icon, options);
    }

    /**
     * options replaces the standard buttons and initialValue picks which of them starts selected;
     * both go straight to JOptionPane.
     */
    public CustomOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    public ResourceGetter<? extends OptionPaneColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<? extends OptionPaneColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) return;
        ResourceGetter<? extends OptionPaneColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<OptionPaneSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<OptionPaneSizeScheme> sizeSchemeGetter) {
        // Returning on the same instance, including null to null, skips the event; a new getter is
        // stored before firePropertyChange, so listeners reading getSizeSchemeGetter get it.
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<OptionPaneSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }
}
