/*
 * Callbacks a PhaseScoresAgent sends to its listeners: score updates for records and second-level
 * groups, changes to the top-level group list, edits given as old and new values, and changes of
 * symbol or current group.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import java.util.List;

public interface PhaseScoresAgentListener {
    void datapointRecordScoreUpdated(PhaseScoresDatapointRecord datapointRecord,
                                     PhaseScoresValue value);

    void secondLevelGroupScoreUpdated(PhaseScoresSecondLevelGroup group,
                                      PhaseScoresValue newValue);

    void topLevelGroupListChanged(List<PhaseScoresTopLevelGroup> groups);

    /**
     * Each edit callback passes the old object first and its replacement second.
     */
    void topLevelGroupEdited(PhaseScoresTopLevelGroup group,
                             PhaseScoresTopLevelGroup newValue);

    void secondLevelGroupEdited(PhaseScoresSecondLevelGroup group,
                                PhaseScoresSecondLevelGroup newValue);

    void datapointRecordEdited(PhaseScoresDatapointRecord datapointRecord,
                               PhaseScoresDatapointRecord newValue);

    void symbolChanged(String symbol);

    void currentTopLevelGroupChanged(PhaseScoresTopLevelGroup group);
}
