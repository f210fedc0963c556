/*
 * Reports a combo box's button-like state for painting: enabled follows the box, transparent means
 * editable, hover comes from the hover listener, pressed means the arrow button is held or the
 * popup is open, and selected is never reported.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;

import javax.swing.JButton;
import javax.swing.JComboBox;

class ComboBoxFocusStateProvider implements ButtonStateProvider<JComboBox<?>> {

    private final ComboBoxHoverRepaintListener hoverAndRepaintListener;
    private final JButton arrowButton;

    ComboBoxFocusStateProvider(ComboBoxHoverRepaintListener hoverAndRepaintListener, JButton arrowButton) {
        this.hoverAndRepaintListener = hoverAndRepaintListener;
        this.arrowButton = arrowButton;
    }

    @Override
    public boolean isEnabled(JComboBox<?> component) {
        return component.isEnabled();
    }

    @Override
    public boolean isHover(JComboBox<?> component) {
        return hoverAndRepaintListener.isHover();
    }

    @Override
    public boolean isPressed(JComboBox<?> component) {
        // A null arrow button leaves popup visibility alone to decide pressed.
        return (arrowButton != null && arrowButton.getModel().isPressed()) || component.isPopupVisible();
    }

    @Override
    public boolean isSelected(JComboBox<?> button) {
        return false;
    }

    @Override
    public boolean isTransparent(JComboBox<?> component) {
        return component.isEditable();
    }
}
