/*
 * Connects one phase-scores view to a shared PhaseScoresCentral. It keeps the view's symbol and
 * current top-level group, forwards group and record edits and value lookups to the central, and
 * relays the central's callbacks to its own listeners. Public setters notify the central first and
 * then the listeners, and do nothing when the new value equals the old one. Every public method
 * that reaches the central first checks that the inherited central field is set. If it is not, the
 * method does nothing or returns false, an empty list or PhaseScoresValue.EMPTY.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class PhaseScoresAgent extends BaseAgent<PhaseScoresCentral> {

    /**
     * A plain list, so a listener added twice is notified twice. Adding or removing a listener
     * from inside a callback during forEach makes ArrayList throw ConcurrentModificationException.
     */
    private final Collection<PhaseScoresAgentListener> listeners = new ArrayList<>();
    private String symbol;
    /**
     * Its second-level groups determine the datapoint set returned by getDatapoints.
     */
    private PhaseScoresTopLevelGroup currentTopLevelGroup;

    public PhaseScoresAgent(ContextDescriptor cd) {
        super(cd, PhaseScoresCentral.KEY);
        // Only the constructor calls checkEventDispatchThread; the other methods make no thread
        // check.
        Utils.checkEventDispatchThread();
    }

    public void addListener(PhaseScoresAgentListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PhaseScoresAgentListener listener) {
        listeners.remove(listener);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        // Objects.equals treats two nulls as equal, so setting null twice, or the same symbol
        // again, sends no notification.
        if (Objects.equals(this.symbol, symbol)) {
            return;
        }
        this.symbol = symbol;
        // The central is told before the listeners, so a listener reacting to symbolChanged runs
        // after the central's onAgentSymbolUpdated has returned.
        if (central != null) {
            central.onAgentSymbolUpdated(this);
        }
        listeners.forEach(listener -> listener.symbolChanged(symbol));
    }

    public void setCurrentTopLevelGroup(PhaseScoresTopLevelGroup currentTopLevelGroup) {
        if (Objects.equals(this.currentTopLevelGroup, currentTopLevelGroup)) {
            return;
        }
        this.currentTopLevelGroup = currentTopLevelGroup;
        // Changing the group changes what getDatapoints returns, so the central is told this
        // agent's datapoints were updated.
        if (central != null) {
            central.onAgentDatapointsUpdated(this);
        }
        listeners.forEach(listener -> listener.currentTopLevelGroupChanged(currentTopLevelGroup));
    }

    public List<PhaseScoresTopLevelGroup> getTopLevelGroups() {
        return central != null ? central.getTopLevelGroups() : Collections.emptyList();
    }

    public PhaseScoresTopLevelGroup getCurrentTopLevelGroup() {
        return currentTopLevelGroup;
    }

    public void addTopLevelGroup(PhaseScoresTopLevelGroup group) {
        if (central != null) {
            central.addTopLevelGroup(group);
        }
    }

    public void removeTopLevelGroup(PhaseScoresTopLevelGroup group) {
        if (central != null) {
            central.removeTopLevelGroup(group);
        }
    }

    public void editTopLevelGroup(PhaseScoresTopLevelGroup group, PhaseScoresTopLevelGroup newValue) {
        if (central != null) {
            central.editTopLevelGroup(group, newValue);
        }
    }

    public void editSecondLevelGroup(PhaseScoresSecondLevelGroup group, PhaseScoresSecondLevelGroup newValue) {
        if (central != null) {
            central.editSecondLevelGroup(group, newValue);
        }
    }

    public void editDatapointRecord(PhaseScoresDatapointRecord record, PhaseScoresDatapointRecord newValue) {
        if (central != null) {
            central.editDatapointRecord(record, newValue);
        }
    }

    public void resetTopLevelGroupToDefault(PhaseScoresTopLevelGroup group) {
        if (central != null) {
            central.resetTopLevelGroupToDefault(group);
        }
    }

    public void saveTopLevelGroupAs(PhaseScoresTopLevelGroup group, String name) {
        if (central != null) {
            central.saveTopLevelGroupAs(group, name);
        }
    }

    public boolean canResetTopLevelGroupToDefault(PhaseScoresTopLevelGroup group) {
        return central != null && central.canResetTopLevelGroupToDefault(group);
    }

    public PhaseScoresValue getValue(PhaseScoresDatapointRecord datapointRecord) {
        // Values are looked up for the current symbol, which is still null if setSymbol was never
        // called.
        return central != null ? central.getValue(symbol, datapointRecord) : PhaseScoresValue.EMPTY;
    }

    public PhaseScoresValue getValue(PhaseScoresSecondLevelGroup group) {
        return central != null ? central.getValue(symbol, group) : PhaseScoresValue.EMPTY;
    }

    Set<PhaseScoresDatapoint> getDatapoints() {
        if (currentTopLevelGroup == null) {
            return Collections.emptySet();
        }
        // Flattens every record of every second-level group into a Set. A datapoint used by two
        // records, for example in two groups, appears once, as judged by PhaseScoresDatapoint's
        // equals and hashCode.
        return currentTopLevelGroup.getSecondLevelGroups().stream()
                .map(PhaseScoresSecondLevelGroup::getDatapointRecords)
                .flatMap(Collection::stream)
                .map(PhaseScoresDatapointRecord::getDatapoint)
                .collect(Collectors.toSet());
    }

    void onDatapointRecordScoreUpdated(PhaseScoresDatapointRecord datapointRecord, PhaseScoresValue value) {
        listeners.forEach(listener -> listener.datapointRecordScoreUpdated(datapointRecord, value));
    }

    void onSecondLevelGroupScoreUpdated(PhaseScoresSecondLevelGroup group, PhaseScoresValue value) {
        listeners.forEach(listener -> listener.secondLevelGroupScoreUpdated(group, value));
    }

    void onTopLevelGroupListChanged(List<PhaseScoresTopLevelGroup> groups) {
        listeners.forEach(listener -> listener.topLevelGroupListChanged(groups));
    }

    void onTopLevelGroupEdited(
            PhaseScoresTopLevelGroup group, PhaseScoresTopLevelGroup newValue) {
        // Listeners hear of the edit first, and then the central is told this agent's datapoints
        // were updated. The two callbacks below use the same order.
        listeners.forEach(listener -> listener.topLevelGroupEdited(group, newValue));
        central.onAgentDatapointsUpdated(this);
    }

    void onSecondLevelGroupEdited(
            PhaseScoresSecondLevelGroup group, PhaseScoresSecondLevelGroup newValue) {
        listeners.forEach(listener -> listener.secondLevelGroupEdited(group, newValue));
        central.onAgentDatapointsUpdated(this);
    }

    void onDatapointRecordEdited(
            PhaseScoresDatapointRecord record, PhaseScoresDatapointRecord newValue) {
        listeners.forEach(listener -> listener.datapointRecordEdited(record, newValue));
        central.onAgentDatapointsUpdated(this);
    }

}
