// Stand-in for the chart engine (com.fenvetro.toschart): a script open in the thinkScript editor.
package com.fenvetro.toschart.ide;

public interface ThinkScriptIdeTab {
    /**
     * Whether the script as edited in the tab is saved.
     */
    boolean isCurrentScriptStateSaved();

    void save();
}
