/*
 * A string combo box that hands opening and closing of its popup to an external handler. It also
 * carries a custom panel that is refreshed whenever the look and feel updates the combo box.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.dropdowncombo;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JPanel;

public class CustomDropdownComboBox extends CustomComboBox<String> {

    private final JPanel customPanel;
    private ForsePopupHandler forsePopupHandler;

    public CustomDropdownComboBox(JPanel customPanel) {
        this.customPanel = customPanel;
        // The superclass constructor already ran updateUI while customPanel was still null. This
        // second call refreshes the panel once it is set.
        updateUI();
    }

    public JPanel getCustomPanel() {
        return customPanel;
    }

    public void addForsePopupHider(ForsePopupHandler forsePopupHandler) {
        this.forsePopupHandler = forsePopupHandler;
    }

    @Override
    public void showPopup() {
        // With no handler set, both showPopup and hidePopup do nothing.
        if (forsePopupHandler != null) {
            forsePopupHandler.showPopup();
        }
    }

    @Override
    public void hidePopup() {
        if (forsePopupHandler != null) {
            forsePopupHandler.hidePopup();
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (customPanel != null) {
            LAFUtil.updateComponentTreeUI(customPanel);
        }
    }

    public interface ForsePopupHandler {
        void showPopup();
        void hidePopup();
    }

}
