// Stand-in for the chart engine (com.fenvetro.toschart): a split pane whose one side can be
// collapsed.
package com.fenvetro.toschart.widgets;

import javax.swing.JSplitPane;

public interface SplitPaneControl {
    JSplitPane getSplitPane();

    void collapse();

    void expand();
}
