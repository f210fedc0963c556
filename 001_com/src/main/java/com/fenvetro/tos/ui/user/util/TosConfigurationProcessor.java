/*
 * Turns catalogue entries into menu items for either a JMenu or a popup menu. Every item built
 * shares the single ActionListener and enum command given at construction. The base processor
 * decides when items are created; this class only decides what kind of item each entry becomes.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.util.cataloguer.CatalogueEntry;
import com.fenvetro.tos.ui.user.util.cataloguer.JMenuCatalogueProcessor;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TosConfigurationProcessor<T extends Enum<T>> extends JMenuCatalogueProcessor {

    private final ActionListener action;
    private final T command;

    public TosConfigurationProcessor(JMenu menu, ActionListener action, T command) {
        super(menu);
        this.action = action;
        this.command = command;
    }

    public TosConfigurationProcessor(JPopupMenu menu, ActionListener action, T command) {
        super(menu);
        this.action = action;
        this.command = command;
    }

    @Override
    protected JMenuItem createMenuItem(CatalogueEntry e) {
        return UIName.set(new SpecialMenuItem<T>(e.getName(), action, command), "TosConfigurationProcessor.1");
    }
}
