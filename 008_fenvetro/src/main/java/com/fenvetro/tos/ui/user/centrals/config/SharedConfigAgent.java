/*
 * Acts as a per-view bridge to a shared-config central. Views register optional listeners for item
 * lists, detached frames, workspace links, lineage updates and received items. The central pushes
 * updates through the on...Update methods, and each update is forwarded only if a listener of that
 * kind is set. Queries and changes about received items and lineages are passed straight through
 * to the central.
 */
package com.fenvetro.tos.ui.user.centrals.config;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SharedConfigAgent extends BaseAgent<BaseSharedConfigCentral> {

    @Nullable
    private SharedConfigListener<List<SharedConfigItem>> sharedConfigItemsListener;
    @Nullable
    private SharedConfigListener<Map<Integer, ConsumedSharedConfigProperties>> detachedFramesListener;
    @Nullable
    private SharedConfigListener<String> workspaceListener;
    @Nullable
    private SharedConfigListener<SharedConfigItem> lineageUpdateListener;

    @Nullable
    private SharedConfigListener<Collection<ReceivedConfigItem>> receivedConfigItemListener;

    public SharedConfigAgent(ContextDescriptor cd, PropertyKey<BaseSharedConfigCentral> centralKey) {
        super(cd, centralKey);

        // When a central is already available, its current items are pushed through
        // onSharedConfigItemsUpdate, so a listener set by that time starts with the present state.
        if (central != null) {
            onSharedConfigItemsUpdate(central.getSharedConfigItems());
        }
    }

    public SharedConfigAgent(ContextDescriptor cd,
                             SharedConfigListener<List<SharedConfigItem>> sharedConfigItemsListener,
                             PropertyKey<BaseSharedConfigCentral> centralKey) {
        super(cd, centralKey);
        // The listener is set before the initial push below, so it receives the central's current
        // items during construction.
        setSharedConfigListener(sharedConfigItemsListener);

        if (central != null) {
            onSharedConfigItemsUpdate(central.getSharedConfigItems());
        }
    }

    public void setSharedConfigListener(SharedConfigListener<List<SharedConfigItem>> sharedConfigItemsListener) {
        this.sharedConfigItemsListener = sharedConfigItemsListener;
    }

    public void setDetachedFrameListener(SharedConfigListener<Map<Integer, ConsumedSharedConfigProperties>> detachedFramesListener){
        this.detachedFramesListener = detachedFramesListener;
    }

    public void setLineageUpdateListener(final SharedConfigListener<SharedConfigItem> listener) {
        this.lineageUpdateListener = listener;
    }

    public void setReceivedConfigItemListener(final SharedConfigListener<Collection<ReceivedConfigItem>> listener) {
        this.receivedConfigItemListener = listener;
    }

    public void setReceivedWorkspaceListener(final SharedConfigListener<String> listener) {
        this.workspaceListener = listener;
    }

    /**
     * With no listener set, the update is dropped rather than stored, so a listener set later sees
     * only updates made after that point.
     */
    public void onSharedConfigItemsUpdate(List<SharedConfigItem> items) {
        if (sharedConfigItemsListener != null) {
            sharedConfigItemsListener.onResultReceived(items);
        }
    }

    public void onDetachedFramesUpdate(Map<Integer, ConsumedSharedConfigProperties> newFrames) {
        if (detachedFramesListener != null) {
            detachedFramesListener.onResultReceived(newFrames);
        }
    }

    public void onWorkspaceChange(String workspaceLink) {
        if (workspaceListener != null) {
            workspaceListener.onResultReceived(workspaceLink);
        }
    }


    public void onLineageUpdate(SharedConfigItem item) {
        if (lineageUpdateListener != null) {
            lineageUpdateListener.onResultReceived(item);
        }
    }

    public void onReceivedCacheUpdate(Collection<ReceivedConfigItem> receivedCache) {
        if (receivedConfigItemListener != null) {
            receivedConfigItemListener.onResultReceived(receivedCache);
        }
    }

    /**
     * This and the methods below delegate to the central without a null check, unlike the
     * constructors.
     */
    public boolean hasReceivedItem(final String itemLink) {
        return central.gotReceivedItem(itemLink);
    }

    public void addReceivedItem(ReceivedConfigItem receivedSharedConfigItem) {
        central.addReceivedItem(receivedSharedConfigItem);
    }

    public Collection<ReceivedConfigItem> getReceivedConfigItems() {
        return central.getReceivedConfigItems();
    }

    public boolean isLineageSubscribed(String lineageId) {
        return central.isLineageSubscribed(lineageId);
    }

    public int getUserId() {
        return central.getUserId();
    }

}
