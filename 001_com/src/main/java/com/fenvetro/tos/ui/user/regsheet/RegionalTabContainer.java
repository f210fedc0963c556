/*
 * Keeps an ordered list of at most ten symbols and a map from each symbol to its RegionalTabPanel.
 * The panels appear as left-side tabs, with Remove and Remove all buttons below. Every change
 * edits the list and then calls rebuildTabs. rebuildTabs adds tabs again in list order, reuses
 * existing panels, creates missing ones, shuts down panels whose symbol has left the list, and
 * selects the last tab.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RegionalTabContainer extends JPanel {
    private final static int MAX_COUNT = 10;
    private static final String REMOVE =
            LocalizerHook.getString_u("userbase.regsheet.RegionalTabContainer.Remove", "Remove" );
    private static final String REMOVE_ALL =
            LocalizerHook.getString_u("userbase.regsheet.RegionalTabContainer.RemoveAll", "Remove all" );

    private final ContextDescriptor cd;
    private JTabbedPane pane;
    private JButton remove_button, remove_all_button;
    /**
     * Keys are symbol strings and values are RegionalTabPanel. The list order is the tab order,
     * with the oldest symbol first.
     */
    private final HashMap symbol_to_tab = new HashMap();
    private final ArrayList symbol_list = new ArrayList();

    public RegionalTabContainer(ContextDescriptor cd) {
        this.cd = cd;
        initControls();
    }

    void exportTo(Exporter exporter) {
        for (final RegionalTabPanel regional_panel : (Iterable<RegionalTabPanel>) symbol_to_tab.values()) {
            regional_panel.exportTo(exporter);
        }
    }

    boolean isHaveDataForExport() {
        return symbol_to_tab.size() > 0;
    }

    public void addSymbols(Collection symbols) {
        for (Object o1 : symbols) {
            String symbol = (String) o1;
            // Removing before adding moves a repeated symbol to the end instead of duplicating it;
            // for example, adding A to [A, B, C] gives [B, C, A].
            symbol_list.remove(symbol);
            symbol_list.add(symbol);
        }
        // Drops the oldest symbols from the front; with ten symbols listed, adding two new ones
        // removes the first two.
        while (symbol_list.size() > MAX_COUNT)
            symbol_list.remove(0);
        rebuildTabs();
    }

    public void removeSymbols(Collection symbols) {
        symbol_list.removeAll(symbols);
        rebuildTabs();
    }

    private void initControls() {
        pane = UIName.set(new JTabbedPane(JTabbedPane.LEFT), "RegionalTabContainer.3");

        remove_button = UIName.set(new JButton(REMOVE), "RegionalTabContainer.1");
        remove_button.addActionListener(ae -> {
            ArrayList symbols = new ArrayList();
            int sel_item = pane.getSelectedIndex();
            // getSelectedIndex returns -1 when no tab exists, so the button does nothing then.
            if (sel_item == -1) {
                return;
            }
            symbols.add(((RegionalTabPanel)pane.getComponentAt(sel_item)).getSymbol());
            removeSymbols(symbols);
        });

        remove_all_button = UIName.set(new JButton(REMOVE_ALL), "RegionalTabContainer.2");
        remove_all_button.addActionListener(ae -> {
            ArrayList symbols = new ArrayList();
            Component[] c = pane.getComponents();
            // Collects every tab's symbol. The casts hold because rebuildTabs only ever adds
            // RegionalTabPanel components, and the order does not matter for removeAll.
            for (int i = c.length - 1; i >= 0; i--) {
                symbols.add(((RegionalTabPanel) c[i]).getSymbol());
            }
            removeSymbols(symbols);
        });

        JPanel bpanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.RIGHT)), "RegionalTabContainer.5");
        bpanel.add(remove_button);
        bpanel.add(remove_all_button);

        setLayout(new BorderLayout());
        add(pane, BorderLayout.CENTER);
        add(bpanel, BorderLayout.SOUTH);

    }

    public JTabbedPane getTabbedPane() {
        return pane;
    }

    public void rebuildTabs() {
        HashSet<String> retained = new HashSet<>();
        String symbol;
        // All tabs are detached and added back, so the tab order always matches symbol_list.
        pane.removeAll();
        RegionalTabPanel tab_pane = null;
        for (Object anSymbol_list : symbol_list) {
            symbol = (String) anSymbol_list;
            tab_pane = (RegionalTabPanel) symbol_to_tab.get(symbol);
            if (tab_pane == null) {
                // Each new panel gets its own child descriptor and a reference back to this
                // container.
                tab_pane = UIName.set(new RegionalTabPanel(new ContextDescriptor(cd), symbol, this),
                                                                               "RegionalTabContainer.4");
            }
            pane.add(tab_pane.getDescription(), tab_pane);
            symbol_to_tab.put(symbol, tab_pane);
            retained.add(symbol);
        }

        // Stale panels are found only after the retained ones are added back, so a panel still in
        // the list is never shut down.
        HashSet to_remove = new HashSet(symbol_to_tab.keySet());
        to_remove.removeAll(retained);
        for (Iterator it = to_remove.iterator(); it.hasNext(); ) {
            symbol = (String) it.next();
            ((RegionalTabPanel)symbol_to_tab.remove(symbol)).shutdown();
        }

        // The last symbol in the list is the most recently added one, so its tab gets selected.
        // tab_pane is null only when the list is empty.
        if (tab_pane != null) {
            pane.setSelectedComponent(tab_pane);
        }
        // Makes sure the selected panel is visible, in case a reused panel is still hidden from
        // its earlier time as an unselected tab.
        if (pane.getSelectedComponent() != null &&
            !pane.getSelectedComponent().isVisible()) {
            pane.getSelectedComponent().setVisible(true);
        }
    }
}
