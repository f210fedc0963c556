/*
 * Part of the trading server stand-in (stubs/server): the accounts' subgroups of positions.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.messages.PositionsSubgroupUpdateMessage;
import com.fenvetro.tos.positionssubgroups.AddedSubgroupWrapper;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupContentDiff;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The subgroups users make of an account's positions while the server runs: each with its name,
 * code and the orders and trades (transfers) moved into it, and their display properties. A change
 * is told to the account's clients by a {@link PositionsSubgroupUpdateMessage}, on which they read
 * the subgroups again.
 */
public class PositionsSubgroups {
    private final Messages messages;
    private final AtomicLong ids = new AtomicLong();
    /** By account id, the subgroups by id, in the order they were made. */
    private final Map<Integer, Map<Long, PositionsSubgroup>> subgroups = new HashMap<>();
    private final Map<PositionsSubgroupKey, Map<String, String>> properties = new HashMap<>();

    public PositionsSubgroups(Messages messages) {
        this.messages = messages;
    }

    public synchronized List<PositionsSubgroup> get(int accountId) {
        return new ArrayList<>(subgroups.getOrDefault(accountId, Map.of()).values());
    }

    public synchronized List<PositionsSubgroup> get(int accountId, Set<Long> subgroupIds) {
        List<PositionsSubgroup> result = new ArrayList<>();
        for (PositionsSubgroup subgroup : get(accountId))
            if (subgroupIds.contains(subgroup.getSubgroupId()))
                result.add(subgroup);
        return result;
    }

    /**
     * Makes, removes, renames and fills subgroups as the diff says: added subgroups get ids of the
     * server, and orders and trades moved into a subgroup leave the one they were in.
     */
    public void update(PositionsSubgroupsDiff diff) {
        Map<Integer, Set<Long>> changed = new HashMap<>();
        Map<Integer, Set<Long>> deleted = new HashMap<>();
        synchronized (this) {
            for (AddedSubgroupWrapper added : diff.getAdded()) {
                PositionsSubgroup s = added.getSubgroup();
                long id = ids.incrementAndGet();
                put(new PositionsSubgroup(id, s.getAccountId(), s.getInfo(), s.getOrdersIds(), s.getTransfersIds()));
                changed.computeIfAbsent(s.getAccountId(), a -> new HashSet<>()).add(id);
            }
            for (Map.Entry<Integer, Set<Long>> e : diff.getRemoved().entrySet()) {
                Map<Long, PositionsSubgroup> of = subgroups.get(e.getKey());
                for (Long id : e.getValue()) {
                    if (of != null)
                        of.remove(id);
                    properties.remove(new PositionsSubgroupKey(id, e.getKey()));
                }
                deleted.computeIfAbsent(e.getKey(), a -> new HashSet<>()).addAll(e.getValue());
            }
            for (PositionsSubgroup s : diff.getUpdated()) {
                PositionsSubgroup old = find(s.getAccountId(), s.getSubgroupId());
                put(new PositionsSubgroup(s.getSubgroupId(), s.getAccountId(), s.getInfo(),
                    old == null ? s.getOrdersIds() : old.getOrdersIds(), old == null ? s.getTransfersIds() : old.getTransfersIds()));
                changed.computeIfAbsent(s.getAccountId(), a -> new HashSet<>()).add(s.getSubgroupId());
            }
            for (PositionsSubgroupContentDiff d : diff.getContentDiffs()) {
                move(d.getAccountId(), d.getPreviousSubgroupId(), d.getRemovedOrders(), d.getRemovedTransfers(), false);
                move(d.getAccountId(), d.getPreviousSubgroupId(), d.getAddedOrders(), d.getAddedTransfers(), false);
                move(d.getAccountId(), d.getSubgroupId(), d.getAddedOrders(), d.getAddedTransfers(), true);
                Set<Long> ids = changed.computeIfAbsent(d.getAccountId(), a -> new HashSet<>());
                ids.add(d.getSubgroupId());
                if (d.getPreviousSubgroupId() > 0)
                    ids.add(d.getPreviousSubgroupId());
            }
        }
        Set<Integer> accounts = new HashSet<>(changed.keySet());
        accounts.addAll(deleted.keySet());
        for (int accountId : accounts)
            messages.publish(new PositionsSubgroupUpdateMessage(accountId, changed.getOrDefault(accountId, Set.of()),
                deleted.getOrDefault(accountId, Set.of())));
    }

    public synchronized Map<PositionsSubgroupKey, Map<String, String>> getProperties(List<Integer> accountIds) {
        Map<PositionsSubgroupKey, Map<String, String>> result = new HashMap<>();
        for (Map.Entry<PositionsSubgroupKey, Map<String, String>> e : properties.entrySet())
            if (accountIds.contains(e.getKey().getAccountId()))
                result.put(e.getKey(), new HashMap<>(e.getValue()));
        return result;
    }

    public synchronized void updateProperties(Map<PositionsSubgroupKey, Map<String, String>> changes) {
        for (Map.Entry<PositionsSubgroupKey, Map<String, String>> e : changes.entrySet())
            properties.computeIfAbsent(e.getKey(), k -> new HashMap<>()).putAll(e.getValue());
    }

    private PositionsSubgroup find(int accountId, long subgroupId) {
        Map<Long, PositionsSubgroup> of = subgroups.get(accountId);
        return of == null ? null : of.get(subgroupId);
    }

    private void put(PositionsSubgroup subgroup) {
        subgroups.computeIfAbsent(subgroup.getAccountId(), a -> new LinkedHashMap<>()).put(subgroup.getSubgroupId(), subgroup);
    }

    /**
     * Adds orders and trades to a subgroup, or takes them out of it; the unallocated ones (id 0 or
     * below) are no subgroup of the server's.
     */
    private void move(int accountId, long subgroupId, List<Long> orders, List<Long> transfers, boolean add) {
        PositionsSubgroup s = find(accountId, subgroupId);
        if (s == null || subgroupId <= 0)
            return;
        List<Long> o = new ArrayList<>(s.getOrdersIds());
        List<Long> t = new ArrayList<>(s.getTransfersIds());
        if (add) {
            o.addAll(orders);
            t.addAll(transfers);
        } else {
            o.removeAll(orders);
            t.removeAll(transfers);
        }
        put(new PositionsSubgroup(subgroupId, accountId, s.getInfo(), o, t));
    }
}
