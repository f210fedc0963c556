/*
 * Registry contract for FunctionRecord entries, by the record itself or under an explicit string
 * key.
 */
package com.fenvetro.tos.thinkscript.functions;

import java.util.Map;

public interface IFunctionCollection {
    public void addFunction(FunctionRecord func);
    public boolean containsKey(String key);
    public void put(String key, FunctionRecord func);

    public Map<String, FunctionRecord> getMap();
}
