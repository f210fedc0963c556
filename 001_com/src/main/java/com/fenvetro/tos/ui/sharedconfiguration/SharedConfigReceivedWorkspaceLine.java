/*
 * Represents a received workspace as one row of the received-lineage table, tagged WORKSPACE and
 * shown under the given name.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class SharedConfigReceivedWorkspaceLine extends SharedConfigReceivedLineageLine {
    private static final long serialVersionUID = 201304021928L;

    public SharedConfigReceivedWorkspaceLine(SharedConfigItem sharedConfigItem, String link, SharedConfigReceivedLineageTableModel owningModel, String name) {
        super (sharedConfigItem, owningModel, SharedConfigReceivedLineageLine.ReceivedType.WORKSPACE, name);
    }

    @Override
    public void removeMe() {
        ContextDescriptor cd = getOwningModel().getContextDescriptor();
        BaseSharedConfigCentral buc = UserSharedConfigCentral.lookup(cd);
        // When the context has a shared config central, its workspace link is set to null, so the
        // workspace no longer points at the shared item. The received lineage cleanup below runs
        // in either case.
        if(buc!=null) {
            buc.setWorkspaceLink(null);
        }
        cleanReceivedLineageItems();
    }
    public String toString() {
	    return new ReflectionToStringBuilder(this).toString();
    }

}
