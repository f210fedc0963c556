/*
 * Paints a fixed-size detail card for the quote that IWDiagramPanel currently reports. The card
 * has a shaded header with the instrument description, then eight label and value rows: last, net
 * change, percent change, bid, ask, high, low and volume. Pixel sizes come from font-size units
 * converted on each look-and-feel update, and colours come from the resolved
 * IndexWatchColorScheme; nothing is painted until that scheme exists. Last, the two changes, bid
 * and ask take trend colours derived from the quote, while the other rows use the plain text
 * colour.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.regsheet.PriceValueSchemeGetters;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

public class IWSymbolDetail extends JLabel implements LAFAware {
  private static final String LAST = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.Last", "Last:");
  private static final String NET_CHANGE = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.NetChange", "Net Change:");
  private static final String CHANGE = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.Change", "% Change:");
  private static final String BID = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.Bid", "Bid:");
  private static final String ASK = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.Ask", "Ask:");
  private static final String HIGH = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.High", "High:");
  private static final String LOW = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.Low", "Low:");
  private static final String VOLUME = LocalizerHook.getString_u("userbase.watch.IWSymbolDetail.Volume", "Volume:");
  /**
   * Order matters: drawMetrics consumes these labels by position, and the array length also sets
   * the card height.
   */
  private static final String[] METRICS = new String[] {LAST, NET_CHANGE, CHANGE, BID, ASK, HIGH, LOW, VOLUME};

  /**
   * These dimensions are in font-size units; lookAndFeelUpdated converts them to pixels so the
   * card scales with the font.
   */
  private static final float CELL_WIDTH_FS = 22.5f;
  private static final float CELL_HEIGHT_FS = 1.6f;
  private static final float TEXT_INSET_FS = 0.2f;
  private static final float VALUE_INSET_FS = 1.0f;

  private int cellWidth;
  private int cellHeight;
  private int lineThickness;
  private int textInset;
  private int valueInset;

  private SeahorseLookAndFeel laf;

  private final ResourceGetter<IndexWatchColorScheme> colorSchemeGetter;
  private IndexWatchColorScheme colorScheme;
  private final IWDiagramPanel parent;

  private final boolean initialized;

  public IWSymbolDetail(IWDiagramPanel parent, ResourceGetter<IndexWatchColorScheme> colorSchemeGetter) {
    this.parent = parent;
    this.colorSchemeGetter = colorSchemeGetter;

    // updateUI() is called from constructor of JLabel - we need to have object fully initialized before LAF updating
    this.initialized = true;
    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();

    // Skipped during the call made from JLabel's constructor, when colorSchemeGetter is still
    // unset.
    if (initialized) {
      LAFAwareUtil.updateToSeahorseIfNeeded(this);
    }
  }

  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    this.colorScheme = LAFUtil.resolve(laf, colorSchemeGetter);
    FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
    cellWidth = fontSizeResolver.convertFontSizeToPixels(CELL_WIDTH_FS);
    cellHeight = fontSizeResolver.convertFontSizeToPixels(CELL_HEIGHT_FS);
    lineThickness = fontSizeResolver.convertFontSizeToPixels(0.1f);
    textInset = fontSizeResolver.convertFontSizeToPixels(TEXT_INSET_FS);
    valueInset = fontSizeResolver.convertFontSizeToPixels(VALUE_INSET_FS);

    // Stored for getQuoteColor, which returns null until this is set.
    this.laf = laf;
  }

  @Override
  public Dimension getPreferredSize() {
    Insets insets = getInsets();
    // One header row plus one row per metric, plus a line thickness for the bottom grid line; e.g.
    // cellHeight 20 with eight metrics gives 180, plus lineThickness, plus the insets.
    return new Dimension(cellWidth + insets.right + insets.left,
        cellHeight * (METRICS.length + 1) + lineThickness + insets.top + insets.bottom);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  protected void paintComponent(Graphics g) {
    // colorScheme is set only by lookAndFeelUpdated, so a paint before the first look-and-feel
    // update draws nothing, not even the label background.
    if (colorScheme == null) {
      return;
    }

    super.paintComponent(g);
    SeahorseUIHints.tuneGraphics(g);
    Insets insets = getInsets();
    g.setColor(colorScheme.getHeaderBackgroundColor());
    g.fillRect(insets.left, insets.top, cellWidth, cellHeight);
    g.setColor(colorScheme.getHeaderTextColor());

    FullQuote fullQuote = parent.getFullQuote();
    // The instrument description is preferred. When it is missing or empty, the symbol without its
    // default namespace is shown; with no quote at all, the header text is left out.
    String desc = null;
    if (fullQuote != null && fullQuote.getInstrument() != null)
      desc = fullQuote.getInstrument().getDescription();

    if (fullQuote != null && (desc == null || desc.isEmpty()))
      desc = FutureUtil.dropDefaultNamespace(fullQuote.getInstrument(), fullQuote.getSymbol());

    if (desc != null) {
      g.drawString(desc, insets.left + textInset, insets.top + getFontMetrics(getFont()).getAscent() + textInset);
    }
    // The header height passed is cellHeight, so the metric rows start directly below the header.
    drawMetrics(g, fullQuote, insets.left, insets.top, cellWidth, cellHeight, cellHeight);
  }

  private void drawMetrics(Graphics g, FullQuote fullQuote, int x, int y, int cellWidth, int cellHeight,
      int headerHeight) {
    g.setColor(colorScheme.getGridColor());
    // Grid lines sit under each metric row. With top 0 and cellHeight 20 they fall at 40, 60 and
    // so on up to 180, which matches the bottom of the preferred size.
    y += headerHeight;
    int lineY = y + cellHeight;
    for (int i = 0; i < METRICS.length; i++) {
      g.fillRect(x, lineY, cellWidth, lineThickness);
      lineY += cellHeight;
    }

    int metricIndex = 0;
    // Baseline of the first row: ascent plus textInset below the row's top edge.
    y += g.getFontMetrics().getAscent() + textInset;
    // The helper returns y unchanged, so each following call adds cellHeight to reach the next
    // row's baseline. With no quote the labels are still drawn but the values are skipped.
    y = drawMetrics(g, x, y, cellWidth, METRICS[metricIndex++],
        fullQuote != null ? fullQuote.getQuoteFormat().format(fullQuote.getLast()) : null,
        getQuoteColor(fullQuote, FullQuoteColoring.COLORING_LAST));

    y = drawMetrics(g, x, y + cellHeight, cellWidth, METRICS[metricIndex++],
        fullQuote != null ? fullQuote.getFormat(DoubleFormatGroup.NET_CHANGE).format(fullQuote.getNetChange()) : null,
        getQuoteColor(fullQuote, FullQuoteColoring.COLORING_NET_CHANGE));

    y = drawMetrics(g, x, y + cellHeight, cellWidth, METRICS[metricIndex++],
        fullQuote != null ? CommonFormatters.formatPercentChange(fullQuote.getPercentChange()) : null,
        getQuoteColor(fullQuote, FullQuoteColoring.COLORING_PERCENT_CHANGE));

    y = drawMetrics(g, x, y + cellHeight, cellWidth, METRICS[metricIndex++],
        fullQuote != null ? fullQuote.getQuoteFormat().format(fullQuote.getBid()) : null,
        getQuoteColor(fullQuote, FullQuoteColoring.COLORING_BID));

    y = drawMetrics(g, x, y + cellHeight, cellWidth, METRICS[metricIndex++],
        fullQuote != null ? fullQuote.getQuoteFormat().format(fullQuote.getAsk()) : null,
        getQuoteColor(fullQuote, FullQuoteColoring.COLORING_ASK));

    // High, low and volume pass no colour, so they fall back to the plain text colour.
    y = drawMetrics(g, x, y + cellHeight, cellWidth, METRICS[metricIndex++],
        fullQuote != null ? fullQuote.getQuoteFormat().format(fullQuote.getHigh()) : null, null);

    y = drawMetrics(g, x, y + cellHeight, cellWidth, METRICS[metricIndex++],
        fullQuote != null ? fullQuote.getQuoteFormat().format(fullQuote.getLow()) : null, null);

    drawMetrics(g, x, y + cellHeight, cellWidth, METRICS[metricIndex],
        fullQuote != null ? CommonFormatters.formatVolume(fullQuote.getVolume()) : null, null);
  }

  /**
   * Labels end at the cell centre and values start valueInset to its right; e.g. width 200 and a
   * label 40 px wide puts the label at x+60 and the value at x+100+valueInset.
   */
  private int drawMetrics(Graphics g, int x, int y, int width, String name, String value, Color valueColor) {
    Color plainTextColor = colorScheme.getTextColor();
    g.setColor(plainTextColor);
    FontMetrics fm = getFontMetrics(getFont());
    g.drawString(name, x + width / 2 - fm.stringWidth(name), y);
    if (value != null) {
      g.setColor(valueColor != null ? valueColor : plainTextColor);
      g.drawString(value, x + width / 2 + valueInset, y);
    }
    return y;
  }

  // Returns foreground color for some field of full quote
  // or null if the quote or the look and feel is missing
  private Color getQuoteColor(FullQuote fullQuote, FullQuoteColoring coloringCode) {
    // A null here makes drawMetrics use the plain text colour.
    if (fullQuote == null || laf == null)
      return null;
    return LAFUtil.resolve(laf, getQuoteColorSchemeGetter(fullQuote, coloringCode)).getForegroundColor();
  }

  /**
   * A snapshot or stale quote always gets the stale colour scheme. Otherwise, the field's trend
   * direction and whether the field is blinking pick the scheme.
   */
  private static ResourceGetter<ComponentColorScheme> getQuoteColorSchemeGetter(FullQuote fullQuote, FullQuoteColoring coloringCode) {
    TrendDirection coloring = fullQuote.getColoring(coloringCode);
    PriceValueSchemeGetters colorGetters = PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS;
    if (fullQuote.isSnapshotOrStaleQuote()) {
      return colorGetters.getStaleColorSchemeGetter();
    } else {
      return PriceValueColoringUtil.getColor(colorGetters, coloring, fullQuote.isFieldBlinking(coloringCode));
    }
  }
}
