/*
 * Keeps a working deep copy of a datapoint record apart from a restore point, so edits can be
 * compared, undone and handed out. Save gives the working copy to the result consumer, makes it
 * the new restore point and starts a fresh copy, so the consumer keeps an object the editor stops
 * changing.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresCondition;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;

import java.util.function.Consumer;

class DatapointEditorModel {
    private final Consumer<PhaseScoresDatapointRecord> resultConsumer;
    private PhaseScoresDatapointRecord restorePoint;
    private PhaseScoresDatapointRecord record;
    private boolean saved;

    public DatapointEditorModel(PhaseScoresDatapointRecord originalRecord, Consumer<PhaseScoresDatapointRecord> resultConsumer) {
        this.restorePoint = originalRecord;
        this.resultConsumer = resultConsumer;
        record = restorePoint.deepCopy();
    }

    public PhaseScoresDatapointRecord getRecord() {
        return record;
    }

    public void save() {
        resultConsumer.accept(record);
        restorePoint = record;
        record = restorePoint.deepCopy();
        saved = true;
    }

    public boolean upAndDownConditionsIntersect() {
        if (!record.isArrowUpEnabled() || !record.isArrowDownEnabled()) {
            return false;
        }
        // True only if both arrows are enabled and some up condition intersects some down
        // condition; with either arrow disabled the lists are not compared at all.
        return record.getArrowUpConditions().stream().anyMatch(upCond ->
            record.getArrowDownConditions().stream().anyMatch(upCond::intersects));
    }

    public void restore() {
        record = restorePoint.deepCopy();
    }

    /**
     * Value comparison against the restore point, so editing a value and then setting it back
     * reports no change.
     */
    public boolean isChanged() {
        return !record.equalsByValue(restorePoint);
    }

    public boolean isSaved() {
        return saved;
    }
}
