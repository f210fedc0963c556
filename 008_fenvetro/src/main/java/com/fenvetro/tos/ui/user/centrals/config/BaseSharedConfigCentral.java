package com.fenvetro.tos.ui.user.centrals.config;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.util.IndexedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side cache of shared config items plus the state around them, pushed to SharedConfigAgent
 * instances on each change. Own items are indexed by id, and latestLineages tracks the newest item
 * (by timestamp) per lineage id, kept in step on every add, update and remove. A separate set
 * holds received items, alongside unsubscribed lineage ids, the workspace link and a frame-id map
 * of received links and custom names. Each mutator fires the matching agent callback, except
 * addReceivedItem, setLineageSubscription and the unsubscribed-lineage methods, which change state
 * silently.
 */
public abstract class BaseSharedConfigCentral extends BaseCentral<SharedConfigAgent> {

    public static final PropertyKey<BaseSharedConfigCentral> USER_CENTRAL_KEY =
            new PropertyKey<>(BaseSharedConfigCentral.class, false);
    public static final PropertyKey<BaseSharedConfigCentral> ADMIN_CENTRAL_KEY =
            new PropertyKey<>(BaseSharedConfigCentral.class, false);

    /**
     * Own shared items indexed by their id.
     */
    private final IndexedSet<Long, SharedConfigItem> sharedConfigItemsCache =
            IndexedSet.createLong(SharedConfigItem::getId);
    /**
     * Lineage id to the item with the highest timestamp in that lineage.
     */
    private final HashMap<String, SharedConfigItem> latestLineages = new HashMap<>();
    private final Set<ReceivedConfigItem> receivedConfigItemsCache = new HashSet<>();
    /**
     * Lineage ids seen as unsubscribed; isLineageSubscribed is true for any id not in here.
     */
    private final Set<String> unsubscribedLineages = new HashSet<>();
    /**
     * Frame id to the link and custom name received for that frame.
     */
    private final Map<Integer, ConsumedSharedConfigProperties> frameIndexMap = new ConcurrentHashMap<>();

    @Nullable
    private String workspaceSharedLink;
    // set to true once the received items cache has been initialised
    protected boolean receivedCacheIsLoaded;

    public void setReceivedFrame(int frameId, String link, String customName) {
        frameIndexMap.put(frameId, new ConsumedSharedConfigProperties(link, customName));
        fireReceivedFramesUpdate();
    }

    /**
     * Empty when the frame has no entry or its entry has a null link.
     */
    public Optional<String> getReceivedFrame(int frameId) {
        if (frameIndexMap.containsKey(frameId)) {
            return Optional.ofNullable(frameIndexMap.get(frameId).getSharedLink());
        }
        return Optional.empty();
    }

    public void clearReceivedFrame(int frameId) {
        frameIndexMap.remove(frameId);
        fireReceivedFramesUpdate();
    }

    /**
     * Keeps the existing link and replaces only the name; for an unknown frame id nothing changes
     * and no update fires.
     */
    public void updateReceivedFrame(int frameId, String customName) {
        if (frameIndexMap.containsKey(frameId)) {
            ConsumedSharedConfigProperties linkAndName = frameIndexMap.get(frameId);
            frameIndexMap.put(frameId, new ConsumedSharedConfigProperties(linkAndName.getSharedLink(), customName));
            fireReceivedFramesUpdate();
        }
    }

    /**
     * Always resolves the user central key, never the admin one.
     */
    public static BaseSharedConfigCentral lookup(ContextDescriptor ctx) {
        return USER_CENTRAL_KEY.getValue(ctx);
    }

    @Nullable
    public String getWorkspaceLink() {
        return workspaceSharedLink;
    }

    public void setWorkspaceLink(String link) {
        workspaceSharedLink = link;
        fireWorkspaceUpdate();
    }

    protected BaseSharedConfigCentral(ContextDescriptor cd, PropertyKey<BaseSharedConfigCentral> centralKey) {
        super(cd);
        cd.bind(centralKey);
        // Registers this instance under the given key, so user and admin centrals can live in one
        // context.
        centralKey.setValue(cd, this);
    }

    /**
     * Returns ID of the current user
     */
    public int getUserId() {
        return CurrentUserProperty.KEY.getUserKey(cd).getUserId();
    }

    /**
     * Returns a copy, so callers can modify it without touching the cache.
     */
    public List<SharedConfigItem> getSharedConfigItems() {
        return new ArrayList<>(sharedConfigItemsCache);
    }

    public void addNewItem(SharedConfigItem sharedConfigItem) {
        sharedConfigItemsCache.add(sharedConfigItem);
        updateLatestLineageIfNeeded(sharedConfigItem);
        fireCacheUpdate();
    }

    public void updateItem(SharedConfigItem sharedConfigItem) {
        // Only items already cached are replaced; an unknown item is ignored and no update fires.
        // Removing first lets the new instance take the old one's place.
        if (sharedConfigItemsCache.containsValue(sharedConfigItem)) {
            sharedConfigItemsCache.remove(sharedConfigItem);
            sharedConfigItemsCache.add(sharedConfigItem);
            updateLatestLineageIfNeeded(sharedConfigItem);
            fireCacheUpdate();
        }
    }

    public List<SharedConfigItem> getLatestLineages() {
        return new ArrayList<>(latestLineages.values());
    }

    public void removeItemById(long sharedConfigItemId) {
        // Unknown ids are a no-op. The item leaves the cache before the lineage cleanup, so the
        // lineage rescan cannot pick the removed item again.
        if (sharedConfigItemsCache.containsKey(sharedConfigItemId)) {
            SharedConfigItem sharedConfigItem = sharedConfigItemsCache.getByKey(sharedConfigItemId);
            sharedConfigItemsCache.remove(sharedConfigItem);
            removeFromLatestLineages(sharedConfigItem);
            fireCacheUpdate();
        }
    }

    public void removeItems(List<SharedConfigItem> sharedConfigItems) {
        sharedConfigItems.stream()
                .mapToLong(SharedConfigItem::getId)
                .forEach(this::removeItemById);
    }

    public void fireReceivedFramesUpdate() {
        for (SharedConfigAgent agent : agents) {
            // Agents receive the live map itself, not a copy.
            agent.onDetachedFramesUpdate(frameIndexMap);
        }
    }

    protected void initReceivedCache(Collection<ReceivedConfigItem> receivedItems) {
        receivedConfigItemsCache.clear();
        // Replaces the received set entirely. unsubscribedLineages is only added to here, never
        // cleared, so ids from earlier loads remain.
        receivedConfigItemsCache.addAll(receivedItems);
        receivedCacheIsLoaded = true;
        receivedConfigItemsCache.forEach(receivedItem -> {
            if (!receivedItem.isSubscribed()) {
                unsubscribedLineages.add(receivedItem.getLineageId());
            }
        });
        fireReceivedCacheUpdate();
    }

    public void addReceivedItem(ReceivedConfigItem item) {
        // No agent callback fires here, unlike removeReceivedConfigItem.
        receivedConfigItemsCache.add(item);
    }

    /**
     * Returns true if the item is in the received items cache.
     */
    protected boolean hasReceivedItem(ReceivedConfigItem item) {
        return receivedConfigItemsCache.contains(item);
    }

    protected Collection<ReceivedConfigItem> getReceivedConfigItems() {
        // Returns the backing set itself, not a copy.
        return receivedConfigItemsCache;
    }

    public boolean gotReceivedItem(String itemLink) {
        // True when any received item's link has the same characters as itemLink.
        Optional<String> found = receivedConfigItemsCache.stream().map(ReceivedConfigItem::getLink)
                .filter(o -> itemLink.contentEquals(o)).findFirst();
        return found.isPresent();
    }

    public void removeReceivedConfigItem(String link) {
        Optional<ReceivedConfigItem> found = getReceivedItemFromLink(link);
        if (found.isPresent()) {
            removeReceivedConfigItem(found.get());
        }
    }

    protected Optional<ReceivedConfigItem> getReceivedItemFromLink(String link) {
        return receivedConfigItemsCache.stream()
                .filter(o -> link.contentEquals(o.getLink())).findFirst();
    }

    public void removeReceivedConfigItem(ReceivedConfigItem item) {
        // Agents are notified even if the item was not in the set.
        receivedConfigItemsCache.remove(item);
        fireReceivedCacheUpdate();
    }

    protected void fireReceivedCacheUpdate() {
        for (SharedConfigAgent agent : agents) {
            agent.onReceivedCacheUpdate(receivedConfigItemsCache);
        }
    }

    /**
     * Update subscription in cached local ReceivedConfigItems.
     */
    protected void setLineageSubscription(String lineageId, boolean subscribe) {
        // Changes the cached items in place; unsubscribedLineages is left untouched and no update
        // fires.
        receivedConfigItemsCache.forEach(o -> {
            if (o.getLineageId().contentEquals(lineageId)) {
                o.setSubscription(subscribe);
            }
        });
    }

    private void fireWorkspaceUpdate() {
        for (SharedConfigAgent agent : agents) {
            agent.onWorkspaceChange(workspaceSharedLink);
        }
    }

    public void fireLineageUpdate(SharedConfigItem item) {
        for (SharedConfigAgent agent : agents) {
            agent.onLineageUpdate(item);
        }
    }

    public void addToUnsubscribed(String lineageId) {
        unsubscribedLineages.add(lineageId);
    }

    public boolean isLineageSubscribed(String lineageId) {
        return !unsubscribedLineages.contains(lineageId);
    }

    public void removeFromUnsubscribed(String lineageId) {
        unsubscribedLineages.remove(lineageId);
    }

    protected void initCache(Collection<SharedConfigItem> items) {
        sharedConfigItemsCache.clear();
        sharedConfigItemsCache.addAll(items);
        // Lineages are rebuilt before agents are notified, so listeners see consistent latest
        // versions.
        loadLatestLineages();
        fireCacheUpdate();
    }

    protected void fireCacheUpdate() {
        for (SharedConfigAgent agent : agents) {
            agent.onSharedConfigItemsUpdate(getSharedConfigItems());
        }
    }

    protected void loadLatestLineages() {
        latestLineages.clear();
        sharedConfigItemsCache.forEach(this::updateLatestLineageIfNeeded);
    }

    protected void updateLatestLineage(String versionKey) {
        // Rescans every cached item of one lineage to find its newest remaining version.
        sharedConfigItemsCache.stream()
                .filter(c -> versionKey.contentEquals(c.getLineageId()))
                .forEach(this::updateLatestLineageIfNeeded);
    }

    /**
     * Stores newItem as the latest version of its lineage if there is none yet or newItem's timestamp is newer.
     * @return latest version
     */
    protected SharedConfigItem updateLatestLineageIfNeeded(SharedConfigItem newItem) {
        // On a timestamp tie the stored item stays. Example: stored 100, new 120 gives
        // replacement; new 100 or 90 leaves the stored item and returns it.
        if (!latestLineages.containsKey(newItem.getLineageId())
                || latestLineages.get(newItem.getLineageId()).getTimestamp() < newItem.getTimestamp()) {
            latestLineages.put(newItem.getLineageId(), newItem);
        }

        return latestLineages.get(newItem.getLineageId());
    }

    protected void removeFromLatestLineages(SharedConfigItem deadItem) {
        // Acts only when the removed item has the stored latest timestamp. Example: latest at 120
        // removed, remaining 100 and 90, so the rescan stores the 100 item; removing the 90 item
        // changes nothing.
        if (latestLineages.containsKey(deadItem.getLineageId())
                && latestLineages.get(deadItem.getLineageId()).getTimestamp() == deadItem.getTimestamp()) {
            latestLineages.remove(deadItem.getLineageId());
            updateLatestLineage(deadItem.getLineageId());
        }
    }
}
