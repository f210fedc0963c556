/*
 * Extends the on-demand order entry listener so that, after the base handling of any fired
 * property, a connected root context clears the symbol property of this listener's context.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

public class DetachedOrderEntryOnDemandListener extends OrderEntryOnDemandListener {

    public DetachedOrderEntryOnDemandListener(ContextDescriptor cd, CustomDropDownPanel owner) {
        super(cd, owner);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        super.propertyFired(key);
        // Nothing is cleared while the root context is disconnected. A DetachedOrderEntryModel
        // listening on this context treats the null as an empty symbol.
        if (SystemContext.ROOT.isConnected(cd)) {
            SymbolProperty.KEY.setValue(cd, null);
        }
    }
}
