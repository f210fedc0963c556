/*
 * Carries phase score groups, with an optional symbol, between callers and the serializer. The
 * constructors differ only in how the list is formed and whether a symbol is given.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import java.util.Collections;
import java.util.List;

public class PhaseScoresSerializedData {

    private final String symbol;
    private final List<PhaseScoresTopLevelGroup> groups;

    // one group
    public PhaseScoresSerializedData(String symbol, PhaseScoresTopLevelGroup group) {
        this(symbol, Collections.singletonList(group));
    }

    // several groups
    public PhaseScoresSerializedData(List<PhaseScoresTopLevelGroup> groups) {
        // Used when no symbol applies; the symbol is stored as null.
        this(null, groups);
    }

    // base constructor
    public PhaseScoresSerializedData(String symbol, List<PhaseScoresTopLevelGroup> groups) {
        this.symbol = symbol;
        this.groups = groups;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<PhaseScoresTopLevelGroup> getGroups() {
        return groups;
    }

    /**
     * Returns the only group when there is exactly one. An empty list or a list of two groups
     * gives null.
     */
    public PhaseScoresTopLevelGroup getGroup() {
        return groups.size() == 1 ? groups.get(0) : null;
    }

}
