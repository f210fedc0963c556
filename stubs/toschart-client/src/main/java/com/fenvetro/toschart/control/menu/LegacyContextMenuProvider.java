// Stand-in for the chart engine (com.fenvetro.toschart): the chart's own context menu items.
package com.fenvetro.toschart.control.menu;

import com.fenvetro.toschart.core.ChartContext;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

public class LegacyContextMenuProvider<M, L> implements com.fenvetro.toschart.contextmenu.ContextMenuProvider<M, L> {
    private final ChartContext context;

    public LegacyContextMenuProvider(ChartContext context) {
        this.context = context;
    }

    /**
     * The chart's own items: resetting the zoom.
     */
    @Override
    public List<JMenuItem> getMenuItems(M subgraphModel, MouseEvent event) {
        JMenuItem resetZoom = new JMenuItem("Reset zoom");
        resetZoom.addActionListener(e -> context.getCommands().resetZoom());
        return Collections.singletonList(resetZoom);
    }
}
