package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

/**
 * Interface for all entities which could be displayed in position header column for subgroup entities
 */
public interface SubgroupPositionHeader extends PositionHeaderEntity {
    /**
     * The positions subgroup this header entity stands for.
     */
    PositionsSubgroup getSubgroup();
}
