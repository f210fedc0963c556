/*
 * Drop-down button that shows the account selected in a NewsAccountComboBox as a localized
 * "Account: " key label followed by that account's icon and text. It uses the combo's account
 * popup as its drop-down. The combo box holds all the state: the button listens for its item
 * events and copies the display from the combo's own renderer, so the label matches how the list
 * draws that account.
 */
package com.fenvetro.tos.ui.user.news.combined;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.FlatDropDownPanelButton;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;
import com.fenvetro.tos.ui.user.actaccnt.gadget.AccountComboBoxRenderer;
import com.fenvetro.tos.ui.user.frame.topbar.ActiveAccountButton;

import javax.swing.JLabel;

class NewsAccountButton extends FlatDropDownPanelButton {
    private static final String ACCOUNT_PREFIX =
        LocalizerHook.getString_u("userbase.news.combined.NewsAccountButton.AccountPrefix", "Account: ");

    private final NewsAccountComboBox comboBox;
    private final JLabel valueLabel;

    public NewsAccountButton(NewsAccountComboBox comboBox) {
        this.comboBox = comboBox;

        add(new KeyLabel(ACCOUNT_PREFIX));
        add(valueLabel = new ValueLabel());
        setPopupMenu(new ActiveAccountButton.AccountComboPopup(comboBox));

        // The constructor shows any account already selected; later changes arrive as item events.
        comboBox.addItemListener(e -> update());
        // Skip the first refresh when nothing is selected yet, so there is nothing to render.
        if (comboBox.getSelectedItem() != null) {
            update();
        }
    }

    /**
     * Borrows the combo's renderer instead of formatting the item itself: setValue configures the
     * renderer for the item, then its icon and text are copied into the value label. Both casts
     * assume the combo holds ActiveAccountComboItem values and uses an AccountComboBoxRenderer. It
     * runs on every item event, deselection included.
     */
    private void update() {
        ActiveAccountComboItem selectedItem = (ActiveAccountComboItem) comboBox.getSelectedItem();
        AccountComboBoxRenderer renderer = (AccountComboBoxRenderer) comboBox.getRenderer();
        renderer.setValue(selectedItem);
        valueLabel.setIcon(renderer.getIcon());
        valueLabel.setText(renderer.getText());
    }
}
