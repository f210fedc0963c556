/*
 * Holds one PanelList that shows a row per filter, and gives subclasses protected methods to
 * append, insert, clear, or remove rows by position. getUiComponent and messageOwner both return
 * that same panel.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractFiltersView {
    private final JPanel panelList = UIName.set(new PanelList(.1f), "FiltersPanel.1");

    public JComponent getUiComponent() {
        return panelList;
    }

    protected void addFilterUI(Component filterUi) {
        panelList.add(filterUi);
    }

    protected void addFilterUI(Component filterUi, int index) {
        panelList.add(filterUi, index);
    }

    protected void removeAllFiltersUI() {
        panelList.removeAll();
    }

    protected void repaint() {
        Util.trueRepaint(panelList);
    }

    protected Component messageOwner() {
        return panelList;
    }

    /**
     * The index is a child position in the panel, so it only matches a filter while rows are added
     * and removed in the same order as the filter list.
     */
    protected void onRemove(int index) {
        panelList.remove(index);
        repaint();
    }
}
