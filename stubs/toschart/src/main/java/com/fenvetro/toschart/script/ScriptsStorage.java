// Stand-in for the chart engine (com.fenvetro.toschart): the scripts a chart can use.
package com.fenvetro.toschart.script;

public interface ScriptsStorage {
    /**
     * Whether a script of the name exists.
     */
    boolean containsName(String name);
}
