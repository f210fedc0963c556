/*
 * Exposes a collapsible split pane to the chart as a SplitPaneControl: the pane returns itself as
 * the split pane, and collapse and expand map to setCollapsed(true) and setCollapsed(false).
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.splitpane.FatSplitPane;
import com.fenvetro.toschart.widgets.SplitPaneControl;

public class TosChartFatSplitPane extends FatSplitPane implements SplitPaneControl {

    public TosChartFatSplitPane(final FatSplitPane.CollapseTo collapse) {
        super(collapse);
    }

    @Override
    public FatSplitPane getSplitPane() {
        return this;
    }

    @Override
    public void collapse() {
        setCollapsed(true);
    }

    @Override
    public void expand() {
        setCollapsed(false);
    }
}
