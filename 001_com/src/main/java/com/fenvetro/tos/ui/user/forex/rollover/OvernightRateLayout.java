/*
 * Hosts the overnight rate panel as a configurable tab that can be detached into another context.
 * The panel is built from the tab's context descriptor and shown inside an on-demand wrapper.
 * Detaching creates a fresh layout, then copies the panel's settings, date and current account
 * into it.
 */
package com.fenvetro.tos.ui.user.forex.rollover;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * Layout for overnight rates panel detachable component.
 */
public class OvernightRateLayout extends ConfigurableTab implements DetachableComponent {

    /**
     * Field initializers run after the super constructor returns, so this reads the descriptor the
     * base class has stored.
     */
    private final ContextDescriptor cd = getContextDescriptor();
    private final OvernightRatePanel ratePanel = UIName.set(new OvernightRatePanel(cd), "OvernightRateLayout.2");

    public OvernightRateLayout(ContextDescriptor cd, boolean isLazy) {
        super(cd, LayoutType.OVERNIGHT_RATES, isLazy);

        setLayout(new BorderLayout());
        add(UIName.set(new OnDemandDisabledWrapper(this.cd, ratePanel), "OvernightRateLayout.1"), BorderLayout.CENTER);
    }

    @Override
    public OvernightRateLayout detachComponent(ContextDescriptor cd) {
        //create instance of class with provided context descriptor
        OvernightRateLayout detached = UIName.set(new OvernightRateLayout(cd, false), "OvernightRateLayout.3");
        //load back config
        detached.ratePanel.initForDetachment(ratePanel);
        //load back date from docked to detached
        detached.ratePanel.processChangeDate();
        //load current account into detached
        Account curAcc = AccountAgent.getCurrentAccount(cd);
        if (curAcc != null)
            detached.ratePanel.processAccountChanged(true, curAcc);

        // Runs only after all panel state is loaded into the copy.
        detached.updatePanelLayoutKey();
        return detached;
    }

    @Override
    public void configure(Preferences p) {
        //configure inner panel
        ratePanel.configure(p);
    }

    @Override
    public boolean isShowDetachButton() {
        // There is no separate detach button; detaching is offered as the first item of the menu
        // button built below.
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public JComponent getMenuButton(DetachActionListener l) {
        MenuButton menuButton = UIName.set(new MenuButton(), "OvernightRateLayout.4");
        // Print and export menu groups are built against ratePanel, so they act on the table and
        // not on the wrapper.
        return menuButton.addGroup(TitlePanel.createDetachMenuItem(l)).addAllGroups(new PrintExport(cd, this, menuButton, ratePanel).getAllMenuItemGroups());
    }
}
