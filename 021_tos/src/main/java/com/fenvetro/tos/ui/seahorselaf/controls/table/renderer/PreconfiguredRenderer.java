/*
 * Abstract table cell renderer that keeps a list of child components registered by subclasses and,
 * when updateUI is called on a look-and-feel change, runs LAFUtil.updateComponentTreeUI on each of
 * them instead of on itself. Subclasses fill and empty the list through the protected methods
 * below.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

public abstract class PreconfiguredRenderer extends JComponent implements TableCellRenderer {

    private final List<Component> registry = new ArrayList<>();

    @Override
    public void updateUI() {
        registry.forEach(LAFUtil::updateComponentTreeUI);
    }

    protected void registerComponents(Component... components) {
        Collections.addAll(registry, components);
    }

    protected void deregisterComponents(Component... components) {
        for (Component component : components) {
            // List.remove drops only the first matching entry, so a component registered twice
            // stays in the list once.
            registry.remove(component);
        }
    }

    protected void deregisterAllComponents() {
        registry.clear();
    }
}
