/*
 * Merges position subgroups that share a name into one composite whose order and transfer ids are
 * the union of its members'. Composites are cached per name in a static map and get negative ids
 * from a per-name generator, so a name keeps its id even after its composite is cleared and
 * rebuilt. clearFromCompositeSubgroups drops either a whole composite or one member from the
 * cached composite of that name.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups;

import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CompositePositionsSubgroup extends PositionsSubgroup {

    private static final long serialVersionUID = -6135395411875645541L;

    /**
     * The fixed id -1 lies outside the generator's range, which starts at -1001.
     */
    public static final CompositePositionsSubgroup OTHERS = new CompositePositionsSubgroup(-1, "Unallocated");

    private static class UniqueIdGenerator {

        private static volatile UniqueIdGenerator instance;

        private final Map<String, Integer> namesToIds = new HashMap<>();

        private int minId = -1000;

        public static UniqueIdGenerator getInstance() {
            if (instance == null) {
                synchronized (UniqueIdGenerator.class) {
                    if (instance == null) {
                        instance = new UniqueIdGenerator();
                    }
                }
            }
            return instance;
        }

        public synchronized int getId(String name) {
            Integer id = namesToIds.get(name);
            if (id == null) {
                // Pre-decrement: the first new name gets -1001 and the next -1002, and ids are
                // never reused.
                id = --minId;
                namesToIds.put(name, id);
            }
            return id;
        }
    }

    private static final Map<String, CompositePositionsSubgroup> NAMES_TO_SUBGROUPS = new HashMap<>();

    /**
     * Creates the composite on first request, so a caller gets one, possibly empty, for any name.
     */
    public static CompositePositionsSubgroup getSubgroupByName(String name) {
        CompositePositionsSubgroup subgroup = NAMES_TO_SUBGROUPS.get(name);
        if (subgroup == null) {
            subgroup = new CompositePositionsSubgroup(name);
            NAMES_TO_SUBGROUPS.put(name, subgroup);
        }
        return subgroup;
    }

    public static void clearFromCompositeSubgroups(PositionsSubgroup subgroup) {
        String name = subgroup.getName();
        // A composite argument removes the whole cache entry; a plain subgroup is removed, along
        // with its id, only from the composite of the same name.
        if (subgroup.isComposite()) {
            NAMES_TO_SUBGROUPS.remove(name);
        } else if (NAMES_TO_SUBGROUPS.containsKey(name)) {
            CompositePositionsSubgroup compositeSubgroup = NAMES_TO_SUBGROUPS.get(name);
            compositeSubgroup.subgroups.remove(subgroup);
            compositeSubgroup.subgroupsIds.remove(Long.valueOf(subgroup.getSubgroupId()));
        }
    }

    private final List<PositionsSubgroup> subgroups = new ArrayList<>();
    private final List<Long> subgroupsIds = new ArrayList<>();

    private CompositePositionsSubgroup(@NotNull final String name) {
        this(UniqueIdGenerator.getInstance().getId(name), name);
    }

    private CompositePositionsSubgroup(final long id, @NotNull final String name) {
        // The composite has no orders or transfers of its own; the overrides below build them from
        // its members.
        super(id, 0, name, OrderManagementSystem.UNKNOWN, Collections.emptyList(), Collections.emptyList());
    }

    @Override
    public boolean isComposite(){
        return true;
    }

    public void addSubgroup(PositionsSubgroup subgroup) {
        if (isAddableSubgroup(subgroup)) {
            subgroups.add(subgroup);
            subgroupsIds.add(Long.valueOf(subgroup.getSubgroupId()));
        }
    }

    /**
     * A member must share this composite's name, not be in the list already, and not count as
     * unallocated; duplicates and foreign names are ignored without notice.
     */
    private boolean isAddableSubgroup(PositionsSubgroup subgroup) {
        return getName().equals(subgroup.getName()) &&
                !subgroups.contains(subgroup) &&
                !isUnallocated(subgroup);
    }

    @Override
    public List<PositionsSubgroup> getRealSubgroups() {
        return Collections.unmodifiableList(subgroups);
    }

    public List<Long> getRealIds() {
        return Collections.unmodifiableList(subgroupsIds);
    }
    
    @Override
    public List<Long> getTransfersIds(){
        List<Long> allTransfers = new ArrayList<>();
        for (PositionsSubgroup subgroup : subgroups) {
            allTransfers.addAll(subgroup.getTransfersIds());
        }
        return allTransfers;
    }

    @Override
    public List<Long> getOrdersIds(){
        List<Long> allOrders = new ArrayList<>();
        for (PositionsSubgroup subgroup : subgroups) {
            allOrders.addAll(subgroup.getOrdersIds());
        }
        return allOrders;
    }
}
