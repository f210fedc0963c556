/*
 * Stores column overrides in two levels: a subgroup key of type T leads to an
 * AcceptorsNamesToColumnsMap, which maps acceptor names to column strings. Inner maps are created
 * only when putColumns first writes for a key. Reads return null when either level is missing.
 * Subclasses decide through getKey how a PositionsSubgroup becomes a key.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps contains overridden list of columns for every acceptor of every subgroup with generic type
 * of key.
 */
public abstract class SubgroupsToColumnsMap<T> extends HashMap<T, AcceptorsNamesToColumnsMap> {

    private static final long serialVersionUID = 7348089684374912731L;

    public AcceptorsNamesToColumnsMap getColumnsForSubgroup(T key) {
        return get(key);
    }

    /**
     * Returns null both when the subgroup has no inner map and when that map has no entry for the
     * acceptor name, so callers cannot tell the two cases apart.
     */
    public String getColumns(T key, String acceptorName) {
        Map<String, String> overridesForSubgroup = getColumnsForSubgroup(key);
        if (overridesForSubgroup == null)
            return null;
        else
            return overridesForSubgroup.get(acceptorName);
    }

    public String putColumns(T key, PositionAcceptor acceptor, String columns) {
        AcceptorsNamesToColumnsMap columnsMap = getColumnsForSubgroup(key);
        if (columnsMap == null) {
            // The new inner map is registered under the key before delegating, so the override is
            // kept in this map; the result comes straight from the inner map's putColumns.
            columnsMap = new AcceptorsNamesToColumnsMap();
            put(key, columnsMap);
        }

        return columnsMap.putColumns(acceptor, columns);
    }

    public AcceptorsNamesToColumnsMap putColumnsForSubgroup(T key, AcceptorsNamesToColumnsMap columnsMap) {
        return put(key, columnsMap);
    }

    /**
     * Doesn't remove the key from the map even if the list of subgroup's overrides becomes empty.
     */
    public String removeColumns(T key, PositionAcceptor acceptor) {
        AcceptorsNamesToColumnsMap columnsMap = getColumnsForSubgroup(key);
        if (columnsMap == null)
            return null;
        else {
            return columnsMap.removeColumns(acceptor);
        }
    }

    public AcceptorsNamesToColumnsMap removeAllOverridesOfSubgroup(T key) {
        return remove(key);
    }

    /**
     * Checks every key and collects only those whose inner map actually dropped a value for this
     * acceptor, so callers learn which subgroups changed; an empty set means nothing was removed.
     */
    public Set<T> removeAcceptorColumnsFromAllSubgroups(PositionAcceptor acceptor) {
        Set<T> dirty = new HashSet<>();
        for (T key : keySet()) {
            AcceptorsNamesToColumnsMap overrides = getColumnsForSubgroup(key);
            if (overrides.removeColumns(acceptor) != null)
                dirty.add(key);
        }
        return dirty;
    }

    protected abstract T getKey(PositionsSubgroup positionsSubgroup);
}
