// Stand-in for the chart engine (com.fenvetro.toschart): no thinkScript items in a chart's context menu.
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

public class StubThinkscriptContextMenuCreator<L> implements ThinkscriptContextMenuCreator<L> {
    @Override
    public List<JMenuItem> createMenuItems(ThinkscriptIndicatorModel subgraphModel, MouseEvent event) {
        return Collections.emptyList();
    }
}
