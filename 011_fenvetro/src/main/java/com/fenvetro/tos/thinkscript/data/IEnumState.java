/*
 * Lists the allowed values of an enum property and finds the ordinal of a given value.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;

public interface IEnumState {

    String[] getValuesByPropertyName2(String varName);

    int ordinal(String enumProperty, String valueToCompare, ScriptPublicApi scriptCoreApi);

}
