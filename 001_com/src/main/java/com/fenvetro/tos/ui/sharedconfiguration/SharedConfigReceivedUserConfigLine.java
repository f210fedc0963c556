/*
 * Represents a received user configuration as one row of the received-lineage table, named after
 * the configuration item. Removing the row blanks the received configuration in the user
 * configurations central of the owning model's context, and then cleans the row's received lineage
 * items.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsCentral;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class SharedConfigReceivedUserConfigLine extends SharedConfigReceivedLineageLine {
    private static final long serialVersionUID = 2921472494431454101L;
    private final UserConfigItem cfgItem;

    public SharedConfigReceivedUserConfigLine(SharedConfigItem sharedConfigItem, UserConfigItem cfgItem, SharedConfigReceivedLineageTableModel owningModel) {
        super(sharedConfigItem, owningModel, SharedConfigReceivedLineageLine.ReceivedType.USER_CONFIGURATION, cfgItem.getName());
        this.cfgItem = cfgItem;
    }

    @Override
    public void removeMe() {
        ContextDescriptor cd = getOwningModel().getContextDescriptor();
        BaseSharedConfigCentral central = UserSharedConfigCentral.lookup(cd);
        // The shared config central looked up above serves only as a gate here. The blanking
        // itself goes through the user configurations central of the same context.
        if(central!=null) {
            UserConfigurationsCentral ucCentral = UserConfigurationsCentral.KEY.getValue(owningModel.getContextDescriptor());
            ucCentral.blankReceivedConfiguration(cfgItem);
        }
        cleanReceivedLineageItems();
    }
    public String toString() {
	    return new ReflectionToStringBuilder(this).toString();
    }

}
