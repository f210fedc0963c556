/*
 * Adapts a closeable tabbed pane to the chart's tabbed-pane interface. On construction it gives
 * the pane the script-IDE tab UI, and it forwards each added tab with its close confirmation and
 * close listener.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.seahorselaf.controls.panel.CloseableTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.thinkscriptide.ThinkScriptIDETabbedPaneUI;
import com.fenvetro.toschart.widgets.TabbedPaneComponent;

import java.awt.Component;
import java.util.function.Supplier;

public class TosChartTabbedPaneComponent implements TabbedPaneComponent {

    private final CloseableTabbedPane tabbedPane;

    public TosChartTabbedPaneComponent(CloseableTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
        // The given pane's UI is replaced on construction, using the look-and-feel taken from that
        // same pane.
        this.tabbedPane.setUI(new ThinkScriptIDETabbedPaneUI(LAFUtil.getCurrent(tabbedPane)));
    }

    public void addTab(final String title, final Component component, Supplier<Boolean> confirmation, final Runnable closeListener) {
        tabbedPane.addCloseableTab(title, component, confirmation, closeListener);
    }

    @Override
    public CloseableTabbedPane getTabbedPane() {
        return tabbedPane;
    }
}
