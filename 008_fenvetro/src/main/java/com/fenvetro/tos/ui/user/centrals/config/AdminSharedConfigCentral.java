/*
 * Admin variant of the shared config central, registered under ADMIN_CENTRAL_KEY. It loads a
 * filtered list of shared config items for a given user and item types from the server, filling
 * the base cache on success. Deleting an item first asks the server and only removes it from the
 * local cache once the server confirms.
 */
package com.fenvetro.tos.ui.user.centrals.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.invoker.beans.SharedConfigDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class AdminSharedConfigCentral extends BaseSharedConfigCentral {
    @NonNls
    private static final Logging log = Logging.getLogging(AdminSharedConfigCentral.class);

    /**
     * Guards against overlapping filtered-list requests; cleared by allSharedConfigItemsCallback
     * whatever the outcome.
     */
    private boolean allItemsRequestInProgress;

    public AdminSharedConfigCentral(ContextDescriptor cd) {
        super(cd, ADMIN_CENTRAL_KEY);
    }

    public boolean requestSharedConfigItems(String username, Collection<SharedConfigType> types) {
        // While a request is outstanding, further calls send nothing and report true as if
        // accepted.
        if (allItemsRequestInProgress) {
            return true;
        }
        allItemsRequestInProgress = true;
        // A blank username or empty type collection sends nothing and returns false; types must
        // not be null, since isEmpty is called on it.
        if (StringUtils.isBlank(username) || types.isEmpty()) {
            allItemsRequestInProgress = false;
            return false;
        }

        new Request(this, cd,
            SharedConfigDescriptor.GET_FILTERED_SHARED_CONFIG_ITEMS, new Object[]{username, types})
            .setListener(this::allSharedConfigItemsCallback)
            .send();

        return true;
    }

    public void allSharedConfigItemsCallback(Request request) {
        // Reset before the error check, so a failed request does not block later ones.
        allItemsRequestInProgress = false;
        if (request.checkError()) {
            log.error("Failed to initialise shared items list.\nReason: " + request.getError());
        } else {
            // On success the server list replaces the whole cache through initCache.
            initCache((Collection<SharedConfigItem>)request.getResult());
        }
    }

    @Override
    public void removeItemById(long sharedConfigItemId) {
        new Request(this, cd, SharedConfigDescriptor.DELETE_SHARED_CONFIG_ITEM, new Object[]{sharedConfigItemId})
            .setListener(request -> {
                // On failure the item stays in the local cache; only the error is logged.
                if (request.checkError()) {
                    log.error("Failed to delete shared item (id = " + sharedConfigItemId + ").\nReason: "
                        + request.getError());
                } else {
                    super.removeItemById(sharedConfigItemId);
                }
            })
            .send();
    }
}
