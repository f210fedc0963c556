/*
 * Wraps an ActiveComponentTable in a panel that shows the table header on top and the table below
 * it in a scroll pane that scrolls only vertically, with both stretched to fill the panel.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.ActiveComponentTable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class SharedConfigGenericTablePanel<E> extends JPanel {
    
    public SharedConfigGenericTablePanel(ContextDescriptor cd, ActiveComponentTable<E> table) { 
        initLayout(table);
    }

    private void initLayout(ActiveComponentTable<E> table) {
        // Insets of 0 top and bottom and 3 left and right, no gaps, filling the available space,
        // with components flowing top to bottom.
        setLayout(new MigLayout("ins 0 3 0 3, gap 0, fill, flowy"));

        JScrollPane scrollPane = UIName.set(new JScrollPane(table,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "SharedConfigItemTablePanel.2");

        // The header is its own row of this panel, so it stays visible above the scrolled viewport
        // rather than scrolling with the rows.
        add(table.getTableHeader(), "grow, push");
        add(scrollPane, "grow, push");
    }
}
