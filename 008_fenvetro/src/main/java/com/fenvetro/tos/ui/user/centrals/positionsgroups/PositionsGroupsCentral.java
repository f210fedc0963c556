/*
 * Caches each account's positions subgroups from the server, along with lookup maps from order and
 * transfer ids to their subgroup, and keeps per-subgroup properties in sync with the server. Reads
 * go through getAllPositionsSubgroups, which returns the cached lists and requests accounts not
 * cached yet. Responses arrive in requestCompleted, which merges them into the cache, rebuilds the
 * order and transfer lookups and hands each account to the distributor, whose callback leads to
 * the current-subgroup update and the agent notification. Update messages trigger targeted
 * re-requests. Local property edits are diffed against the last server snapshot and only the
 * differences are sent back.
 */
package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.ClientErrorHandler;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.messages.AccountMessageBase;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.PositionsSubgroupUpdateMessage;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiffContainer;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistribution;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;
import com.fenvetro.tos.ui.user.pcontext.PositionsSubgroupProperties;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Acts as the central for PositionsGroupsAgent instances and receives property events, server
 * messages, request completions and account changes, all routed back into the shared caches below.
 */
public class PositionsGroupsCentral extends BaseCentral<PositionsGroupsAgent> implements PropertyListener, MessageListener, RequestListener<Request>, AccountListener {

    @NonNls
    public static final Logging log = Logging.getLogging(PositionsGroupsCentral.class);

    public static final PropertyKey<PositionsGroupsCentral> KEY = new PropertyKey<>(PositionsGroupsCentral.class, false);

    /**
     * Optional; only told when subgroup properties arrive from the server, so it is null-checked
     * before use.
     */
    private PositionsGroupsCentralListener listener;

    private final AccountAgent accountAgent;
    private final MessageAgent messageAgent;

    /**
     * Topics are only ever added here, and the whole set is handed to the message agent on each
     * addition.
     */
    private final Set<String> messageSubscription = new HashSet<>();
    /**
     * An empty list is stored for an account when it is first requested, so repeated reads before
     * the response do not send the request again; the response replaces it with the merged, sorted
     * list.
     */
    private final Map<Integer, List<PositionsSubgroup>> accountsToSubgroups = new HashMap<>();
    /**
     * Rebuilt from the merged lists on each subgroups response; entries are dropped when their
     * subgroup is removed from the cache.
     */
    private final Map<Long, PositionsSubgroup> ordersToSubgroups = new HashMap<>();
    private final Map<Long, PositionsSubgroup> transfersToSubgroups = new HashMap<>();

    private final PositionGroupsAccountDistributor accountDistributor;

    /**
     * Stays null until the first properties response, and while null, local property changes are
     * neither diffed nor sent to the server.
     */
    private Map<PositionsSubgroupKey, Map<String, String>> serverSideSubgroupProperties;

    /**
     * Sorts merged subgroup lists and re-sorts them after property changes.
     */
    private final Comparator<PositionsSubgroup> customOrderComparator;

    /**
     * Binds the current-subgroup and subgroup-properties keys and listens only to the properties
     * key, which drives updateServerProperties.
     */
    public PositionsGroupsCentral(@NotNull ContextDescriptor cd, @NotNull Consumer<String> errorConsumer) {
        super(cd, KEY);

        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);

        accountAgent = new AccountAgent(cd);
        accountAgent.setListener(this);

        cd.bind(CurrentSubgroupProperty.KEY);
        cd.bind(PositionsSubgroupProperties.KEY);
        cd.addListener(PositionsSubgroupProperties.KEY, this);

        accountDistributor = new PositionGroupsAccountDistributor(cd, errorConsumer);
        customOrderComparator = new SingleSubgroupComparator(cd);
    }

    public void setListener(@NotNull PositionsGroupsCentralListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing without subgroup access; otherwise the NGOMS part is saved before the TOS part,
     * each with its own request.
     */
    public void savePositionsSubgroups(PositionsSubgroupsDiffContainer diffContainer) {
        if (!isAccessToSubgroupsAllowed(cd)) {
            return;
        }
        
        if (diffContainer.containsDiff(OrderManagementSystem.NGOMS)) {
            savePositionsSubgroups(OrderManagementSystem.NGOMS, diffContainer);
        }

        if (diffContainer.containsDiff(OrderManagementSystem.TOS)) {
            savePositionsSubgroups(OrderManagementSystem.TOS, diffContainer);
        }
    }

    /**
     * Removed and updated subgroups leave the cache at once; requestCompleted handles no update
     * method beyond showing an error, so nothing is merged back from this request's result.
     */
    private void savePositionsSubgroups(OrderManagementSystem orderManagementSystem, PositionsSubgroupsDiffContainer diffContainer) {
        PositionsSubgroupsDiff omsDependentDiff = diffContainer.getDiffForOms(orderManagementSystem);
        removeOldSubgroups(omsDependentDiff);

        log.debug(String.format("Updating %s positions subgroups: %s", orderManagementSystem.getGuiName(), ValidationUtils.mask(omsDependentDiff)));

        // TOS-managed systems use the plain update method, any other value uses the NGOMS one.
        BeanMethod updateMethod = OrderManagementSystem.managedByTos(orderManagementSystem)
            ? AccountManagementDescriptor.UPDATE_POSITIONS_SUBGROUPS
            : AccountManagementDescriptor.UPDATE_NGOMS_POSITIONS_SUBGROUPS;
        
        new Request(this, cd, updateMethod, new Object[]{omsDependentDiff}).setListener(this).send();
    }

    /**
     * Never returns null: getAllPositionsSubgroups always stores the requested id in its result,
     * with an empty list when nothing is cached yet.
     */
    public List<PositionsSubgroup> getPositionsSubgroups(AccountKey accountKey) {
        if (accountKey == null || !accountKey.isDefined()) {
            return Collections.emptyList();
        }

        return getAllPositionsSubgroups(Collections.singletonList(accountKey)).get(accountKey.getAccountId());
    }

    /**
     * Example: keys for accounts 0 and 5 with nothing cached give {0: [], 5: []}; 0 is rejected
     * outright, 5 gets an empty placeholder and one request. The lists returned for cached
     * accounts are the cache's own lists, not copies.
     */
    public Map<Integer, List<PositionsSubgroup>> getAllPositionsSubgroups(List<AccountKey> accountKeys) {
        Map<Integer, List<PositionsSubgroup>> result = new HashMap<>();
        List<AccountKey> accountsForRequest = new ArrayList<>();
        for (AccountKey accountKey : accountKeys) {
            int accountId = accountKey.getAccountId();
            if (!subgroupsAllowedForAccountId(accountId)) {
                result.put(accountId, Collections.emptyList());
                continue;
            }
            accountsToSubgroups.computeIfAbsent(accountId, id -> {
                accountsForRequest.add(accountKey);
                return Collections.emptyList();
            });
            result.put(accountId, accountsToSubgroups.get(accountId));
        }
        if (!accountsForRequest.isEmpty()) {
            requestSubgroupsAndPropertiesForAccounts(accountsForRequest);
        }
        return result;
    }

    /**
     * Uses the margin-required variant of the distribution.
     */
    public SubgroupsDistribution splitAccountBySubgroups(Account account) {
        return splitAccountBySubgroups(account, true);
    }

    private SubgroupsDistribution splitAccountBySubgroups(Account account, boolean isMarginRequired) {
        return accountDistributor.splitAccountBySubgroupsNow(
            account, getPositionsSubgroups(account.getAccountKey()), isMarginRequired);
    }

    /**
     * Splits without requiring margin and picks the part for the subgroup's id.
     */
    public Account getAccountOfSubgroup(Account account, PositionsSubgroup subgroup) {
        SubgroupsDistribution distribution = splitAccountBySubgroups(account, false);
        return distribution.getSubgroupsToAccounts().get(subgroup.getSubgroupId());
    }

    /**
     * Unknown transfers map to UNDEFINED rather than null.
     */
    public PositionsSubgroup getSubgroupForTransfer(long transferId) {
        PositionsSubgroup subgroup = transfersToSubgroups.get(transferId);
        return (subgroup == null) ? PositionsSubgroup.UNDEFINED : subgroup;
    }

    /**
     * Unknown orders map to UNDEFINED rather than null.
     */
    public PositionsSubgroup getSubgroupForOrder(long orderId) {
        PositionsSubgroup subgroup = ordersToSubgroups.get(orderId);
        return (subgroup == null) ? PositionsSubgroup.UNDEFINED : subgroup;
    }

    public Comparator<PositionsSubgroup> getCustomOrderComparator() {
        return customOrderComparator;
    }

    /**
     * A failed request only shows its error; the caches stay untouched.
     */
    @Override
    public void requestCompleted(Request request) {
        if (request.checkError()) {
            ClientErrorHandler.getInstance().showErrorLater(request.getError().getMessage());
            return;
        }

        // The three subgroup queries share one merge path, whether they returned all of an
        // account's subgroups or only some ids.
        if (request.getMethod() == AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS ||
            request.getMethod() == AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS_BY_IDS ||
            request.getMethod() == AccountManagementDescriptor.GET_NGOMS_POSITIONS_SUBGROUPS)
        {
            Map<Integer, List<PositionsSubgroup>> subgroupsMap = extractSubgroupsFromResponse(request);
            // The wrapper is built over the response's account ids and fed each id after its
            // distribution finishes; the current-subgroup update and agent notification are the
            // action it wraps.
            Consumer<Integer> edtConsumer = new OncePerCollectionConsumer<>(subgroupsMap.keySet(),
                () -> updateCurrentSubgroupAndNotify(subgroupsMap));

            for (Map.Entry<Integer, List<PositionsSubgroup>> entry : subgroupsMap.entrySet()) {
                int accountId = entry.getKey();
                List<PositionsSubgroup> affectedSubgroups = entry.getValue();

                // Cached subgroups whose ids arrive in the response are dropped first. Example:
                // cache [A(1), B(2)], response [B'(2), unallocated] leaves [A], and the merged
                // list is B', unallocated and A sorted by the custom comparator.
                removeOldSubgroups(accountId,
                    affectedSubgroups.stream()
                        .map(PositionsSubgroup::getSubgroupId)
                        .collect(Collectors.toSet()));

                // An account with no cache entry contributes no unaffected subgroups.
                List<PositionsSubgroup> unaffectedSubgroups = Optional.ofNullable(accountsToSubgroups.get(accountId))
                    .orElse(Collections.emptyList());

                List<PositionsSubgroup> mergedSubgroups =
                    Stream.concat(affectedSubgroups.stream(), unaffectedSubgroups.stream())
                        .sorted(customOrderComparator)
                        .collect(Collectors.toList());

                accountsToSubgroups.put(accountId, mergedSubgroups);

                // Entries are overwritten by the merged subgroups; stale ones for replaced
                // subgroups were cleared in removeOldSubgroups.
                for (PositionsSubgroup subgroup : mergedSubgroups) {
                    for (Long orderId : subgroup.getOrdersIds()) {
                        ordersToSubgroups.put(orderId, subgroup);
                    }
                    for (Long transferId : subgroup.getTransfersIds()) {
                        transfersToSubgroups.put(transferId, subgroup);
                    }
                }

                // The distributor gets a read-only view of the cached list, and the callback
                // reports this account's id once its split is done.
                accountDistributor.splitAccountBySubgroupsLater(
                    getAccount(accountId),
                    Collections.unmodifiableList(mergedSubgroups),
                    true,
                    () -> edtConsumer.accept(entry.getKey()));
            }
        } else if (request.getMethod() == AccountManagementDescriptor.GET_POSITIONS_SUBGROUP_PROPERTIES) {
            Map<PositionsSubgroupKey, Map<String, String>> propertiesMap =
                (Map<PositionsSubgroupKey, Map<String, String>>) request.getResult();

            // The snapshot is created on the first properties response, which also enables diffing
            // in updateServerProperties.
            if (serverSideSubgroupProperties == null) {
                serverSideSubgroupProperties = new HashMap<>();
            }
            // The snapshot is filled before the property store, so a property event raised by
            // addAll compares against values that already include them and sends nothing back.
            copyToServerSideProperties(propertiesMap);

            // Inner maps are copied again so the property store and the snapshot never share a
            // map.
            Map<PositionsSubgroupKey, Map<String, String>> copy = new HashMap<>();
            for (Map.Entry<PositionsSubgroupKey, Map<String, String>> entry : propertiesMap.entrySet()) {
                PositionsSubgroupKey subgroupKey = entry.getKey();
                Map<String, String> properties = new HashMap<>(entry.getValue());

                copy.put(subgroupKey, properties);
            }
            PositionsSubgroupProperties.KEY.addAll(cd, copy);

            if (listener != null) {
                listener.subgroupsColumnsConfigurationChanged();
            }
        }
    }

    @Override
    public void messageReceived(MessageBase message) {
        // Only subgroup update messages are handled; other message types are ignored.
        if (message instanceof PositionsSubgroupUpdateMessage) {
            PositionsSubgroupUpdateMessage psmsg = (PositionsSubgroupUpdateMessage) message;
            
            // Also subscribes the account to its topics; the result is empty without access or for
            // the excluded ids.
            List<AccountKey> filtered = filterAndSubscribe(Collections.singletonList(psmsg.getAccountKey()));

            // Deletions are applied even when the account was filtered out.
            Set<Long> deletedIds = psmsg.getDeletedSubgroupsIds();
            if (!CollectionUtils.isEmpty(deletedIds)) {
                // Deletions touch only the cached entries of that account.
                removeOldSubgroups(psmsg.getAccountId(), deletedIds);
            }

            if (!filtered.isEmpty()) {
                // The filtered list holds at most one key here, so this chooses a by-ids request
                // when the message names subgroups and a full account request otherwise.
                if (filtered.size() <= 1 && !CollectionUtils.isEmpty(psmsg.getSubgroupsIds())) {
                    requestSpecificSubgroups(filtered.get(0), psmsg.getSubgroupsIds());
                } else {
                    requestSubgroups(filtered);
                }
            }
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Reading the subgroups can itself send a request when the account is not cached; the
        // distributor then gets an empty list.
        accountDistributor.processAccountChanged(hardReset, account, getPositionsSubgroups(account.getAccountKey()), affectedSymbols);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == PositionsSubgroupProperties.KEY) {
            onPositionsSubgroupPropertiesFired();
        }
    }

    /**
     * Returns the shared subgroup when every element has the same id. Example: ids [3, 3] give the
     * first element, [3, 4] give UNDEFINED, and an empty list gives UNDEFINED.
     */
    public static PositionsSubgroup extractSubgroup(List<PositionsSubgroup> subgroups) {
        if (subgroups.isEmpty()) {
            return PositionsSubgroup.UNDEFINED;
        }
        PositionsSubgroup result = subgroups.get(0);
        for (PositionsSubgroup subgroup : subgroups) {
            if (result.getSubgroupId() != subgroup.getSubgroupId()) {
                return PositionsSubgroup.UNDEFINED;
            }
        }
        return result;
    }

    /**
     * Requires both the subgroup feature permission and that on-demand mode is off.
     */
    public static boolean isAccessToSubgroupsAllowed(ContextDescriptor cd) {
        return UserPassportProperty.KEY.getValue(cd).isAllowed(FeaturePermission.ACCESS_SUBGROUPS) &&
            !OnDemandModeProperty.KEY.isOnDemand(cd);
    }

    //  region Private Methods

    //  region properties

    private void onPositionsSubgroupPropertiesFired() {
        updateServerProperties();
    }

    /**
     * Order matters: the snapshot is replaced before re-sorting and sending, so later events
     * compare against the values just sent.
     */
    private void updateServerProperties() {
        if (serverSideSubgroupProperties != null) {
            Map<PositionsSubgroupKey, Map<String, String>> allProperties = PositionsSubgroupProperties.KEY.getAll(cd);
            Map<PositionsSubgroupKey, Map<String, String>> allChanges = new HashMap<>();

            collectChangesForSubgroups(allProperties, allChanges);

            if (!allChanges.isEmpty()) {
                storeServerSideProperties(allProperties);

                applyChangesInProperties(allChanges);

                requestPropertiesUpdate(allChanges);
            }
        }
    }

    /**
     * Each local property map is copied before comparison so the comparison never touches the
     * property store's own maps.
     */
    private void collectChangesForSubgroups(Map<PositionsSubgroupKey, Map<String, String>> allProperties,
                                            Map<PositionsSubgroupKey, Map<String, String>> allChanges)
    {
        for (Map.Entry<PositionsSubgroupKey, Map<String, String>> entryMap : allProperties.entrySet()) {
            PositionsSubgroupKey subgroupKey = entryMap.getKey();
            Map<String, String> properties = new HashMap<>(entryMap.getValue());

            collectChangesForSubgroup(allChanges, subgroupKey, properties);
        }
    }

    /**
     * Here properties is always a fresh copy and so never null; the first branch therefore runs
     * when the snapshot has no entry for the key, and the whole local map counts as changed.
     */
    private void collectChangesForSubgroup(Map<PositionsSubgroupKey, Map<String, String>> allChanges,
                                           PositionsSubgroupKey subgroupKey,
                                           Map<String, String> properties)
    {
        Map<String, String> serverProperties = serverSideSubgroupProperties.get(subgroupKey);

        if ((properties == null) ^ (serverProperties == null)) {
            allChanges.put(subgroupKey, new HashMap<>(properties));
        } else if (properties != null) {
            collectChangesInProperties(allChanges, subgroupKey, properties, serverProperties);
        }
    }

    /**
     * Only local entries are checked, so a key present on the server but missing locally is not
     * reported. Example: local {w=10}, server {w=8, h=5} gives {w=10}.
     */
    private static void collectChangesInProperties(Map<PositionsSubgroupKey, Map<String, String>> allChanges,
                                                   PositionsSubgroupKey subgroupKey,
                                                   Map<String, String> properties,
                                                   Map<String, String> serverProperties)
    {
        Map<String, String> changes = new HashMap<>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String propertyName = entry.getKey();
            String value = entry.getValue();

            if (isPropertyModified(propertyName, value, serverProperties)) {
                changes.put(propertyName, value);
            }
        }

        if (!changes.isEmpty()) {
            allChanges.put(subgroupKey, changes);
        }
    }

    /**
     * Null-aware: a null local value matches a server value that is null or absent.
     */
    private static boolean isPropertyModified(String propertyName, String value, Map<String, String> serverProperties) {
        String serverValue = serverProperties.get(propertyName);

        return (value == null) ? serverValue != null : !value.equals(serverValue);
    }

    private void storeServerSideProperties(Map<PositionsSubgroupKey, Map<String, String>> allProperties) {
        // copy the map before merging the new properties into it
        serverSideSubgroupProperties = new HashMap<>(serverSideSubgroupProperties);
        // Keys missing from allProperties keep their previous snapshot entries.
        copyToServerSideProperties(allProperties);
    }

    /**
     * Only accounts with changed properties are re-sorted, and only when their subgroups are
     * cached.
     */
    private void applyChangesInProperties(Map<PositionsSubgroupKey, Map<String, String>> allChanges) {
        for (Map.Entry<PositionsSubgroupKey, Map<String, String>> entry : allChanges.entrySet()) {
            int accountId = entry.getKey().getAccountId();
            List<PositionsSubgroup> subgroups = accountsToSubgroups.get(accountId);
            if (subgroups != null) {
                subgroups.sort(customOrderComparator);
            }
        }
    }

    /**
     * Inner maps are copied, so later edits to the source maps do not alter the snapshot.
     */
    private void copyToServerSideProperties(Map<PositionsSubgroupKey, Map<String, String>> allProperties) {
        for (Map.Entry<PositionsSubgroupKey, Map<String, String>> entry : allProperties.entrySet()) {
            serverSideSubgroupProperties.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
    }

    private void requestPropertiesUpdate(Map<PositionsSubgroupKey, Map<String, String>> changes) {
        new Request(this, cd, AccountManagementDescriptor.UPDATE_POSITIONS_SUBGROUP_PROPERTIES, new Object[]{changes})
            .setListener(this).send();
    }
    
    //  endregion

    //  region requests

    private static Map<Integer, List<PositionsSubgroup>> extractSubgroupsFromResponse(Request request) {
        Map<Integer, List<PositionsSubgroup>> result = new HashMap<>();
        Map<Integer, List<PositionsSubgroup>> map = (Map<Integer, List<PositionsSubgroup>>) request.getResult();

        for (Map.Entry<Integer, List<PositionsSubgroup>> entry : map.entrySet()) {
            List<PositionsSubgroup> subgroups = new ArrayList<>(entry.getValue());
            subgroups.add(PositionsSubgroup.createUnallocatedSubgroup(entry.getKey()));
            result.put(entry.getKey(), subgroups);
        }

        return result;
    }

    /**
     * Falls back to the distributor's account when the account agent has none.
     */
    private Account getAccount(int accountId) {
        Account account = accountAgent.getAccount(accountId);
        if (account == null) {
            account = accountDistributor.getAccountById(accountId);
        }
        return account;
    }

    /**
     * The current subgroup is refreshed before agents hear about the change.
     */
    private void updateCurrentSubgroupAndNotify(Map<Integer, List<PositionsSubgroup>> subgroupsMap) {
        updateCurrentSubgroup(subgroupsMap);
        notifyAgentsOnSubgroupsChanged(subgroupsMap.keySet());
    }

    /**
     * Only a custom current subgroup is refreshed. If its account is in the response but its id is
     * not, the property is set to null.
     */
    private void updateCurrentSubgroup(Map<Integer, List<PositionsSubgroup>> subgroupsMap) {
        PositionsSubgroup currentSubgroup = CurrentSubgroupProperty.KEY.getSubgroup(cd);
        if (!PositionsSubgroup.isCustomSubgroup(currentSubgroup)) {
            return;
        }
        List<PositionsSubgroup> subgroups = subgroupsMap.get(currentSubgroup.getAccountId());
        if (subgroups == null) {
            return;
        }
        PositionsSubgroup updatedCurrentSubgroup = subgroups.stream()
            .filter(s -> s.getSubgroupId() == currentSubgroup.getSubgroupId())
            .findFirst()
            .orElse(null);

        CurrentSubgroupProperty.KEY.setSubgroup(cd, updatedCurrentSubgroup);
    }

    /**
     * Every agent receives the same collection of account ids.
     */
    private void notifyAgentsOnSubgroupsChanged(Collection<Integer> accountIds) {
        for (PositionsGroupsAgent agent : agents) {
            agent.positionsSubgroupsChanged(accountIds);
        }
    }
    
    //  endregion

    //  region subgroups

    /*
     * Subgroups with specified ids will be replaced by subgroups from the new diff.
     */
    private void removeOldSubgroups(PositionsSubgroupsDiff diff) {
        // Gathers, per account, the ids removed by the diff plus the ids of its updated subgroups.
        // Example: removed {7: [1]} and updated subgroup 2 of account 7 give {7: [1, 2]}.
        Map<Integer, Set<Long>> oldSubgroups = new HashMap<>();
        diff.getRemoved().forEach((id, ids) -> oldSubgroups.put(id, new HashSet<>(ids)));
        diff.getUpdated().forEach(s -> oldSubgroups
            .computeIfAbsent(s.getAccountId(), id -> new HashSet<>())
            .add(s.getSubgroupId()));

        oldSubgroups.forEach(this::removeOldSubgroups);
    }
    
    /**
     * Also clears the order and transfer lookups of each removed subgroup; accounts without a
     * cache entry are skipped.
     */
    private void removeOldSubgroups(int accountId, Set<Long> subgroupIdsToRemove) {
        List<PositionsSubgroup> oldSubgroups = accountsToSubgroups.get(accountId);
        if (oldSubgroups == null) {
            return;
        }

        for (Iterator<PositionsSubgroup> it = oldSubgroups.iterator(); it.hasNext();) {
            PositionsSubgroup subgroup = it.next();
            if (subgroupIdsToRemove.contains(subgroup.getSubgroupId())) {
                subgroup.getTransfersIds().forEach(transfersToSubgroups::remove);
                subgroup.getOrdersIds().forEach(ordersToSubgroups::remove);
                it.remove();
            }
        }
    }
    
    //  endregion

    private void requestSubgroupsAndPropertiesForAccounts(List<AccountKey> accountKeys) {
        // Properties are requested before subgroups for the same filtered accounts.
        List<AccountKey> filtered = filterAndSubscribe(accountKeys);
        if (!filtered.isEmpty()) {
            requestSubgroupsProperties(filtered);
            requestSubgroups(filtered);
        }
    }

    private List<AccountKey> filterAndSubscribe(List<AccountKey> accountKeys) {
        if (!isAccessToSubgroupsAllowed(cd)) {
            return Collections.emptyList();
        }

        // Filtering decides what is requested, while subscription is attempted for every input
        // key; addAccountSubscription applies its own id check.
        List<AccountKey> filtered = filterAccounts(accountKeys);
        subscribeForAccounts(accountKeys);
        return filtered;
    }

    private static List<AccountKey> filterAccounts(List<AccountKey> accountKeys) {
        List<AccountKey> filtered = new ArrayList<>();

        for (AccountKey accountKey : accountKeys) {
            if (subgroupsAllowedForAccountId(accountKey.getAccountId())) {
                filtered.add(accountKey);
            }
        }
        
        return filtered;
    }

    private void subscribeForAccounts(List<AccountKey> accountKeys) {
        for (AccountKey accountKey : accountKeys) {
            if (!isAccountVirtual(accountKey.getAccountId())) {
                addAccountSubscription(accountKey.getAccountId());
            }
        }
    }

    /**
     * An account the agent cannot find counts as not virtual, so it is subscribed.
     */
    private boolean isAccountVirtual(int accountId) {
        Account account = AbstractAccountAgent.getAccount(cd, accountId);

        return account != null && account.isVirtual();
    }

    private void requestSubgroups(List<AccountKey> accountKeys) {
        // Keys are grouped by OMS; only the TOS and NGOMS groups are requested, each with its own
        // method.
        Map<OrderManagementSystem, List<Integer>> accountIdsByOms =
            accountKeys.stream().collect(Collectors.groupingBy(AccountKey::getOms, 
                Collectors.mapping(AccountKey::getAccountId, Collectors.toList())));
        
        List<Integer> tosIds = accountIdsByOms.get(OrderManagementSystem.TOS);
        List<Integer> ngOmsIds = accountIdsByOms.get(OrderManagementSystem.NGOMS);

        if (CollectionUtils.isNotEmpty(tosIds)) {
            sendRequest(AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS, tosIds);
        }

        if (CollectionUtils.isNotEmpty(ngOmsIds)) {
            sendRequest(AccountManagementDescriptor.GET_NGOMS_POSITIONS_SUBGROUPS, ngOmsIds);
        }
    }

    /**
     * TOS-managed accounts fetch just the named ids, NGOMS-managed ones refetch the whole account;
     * both checks are independent, so one key can send both requests.
     */
    private void requestSpecificSubgroups(AccountKey accountKey, Set<Long> subgroupsIds) {
        int accountId = accountKey.getAccountId();
        if (OrderManagementSystem.managedByTos(accountKey.getOms())) {
            sendRequest(AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS_BY_IDS, accountId, subgroupsIds);
        }
        if (OrderManagementSystem.managedByNgOms(accountKey.getOms())) {
            sendRequest(AccountManagementDescriptor.GET_NGOMS_POSITIONS_SUBGROUPS, accountId);
        }
    }

    /**
     * One properties request covers all given accounts regardless of OMS.
     */
    private void requestSubgroupsProperties(List<AccountKey> accountKeys) {
        List<Integer> accountIds = accountKeys.stream().map(AccountKey::getAccountId).collect(Collectors.toList());

        sendRequest(AccountManagementDescriptor.GET_POSITIONS_SUBGROUP_PROPERTIES, accountIds);
    }

    private void sendRequest(BeanMethod beanMethod, Object... params) {
        new Request(this, cd, beanMethod, params).setListener(this).send();
    }

    //  region allowance

    private static boolean subgroupsAllowedForAccountId(int accountId) {
        return accountId != -1 && accountId != 0;
    }

    private static boolean subscriptionAllowedForAccountId(int accountId) {
        return accountId != -1 && accountId != 0;
    }
    
    //  endregion

    private void addAccountSubscription(int accountId) {
        if (!subscriptionAllowedForAccountId(accountId)) {
            return;
        }
        messageSubscription.add(AccountMessageBase.getAccountTopic(accountId));
        messageSubscription.add(PositionsSubgroupUpdateMessage.getTopic(accountId));
        messageAgent.setSubscription(messageSubscription);
    }
}
