/*
 * A combo box UI for CustomDropdownComboBox, whose popup holds the component's custom panel rather
 * than being driven by standard Swing requests. It uses the dropdown focus provider, builds a
 * SeahorseCustomDropdownComboPopup, and registers itself on install as the component's force-popup
 * handler. Standard setPopupVisible calls are ignored, so the popup opens and closes only through
 * showPopup and hidePopup.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.dropdowncombo.CustomDropdownComboBox;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.ComboPopup;

public class SeahorseCustomDropdownComboBoxUI extends SeahorseComboBoxUI implements CustomDropdownComboBox.ForsePopupHandler {

    public SeahorseCustomDropdownComboBoxUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected FocusStateProvider<JComboBox<?>> createFocusProvider() {
        return SeahorseDropdownFocusProvider.getInstance();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // Registration comes after super.installUI, which sets the comboBox field read here.
        CustomDropdownComboBox comboBox = (CustomDropdownComboBox) (JComboBox<?>) this.comboBox;
        comboBox.addForsePopupHider(this);
    }

    @Override
    protected boolean isArrowButtonEnabled() {
        // The arrow button follows only the combo box's enabled flag.
        return comboBox.isEnabled();
    }

    @Override
    protected ComboPopup createPopup() {
        return new SeahorseCustomDropdownComboPopup((CustomDropdownComboBox) (JComboBox<?>) comboBox);
    }

    @Override
    public void setPopupVisible(JComboBox c, boolean v) {
        // do nothing
    }

    @Override
    public void showPopup() {
        popup.show();
    }

    @Override
    public void hidePopup() {
        popup.hide();
    }

}
