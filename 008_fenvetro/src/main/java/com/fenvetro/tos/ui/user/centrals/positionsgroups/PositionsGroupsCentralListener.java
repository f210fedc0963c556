package com.fenvetro.tos.ui.user.centrals.positionsgroups;

/**
 * Encapsulates listener of {@link PositionsGroupsCentral}.
 */
public interface PositionsGroupsCentralListener {
    /**
     * Invoked when the subgroups columns configuration is changed
     */
    void subgroupsColumnsConfigurationChanged();
}
