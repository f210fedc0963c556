/*
 * Adapts the shared editor model to the arrow-down half of a datapoint record, so one condition
 * panel class can edit either arrow. Every method resolves model.getRecord() at the moment it is
 * called, and the saved flag comes from the editor model.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresCondition;

import java.util.List;

class ArrowDownConditionPanelModel implements ConditionPanelModel {
    private static final String HEADER = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.ArrowDownConditionPanelModel.Header",
        "Arrow down");
    /**
     * Holds the editor model and not its record, because save and restore replace the record
     * object; looking it up on each call always reaches the current working copy.
     */
    private final DatapointEditorModel model;

    public ArrowDownConditionPanelModel(DatapointEditorModel model) {
        this.model = model;
    }

    @Override
    public String getHeader() {
        return HEADER;
    }

    @Override
    public List<PhaseScoresCondition> getConditions() {
        return model.getRecord().getArrowDownConditions();
    }

    @Override
    public boolean isArrowEnabled() {
        return model.getRecord().isArrowDownEnabled();
    }

    @Override
    public void setArrowEnabled(boolean enabled) {
        model.getRecord().setArrowDownEnabled(enabled);
    }

    @Override
    public void removeCondition(PhaseScoresCondition condition) {
        model.getRecord().removeArrowDownCondition(condition);
    }

    @Override
    public void addCondition(PhaseScoresCondition condition) {
        model.getRecord().addArrowDownCondition(condition);
    }

    @Override
    public boolean isSaved() {
        return model.isSaved();
    }
}
