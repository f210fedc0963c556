/*
 * Shows probability data for each traded expiration of the analysis model's weighted symbol as a
 * table, and also draws expiration markers on a chart. The constructor registers three sources of
 * change: chart model, analysis model and instrument events. All three lead to updateTable, which
 * reloads the table model, reassigns renderers, resizes columns and hides the scroll pane when
 * there are no rows. Column sizing and chart colors depend on the look and feel being set through
 * lookAndFeelUpdated. draw uses getActualExpirationDates to place dotted lines, rotated labels and
 * up/down prices, and exportTo writes the same table model to an Exporter.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.Drawable;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.TableColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableHeaderRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.qsheet.OptionsDropDown;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelListener;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.util.ColorUtil;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class ProbabilityTablePanel extends JPanel implements Drawable, LAFAware, ChartModelListener, Exportable {
	/**
	 * Length in pixels of each dash and of each gap in the expiration lines drawn by draw.
	 */
	private static final int DOTTED_LINE_SEGMENT_LENGTH = 4; // pixels

	/**
	 * Resolved against the current look and feel in lookAndFeelUpdated; colors both the dotted
	 * expiration lines and their rotated date labels.
	 */
	public static final ResourceGetter<Color> DATE_VALUE_LINES_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_131, ColorKey.B_234);
	public static final ResourceGetter<Color> LEGEND_TEXT_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_102, ColorKey.B_203);

	/**
	 * Template whose single %s is filled in draw with the stock volatility formatted as a percent.
	 */
	private static final String VOLATILITY = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityTablePanel.Volatility", "Volatility %s");

	private static final String PROBABILITY_ANALYSIS_DATA_TABLE = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityTablePanel.ProbabilityAnalysisDataTable", "Probability analysis data_table");

	private static final String PROBABILITY_ANALYSIS_FOR = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityTablePanel.ProbabilityAnalysisFor", "Probability analysis for %s");

	private static final String PROBABILITY_ANALYSIS_FOR_FILE_SUFFIX = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityTablePanel.ProbabilityAnalysisForFileSuffix", "ProbabilityAnalysisFor %s");
	/**
	 * Extra pixels added to every preferred column width computed in updateColumnSizes, so the
	 * widest text does not touch the cell edge.
	 */
	public static final int RENDERER_WIDTH_GAP = 7;

	private final ProbabilityAnalysisPanel probabilityAnalysisPanel;
	private final ContextDescriptor cd;
	private final AnalysisModel model;
	private final ProbabilityFunctionProvider functionProvider;
	private final InstrumentAgent instrumentAgent;
	// UI
	private JScrollPane tablesScrollPane;
	private TosNodeTable<ProbabilityTableEntity> dataTable;
	private JTableHeader dataTableHeader;
	private ProbabilityTableModel tableModel;
	/**
	 * dataTableRenderer renders every body cell and is also used to measure column widths;
	 * defaultTableHeaderRenderer is the header renderer for data columns that are not
	 * AM-settlement columns.
	 */
	private final SeahorseDefaultTableCellRenderer dataTableRenderer = UIName.set(new SeahorseDefaultTableCellRenderer(), "ProbabilityTablePanel.2");	private final SeahorseDefaultTableHeaderRenderer defaultTableHeaderRenderer = UIName.set(new SeahorseDefaultTableHeaderRenderer(), "ProbabilityTablePanel.2");
	/**
	 * Header renderer for columns the table model reports as AM-settlement; getHeaderRenderer
	 * chooses between this and the default.
	 */
	private final DataTableHeaderRenderer amSettlementTableHeaderRenderer = UIName.set(new DataTableHeaderRenderer(), "ProbabilityTablePanel.2");

	/**
	 * These colors stay null until lookAndFeelUpdated runs; draw reads them on every paint.
	 */
	private Color dateValuesColor;
	private Color realCurveColor;
	private Color legendTextColor;
	/**
	 * Last look and feel received. updateColumnSizes does nothing while this is null, and
	 * lookAndFeelUpdated compares it by identity to skip repeated calls.
	 */
	private SeahorseLookAndFeel laf;

	public ProbabilityTablePanel(ContextDescriptor cd, AnalysisModel model, ChartModel chartModel, ProbabilityAnalysisPanel probabilityAnalysisPanel) {
		this.cd = cd;
		this.model = model;
		this.probabilityAnalysisPanel = probabilityAnalysisPanel;
		functionProvider = model.getProbabilityFunctionProvider();
		instrumentAgent = new InstrumentAgent(cd);
		chartModel.addChartModelListener(this);

		// The hardReset flag is ignored; every analysis model change rebuilds the table from the
		// traded expirations of the current weighted symbol.
		AnalysisModelListener analysisListener = hardReset ->
			updateTable(instrumentAgent.getTradedExpirationDates(model.getWeightedSymbol()));
		this.model.addAnalysisModelListener(analysisListener);

		// Must run before updateTable, because it creates tableModel, dataTable and
		// tablesScrollPane, which updateTable uses.
		initComponents();
		initLayout();
		updateTable();

		// Only INSTRUMENT_CLASS_UPDATE events refresh the table; all other instrument events are
		// ignored.
		InstrumentListener actionListener = e -> {
			if (e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
				List<ExpirationDate> expDates = instrumentAgent.getTradedExpirationDates(model.getWeightedSymbol());
				updateTable(expDates);
			}
		};
		instrumentAgent.setListener(actionListener);
	}

	private void initComponents() {
		dataTableRenderer.setHorizontalAlignment(SeahorseDefaultTableCellRenderer.RIGHT);
		tableModel = new ProbabilityTableModel(cd, model);

		dataTable = UIName.set(new TosNodeTable<>(cd, null, tableModel), "ProbabilityTablePanel.4");
		// The dark and bright variants both wrap the look and feel's own table scheme and differ
		// from it only by returning a transparent vertical grid color, which hides column
		// separators.
		dataTable.setColorSchemeGetter(new ResourceGetter<TableColorScheme>() {
			@Override
			public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
				return new TableColorSchemeAdapter(laf.getColorScheme().getTableColorScheme()) {
					@Override
					public Color getVGridColor(int i) {
						return ColorUtil.TRANSPARENT_COLOR;
					}
				};
			}

			@Override
			public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
				return new TableColorSchemeAdapter(laf.getColorScheme().getTableColorScheme()) {
					@Override
					public Color getVGridColor(int i) {
						return ColorUtil.TRANSPARENT_COLOR;
					}
				};
			}
		});
		// The table sits inside a plain panel rather than directly in a scroll pane's viewport, so
		// its header is not installed automatically and is added by hand in composeTablesPanel.
		dataTableHeader = dataTable.getTableHeader();

		// Users can neither move nor drag-resize columns; widths come only from updateColumnSizes.
		dataTableHeader.setReorderingAllowed(false);
		dataTableHeader.setResizingAllowed(false);

		tablesScrollPane = composeTablesPanel();
	}

	private void initLayout() {
		setLayout(new MigLayout("ins 0"));
		add(tablesScrollPane, "pushx, left, gapleft 10");
	}

	/**
	 * REMAINDER gives the header and the table a row each, centered. The final glue takes weighty
	 * 1, so it absorbs the extra height and keeps both at the top. Horizontal scrolling is
	 * disabled.
	 */
	private JScrollPane composeTablesPanel() {
		JPanel tablesPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ProbabilityTablePanel.3");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tablesPanel.add(dataTableHeader, gbc);
		tablesPanel.add(dataTable, gbc);
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		tablesPanel.add(Box.createVerticalGlue(), gbc);

		JScrollPane scrollPane = UIName.set(new JScrollPane(tablesPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "ProbabilityTablePanel.1");
		scrollPane.setBorder(null);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		return scrollPane;
	}

	@Override
	public void draw(Graphics g2, Chart chart) {
		Graphics2D g = (Graphics2D) g2;
		String weightedSymbol = model.getWeightedSymbol();
		// Futures and futures-option symbols change how the expiration labels are formatted.
		boolean underlyingIsFuture = SymbolUtil.isFuturesSymbol(weightedSymbol) || SymbolUtil.isFuturesOptionSymbol(weightedSymbol);
		// Only expirations on or after the model's simulation date remain, each paired with its
		// day offset, which is used as the chart x value.
		List<Object[]> expDates = getActualExpirationDates(instrumentAgent.getTradedExpirationDates(weightedSymbol), new Date(model.getDateAsLong()));
		// Example: a chart 100 px high gives 100/4+1 = 26 segments; the loop below draws even
		// indices 0,2,...,24, which makes 13 dashes reaching y=100.
		int segmentCount = chart.getBounds().height / DOTTED_LINE_SEGMENT_LENGTH + 1;
		// Half the font height plus 2, passed as the offset for the rotated label.
		int height = g.getFontMetrics().getHeight() / 2 + 2;
		for (int i = 0; i < expDates.size(); i++) {
			Object[] obj = expDates.get(i);
			int days = (Integer) obj[1];
			int x = chart.translateX(days);
			g.setColor(dateValuesColor);
			for (int j = 0; j < segmentCount; j += 2) {
				int yPos = j * DOTTED_LINE_SEGMENT_LENGTH;
				g.drawLine(x, yPos, x, yPos + DOTTED_LINE_SEGMENT_LENGTH);
			}

			String label = ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(((Date) obj[0]).getTime(), underlyingIsFuture, true);
			int y = chart.getEaselArea().height + 2;
			g.setColor(dateValuesColor);
			// The line's x is shifted 13 px left before the label is drawn rotated by -π/2, so the
			// text runs upward beside the line.
			x -= 13;
			SeahorseDrawing.drawRotatedText(g, label, new Point(x, y), new Point(0, height), -Math.PI / 2);
			g.setColor(realCurveColor);
			ProbabilityType probabilityType = model.getProbabilityControlModel().getProbabilityType();
			// The up and down prices are evaluated at the day offset and rounded to the symbol's
			// price increment. The up label's baseline is 10 px below the curve point, and the
			// down label sits on its point.
			double upPrice = Pricer.round(weightedSymbol, functionProvider.getUpFunction(probabilityType).func(days));
			g.drawString(model.formatPrice(upPrice), chart.translateX(days), chart.translateY(upPrice) + 10);
			double downPrice = Pricer.round(weightedSymbol, functionProvider.getDownFunction(probabilityType).func(days));
			g.drawString(model.formatPrice(downPrice), chart.translateX(days), chart.translateY(downPrice));
		}

		// The legend is drawn at the top-left, with its baseline one font height down from the
		// top.
		String volString = String.format(VOLATILITY, CommonFormatters.formatPercent(model.getStockVolatility()));
		g.setColor(legendTextColor);
		g.drawString(volString, 5, g.getFontMetrics().getHeight());
	}

	/**
	 * Converts each date and the reference date to expiration day ids and subtracts them; negative
	 * offsets are dropped. A null or empty list gives an empty result. Example: simulation day id
	 * 100 with expirations at 95 and 130 gives only {date130, 30}. Each element is {Date,
	 * Integer}, and draw casts to those types.
	 */
	public static List<Object[]> getActualExpirationDates(List<? extends Date> expDates, Date date) {
		List<Object[]> actualExpDates = new ArrayList<>();
		int count = expDates == null ? 0 : expDates.size();
		if (count > 0) {
			int simDays = Instrument.expirationDay(date.getTime()).day_id;
			for (int i = 0; i < count; i++) {
				Date expDate = expDates.get(i);
				int days = Instrument.expirationDay(expDate.getTime()).day_id - simDays;
				if (days >= 0)
					actualExpDates.add(new Object[]{expDate, days});
			}
		}
		return actualExpDates;
	}

	void updateTable() {
		updateTable(instrumentAgent.getTradedExpirationDates(model.getWeightedSymbol()));
	}

	/**
	 * Data is updated first because the column count may change. Column 0 keeps the table's
	 * default header renderer; each later column gets an AM or default header renderer. The scroll
	 * pane is hidden when the model has no rows.
	 */
	private void updateTable(List<ExpirationDate> expDates) {
		tableModel.updateData(expDates);
		if (dataTable.getColumnCount() > 0) {
			TableColumnModel columnModel = dataTable.getColumnModel();
			columnModel.getColumn(0).setCellRenderer(dataTableRenderer);
			for (int i = 1; i < tableModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				column.setHeaderRenderer(getHeaderRenderer(i));
				column.setCellRenderer(dataTableRenderer);
			}
		}

		updateColumnSizes();
		tablesScrollPane.setVisible(tableModel.getRowCount() > 0);
	}

	/**
	 * Column 0 is as wide as its widest rendered row value. Each other column takes the larger of
	 * its name rendered as a body cell and its header rendered with the chosen header renderer, so
	 * the AM icon is included in the width.
	 */
	private void updateColumnSizes() {
		if (dataTable.getColumnCount() > 0 && laf != null) {
			// left column
			TableColumnModel columnModel = dataTable.getColumnModel();
			columnModel.getColumn(0).setPreferredWidth(calculateLeftColumnWidth() + RENDERER_WIDTH_GAP);

			// other columns
			for (int i = 1; i < tableModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				column.setCellRenderer(dataTableRenderer);
				Component component = dataTableRenderer.getTableCellRendererComponent(
					dataTable, tableModel.getColumnName(i), false, false, 0, i);
				int width = (int) component.getPreferredSize().getWidth();

				int headerWidth = calculateHeaderWidth(i);
				column.setPreferredWidth(Math.max(width, headerWidth) + RENDERER_WIDTH_GAP);
			}
		}
	}

	/**
	 * Every row is measured with the shared cell renderer; an empty model gives 0, so column 0
	 * ends up RENDERER_WIDTH_GAP wide.
	 */
	private int calculateLeftColumnWidth() {
		int width = 0;
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			Component component = dataTableRenderer.getTableCellRendererComponent(
				dataTable, tableModel.getValueAt(i, 0), false, false, i, 0);
			width = Math.max(width, (int) component.getPreferredSize().getWidth());
		}
		return width;
	}

	/**
	 * Uses the same renderer choice as updateTable, so the measured width matches what is actually
	 * painted.
	 */
	private int calculateHeaderWidth(int col) {
		TableCellRenderer headerRenderer = getHeaderRenderer(col);
		Component headerComponent = headerRenderer.getTableCellRendererComponent(
			dataTable, tableModel.getHeaderValue(col), false, false, 0, col);
		return (int) headerComponent.getPreferredSize().getWidth();
	}

	private TableCellRenderer getHeaderRenderer(int col) {
		return tableModel.isAmSettlementColumn(col) ? amSettlementTableHeaderRenderer : defaultTableHeaderRenderer;
	}

	@Override
	public void exportTo(Exporter exporter) {
		// The first column is centered and the rest are right-aligned. Every cell value is cast to
		// String, so the table model must return Strings for export to succeed.
		exporter.beginTable(TableStyle.NORMAL, PROBABILITY_ANALYSIS_DATA_TABLE);
		exporter.beginHeader(HeaderStyle.NORMAL);
		final int len = tableModel.getColumnCount();
		for (int i = 0; i < len; i++)
			exporter.addTextColumn(i == 0 ? ColumnStyle.CENTER : ColumnStyle.RIGHT, tableModel.getColumnName(i), ColumnHint.DEFAULT_HINT);
		exporter.endHeader();

		int rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			exporter.beginRow(RowStyle.NORMAL);
			int columnCount = tableModel.getColumnCount();
			for (int j = 0; j < columnCount; j++)
				exporter.addTextCell(CellStyle.NORMAL, (String) tableModel.getValueAt(i, j));
			exporter.endRow();
		}

		exporter.endTable();
	}

	@Override
	public String getTitle() {
		return String.format(PROBABILITY_ANALYSIS_FOR, model.getWeightedSymbol());
	}

	@Override
	public String getFileNameSuffix() {
		return String.format(PROBABILITY_ANALYSIS_FOR_FILE_SUFFIX, model.getWeightedSymbol());
	}

	/**
	 * Reports the current time at each call, not a time tied to the data.
	 */
	@Override
	public long getFileTimestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * Export is offered only while the analysis model has a weighted symbol.
	 */
	@Override
	public boolean canExport() {
		return model.getWeightedSymbol() != null;
	}

	@Override
	public void chartModelChanged() {
		// The table is refreshed before the owning probability analysis panel is told to update.
		updateTable();
		probabilityAnalysisPanel.update();
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		// The identity check skips calls that repeat the same look and feel. On a new one, the
		// three colors are resolved and the column widths recomputed; the first call is also what
		// enables updateColumnSizes.
		if (this.laf != laf) {
			this.laf = laf;
			dateValuesColor = LAFUtil.resolve(laf, DATE_VALUE_LINES_COLOR_GETTER);
			realCurveColor = LAFUtil.resolve(laf, ProbabilityFunctionProvider.REAL_CURVE_COLOR_GETTER);
			legendTextColor = LAFUtil.resolve(laf, LEGEND_TEXT_COLOR_GETTER);

			updateColumnSizes();
		}
	}

	private static class DataTableHeaderRenderer extends SeahorseDefaultTableHeaderRenderer {
		/**
		 * Shows a fixed AM-settlement icon with the text placed before it and a fixed tooltip.
		 */
		public DataTableHeaderRenderer() {
			setHorizontalTextPosition(SwingConstants.LEADING);
			setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.EXPIRATION_AM));
			setToolTipText(OptionsDropDown.AM_SETTLED);
		}

		/**
		 * Left empty so the header value never replaces the fixed icon set in the constructor.
		 */
		@Override
		protected void setIconFromValue(Object value) {
		}
	}
}
