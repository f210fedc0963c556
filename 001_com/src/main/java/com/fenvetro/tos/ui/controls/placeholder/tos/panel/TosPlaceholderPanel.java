/*
 * Switches between a content component and a placeholder, held as two cards of a CardLayout named
 * after the State values. It starts on the placeholder, and subclasses decide when to call
 * setState.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos.panel;

import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class TosPlaceholderPanel extends JPanel {

    protected final ContextDescriptor cd;
    protected Component placeholder;

    public enum State {
        CONTENT, PLACEHOLDER
    }

    public TosPlaceholderPanel(ContextDescriptor cd, Component content) {
        this(cd, content, createDefaultPlaceholder(cd, true));
    }

    public TosPlaceholderPanel(ContextDescriptor cd, Component content, Component placeholder) {
        super(new CardLayout());
        this.cd = cd;
        this.placeholder = placeholder;
        add(content, State.CONTENT.name());
        add(placeholder, State.PLACEHOLDER.name());

        // Runs any subclass override of setState before the subclass has assigned its own fields.
        setState(State.PLACEHOLDER);
    }

    public static CustomPanel createDefaultPlaceholder(ContextDescriptor cd, boolean trackProgress) {
        return new TosPlaceholderComponent(cd, trackProgress);
    }

    /**
     * Card names are the same enum names used when adding, so each State maps to exactly one card.
     */
    public void setState(State newState) {
        ((CardLayout) this.getLayout()).show(this, newState.name());
    }

}
