/*
 * A panel that wraps one SharedConfigItemTable. It stacks the table header as its own row above a
 * scroll pane holding the table, so the header stays fixed while the rows scroll vertically.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class SharedConfigItemTablePanel extends JPanel {
	private final SharedConfigItemTable table;

	public SharedConfigItemTablePanel(ContextDescriptor cd, SharedConfigItemTableModel model) {
		table = UIName.set(new SharedConfigItemTable(cd, model), "SharedConfigItemTablePanel.1");
		initLayout();
	}

	private void initLayout() {
		// Three-pixel left and right insets, no gaps, and components stacked vertically.
		setLayout(new MigLayout("ins 0 3 0 3, gap 0, fill, flowy"));

		// The horizontal scrollbar is disabled, so the columns must fit the panel's width.
		JScrollPane scrollPane = UIName.set(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "SharedConfigItemTablePanel.2");
		add(table.getTableHeader(), "grow, push");
		add(scrollPane, "grow, push");
	}

}
