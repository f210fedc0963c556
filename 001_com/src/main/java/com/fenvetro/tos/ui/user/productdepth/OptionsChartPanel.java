/*
 * Plots one value per strike, such as implied volatility by default, for every option series
 * selected in the shared model, either as connected lines or, for scatter columns, as small boxes.
 * Model events, symbol changes and value-parameter changes all lead to update(), which rebuilds
 * the graphics, graphicPoints and graphicOptionSeries arrays and the strike and value extremes,
 * shows either the chart card or the no-data card, and resets the axis range. draw(), the tooltip
 * and the nested StrikeGridAxis read those same arrays. Dragging a rectangle that holds at least
 * two points zooms in, and clicking the zoom-out icon or changing the symbol restores the
 * automatic range.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.GridAxis;
import com.fenvetro.tos.chart.GridPoint;
import com.fenvetro.tos.chart.Range;
import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.simeditor.chart.AbstractChartPanel;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

/**
 * A panel follows only one of the model's two value parameters, chosen by isUpper, and reacts to
 * the model's events as well as to the context's symbol property.
 */
class OptionsChartPanel extends AbstractChartPanel implements PropertyListener, AbstractOptionsChartModel.Listener {
	private static final String NO_DATA = LocalizerHook.getString_u("userbase.productdepth.OptionsChartPanel.NoData",
			"No data");
	private static final String ZOOM_OUT = LocalizerHook.getString_u("userbase.productdepth.OptionsChartPanel.ZoomOut",
			"Zoom out");
	/**
	 * The %s is filled with the formatted sum of every plotted scatter value.
	 */
	private static final String TOTAL = LocalizerHook.getString_u("userbase.productdepth.OptionsChartPanel.Total",
			"total = %s ");

	private static final String CALL = LocalizerHook.getString_u("userbase.productdepth.OptionsChartPanel.Call",
			"Call");
	private static final String PUT = LocalizerHook.getString_u("userbase.productdepth.OptionsChartPanel.Put",
			"Put");
	private static final String OTM = LocalizerHook.getString_u("userbase.productdepth.OptionsChartPanel.Otm",
			"OTM");
	private static final String AVERAGE = LocalizerHook.getString_u("userbase.productdepth.OptionsChartPanel.Average",
			"Average");

	private static final String STRIKE_PRICE = LocalizerHook.getString_u(
			"userbase.productdepth.OptionsChartPanel.StrikePrice", "Strike Price");

	/**
	 * The arguments are the column name, the symbol without its namespace, and the option-type
	 * label.
	 */
	private static final String IS_NOT_DEFINED_FOR = LocalizerHook.getString_u(
			"userbase.productdepth.OptionsChartPanel.IsNotDefinedFor", "%1$s is not defined for %2$s %3$s");

	private static final ResourceGetter<Color> CURSOR_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_107,
			ColorKey.B_206);
	private final AbstractOptionsChartModel model;
	private final OptionsChartPanelGroup group;
	/**
	 * When true, the panel follows UPPER_VALUE events and ignores LOWER_VALUE events; when false,
	 * the reverse.
	 */
	private final boolean isUpper;

	/**
	 * Passed together with the mark price to getOptionPairs to choose which strikes of each series
	 * are plotted.
	 */
	private int strikeQuantity;
	private AbstractOptionsChartModel.OptionType optionsType;

	/* [graphics number][point number][strike/value] */
	private double[][][] graphics;
	/* [graphics number]
	 * number of points in {@link #graphics} that are filled */
	private int[] graphicPoints;
	/* [graphics number] */
	private OptionSeriesWrapper[] graphicOptionSeries;
	/* in strike coords */
	private double minStike, maxStrike;
	/* in value coords */
	private double minValue, maxValue;
	/**
	 * @see #setValueParameter(com.fenvetro.tos.ui.user.columns.FullQuoteColumn)
	 */
	private FullQuoteColumn column = (FullQuoteColumn) FullQuoteColumn.getColumns().get("IMPL_VOL");

	/**
	 * One holder is reused for every quote read by getValue, which takes only its double value.
	 */
	private final ComparableValue comparable = new ComparableValue();
	private final CustomLabel title;
	private final JLabel total;
	/**
	 * The last cursor position in chart pixels; draw treats x > 0 as the cursor being inside the
	 * chart.
	 */
	private final Point mousePoint = new Point();
	private final CustomLabel noDataLabel;
	/**
	 * The largest gap between adjacent coerced call strikes. calculatePoints resets it for each
	 * series, so it holds the value from the series processed last. It is NEGATIVE_INFINITY when a
	 * series has fewer than two pairs, and StrikeGridAxis then derives a step itself.
	 */
	private double strikeStep;
	/**
	 * A value of (0,0) means no drag is in progress. cursorDragged records the start only while it
	 * sits at the origin, and rangeChangeStop resets both points.
	 */
	private final Point dragStartPoint = new Point();
	private final Point dragEndPoint = new Point();
	/**
	 * Set by a successful rubber-band zoom. While it is true, update keeps the range, and
	 * StrikeGridAxis falls back to the default grid.
	 */
	private boolean isCustomRange;
	private final SeahorseCharacterIcon zoomOutIcon = SeahorseIconsCache.getIcon(IconFontCharacter.ZOOM_OUT);
	private final FullQuoteBetaAgent fullQuoteBetaAgent;
	private final CoercedStrikeCalculator coercedStrikeCalculator;
	/**
	 * Assigned only in propertyFired. It is null for a composite symbol with more than one leg,
	 * which leaves zero graphics to plot.
	 */
	private String weightedSymbol;

	/**
	 * Holds two cards, "CHART" and "NO_DATA", which setNoDataMode switches between.
	 */
	private CardLayout layout;

	OptionsChartPanel(
		ContextDescriptor cd, FullQuoteBetaAgent fullQuoteBetaAgent, OptionsChartPanelGroup group,
		AbstractOptionsChartModel model, AbstractOptionsChartModel.OptionType optionsType, boolean isUpper)
	{
		// The custom axis is created before this object exists, so its owner is attached after
		// super returns. make reads the owner's fields.
		super(cd, new StrikeGridAxis(1), 1);
		this.fullQuoteBetaAgent = fullQuoteBetaAgent;
		this.group = group;
		this.isUpper = isUpper;
		this.model = model;
		coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);

		noDataLabel = new CustomLabel(NO_DATA);
		noDataLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		noDataLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
		noDataLabel.setVerticalAlignment(SwingConstants.TOP);

		comparable.setContextDescriptor(this.cd);
		((StrikeGridAxis) chart.getXGridAxis()).setOwner(this);
		// This is stored before any update because calculatePoints needs it to select the pairs.
		setStrikeQuantity(model.getStrikeQuantity());

		chart.getTitlePanel().removeAll();
		chart.getTitlePanel().setLayout(new BorderLayout());
		title = new CustomLabel("", SwingConstants.CENTER);
		title.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
		// The preferred width never shrinks below the width of a sample total, so the title panel
		// keeps its layout as the total's text changes.
		total = new JLabel("", SwingConstants.RIGHT) {
			@NonNls
			int maxWidth = getFontMetrics(getFont()).stringWidth("total = 9,876,543 ");

			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = Math.max(d.width, maxWidth);
				return d;
			}
		};
		// title and total must exist before initChart adds them, and the card layout must exist
		// before setOptionsType triggers an update that calls setNoDataMode.
		initChart();
		initLayout();
		updateIcon();
		setOptionsType(optionsType);
		// The value its selector shows, which fires no change while it stays on its default.
		setValueParameter(isUpper ? model.getUpperParameter() : model.getLowerParameter());
		// The listeners are registered last, so callbacks reach a fully built panel.
		model.addListener(this);
		cd.addListener(SymbolProperty.KEY, this);
	}

	/**
	 * The points are recomputed at once, because calculatePoints and the title both depend on the
	 * type.
	 */
	public void setOptionsType(AbstractOptionsChartModel.OptionType type) {
		optionsType = type;
		update();
	}

	private void updateIcon() {
		zoomOutIcon.lookAndFeelUpdated(LAFUtil.getCurrent(this));
	}

	@Override
	public void update(AbstractOptionsChartModel.EventType event) {
		switch (event) {
		case UPPER_VALUE:
			if (isUpper) {
				setValueParameter(model.getUpperParameter());
			}
			break;
		case LOWER_VALUE:
			if (!isUpper) {
				setValueParameter(model.getLowerParameter());
			}
			break;
		case STRIKE_QTY:
			setStrikeQuantity(model.getStrikeQuantity());
			update();
			break;
		case SERIES_SELECTION:
			update();
			break;
		default:
			break;
		}
	}

	private void setStrikeQuantity(int quantity) {
		strikeQuantity = quantity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void draw(Graphics g, Chart chart) {
		// graphics is null until the first calculation has run.
		if (graphics == null) {
			return;
		}

		Graphics2D g2 = (Graphics2D) g;
		// The three hints are saved here and restored before the legend text and icon are drawn.
		Object oldAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object oldAlphaInterpolation = g2.getRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION);
		Object oldDithering = g2.getRenderingHint(RenderingHints.KEY_DITHERING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

		int legendX = 10, s = 2;
		FontMetrics fontMetrics = g.getFontMetrics();
		int fontHeight = fontMetrics.getHeight();
		int yStep = fontHeight + s;
		// Baseline of the first legend line, placed so that entries stack up from the bottom. For
		// example, with a height of 200, fontHeight 14 (so yStep 16) and 3 graphics, the value is
		// 200 - 32 = 168; if only 2 legends are found, the shift below adds 16, giving baselines
		// at 184 and 200.
		int legendY = (int) chart.getEaselArea().getHeight() - yStep * (graphics.length - 1);
		int legendCounter = 0;
		String[] legend = new String[graphics.length];
		// Values are interpolated only in line mode and only while the cursor is inside the chart.
		if (!column.isScatter() && mousePoint.x > 0) {
			Instrument instrument = InstrumentAgent.getInstrument(cd, getWeightedSymbol());
			for (int j = 0; j < graphics.length; j++)
				for (int i = 1; i < graphicPoints[j]; i++) {
					// Only a segment whose pixel span brackets the cursor x is used.
					if (chart.translateX(graphics[j][i - 1][0]) > mousePoint.x ||
							chart.translateX(graphics[j][i][0]) < mousePoint.x)
						continue;
					// Linear interpolation at the cursor's strike. For example, points (100, 20)
					// and (105, 30) with the cursor at strike 102 give 20 + 10 * 2 / 5 = 24.
					double interpolatedValue = graphics[j][i - 1][1] +
							(graphics[j][i][1] - graphics[j][i - 1][1]) *
									(chart.retranslateX(mousePoint.x) - graphics[j][i - 1][0]) /
									(graphics[j][i][0] - graphics[j][i - 1][0]);
					// Percent values were stored multiplied by 100 in calculatePoints, so they are
					// scaled back before formatting; other values are rounded to three decimals.
					if (column.isPercent()) {
						interpolatedValue /= 100;
					} else {
						interpolatedValue = TosMath.round3(interpolatedValue);
					}
					legend[j] = column.formatValue(cd, interpolatedValue,
							DoubleFormatGroup.QUOTE, instrument).toString();
					legendCounter++;
					// Only the first bracketing segment counts; a series with none keeps a null
					// legend entry.
					break;
				}
		}

		legendY += yStep * (graphics.length - legendCounter);

		int maxLegendLength = 0;
		for (String l : legend) {
			if (l != null) {
				maxLegendLength = Math.max(maxLegendLength, fontMetrics.stringWidth(l));
			}
		}

		// graphics are drawn first
		for (int j = 0; j < graphics.length; j++) {
			// Slots can stay null because the arrays are sized by getSelectedItemCount but filled
			// only for OptionSeriesWrapper items.
			if (graphicOptionSeries[j] == null) {
				continue;
			}
			g.setColor(model.getColor(graphicOptionSeries[j]));
			for (int i = 0; i < graphicPoints[j]; i++) {
				// In scatter mode, zero values are hidden, matching their exclusion from the
				// strike range and the grid.
				if (column.isScatter() && TosMath.isZero(graphics[j][i][1])) {
					continue;
				}
				int x_strike = chart.translateX(graphics[j][i][0]);
				int y_value = chart.translateY(graphics[j][i][1]);
				if (column.isScatter()) {
					// The hover hit box is ±2 px horizontally and ±4 px vertically, the same as in
					// getToolTipText; a hovered point is drawn filled.
					if (Math.abs(mousePoint.x - x_strike) <= 2 && Math.abs(mousePoint.y - y_value) <= 4) {
						g.fillRect(x_strike - 2, y_value - 4, 5, 9);
					} else {
						g.drawRect(x_strike - 2, y_value - 4, 4, 8);
					}
				} else {
					if (i > 0) {
						g.drawLine(
							chart.translateX(graphics[j][i - 1][0]),
							chart.translateY(graphics[j][i - 1][1]),
							x_strike,
							y_value);
					} else if (graphicPoints[j] == 1) {
						g.fillOval(x_strike - 2, y_value - 2, 5, 5);
					}
				}
			}
		}

		// If the cursor is over the legend box, the legend moves to the right edge of the easel so
		// that it does not hide the area being inspected.
		if (mousePoint.x >= legendX - 5 && mousePoint.x <= legendX + maxLegendLength + 10 && mousePoint.y >= legendY - 5 - fontHeight
				&& mousePoint.y <= legendY - 5 - fontHeight + yStep * legendCounter + 10) {
			legendX = chart.getEaselArea().width - maxLegendLength - 10 - 1;
		}

		// The crosshair is drawn only when both pixel coordinates map back to chart values.
		if (!column.isScatter() && mousePoint.x > 0 && mousePoint.y > 0 &&
				!Double.isNaN(chart.retranslateX(mousePoint.x)) && !Double.isNaN(chart.retranslateY(mousePoint.y))) {
			g.setColor(LAFUtil.resolve(LAFUtil.getCurrent(this), CURSOR_COLOR_GETTER));
			g.drawLine(mousePoint.x, 0, mousePoint.x, chart.getHeight());
			g.drawLine(0, mousePoint.y, chart.getWidth(), mousePoint.y);
		}

		if (!dragStartPoint.equals(dragEndPoint)) {
			Color c = UIManager.getColor("TosChart.CrossColor");
			// The selection rectangle reuses the cross color with alpha 0xa4 so the points beneath
			// it stay visible.
			g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 0xa4));
			g.fillRect(
				Math.min(dragStartPoint.x, dragEndPoint.x),
				Math.min(dragStartPoint.y, dragEndPoint.y),
				Math.abs(dragEndPoint.x - dragStartPoint.x) + 1,
				Math.abs(dragEndPoint.y - dragStartPoint.y) + 1);
		}

		// Drawing background
		if (legendCounter > 0) {
			// The legend backdrop is 60% opaque black, sized to the widest entry and to
			// legendCounter lines.
			g.setColor(new Color(0f, 0f, 0f, 0.6f));
			g.fillRoundRect(
					legendX - s - 3, legendY - s - 3 - fontHeight, maxLegendLength + 2 * s + 6, yStep * legendCounter + 2 * s + 6, 10, 10);
		}
		g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, oldAntialiasing));
		g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, oldAlphaInterpolation));
		g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_DITHERING, oldDithering));

		for (int j = 0; j < graphics.length; j++) {
			if (graphicOptionSeries[j] == null) {
				continue;
			}
			g.setColor(model.getColor(graphicOptionSeries[j]));
			// Entries are drawn in their series' color, and only non-null ones advance the
			// baseline, matching the count used for the backdrop.
			if (!column.isScatter() && mousePoint.x > 0 && legend[j] != null) {
				g.drawString(legend[j], legendX, legendY);
				legendY += yStep;
			}
		}

		// The zoom-out icon appears only while zoomed, and its border is highlighted while the
		// cursor is over it.
		if (isCustomRange) {
			Rectangle rect = getZoomIconRect();
			g.setColor(getForeground());
			zoomOutIcon.paintIcon(this, g, rect.x, rect.y);
			g.setColor(UIManager.getColor(rect.contains(mousePoint) ?
					"Dashboard.selectedBorderColor" : "ComboBox.popupBorderColor"));
			g.drawRect(rect.x - 1, rect.y - 1, rect.width + 1, rect.height + 1);
		}
	}

	private Rectangle getZoomIconRect() {
		if (isCustomRange) {
			int iconWidth = zoomOutIcon.getIconWidth();
			int iconHeight = zoomOutIcon.getIconHeight();
			int iconX = chart.getEaselArea().width - iconWidth - 1;
			int iconY = 9;
			return new Rectangle(iconX, iconY, iconWidth, iconHeight);
		} else {
			// An empty rectangle placed off-screen, so that contains() checks fail when not
			// zoomed.
			return new Rectangle(-2, -2, 0, 0);
		}
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		// In scatter mode, the first point inside the hit box yields "expiration: (strike; value)"
		// using the first option of the series month.
		if (column.isScatter()) {
			Point p = event.getPoint();
			for (int j = 0; j < graphics.length; j++) {
				for (int i = 0; i < graphicPoints[j]; i++) {
					int xStrike = chart.translateX(graphics[j][i][0]);
					int yValue = chart.translateY(graphics[j][i][1]);
					if (Math.abs(p.x - xStrike) > 2 || Math.abs(p.y - yValue) > 4 || TosMath.isZero(graphics[j][i][1])) {
						continue;
					}
					String value;
					// For synthetic types, values for which getPrecision is non-zero use the
					// quantity format with up to 4 decimals instead of the column's format.
					if (optionsType.isSynthetic() && TosMath.getPrecision(graphics[j][i][1]) != 0) {
						value = formatSyntheticHalves(graphics[j][i][1]);
					} else {
						value = column
								.formatValue(cd, graphics[j][i][1], DoubleFormatGroup.QUOTE, InstrumentAgent.getInstrument(cd, getWeightedSymbol()))
								.toString();
					}
					if (graphicOptionSeries[j] != null) {
						StringBuilder sb = new StringBuilder();
						sb.append(ExpirationFormatters.LOCALIZED
							.formatExpirationOrListedMonth(graphicOptionSeries[j].getOptionSeriesMonth().getOptions().get(0)));
						sb.append(": (");
						sb.append(DoubleFormat.STRIKE.format(graphics[j][i][0]));
						sb.append("; ").append(value).append(')');
						return sb.toString();
					}
					// A point whose series slot is null ends the search in that series only.
					break;
				}
			}
		}
		if (isCustomRange && getZoomIconRect().contains(event.getPoint())) {
			return ZOOM_OUT;
		}
		return super.getToolTipText(event);
	}

	private static String formatSyntheticHalves(double value) {
		String result = FormattedValue.getDouble(value, DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP).toString();
		// Any leading "+" produced by the quantity format is removed.
		return result.startsWith("+") ? result.substring(1) : result;
	}

	@Override
	public void cursorMoved(int x, int y) {
		mousePoint.setLocation(x, y);
		if (!column.isScatter()) {
			double xCoordinate = chart.retranslateX(x);
			double yCoordinate = chart.retranslateY(y);
			if (x > 0 && y > 0 && !Double.isNaN(xCoordinate) && !Double.isNaN(yCoordinate)) {
				chart.setXAxisPosition(x);
				// Rounds the strike to two decimals, so 102.3456 becomes floor(10234.56 + 0.5) /
				// 100 = 102.35.
				xCoordinate = Math.floor(xCoordinate * 100 + 0.5) / 100;
				chart.setXAxisLegend(DoubleFormat.STRIKE.format(xCoordinate));
				chart.setYAxisPosition(y);
				if (column.isPercent()) {
					yCoordinate /= 100;
				} else {
					yCoordinate = TosMath.round3(yCoordinate);
				}
				String legend = column
						.formatValue(cd, yCoordinate, DoubleFormatGroup.QUOTE, InstrumentAgent.getInstrument(cd, getWeightedSymbol()))
						.toString();
				chart.setYAxisLegend(legend);
			} else {
				// Outside the chart, or when the values cannot be mapped, both markers are
				// cleared.
				chart.setXAxisPosition(0);
				chart.setXAxisLegend(null);
				chart.setYAxisPosition(0);
				chart.setYAxisLegend(null);
			}
		}
		chart.repaint();
	}

	@Override
	public void setCursorPoint(double x, double y, MouseEvent me) {
		// The check uses the point stored by cursorMoved rather than the x and y passed in.
		if (SwingUtilities.isLeftMouseButton(me) && getZoomIconRect().contains(mousePoint)) {
			zoomOut();
		}
	}

	private void zoomOut() {
		isCustomRange = false;
		update();
	}

	@Override
	public void cursorDragged(Point oldLoc, Point newLoc, MouseEvent me) {
		super.cursorDragged(oldLoc, newLoc, me);
		if (SwingUtilities.isLeftMouseButton(me)) {
			// (0,0) marks a new drag, so only its first old location becomes the anchor.
			if (dragStartPoint.x == 0 && dragStartPoint.y == 0) {
				dragStartPoint.setLocation(oldLoc);
			}
			dragEndPoint.setLocation(newLoc);
		}
		mousePoint.setLocation(newLoc.x, newLoc.y);
		chart.repaint();
	}

	@Override
	public void rangeChangeStop(Point mousePoint) {
		super.rangeChangeStop(mousePoint);
		if (dragStartPoint.equals(dragEndPoint)) {
			return;
		}

		if (dragStartPoint.x > dragEndPoint.x) {
			int tmp = dragStartPoint.x;
			dragStartPoint.x = dragEndPoint.x;
			dragEndPoint.x = tmp;
		}
		if (dragStartPoint.y > dragEndPoint.y) {
			int tmp = dragStartPoint.y;
			dragStartPoint.y = dragEndPoint.y;
			dragEndPoint.y = tmp;
		}

		// Pixel y grows downward, so the converted values may come out in reverse order and are
		// re-sorted below.
		double x1 = chart.getTranslator().retranslateX(chart, dragStartPoint.x);
		double x2 = chart.getTranslator().retranslateX(chart, dragEndPoint.x);
		double y1 = chart.getTranslator().retranslateY(chart, dragStartPoint.y);
		double y2 = chart.getTranslator().retranslateY(chart, dragEndPoint.y);

		double tmp1 = Math.min(x1, x2);
		double tmp2 = Math.max(x1, x2);
		x1 = tmp1;
		x2 = tmp2;
		tmp1 = Math.min(y1, y2);
		tmp2 = Math.max(y1, y2);
		y1 = tmp1;
		y2 = tmp2;

		Rectangle2D zoomArea = new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
		int pointsCounter = 0;
		if (graphics != null)
			l:
			for (int i = 0; i < graphics.length; i++) {
				for (int j = 0; j < graphicPoints[i]; j++) {
					if (column.isScatter() && TosMath.isZero(graphics[i][j][1])) {
						continue;
					}
					if (zoomArea.contains(graphics[i][j][0], graphics[i][j][1])) {
						pointsCounter++;
					}
					// Two points are enough to accept the zoom, so the scan stops early.
					if (pointsCounter >= 2) {
						break l;
					}
				}
			}
		if (pointsCounter >= 2) {
			isCustomRange = true;
			// The range is set directly, and update leaves it alone while isCustomRange is true.
			chart.getTranslator().setRange(x1, x2, y1, y2);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
		// Resetting to the origin ends the drag for both cursorDragged and draw.
		dragStartPoint.setLocation(0, 0);
		dragEndPoint.setLocation(0, 0);

		chart.repaint();
	}

	@Override
	public void update() {
		// Labels are refreshed from the current symbol and column, then the points are rebuilt,
		// the total is set, the default range is applied, and the cursor legends are recomputed.
		chart.setXAxisLabelFormat(fullQuoteBetaAgent.getFullQuote(weightedSymbol)
				.getFormat(DoubleFormatGroup.AXIS_LABEL));
		chart.setYAxisStaticLegend(getTitle());
		title.setText(getTitle());
		// The points are recalculated first, so the scatter total sums the current data.
		calculateStrikeAndVolatility();
		if (column.isScatter()) {
			double totals = 0.0;
			for (int j = 0; j < graphics.length; j++) {
				for (int i = 0; i < graphicPoints[j]; i++) {
					totals += graphics[j][i][1];
				}
			}
			total.setText(String.format(TOTAL, formatSyntheticHalves(totals)));
		} else {
			total.setText(null);
		}

		if (!isCustomRange) {
			// add an indent on both sides so that values near the ends of the axis
			// stay inside the easel area
			double offset = (this.maxStrike - this.minStike + 1) / 40;
			// For strikes 90 to 110, the offset is (20 + 1) / 40 = 0.525, giving a range of 89.475
			// to 110.525. The +1 still leaves an indent of 0.025 when only one strike is present.
			makeRange(this.minStike - offset, this.maxStrike + offset);
		}
		// recalculate axis legends for the current cursor position
		cursorMoved(mousePoint.x, mousePoint.y);
	}

	private String getTitle() {
		// The title is the symbol without its namespace, the type label and the column's GUI name.
		StringBuilder sb = new StringBuilder(getSymbolWithoutNamespace()).append(' ');
		sb.append(getTypeGuiValue()).append(' ').append(column.getGuiName());
		return sb.toString();
	}

	private String getTypeGuiValue() {
		switch (optionsType) {
		case CALLS:
			return CALL;
		case PUTS:
			return PUT;
		case OTM:
			return OTM;
		case AVERAGE:
			return AVERAGE;
		}
		// Any type not listed gets an empty label.
		return "";
	}

	@Override
	protected void updateRange(Range range, Consumer<Range> externalEdtConsumer) {
		double distance = maxValue - minValue;
		if (distance <= 0 || Double.isNaN(distance)) {
			distance = 1;
		}
		double offset = distance / 40;
		Span yInterval = new Span(minValue - offset, maxValue + offset);
		externalEdtConsumer.accept(new Range(range.x(), yInterval));
	}

	private void initChart() {
		// This runs from the constructor, from updateUI and from each setValueParameter, because
		// the y-label format depends on whether the column is a percent column.
		isCustomRange = false;
		chart.getTitlePanel().add(title, BorderLayout.CENTER);
		chart.getTitlePanel().add(total, BorderLayout.EAST);
		chart.getTitlePanel().add(new JLabel(), BorderLayout.WEST);
		chart.setXAxisStaticLegend(STRIKE_PRICE);
		chart.setChartMoveable(false);
		chart.setAxisMoveable(false);
		chart.setYAxisLabelFormat(column.isPercent() ? 1 : 2);
		chart.setPlusMarkOnYAxisVisible(false);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// The check covers updateUI calls made before the chart field is set.
		if (chart != null) {
			initChart();
		}
	}

	private void initLayout() {
		layout = new CardLayout();
		setLayout(layout);
		add(chart, "CHART");
		add(noDataLabel, "NO_DATA");
		layout.show(this, "CHART");
	}

	private void setNoDataMode(boolean noData) {
		if (noData) {
			// The text is rebuilt each time the card is shown, so it names the current column,
			// symbol and type.
			noDataLabel.setText(getNoDataText());
		}
		layout.show(this, noData ? "NO_DATA" : "CHART");
	}

	private String getNoDataText() {
		return String.format(IS_NOT_DEFINED_FOR, column.getGuiName(), getSymbolWithoutNamespace(),
				getTypeGuiValue());
	}

	private void calculateStrikeAndVolatility() {
		// The extremes are reset to infinities so that the first point sets them. Arrays are
		// reallocated only when the series count changes, and an empty or null symbol leaves zero
		// graphics.
		String symbol = getWeightedSymbol();
		boolean emptySymbol = symbol == null || symbol.trim().isEmpty();
		int graphicsCount = emptySymbol ? 0 : model.getSelectedItemCount();
		minValue = Double.POSITIVE_INFINITY;
		minStike = Double.POSITIVE_INFINITY;
		maxValue = Double.NEGATIVE_INFINITY;
		maxStrike = Double.NEGATIVE_INFINITY;
		if (graphics == null || graphics.length != graphicsCount) {
			graphics = new double[graphicsCount][][];
		}

		if (graphicPoints == null || graphicPoints.length != graphicsCount) {
			graphicPoints = new int[graphicsCount];
		}
		if (graphicOptionSeries == null || graphicOptionSeries.length != graphicsCount) {
			graphicOptionSeries = new OptionSeriesWrapper[graphicsCount];
		}
		if (emptySymbol) {
			return;
		}

		int graphicIndex = 0;
		// The mark price is used both to choose the strikes around it and to split OTM values
		// between puts and calls.
		double stockPrice = group.getFullQuote(symbol).getMark(Utils.getOms(cd));
		for (Object object : model.getSelectedSeries()) {
			// Selections that are not wrappers are skipped without using up an index.
			OptionSeriesWrapper osw = (object instanceof OptionSeriesWrapper ? (OptionSeriesWrapper) object : null);
			if (osw != null) {
				graphicOptionSeries[graphicIndex] = osw;
				List<OptionPair> pairs = osw.getOptionSeriesMonth().getOptionPairs(strikeQuantity, stockPrice);
				// Inner arrays are reused when their size matches. calculatePoints may fill fewer
				// rows than there are pairs, and graphicPoints records how many were filled.
				if (graphics[graphicIndex] == null || graphics[graphicIndex].length != pairs.size()) {
					graphics[graphicIndex] = new double[pairs.size()][2];
				}

				graphicPoints[graphicIndex] = calculatePoints(graphics[graphicIndex], pairs, stockPrice);
				graphicIndex++;
			}
		}
		boolean noData = true;
		for (int graphicPoint : graphicPoints) {
			if (graphicPoint != 0) {
				noData = false;
				break;
			}
		}
		// if all values are zero and the column is scatter,
		// there is nothing to show
		if (!noData && column.isScatter()) {
			boolean hasNoZero = false;
			l:
			for (int j = 0; j < graphics.length; j++) {
				for (int i = 0; i < graphicPoints[j]; i++) {
					if (!TosMath.isZero(graphics[j][i][1])) {
						hasNoZero = true;
						break l;
					}
				}
			}

			if (!hasNoZero) {
				noData = true;
			}
		}

		setNoDataMode(noData);
	}

	private String getWeightedSymbol() {
		return weightedSymbol;
	}

	/**
	 * @return points count
	 */
	private int calculatePoints(double[][] graphic, List<OptionPair> pairs, double stockPrice) {
		// Counts the rows written to graphic. Pairs whose value is skipped leave no row, so the
		// count can be smaller than pairs.size().
		int pointCount = 0;

		strikeStep = Double.NEGATIVE_INFINITY;
		for (int i = 1; i < pairs.size(); i++) {
			// Strikes 100, 105 and 115 give max(5, 10) = 10.
			strikeStep = Math.max(strikeStep,
					pairs.get(i).getCallInstrument().getCoercedStrike(coercedStrikeCalculator)
					- pairs.get(i - 1).getCallInstrument().getCoercedStrike(coercedStrikeCalculator));
		}

		for (int i = 0; i < pairs.size(); i++) {
			OptionPair pair = pairs.get(i);
			double strike = pair.getCallInstrument().getCoercedStrike(coercedStrikeCalculator);
			double callValue = getValue(group.getFullQuote(pair.getCallInstrument()
					.getSymbol()));
			double putValue = getValue(group.getFullQuote(pair.getPutInstrument().getSymbol()));
			double value;
			// For OTM, strikes below the mark use the put and strikes above it use the call; a
			// strike equal to the mark averages both. With a mark of 102, strike 100 takes the put
			// and 105 takes the call.
			switch (optionsType) {
			case CALLS:
				value = callValue;
				break;
			case PUTS:
				value = putValue;
				break;
			case OTM:
				if (TosMath.equals(strike, stockPrice)) {
					value = (callValue + putValue) / 2.0;
				} else {
					value = strike < stockPrice ? putValue : callValue;
				}
				break;
			case AVERAGE:
				value = (callValue + putValue) / 2.0;
				break;
			default:
				throw new IllegalArgumentException("Wrong optionsType value: " + optionsType);
			}

			// The strike range is widened before the NaN check, so strikes with missing values
			// still extend the x axis; zero scatter values do not.
			if (!column.isScatter() || !TosMath.isZero(value)) {
				minStike = Math.min(minStike, strike);
				maxStrike = Math.max(maxStrike, strike);
			}
			if (Double.isInfinite(value) || Double.isNaN(value)) {
				continue;
			}

			if (column.isPercent()) {
				// Percent values are scaled to two decimals of a percent, so 0.25346 becomes
				// floor(2534.6 + 0.5) / 100 = 25.35.
				value = Math.floor(value * 10000 + 0.5) / 100;
			}
			graphic[pointCount][0] = strike;
			graphic[pointCount][1] = value;
			minValue = Math.min(minValue, value);
			maxValue = Math.max(maxValue, value);
			pointCount++;
		}

		return pointCount;
	}

	private double getValue(FullQuote fq) {
		// The quote is read through the current column into the shared comparable holder.
		return column.getComparableAt(new FullQuoteEntity(fq), comparable).getDoubleValue();
	}

	private void setValueParameter(FullQuoteColumn column) {
		// A null column keeps the previous one and skips the redraw.
		if (column == null) {
			return;
		}

		this.column = column;
		initChart();
		update();
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (SymbolProperty.KEY == key) {
			weightedSymbol = SymbolProperty.KEY.getValue(cd);
			// A composite symbol with more than one part clears weightedSymbol, so nothing is
			// plotted for it.
			if (CompositeSymbolUtils.parseCompositeToSymbols(weightedSymbol).size() > 1) {
				weightedSymbol = null;
			}
			// A new symbol always drops any user zoom; the update redraws with the new symbol.
			zoomOut();
		}
	}

	private String getSymbolWithoutNamespace() {
		// Reads the raw property rather than weightedSymbol, so composite symbols still appear in
		// the title and in the no-data text.
		String symbol = String.valueOf((Object) SymbolProperty.KEY.getValue(cd));
		Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
		return FutureUtil.dropDefaultNamespace(instrument, symbol);
	}

	/**
	 * Places the x-axis grid points on strikes that are actually plotted, and labels them only
	 * when they are far enough apart.
	 */
	private static class StrikeGridAxis extends GridAxis {
		private OptionsChartPanel owner;

		/* is only for make */
		private final TreeSet<Double> strikes = new TreeSet<Double>();

		StrikeGridAxis(int type) {
			super(type);
		}

		public void setOwner(OptionsChartPanel panel) {
			this.owner = panel;
		}

		@Override
		protected void make(int width, Span sp) {
			// When zoomed, the strikes are ignored and the default grid is used.
			if (owner.isCustomRange) {
				super.make(width, sp);
				return;
			}

			double strikeRange = sp.max() - sp.min();
			strikes.clear();
			// length counts the grid points emitted in this pass.
			length = 0;
			if (owner.graphics != null)
				for (int i = 0; i < owner.graphics.length; i++) {
					for (int j = 0; j < owner.graphicPoints[i]; j++) {
						double testD = owner.graphics[i][j][0];
						if (!owner.column.isScatter() || !TosMath.isZero(owner.graphics[i][j][1])) {
							if (!strikes.contains(testD))
								strikes.add(testD);
						}
					}
				}
			double minStrike = Double.NaN;
			double step = owner.strikeStep;
			// if stepSize cannot be found but there is only one value, stepSize is not important
			if ((Double.isNaN(step) || Double.isInfinite(step)) && strikes.size() > 1) {
				step = Double.POSITIVE_INFINITY;
				ArrayList<Double> strikeList = new ArrayList<Double>(strikes);
				for (int i = 1; i < strikeList.size(); i++) {
					double first = strikeList.get(i - 1);
					double second = strikeList.get(i);
					if (Double.isNaN(minStrike)) {
						minStrike = first;
					}
					step = Math.min(step, Math.abs(first - second));
				}
			} else {
				// Otherwise the start is the first strike that is a multiple of step, or the only
				// strike; with step 5 and strikes 102.5 and 105, it is 105. If no strike matches,
				// minStrike stays NaN and the loop below adds no points.
				for (double strike : strikes) {
					if (strikes.size() != 1 && !TosMath.equals(Math.round(strike / step) * step, strike)) {
						continue;
					}
					minStrike = strike;
					break;
				}
			}
			double prevUsed = minStrike;
			for (double d = minStrike; d < sp.max(); d += step) {
				double pixels = (d - prevUsed) * width / strikeRange;
				// The first point is always kept, and later ones need 35 px from the last kept
				// one. For example, with a width of 400 and a range of 20 (20 px per unit) and
				// step 1, every second strike gets a label.
				if (length == 0 || pixels >= 35) {
					prevUsed = d;
					GridPoint gp = getPoint(length);
					gp.point = d;
					gp.x = calculateX(width, sp, d);
					formatLabel(d, gp, sp, step);
					length++;
				}

				// With one strike, only one grid point is emitted.
				if (strikes.size() == 1) {
					break;
				}
			}
		}
	}

}
