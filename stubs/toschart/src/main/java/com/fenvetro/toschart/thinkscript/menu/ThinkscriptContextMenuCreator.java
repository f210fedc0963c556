// Stand-in for the chart engine (com.fenvetro.toschart): the thinkScript items of a chart's context menu.
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;

public interface ThinkscriptContextMenuCreator<L> {
    /**
     * The thinkScript items for a click on a chart area.
     */
    List<JMenuItem> createMenuItems(ThinkscriptIndicatorModel subgraphModel, MouseEvent event);
}
