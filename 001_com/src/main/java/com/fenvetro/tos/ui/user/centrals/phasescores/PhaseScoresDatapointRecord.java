/*
 * Holds the settings for one datapoint: the datapoint itself, separate ordered condition lists for
 * the up and down arrows, a flag that turns each arrow on or off, and a marked flag. Every mutator
 * calls checkEditable before it changes anything, the getters return read-only views, and
 * deepLockEditing locks the record together with its conditions. deepCopy produces a separate
 * copy, and equalsByValue compares two records field by field and then condition by condition.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains multiple {@link PhaseScoresCondition conditions} that will be used for arrow calculation.
 * Also contains {@link PhaseScoresDatapoint} that will be used to retrieve values and
 * controls on which arrows will be displayed.
 */
public class PhaseScoresDatapointRecord extends ProtectedEditableItem {
    /**
     * Required and fixed for the record's lifetime; equalsByValue and toString both depend on it.
     */
    private final PhaseScoresDatapoint datapoint;
    private final List<PhaseScoresCondition> arrowUpConditions = new ArrayList<>();
    private final List<PhaseScoresCondition> arrowDownConditions = new ArrayList<>();

    /**
     * Both arrows start enabled and the record starts unmarked.
     */
    private boolean arrowUpEnabled = true;
    private boolean arrowDownEnabled = true;
    private boolean marked;

    public PhaseScoresDatapointRecord(PhaseScoresDatapoint datapoint) {
        if (datapoint == null) {
            throw new IllegalArgumentException("Datapoint can not be null");
        }
        this.datapoint = datapoint;
    }

    public PhaseScoresDatapoint getDatapoint() {
        return datapoint;
    }

    public boolean isArrowUpEnabled() {
        return arrowUpEnabled;
    }

    public boolean isArrowDownEnabled() {
        return arrowDownEnabled;
    }

    public List<PhaseScoresCondition> getArrowUpConditions() {
        // Read-only view of the live list, so it shows later edits. Changes must go through the
        // set, add and remove methods.
        return Collections.unmodifiableList(arrowUpConditions);
    }

    public List<PhaseScoresCondition> getArrowDownConditions() {
        return Collections.unmodifiableList(arrowDownConditions);
    }

    public boolean isMarked() {
        return marked;
    }

    public void setArrowUpConditions(List<PhaseScoresCondition> newArrowUpConditions) {
        checkEditable();
        arrowUpConditions.clear();
        // The elements are copied into the record's own list, so later changes to the caller's
        // list do not reach it, but the condition objects themselves are shared.
        arrowUpConditions.addAll(newArrowUpConditions);
    }

    public void addArrowUpCondition(PhaseScoresCondition condition) {
        checkEditable();
        arrowUpConditions.add(condition);
    }

    public void removeArrowUpCondition(PhaseScoresCondition condition) {
        checkEditable();
        // Removes the first element equal to the argument, and does nothing if there is none.
        arrowUpConditions.remove(condition);
    }

    public void setArrowDownConditions(List<PhaseScoresCondition> newArrowDownConditions) {
        checkEditable();
        arrowDownConditions.clear();
        arrowDownConditions.addAll(newArrowDownConditions);
    }

    public void addArrowDownCondition(PhaseScoresCondition condition) {
        checkEditable();
        arrowDownConditions.add(condition);
    }

    public void removeArrowDownCondition(PhaseScoresCondition condition) {
        checkEditable();
        arrowDownConditions.remove(condition);
    }

    public void setArrowDownEnabled(boolean arrowDownEnabled) {
        checkEditable();
        this.arrowDownEnabled = arrowDownEnabled;
    }

    public void setArrowUpEnabled(boolean arrowUpEnabled) {
        checkEditable();
        this.arrowUpEnabled = arrowUpEnabled;
    }

    public void setMarked(boolean marked) {
        checkEditable();
        this.marked = marked;
    }

    @Override
    public PhaseScoresDatapointRecord deepCopy() {
        // The copy is filled through the public setters, which call checkEditable on the new
        // record, so this depends on a newly built record being editable. Nothing here locks the
        // copy.
        PhaseScoresDatapointRecord copy = new PhaseScoresDatapointRecord(datapoint);
        copy.setArrowUpEnabled(arrowUpEnabled);
        copy.setArrowDownEnabled(arrowDownEnabled);
        // Each condition is deep-copied, so edits to the copy's conditions leave the original's
        // untouched.
        copy.setArrowUpConditions(arrowUpConditions.stream()
            .map(PhaseScoresCondition::deepCopy)
            .collect(Collectors.toList()));
        copy.setArrowDownConditions(arrowDownConditions.stream()
            .map(PhaseScoresCondition::deepCopy)
            .collect(Collectors.toList()));
        copy.setMarked(marked);
        return copy;
    }

    @Override
    public void deepLockEditing() {
        // The record is locked first, and then every condition in both lists.
        lockEditing();
        arrowUpConditions.forEach(PhaseScoresCondition::deepLockEditing);
        arrowDownConditions.forEach(PhaseScoresCondition::deepLockEditing);
    }

    public boolean equalsByValue(PhaseScoresDatapointRecord that) {
        // that must not be null. Comparing datapoints by identity is enough because each datapoint
        // is one registered instance.
        if (datapoint != that.datapoint)
            return false;
        if (arrowUpEnabled != that.arrowUpEnabled)
            return false;
        if (arrowDownEnabled != that.arrowDownEnabled)
            return false;
        if (marked != that.marked)
            return false;
        if (arrowUpConditions.size() != that.arrowUpConditions.size())
            return false;
        // Conditions are compared in pairs by position, so the same conditions in a different
        // order make the records unequal.
        for (int i = 0; i < arrowUpConditions.size(); i++) {
            if (!arrowUpConditions.get(i).equalsByValue(that.arrowUpConditions.get(i)))
                return false;
        }
        if (arrowDownConditions.size() != that.arrowDownConditions.size())
            return false;
        for (int i = 0; i < arrowDownConditions.size(); i++) {
            if (!arrowDownConditions.get(i).equalsByValue(that.arrowDownConditions.get(i)))
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Example: a record on PhaseScoresDatapoint.PE_RATIO prints as PS_PE_RATIO.
        return datapoint.getCode();
    }
}
