/*
 * Exposes the plot and def names of one script, and hands out guarded readers for its plots.
 * Lookups only search PLOT holders, so a name listed by definedDefs is still rejected by
 * getDataHolder. Each call builds a new GuardedDataHolder around the same calculator and script.
 * All readers therefore share that script's recalculation and recorded runtime errors.
 */
package com.fenvetro.tos.thinkscript.data.internal;

import com.fenvetro.tos.thinkscript.ScriptHoldersAccessApi;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptHolderSupport;
import com.fenvetro.tos.thinkscript.data.ScriptHolderType;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;

import java.util.Set;

public class ThinkScriptHolderAccessSupport implements ScriptHoldersAccessApi {

    private final ThinkScriptCalculator calculator;
    private final ScriptHolderSupport holderSupport;
    private final ThinkScriptBase thinkScriptBase;

    public ThinkScriptHolderAccessSupport(ThinkScriptCalculator calculator,
                                          ThinkScriptBase thinkScriptBase, ScriptHolderSupport holderSupport) {
        this.calculator = calculator;
        this.holderSupport = holderSupport;
        this.thinkScriptBase = thinkScriptBase;
    }

    @Override
    public Set<String> definedPlots() {
        // Returns the key set of the map that allDataHolders gives for PLOT, so names and readable
        // holders come from the same source.
        return holderSupport.allDataHolders(ScriptHolderType.PLOT).keySet();
    }

    @Override
    public Set<String> definedDefs() {
        return holderSupport.allDataHolders(ScriptHolderType.DEF).keySet();
    }

    @Override
    public INamedDataHolder getDataHolder(String name) {
        IDataHolder holder = holderSupport.getDataHolder(ScriptHolderType.PLOT, name);
        // An unknown name, or the name of a def, throws instead of returning null.
        if (holder == null) {
            throw new IllegalArgumentException("Can't find plot with name [" + name + "]");
        }
        // This reader rethrows argument errors from the data or from the script's recorded error.
        return new GuardedDataHolder(calculator, thinkScriptBase, name, holder);
    }

    @Override
    public INamedDataHolder getDataHolder(String name, double valueForExceptions) {
        IDataHolder holder = holderSupport.getDataHolder(ScriptHolderType.PLOT, name);
        if (holder == null) {
            throw new IllegalArgumentException("Can't find plot with name [" + name + "]");
        }
        // This reader returns valueForExceptions in place of throwing argument errors.
        return new GuardedDataHolder(calculator, thinkScriptBase, name, holder, valueForExceptions);
    }
}
