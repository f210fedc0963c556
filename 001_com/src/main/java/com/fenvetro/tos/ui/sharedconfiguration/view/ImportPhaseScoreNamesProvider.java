package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;

import java.util.List;

/**
 * Import names for phase scores groups, checked against the agent's top-level groups.
 */
public class ImportPhaseScoreNamesProvider extends ImportDefaultNamesProvider {
    
    private final PhaseScoresAgent agent;

    /**
     * Creates a ImportPhaseScoreNamesProvider instance.
     * @param cd the context descriptor
     * @param lineages the library of shared configuration lineages
     * @param cfgItem the configuration item that is being imported
     */
    ImportPhaseScoreNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
        super(cd, lineages, cfgItem);
        // Each provider gets its own agent for this context.
        this.agent = new PhaseScoresAgent(cd);
    }

    /**
     * @return true
     */
    @Override
    public boolean isNameable() {
        return true;
    }
    
    /**
     * Returns whether the provided name with phase scores configuration group overrides an existing phase scores configuration group.
     *
     * @param name the name of the phase scores configuration to check
     * @return true if the provided name overrides an existing phase scores configuration group, otherwise false
     */
    @Override
    public boolean checkForNameOverrideConflict(String name) {
        // Exact, case-sensitive match against each top-level group name, re-read on every call. A
        // group with a null name throws here.
        return agent.getTopLevelGroups().stream().anyMatch(g -> g.getName().equals(name));
    }
    
    /**
     * Fills the given target list with names of existing phase scores configuration groups.
     *
     * @param targetList the list to populate with names of existing phase scores configuration groups
     */
    @Override
    protected void fillOverwriteTargets(List<SharedConfigNameTarget> targetList) {
        List<PhaseScoresTopLevelGroup> phaseScores = agent.getTopLevelGroups();
        for (PhaseScoresTopLevelGroup phaseScore : phaseScores) {
            // Only top-level groups become overwrite targets, in the order the agent returns them.
            targetList.add(new SharedConfigNameTarget(phaseScore.getName(), false, null));
        }
    }
}
