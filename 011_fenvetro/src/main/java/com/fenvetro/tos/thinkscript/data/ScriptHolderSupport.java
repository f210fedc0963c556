/*
 * Registers a script's plot and def data holders under names that ignore letter case and returns
 * them by kind. Names are lower-cased on both registration and lookup, so "Close" and "close"
 * refer to the same entry, and a later registration replaces the earlier one.
 */
package com.fenvetro.tos.thinkscript.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScriptHolderSupport {
    private final Map<String, IDataHolder> plots = new HashMap<>();
    private final Map<String, IDataHolder> defs = new HashMap<>();


    public void registerPlot(String name, IDataHolder dataHolder) {
        this.plots.put(name.toLowerCase(), dataHolder);
    }

    public void registerDef(String name, IDataHolder def) {
        this.defs.put(name.toLowerCase(), def);
    }

    /**
     * Returns a read-only view, so later registrations show through but callers cannot modify the
     * map.
     */
    public Map<String, IDataHolder> allDataHolders(ScriptHolderType type) {
        switch (type) {
            case PLOT:
                return Collections.unmodifiableMap(plots);
            case DEF:
                return Collections.unmodifiableMap(defs);
            default:
                throw new IllegalArgumentException("Can't process type " + type);
        }
    }

    public IDataHolder getDataHolder(ScriptHolderType type, String name) {
        switch (type) {
            case PLOT:
                // Unknown names return null; a null name throws NullPointerException from
                // toLowerCase.
                return plots.get(name.toLowerCase());
            case DEF:
                return defs.get(name.toLowerCase());
            default:
                throw new IllegalArgumentException("Can't process type " + type);
        }
    }
}
