/*
 * Shows a thinkscript result in a quote table as a high/low graph. getValueAt wraps numeric
 * results in a HighLowGraphValue and passes other results through. The renderer from
 * setupTableColumn and the export path both accept either form.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.renderer.FocusableCellRenderer;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkscriptEntityColumn;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Column for {@link HighLowGraphControl}
 */
public class HighLowGraphColumn extends ThinkscriptEntityColumn {

	@NonNls
	public static final String SCRIPT_NAME = "HighLowGraph";

	public HighLowGraphColumn(ContextDescriptor cd, String name, @NotNull String formulaAndAggregationPeriod, boolean update) {
		super(cd, name, formulaAndAggregationPeriod, 0, update);
		// GUI_NAME is declared below, but as a static field it is initialized when the class
		// loads, so it already holds the localized name here.
		setGuiName(GUI_NAME);
		//noinspection ConstantConditions
		setHeaderValue(GUI_NAME);
	}

	@Override
	public void setupTableColumn(TableColumn column, NodeTable<FullQuoteEntity> table) {
		super.setupTableColumn(column, table);
		// HighLowGraphControl::setValue accepts both wrapped values and plain results, so either
		// kind returned by getValueAt can reach the control.
		TableCellRenderer renderer = new FocusableCellRenderer<>(new HighLowGraphControl(), HighLowGraphControl::setValue);
		column.setCellRenderer(renderer);
	}

	@Override
	public EntityColumn<FullQuoteEntity> getColumnForTable() {
		return new HighLowGraphColumn(cd, columnName, getFormulaAndAggregationPeriod(), false);
	}

	@Override
	public Object getValueAt(ContextDescriptor cd, FullQuoteEntity entity, int guiFlags){
		Object value = super.getValueAt(cd, entity, guiFlags);

		// Only numbers are wrapped; 0.35 keeps degree 0.35 and 1.8 is clamped to 1 by the value's
		// constructor, while any non-numeric result, null included, is returned as it is.
		if (value instanceof Number) {
			double degree = ((Number) value).doubleValue();
			return new HighLowGraphValue(degree);
		}

		return value;
	}

	private static final String GUI_NAME = LocalizerHook.getString_u("userbase.ui.user.columns.thinkscript.highlowgraph.HighLowGraphColumn.GuiName", "High/Low Graph");

	@Override
	public void export(ContextDescriptor cd, FullQuoteEntity entity, int guiFlags, Exporter exporter) {
		// Goes through this class's getValueAt, so export uses the same clamped degree the table
		// shows; with an English default locale, -0.5 exports as -50%.
		Object value = getValueAt(cd, entity, guiFlags);

		if (value instanceof HighLowGraphValue) {
			final String text = HighLowGraphValue.FORMATTER.formatPercents((HighLowGraphValue) value);
			exporter.addTextCell(CellStyle.NORMAL, text);
		} else {
			super.export(cd, entity, guiFlags, exporter);
		}
	}
}
