/*
 * A table line for a shared config item received as a user configuration, which keeps the
 * ReceivedConfigItem it came from so that removing the line can drop that item from the user
 * shared config central found for the owning model's context.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class SharedConfigReceivedConfigLine extends SharedConfigReceivedLineageLine {

    private static final long serialVersionUID = 2921472494431454101L;

    private final ReceivedConfigItem receivedConfigItem;

    public SharedConfigReceivedConfigLine(SharedConfigItem sharedConfigItem, ReceivedConfigItem receivedConfigItem, SharedConfigReceivedLineageTableModel owningModel) {
        // The name is passed as an empty string, so the NAME column shows nothing for these lines.
        super(sharedConfigItem, owningModel, ReceivedType.USER_CONFIGURATION, "");
        this.receivedConfigItem = receivedConfigItem;
    }

    @Override
    public void removeMe() {
        ContextDescriptor cd = getOwningModel().getContextDescriptor();
        UserSharedConfigCentral central = (UserSharedConfigCentral) UserSharedConfigCentral.lookup(cd);
        // With no central registered for the context, removal does nothing.
        if (central != null) {
            central.removeReceivedConfigItem(receivedConfigItem);
        }
    }

    @Override
    public String toString() {
        return new ReflectionToStringBuilder(this).toString();
    }
}
