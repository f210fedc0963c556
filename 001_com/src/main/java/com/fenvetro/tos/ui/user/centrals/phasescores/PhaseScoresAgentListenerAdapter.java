/*
 * Implements every PhaseScoresAgentListener method with an empty body, so a listener can extend
 * this class and override only the callbacks it needs.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import java.util.List;

public class PhaseScoresAgentListenerAdapter implements PhaseScoresAgentListener {

    @Override
    public void datapointRecordScoreUpdated(PhaseScoresDatapointRecord datapointRecord,
                                            PhaseScoresValue value) {

    }

    @Override
    public void secondLevelGroupScoreUpdated(PhaseScoresSecondLevelGroup group,
                                             PhaseScoresValue newValue) {

    }

    @Override
    public void topLevelGroupListChanged(List<PhaseScoresTopLevelGroup> groups) {

    }

    @Override
    public void topLevelGroupEdited(PhaseScoresTopLevelGroup group, PhaseScoresTopLevelGroup newValue) {

    }

    @Override
    public void secondLevelGroupEdited(PhaseScoresSecondLevelGroup group, PhaseScoresSecondLevelGroup newValue) {

    }

    @Override
    public void datapointRecordEdited(PhaseScoresDatapointRecord datapointRecord,
                                      PhaseScoresDatapointRecord newValue) {

    }

    /**
     * Empty like the others. A subclass that only cares about symbol changes overrides just this
     * method and passes an instance to PhaseScoresAgent.addListener.
     */
    @Override
    public void symbolChanged(String symbol) {

    }

    @Override
    public void currentTopLevelGroupChanged(PhaseScoresTopLevelGroup group) {

    }
}
