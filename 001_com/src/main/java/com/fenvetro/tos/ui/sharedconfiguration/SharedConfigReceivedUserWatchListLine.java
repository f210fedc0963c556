/*
 * Represents a received watch list as one row of the received-lineage table, named after the watch
 * list. Removing the row clears the shared link in two places: on the held WatchList object, and
 * through WatchListAgent by watch list id for the owning model's context. It then cleans the
 * received lineage items.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;

public class SharedConfigReceivedUserWatchListLine extends SharedConfigReceivedLineageLine {
    private static final long serialVersionUID = 201304021928L;
    private final WatchList wl;

    public SharedConfigReceivedUserWatchListLine(SharedConfigItem sharedConfigItem, WatchList wl, SharedConfigReceivedLineageTableModel owningModel) {
        super(sharedConfigItem, owningModel, SharedConfigReceivedLineageLine.ReceivedType.USER_CONFIGURATION, wl.getName());
        this.wl = wl;
    }

    @Override
    public void removeMe() {
        ContextDescriptor cd = getOwningModel().getContextDescriptor();
        wl.setSharedLink(null);
        WatchListAgent.clearSharedLink(cd, wl.getWatchListId());
        cleanReceivedLineageItems();
    }
    @Override
	public String toString() {
        return "SharedConfigReceivedUserWatchListLine{" +
                "wl=" + wl +
                ", sharedConfigItem=" + sharedConfigItem +
                '}';
    }

}
