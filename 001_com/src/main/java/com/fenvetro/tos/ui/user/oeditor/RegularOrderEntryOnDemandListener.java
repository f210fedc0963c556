/*
 * Reacts to the on-demand property for a regular order editor: each fire empties the editor's
 * current order group and retitles the owning drop-down panel.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;

public class RegularOrderEntryOnDemandListener extends OrderEntryOnDemandListener {
    public RegularOrderEntryOnDemandListener(ContextDescriptor cd, CustomDropDownPanel owner,
                                             OrderEditor orderEditor, String title) {
        super(cd, owner);

        this.orderEditor = orderEditor;
        this.title = title;
    }

    /**
     * Runs the inherited handling first, then removes every order in the editor's group and picks
     * either the on-demand title or the title passed in. Orders are cleared on every fire,
     * whatever the property's new value.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        super.propertyFired(key);
        orderEditor.removeOrders(orderEditor.getOrderGroup(true).getOrders());
        owner.setText(isOnDemand() ? ON_DEMAND_TITLE : title);
    }

    private static final String ON_DEMAND_TITLE = LocalizerHook.getString_u(
        "userbase.oeditor.RegularOrderEntryOnDemandListener.OnDemandTitle", "Virtual Order Entry Tools");

    private final OrderEditor orderEditor;
    private final String title;
}
