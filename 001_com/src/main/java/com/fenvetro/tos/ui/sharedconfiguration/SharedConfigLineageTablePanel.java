/*
 * Panel that shows a lineage table in a vertical scroll pane, with its header as a separate
 * component above it, and hooks a mouse listener to the table to track the row under the pointer.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class SharedConfigLineageTablePanel extends JPanel {

    private final SharedConfigLineageTable table;

    public SharedConfigLineageTablePanel(ContextDescriptor cd, SharedConfigLineageTableModel model) {
        this.table = UIName.set(new SharedConfigLineageTable(cd, model),
                "SharedConfigItemTablePanel.1");
        SharedConfigLineageTableMouseListener listener =
                new SharedConfigLineageTableMouseListener(this.table);
        // The same listener is registered twice because mouseMoved is delivered to motion
        // listeners and mouseEntered and mouseExited to mouse listeners.
        this.table.addMouseListener(listener);
        this.table.addMouseMotionListener(listener);
        initLayout();
    }
    
    private void initLayout() {
        // flowy stacks components vertically; fill and the zero gap let the header and scroll pane
        // share the full width.
        setLayout(new MigLayout("ins 0 3 0 3, gap 0, fill, flowy"));
        JScrollPane scrollPane = UIName.set(new JScrollPane(this.table,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                "SharedConfigItemTablePanel.2");
        // The header is added to the panel itself as its own component, above the scroll pane in
        // the vertical flow.
        add(table.getTableHeader(), "grow, push");
        add(scrollPane, "grow, push");
    }
}
