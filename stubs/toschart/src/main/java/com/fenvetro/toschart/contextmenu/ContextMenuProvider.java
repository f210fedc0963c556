// Stand-in for the chart engine (com.fenvetro.toschart): adds items to the context menu of a chart
// area.
package com.fenvetro.toschart.contextmenu;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public interface ContextMenuProvider<M, L> {
    /**
     * The items for a click on the chart area, empty when it has none.
     */
    default List<JMenuItem> getMenuItems(M subgraphModel, MouseEvent event) {
        return Collections.emptyList();
    }
}
