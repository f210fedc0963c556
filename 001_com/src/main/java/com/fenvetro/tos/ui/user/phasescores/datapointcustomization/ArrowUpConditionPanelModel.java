/*
 * Mirrors the arrow-down adapter for the arrow-up fields of the record, letting the same condition
 * panel edit this arrow through the shared editor model. Reads and writes go through
 * model.getRecord() on every call, so they follow the working copy the editor model currently
 * holds.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresCondition;

import java.util.List;

class ArrowUpConditionPanelModel implements ConditionPanelModel {
    private static final String HEADER = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.ArrowUpConditionPanelModel.Header",
        "Arrow up");
    /**
     * Stays the editor model rather than a record reference, since the record is swapped on save
     * and restore and a cached one would point at a discarded copy.
     */
    private final DatapointEditorModel model;

    public ArrowUpConditionPanelModel(DatapointEditorModel model) {
        this.model = model;
    }

    @Override
    public String getHeader() {
        return HEADER;
    }

    @Override
    public List<PhaseScoresCondition> getConditions() {
        return model.getRecord().getArrowUpConditions();
    }

    @Override
    public boolean isArrowEnabled() {
        return model.getRecord().isArrowUpEnabled();
    }

    @Override
    public void setArrowEnabled(boolean enabled) {
        model.getRecord().setArrowUpEnabled(enabled);
    }

    @Override
    public void removeCondition(PhaseScoresCondition condition) {
        model.getRecord().removeArrowUpCondition(condition);
    }

    @Override
    public void addCondition(PhaseScoresCondition condition) {
        model.getRecord().addArrowUpCondition(condition);
    }

    @Override
    public boolean isSaved() {
        return model.isSaved();
    }
}
