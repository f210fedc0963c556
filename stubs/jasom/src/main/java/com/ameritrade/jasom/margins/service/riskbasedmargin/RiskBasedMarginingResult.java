// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.riskbasedmargin;

import java.io.Serializable;

/**
 * Risk-based (portfolio) margin of an account: the groups under sticky strike and sticky delta
 * volatility, and the one that governs (the larger requirement).
 */
public class RiskBasedMarginingResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final RBHGroup stickyStrikeGroup;
    private final RBHGroup stickyDeltaGroup;

    public RiskBasedMarginingResult(RBHGroup stickyStrikeGroup, RBHGroup stickyDeltaGroup) {
        this.stickyStrikeGroup = stickyStrikeGroup;
        this.stickyDeltaGroup = stickyDeltaGroup;
    }

    public RBHGroup getStickyStrikeGroup() {
        return stickyStrikeGroup;
    }

    public RBHGroup getStickyDeltaGroup() {
        return stickyDeltaGroup;
    }

    public RBHGroup getEffectiveGroup() {
        if (stickyDeltaGroup == null)
            return stickyStrikeGroup;
        if (stickyStrikeGroup == null)
            return stickyDeltaGroup;
        return stickyDeltaGroup.getRequirement() > stickyStrikeGroup.getRequirement() ? stickyDeltaGroup : stickyStrikeGroup;
    }

    public double getRequirement() {
        RBHGroup group = getEffectiveGroup();
        return group == null ? 0 : group.getRequirement();
    }
}
