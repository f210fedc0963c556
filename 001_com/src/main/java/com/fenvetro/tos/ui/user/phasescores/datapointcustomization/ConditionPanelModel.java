/*
 * Contract through which the condition panel edits one arrow's conditions and enabled flag without
 * knowing which arrow it is; isSaved lets it ignore edits after a save.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresCondition;

import java.util.List;

interface ConditionPanelModel {
    String getHeader();
    List<PhaseScoresCondition> getConditions();
    boolean isArrowEnabled();
    void setArrowEnabled(boolean enabled);

    void removeCondition(PhaseScoresCondition condition);
    void addCondition(PhaseScoresCondition condition);

    boolean isSaved();
}
