// Stand-in for the chart engine (com.fenvetro.toschart): a script open in the thinkScript editor.
package com.fenvetro.toschart.ide;

import javax.swing.JComponent;

public interface ThinkScriptIdeTab {
    /**
     * Whether the script as edited in the tab is saved.
     */
    boolean isCurrentScriptStateSaved();

    void save();

    String getScriptId();

    /**
     * The name of the script as the user sees it.
     */
    String getScriptName();

    /**
     * The component the tab shows.
     */
    JComponent getComponent();
}
