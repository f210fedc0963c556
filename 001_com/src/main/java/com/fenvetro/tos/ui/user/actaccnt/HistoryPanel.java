/*
 * Shows an account's net liquidating value and day-trade history in a table backed by a
 * HistoryPanelModel, and keeps the table's column renderers and widths matched to the model's
 * current shape. setData hands a summary to the model, which may rebuild its columns, so
 * setupTable runs again afterwards. lookAndFeelUpdated turns font-size units into pixel widths and
 * reapplies them.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class HistoryPanel extends JPanel implements LAFAware {

	public HistoryPanel(HistoryPanelModel model) {
		super();
		this.model = model;
		setLayout(new BorderLayout());
		leftAlignedRenderer = UIName.set(new SeahorseDefaultTableCellRenderer(), "HistoryPanel.2");
		leftAlignedRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		rightAlignedRenderer = UIName.set(new SeahorseDefaultTableCellRenderer(), "HistoryPanel.3");
		rightAlignedRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		table = (JTable)UIName.set(new CustomTableImpl(model), "HistoryPanel.1");
		table.setRowSelectionAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Applied once here so the first columns get renderers; both widths are still zero because
		// only lookAndFeelUpdated sets them.
		setupTable();
		add(table, BorderLayout.CENTER);
	}

	public void setData(AccountSummary as) {
		if (as != null) {
			model.setData(as);
			// The model fires a structure change after filling its data, and a standard JTable
			// then rebuilds its column model, dropping the renderers and widths set before, so
			// they are reapplied.
			setupTable();
		} else {
			// Clearing fires only a rows-updated event, so the columns stay as they were and need
			// no new setup.
			model.clear();
		}
	}

	/**
	 * Reads the column count on every call because it follows the model: in single-day mode one
	 * name column plus one value column, otherwise up to five value columns.
	 */
	private void setupTable() {
		int firstValueColumn = 0;
		int columnCount = table.getColumnModel().getColumnCount();
		TableColumnModel columnModel = table.getColumnModel();

		// Only in single-day mode is column 0 the row-name column; otherwise the loop starts at 0
		// and every column gets the right-aligned value layout.
		if (model.isSingleDay()) {
			TableColumn column = columnModel.getColumn(0);
			column.setCellRenderer(leftAlignedRenderer);
			column.setPreferredWidth(rownameColumnWidth);
			firstValueColumn = 1;
		}
		for (int i = firstValueColumn; i < columnCount; i++) {
			TableColumn column = columnModel.getColumn(i);
			column.setCellRenderer(rightAlignedRenderer);
			column.setPreferredWidth(valueColumnWidth);
		}
	}

	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		FontSizeResolver sizeResolver = laf.getFontSizeResolver();
		// Widths are given in font-size units so they scale with the look-and-feel: 15 units for
		// the name column and 13 for each value column.
		rownameColumnWidth = sizeResolver.convertFontSizeToPixels(ROWNAME_COLUMN_WIDTH_FS);
		valueColumnWidth = sizeResolver.convertFontSizeToPixels(VALUE_COLUMN_WIDTH_FS);

		setupTable();
	}

	// ------------------------------ private fields -----------------------------

	private static final float	ROWNAME_COLUMN_WIDTH_FS = 15;
	private static final float	VALUE_COLUMN_WIDTH_FS = 13;
	private final HistoryPanelModel	model;
	private final JTable table;
	private final SeahorseDefaultTableCellRenderer leftAlignedRenderer;
	private final SeahorseDefaultTableCellRenderer rightAlignedRenderer;
	private int rownameColumnWidth;
	private int valueColumnWidth;
}
