/*
 * Holds a second-level group's ordered datapoint records and its scores switch. It also keeps a
 * map from datapoint to record that the mutators that change records update alongside the list.
 * Every mutator calls checkEditable before changing anything, and deepLockEditing locks the group
 * and then each of its records. deepCopy rebuilds the group from copied records through the same
 * setters, and equalsByValue compares content field by field.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Second-level group of phase scores.
 * <p>
 * Each instance of this class contains:
 * <ul>
 *   <li>list of {@link PhaseScoresDatapointRecord datapoint records}</li>
 *   <li>scores enabled/disabled indicator</li>
 * </ul>
 * <p>
 * Can be edited until editing is locked.
 */
public class PhaseScoresSecondLevelGroup extends AbstractPhaseScoresGroup {

    /**
     * The list order is the order used for display moves and for serialization indexes.
     */
    private final List<PhaseScoresDatapointRecord> datapointRecords = new ArrayList<>();
    /**
     * Scores start enabled. The serializer's SCORES_ENABLED node also defaults to true.
     */
    private boolean scoresEnabled = true;
    // lookup of records by their datapoint
    private final Map<PhaseScoresDatapoint, PhaseScoresDatapointRecord> datapointToRecord = new HashMap<>();

    public PhaseScoresSecondLevelGroup(String name, boolean builtIn) {
        super(name, builtIn);
    }

    /**
     * Returns unmodifiable {@link List} of {@link PhaseScoresDatapointRecord datapoint records} in
     * this {@link PhaseScoresSecondLevelGroup second-level group}.
     */
    public List<PhaseScoresDatapointRecord> getDatapointRecords() {
        return Collections.unmodifiableList(datapointRecords);
    }

    public boolean isScoresEnabled() {
        return scoresEnabled;
    }

    public void setScoresEnabled(boolean scoresEnabled) {
        checkEditable();
        this.scoresEnabled = scoresEnabled;
    }

    /**
     * The given list's elements are copied into this group's own list. The map is then rebuilt
     * from them. If two records share a datapoint, the list keeps both, but the map points to the
     * later one.
     */
    public void setDatapointRecords(List<PhaseScoresDatapointRecord> newDatapointRecords) {
        checkEditable();
        datapointRecords.clear();
        datapointRecords.addAll(newDatapointRecords);

        datapointToRecord.clear();
        datapointRecords.forEach(record -> datapointToRecord.put(record.getDatapoint(), record));
    }

    /**
     * The list slot is replaced first, so a record that is not present (indexOf gives -1) throws
     * before the map is touched. remove(key, value) drops the map entry only if it still points to
     * the old record.
     */
    public void replaceDatapointRecord(PhaseScoresDatapointRecord record, PhaseScoresDatapointRecord newRecord) {
        checkEditable();
        datapointRecords.set(datapointRecords.indexOf(record), newRecord);
        datapointToRecord.remove(record.getDatapoint(), record);
        datapointToRecord.put(newRecord.getDatapoint(), newRecord);
    }

    /**
     * The target index counts positions after the removal. For example, with [A,B,C], moving from
     * 0 to 2 gives [B,C] and then [B,C,A]. The map needs no change because the records stay the
     * same.
     */
    public void moveDatapointRecord(int fromIndex, int toIndex) {
        checkEditable();
        datapointRecords.add(toIndex, datapointRecords.remove(fromIndex));
    }

    /**
     * The index must be in range. The removed record's datapoint key is then dropped from the
     * lookup map.
     */
    public void removeDatapointRecord(int index) {
        checkEditable();
        PhaseScoresDatapointRecord removed = datapointRecords.remove(index);
        datapointToRecord.remove(removed.getDatapoint());
    }

    /**
     * Searches the entire {@link #datapointRecords} list and returns the {@link PhaseScoresDatapointRecord} object
     * with the specified datapoint, or {@code null} if it is not found.
     */
    public PhaseScoresDatapointRecord getDatapointRecord(PhaseScoresDatapoint datapoint) {
        // The answer comes from the map in constant time, not from walking the list.
        return datapointToRecord.get(datapoint);
    }

    @Override
    public PhaseScoresSecondLevelGroup deepCopy() {
        // The copy keeps the name and the built-in flag, and each record is deep-copied. Lock
        // state is not carried over, because lockEditing is never called on the copy.
        PhaseScoresSecondLevelGroup copy = new PhaseScoresSecondLevelGroup(getName(), isBuiltIn());
        copy.setDatapointRecords(datapointRecords.stream()
                .map(PhaseScoresDatapointRecord::deepCopy)
                .collect(Collectors.toList()));
        copy.setScoresEnabled(scoresEnabled);
        return copy;
    }

    @Override
    public void deepLockEditing() {
        // The group is locked before its records, so both levels are frozen once this returns.
        lockEditing();
        datapointRecords.forEach(PhaseScoresDatapointRecord::deepLockEditing);
    }

    /**
     * The order of records counts, so [A,B] and [B,A] are not equal. The map is not compared
     * because it is derived from the list. The argument must not be null.
     */
    public boolean equalsByValue(PhaseScoresSecondLevelGroup that) {
        if (!Objects.equals(this.getName(), that.getName())) {
            return false;
        }
        if (this.isBuiltIn() != that.isBuiltIn()) {
            return false;
        }

        if (this.scoresEnabled != that.scoresEnabled) {
            return false;
        }

        if (this.datapointRecords.size() != that.datapointRecords.size()) {
            return false;
        }
        for (int i = 0; i < this.datapointRecords.size(); i++) {
            if (!this.datapointRecords.get(i).equalsByValue(that.datapointRecords.get(i))) {
                return false;
            }
        }

        return true;
    }

}
