// Stand-in for the chart engine (com.fenvetro.toschart): a tabbed pane whose tabs can be closed.
package com.fenvetro.toschart.widgets;

import javax.swing.JTabbedPane;

public interface TabbedPaneComponent {
    JTabbedPane getTabbedPane();
}
