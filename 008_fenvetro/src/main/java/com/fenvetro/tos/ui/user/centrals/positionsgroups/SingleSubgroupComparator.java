/*
 * Feeds the base comparator each subgroup's custom order position, read as a property from the
 * context cd. When neither subgroup has a position, it falls back to
 * PositionsSubgroup.CODE_ID_COMPARATOR.
 */
package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.props.PositionsSubgroupProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PositionsSubgroupProperties;

import java.util.Comparator;

public class SingleSubgroupComparator extends BaseSubgroupComparator {
    private final ContextDescriptor cd;

    public SingleSubgroupComparator(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    protected int resolvePosition(PositionsSubgroup subgroup) {
        // The lookup is keyed by a PositionsSubgroupKey built from the subgroup. Whatever value
        // comes back, Integer.MIN_VALUE included, goes straight to the base class, which reads
        // MIN_VALUE as no position.
        return PositionsSubgroupProperties.get(cd, new PositionsSubgroupKey(subgroup), PositionsSubgroupProperty.CUSTOM_ORDER_POSITION);
    }

    @Override
    protected Comparator<PositionsSubgroup> getDefaultComparator() {
        return PositionsSubgroup.CODE_ID_COMPARATOR;
    }
}
