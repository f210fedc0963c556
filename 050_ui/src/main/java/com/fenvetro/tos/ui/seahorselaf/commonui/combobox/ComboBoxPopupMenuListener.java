/*
 * Keeps the combo box's arrow button drawn as pressed while its popup is open. On show and on hide
 * it tells the owning UI delegate, then repaints. Cancellation goes through the hide path, so a
 * dismissed popup also releases the button.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * {@link PopupMenuListener} implementation that keeps the arrow button pressed
 * while the popup is visible.
 */
class ComboBoxPopupMenuListener implements PopupMenuListener {

    private final AbstractSeahorseComboBoxUI ui;
    protected final JComboBox<?> component;

    public ComboBoxPopupMenuListener(AbstractSeahorseComboBoxUI ui, JComboBox<?> component) {
        this.ui = ui;
        this.component = component;
    }

    public void installListeners() {
        component.addPopupMenuListener(this);
    }

    public void uninstallListeners() {
        component.removePopupMenuListener(this);
    }

    protected void repaintComponent() {
        component.repaint();
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The held state is set before the repaint, so the repaint already sees it.
        ui.holdArrowButtonPressed(true);
        repaintComponent();
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        ui.holdArrowButtonPressed(false);
        repaintComponent();
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        popupMenuWillBecomeInvisible(e);
    }

}
