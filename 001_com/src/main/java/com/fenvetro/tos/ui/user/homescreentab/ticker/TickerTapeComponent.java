/*
 * Draws one symbol of the ticker tape as a clickable button made of two cached images: a text
 * strip (separator, bold symbol, last price, net change, percent change) and a snapshot of a
 * sparkline chart. Quote updates and rollover changes only mark the text cache dirty, and the next
 * paint(Graphics, offset) redraws it and copies both images at the caller's horizontal offset.
 * lookAndFeelUpdated recomputes colours, chart size and the separator image, then rebuild resets
 * the preferred size. A click runs the SHOW_ALLPRODUCTS action for the symbol and reports an
 * analytics event.
 */
package com.fenvetro.tos.ui.user.homescreentab.ticker;

import com.fenvetro.suit.ui.DrawingUtils;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsEventReporter;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.simplechart.PlainSparklineChart;
import com.fenvetro.toschart.simplechart.laf.DefaultSparklineLaf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TickerTapeComponent extends FlatButton implements LAFAware, ActionListener {
	/**
	 * Fixed sample values are formatted once so that each field gets a width that does not depend
	 * on the live numbers, which keeps the tape layout steady.
	 */
	private static final String DUMMY_LAST = InstrumentFormatters.formatPrice(1234.5678D) + " ";
	private static final String DUMMY_NET = CommonFormatters.formatNetChange(1.1234567) + " ";
	private static final String DUMMY_PERCENT = "(" + CommonFormatters.formatPercentChange(12.12) + ") ";
	private final ContextDescriptor cd;
	private final String symbol;
	private final JPanel chartPanel;
	private final AnalyticsEventReporter<Object> symbolReporter;
	private final TickerTapeComponent.TapeSparklineLaf sparklineLaf;
	private final PlainSparklineChart sparklineChart;
	/**
	 * Set when the text cache must be redrawn on the next paint.
	 */
	private boolean dirty;
	private boolean rollover;
	/**
	 * The reserved text width; rebuild only ever raises it, apart from the zero case.
	 */
	private int stickyWidth;
	private double last;
	private double netChange;
	private double percentChange;
	private Color fqColor;
	private Color bgColor;
	private Color textColor;
	private BufferedImage separatorImage;
	private Dimension chartDimension;
	private int chartHeight;
	private SeahorseLookAndFeel laf;
	private BufferedImage textCache;
	private BufferedImage chartCache;

	TickerTapeComponent(ContextDescriptor cd, String symbol) {
		super(symbol);
		this.cd = cd;
		this.symbol = symbol;
		this.chartPanel = new JPanel();
		this.chartPanel.setLayout(new BorderLayout());
		this.sparklineLaf = new TapeSparklineLaf();
		this.sparklineChart = new PlainSparklineChart(this.sparklineLaf);
		this.chartPanel.add(this.sparklineChart.getView(), "Center");
		this.symbolReporter = new AnalyticsEventReporter<>(cd, AnalyticEvent.GENERAL, "tos:homescreen", (event) -> new String[]{"general", "home screen", "ticker tape", "choose symbol", symbol});
		// Cursor type 12 is Cursor.HAND_CURSOR.
		this.setCursor(Cursor.getPredefinedCursor(12));
		// This runs last because it needs chartPanel and sparklineChart. It also sets
		// chartDimension and separatorImage, which paint and getRequiredWidthText read.
		this.lookAndFeelUpdated(LAFUtil.getCurrent(this));
	}

	/**
	 * Paints at the given x offset rather than at the component's own position, so a caller can
	 * draw many tickers onto one surface.
	 */
	public void paint(Graphics graphics, int offset) {
		Dimension totalSize = this.getPreferredSize();
		// The 3-pixel gap here matches the chart's x position below.
		int requiredChartWidth = 3 + this.chartDimension.width;
		int totalRequiredWidth = this.getRequiredWidthText() + requiredChartWidth;
		// If the preferred width is too small, it is grown. For example, preferred width 200, text
		// 180 and chart 45 give 180+3+45=228, which becomes the new preferred width.
		if (totalSize.width < totalRequiredWidth) {
			totalSize = new Dimension(totalRequiredWidth, totalSize.height);
			this.setPreferredSize(totalSize);
		}

		// The text part takes all the width that is left after the chart and its gap.
		Dimension textPartsize = new Dimension(totalSize.width - requiredChartWidth, totalSize.height);
		// A size change forces both a new image and a full redraw, whatever the dirty flag says.
		boolean rebuildCache = this.textCache == null || this.textCache.getWidth() != textPartsize.width || this.textCache.getHeight() != textPartsize.height;
		if (rebuildCache) {
			this.textCache = TickerTapeUtil.createCompatibleImage(this, textPartsize);
		}

		if (rebuildCache || this.dirty) {
			Graphics2D g = (Graphics2D) this.textCache.getGraphics();
			SeahorseUIHints.tuneGraphics(g);
			g.setColor(this.bgColor);
			g.fillRect(0, 0, textPartsize.width, textPartsize.height);
			// Rollover is only read inside this redraw block, so setRollover has no visible effect
			// until the cache is made dirty or changes size.
			if (this.rollover) {
				g.drawImage(TickerSelectorResources.HS_TICKER_SELECTED_BG, 0, 0, textPartsize.width, textPartsize.height, null);
			}

			Font mainFont = this.getMainFont();
			Font boldFont = this.getMainBoldFont();
			FontMetrics boldFm = g.getFontMetrics(boldFont);
			FontMetrics mainFm = g.getFontMetrics(mainFont);
			// Each value is the running right edge of a field, measured from the sample strings.
			// The symbol, price, net change and percent therefore sit at fixed positions whatever
			// the live values are.
			int separatorPix = this.separatorImage.getWidth() + 5;
			int symbolPix = separatorPix + boldFm.stringWidth(this.symbol + " ");
			int lastPix = symbolPix + mainFm.stringWidth(DUMMY_LAST);
			int netPix = lastPix + mainFm.stringWidth(DUMMY_NET);
			int percentPix = netPix + mainFm.stringWidth(DUMMY_PERCENT);
			Dimension symbolDimension = new Dimension(symbolPix, totalSize.height);
			Dimension lastDimension = new Dimension(lastPix, totalSize.height);
			Dimension netDimension = new Dimension(netPix, totalSize.height);
			Dimension percentDimension = new Dimension(percentPix, totalSize.height);
			String symbolString = this.symbol + " ";
			String lastPriceString = InstrumentFormatters.formatPrice(this.last) + " ";
			String netChangeString = CommonFormatters.formatNetChange(this.netChange) + " ";
			String percentString = "(" + CommonFormatters.formatPercentChange(this.percentChange) + ") ";
			// The separator is centred vertically: (height - image height) / 2.
			g.drawImage(this.separatorImage, 0, (totalSize.height - this.separatorImage.getHeight()) / 2, null);
			DrawingUtils.drawString(g, symbolString, boldFont, this.textColor, this.rollover, symbolDimension, 4, 0);
			// Only the last price uses the trend colour from the quote; the other fields use
			// textColor.
			DrawingUtils.drawString(g, lastPriceString, mainFont, this.fqColor, this.rollover, lastDimension, 4, 0);
			DrawingUtils.drawString(g, netChangeString, mainFont, this.textColor, this.rollover, netDimension, 4, 0);
			DrawingUtils.drawString(g, percentString, mainFont, this.textColor, this.rollover, percentDimension, 4, 0);
			this.dirty = false;
		}

		// The chart snapshot is taken lazily; lookAndFeelUpdated clears it, and setChartData
		// replaces it.
		if (this.chartCache == null) {
			this.chartCache = TickerTapeUtil.createImage(this.chartPanel);
		}

		graphics.drawImage(this.textCache, offset, 0, textPartsize.width, textPartsize.height, null);
		// The chart is placed 3 pixels after the text and centred vertically using its own height.
		graphics.drawImage(this.chartCache, offset + textPartsize.width + 3, (totalSize.height - this.chartDimension.height) / 2, this.chartDimension.width, this.chartDimension.height, null);
	}

	public boolean isRollover() {
		return this.rollover;
	}

	public void setRollover(boolean rollover) {
		this.rollover = rollover;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Maps the quote's last-price trend direction to a foreground price colour, resolved against
	 * the current look and feel.
	 */
	private Color getColor(FullQuote fullQuote) {
		TrendDirection coloring = fullQuote.getColoring(FullQuoteColoring.COLORING_LAST);
		ResourceGetter<ComponentColorScheme> getter = PriceValueColoringUtil.getColor(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS, coloring, false);
		return (LAFUtil.resolve(this.laf, getter)).getForegroundColor();
	}

	private Font getMainFont() {
		return this.getFont();
	}

	private Font getMainBoldFont() {
		// Style 1 is Font.BOLD.
		return this.getFont().deriveFont(1);
	}

	/**
	 * The minimum text width, using the sample strings, so it does not depend on the current
	 * quote.
	 */
	private int getRequiredWidthText() {
		FontMetrics fm = this.getFontMetrics(this.getMainFont());
		FontMetrics bfm = this.getFontMetrics(this.getMainBoldFont());
		return this.separatorImage.getWidth() + 5 + bfm.stringWidth(this.symbol) + fm.stringWidth(DUMMY_LAST) + fm.stringWidth(DUMMY_NET) + fm.stringWidth(DUMMY_PERCENT);
	}

	public void rebuild() {
		int width = this.getRequiredWidthText();
		// The width grows with 20% slack and never shrinks. For example, 150 gives a sticky width
		// of 180; a later 160 keeps 180; a later 190 gives 228.
		if (this.stickyWidth == 0 || width == 0 || width > this.stickyWidth) {
			this.stickyWidth = (int) ((double) width * 1.2D);
		}

		// The height is the larger of the font height plus 10 and the chart height.
		this.setPreferredSize(new Dimension(this.stickyWidth + (int) this.chartDimension.getWidth(), Math.max(this.getFontMetrics(this.getMainFont()).getHeight() + 10, this.chartHeight)));
		this.dirty = true;
		this.revalidate();
		this.repaint();
	}

	public void fullQuoteUpdated(@Nullable FullQuote fq) {
		if (fq != null) {
			// Nothing is marked dirty unless last, net or percent change differ. Double.compare
			// treats NaN as equal to NaN, so repeated NaN quotes cause no redraw. No repaint is
			// requested here.
			if (Double.compare(this.last, fq.getLast()) != 0 || Double.compare(this.percentChange, fq.getPercentChange()) != 0 || Double.compare(this.netChange, fq.getNetChange()) != 0) {
				this.last = fq.getLast();
				this.netChange = fq.getNetChange();
				this.percentChange = fq.getPercentChange();
				this.fqColor = this.getColor(fq);
				this.dirty = true;
			}
		}
	}

	public void setChartData(@NotNull double[] data) {
		this.sparklineChart.setData(data);
		this.chartPanel.revalidate();
		this.chartPanel.repaint();
		// The snapshot is retaken in a later task, queued after the revalidate and repaint
		// requests above.
		Threads.invokeLater(() -> this.chartCache = TickerTapeUtil.createImage(this.chartPanel));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the symbol as the action data; ShowAllProductsActionItem acts only on String
		// data.
		ActionRegistry.executeAction(this.cd, ShowAllProductsActionItem.SHOW_ALLPRODUCTS, this.symbol);
		this.symbolReporter.report(e);
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		this.laf = laf;
		this.chartHeight = TickerTapeUtil.deriveHeight(laf);
		// The chart is 1.5 times as wide as the derived height and 5 pixels shorter; for example,
		// height 30 gives a 45×25 chart.
		this.chartDimension = new Dimension((int) ((float) this.chartHeight * 1.5F), this.chartHeight - 5);
		this.bgColor = ((ComponentColorScheme) LAFUtil.resolve(laf, TickerTapeUtil.BACKGROUND_COLOR_GETTER)).getBackgroundColor();
		this.textColor = ((ComponentColorScheme) LAFUtil.resolve(laf, TickerTapeUtil.TEXT_COLOR_GETTER)).getForegroundColor();
		Color separatorColor = ((ComponentColorScheme) LAFUtil.resolve(laf, TickerTapeUtil.SEPARATOR_COLOR_GETTER)).getForegroundColor();
		FontMetrics fm = this.getFontMetrics(this.getMainFont());
		this.separatorImage = TickerTapeUtil.createSeparatorImage(fm, this.bgColor, separatorColor, this.chartHeight);
		this.chartPanel.setPreferredSize(this.chartDimension);
		this.sparklineChart.setColor(this.sparklineLaf.getLineColor(laf));
		// Clearing the snapshot makes the next paint capture the chart again with the new colours.
		this.chartCache = null;
		// This runs after the sizes and separator are set, because rebuild reads them.
		this.rebuild();
	}

	/**
	 * The dot and initial-line colours are resolved against the component's current look and feel
	 * on each call. The line colour uses the look and feel passed in, and the background always
	 * returns the component's present bgColor.
	 */
	private class TapeSparklineLaf extends DefaultSparklineLaf {
		private final ResourceGetter<Color> initialPriceColorGetter = (ResourceGetter) new SimpleColorGetter(ColorKey.D_129, ColorKey.B_226);
		private final ResourceGetter<Color> lastPriceDotColorGetter = (ResourceGetter) new SimpleColorGetter(ColorKey.D_152, ColorKey.B_227);
		private final ResourceGetter<Color> lineColorGetter = (ResourceGetter) new SimpleColorGetter(ColorKey.D_140, ColorKey.B_202);

		private TapeSparklineLaf() {
		}

		public Color getLastPriceDotColor() {
			return LAFUtil.resolve(LAFUtil.getCurrent(TickerTapeComponent.this), this.lastPriceDotColorGetter);
		}

		public Color getInitialPriceLineColor() {
			return LAFUtil.resolve(LAFUtil.getCurrent(TickerTapeComponent.this), this.initialPriceColorGetter);
		}

		public Color getLineColor(SeahorseLookAndFeel laf) {
			return LAFUtil.resolve(laf, this.lineColorGetter);
		}

		public BackgroundLookAndFeel getBackgroundLookAndFeel() {
			return () -> {
				return TickerTapeComponent.this.bgColor;
			};
		}
	}
}
