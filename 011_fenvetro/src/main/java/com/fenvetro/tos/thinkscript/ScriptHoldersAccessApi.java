/*
 * Looks up a script's defined plot and def names, and its named data holders by name or by id plus
 * a double parameter.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.INamedDataHolder;

import java.util.Set;

public interface ScriptHoldersAccessApi {

    Set<String> definedPlots();

    Set<String> definedDefs();

    INamedDataHolder getDataHolder(String name);

    INamedDataHolder getDataHolder(String id, double magicParameter);
}
