/*
 * Holds function records by script name, compared case-insensitively, so "Close" and "close" are
 * one entry. addFunction refuses a name already present with IllegalStateException, while put
 * silently replaces it; getMap returns the live map itself.
 */
package com.fenvetro.tos.thinkscript.functions;

import java.util.Map;
import java.util.TreeMap;

class FunctionCollection implements IFunctionCollection {

    private final Map<String, FunctionRecord> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public void addFunction(FunctionRecord r) {
        if (containsKey(r.getScriptMethodName())) {
            throw new IllegalStateException("Function already defined: " + r);
        }
        put(r.getScriptMethodName(), r);
    }

    @Override
    public boolean containsKey(String scriptMethodName) {
        return map.containsKey(scriptMethodName);
    }

    @Override
    public void put(String scriptMethodName, FunctionRecord r) {
        map.put(scriptMethodName, r);
    }

    @Override
    public Map<String, FunctionRecord> getMap() {
        return map;
    }
}
