/*
 * Shows an account-summary row whose key is a drop-down button opening a popup that holds a
 * buying-power details panel and a privacy toggle. The constructor wires the popup into the key
 * button. update refreshes the base row first, then pushes the current account's summary into the
 * panel and refreshes the privacy controller.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actaccnt.BuyingPowerPanel;
import com.fenvetro.tos.ui.user.actaccnt.PrivacyController;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class OptionBpComponent extends AccountSummaryComponent {
    private static final String HEADER_TEXT = LocalizerHook.getString_u("userbase.actaccnt.gadget.OptionBpComponent.HeaderText", "Buying Power");

    private final BuyingPowerPanel detailsPanel;
    private final PrivacyController privacyToggle;

    public OptionBpComponent(ContextDescriptor cd, GadgetDisplayMode mode) {
        super(cd, AccountDisplayingRule.OPTION_BP, true, mode);

        // The same toggle instance goes both to the privacy controller and into the popup menu, so
        // the control shown in the popup is the one the controller drives.
        Toggle toggle = UIName.set(new Toggle(PrivacyController.PRIVACY_TOGGLE_TEXT), "OptionBpComponent.3");
        privacyToggle = new PrivacyController(cd, toggle);

        detailsPanel = UIName.set(new BuyingPowerPanel(cd), "OptionBpComponent.1");
        DetailsPopupMenu detailMenu = UIName.set(new DetailsPopupMenu(HEADER_TEXT, detailsPanel, toggle), "OptionBpComponent.2");
        // Each opening of the popup increments a usage counter in the user properties.
        detailMenu.setOpenListener(() -> UserProperties.KEY.updateStatCounter(cd, "STATS_ACTIVE_ACCOUNT_SHOW_BP"));

        // The button takes over the text of the key label built by the base class, and
        // changeKeyComponent then puts it in that label's place.
        FlatDropDownButton keyButton = createKeyButton(keyLabel.getText());
        keyButton.setPopupMenu(detailMenu);
        changeKeyComponent(keyButton);
    }

    @Override
    public void update() {
        super.update();

        Account account = getAccount();
        // When there is no account, the panel receives null instead of a summary.
        detailsPanel.setData(account != null ? account.getSummary() : null);
        privacyToggle.update();
    }
}
