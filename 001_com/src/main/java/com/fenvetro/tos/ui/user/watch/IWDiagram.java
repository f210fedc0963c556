/*
 * Draws a percent-change chart for one page of symbols whose quotes come from the owning
 * IWDiagramPanel, and maps mouse positions back to symbol columns. Pixel metrics and colors are
 * filled in by lookAndFeelUpdated, and until the color scheme is set nothing is painted. A shared
 * vertical scale (absPercent) is rebuilt before each paint from every quote's change, low and
 * high. The column width (barWidth) is recomputed on init and on layout from the component width.
 * The grid has four labelled tiers above and four below a zero line, and each symbol's column
 * holds a bar or arrow head for its change plus ticks for its low and high.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class IWDiagram extends JLabel implements LAFAware, ActionProvider {

    /**
     * Number of labelled grid lines on each side of the zero line; barHeight is half the grid
     * height split into this many steps.
     */
    private static final int TIERS = 4;
    private static final DoubleFormat PERCENT_FORMAT = DoubleFormat.PERCENT_INTEGER;
    /**
     * Sizes in font-size units, turned into pixels by the look and feel's FontSizeResolver in
     * lookAndFeelUpdated.
     */
    private static final float GRID_HEIGHT_FS = 18;
    private static final float MIN_BAR_WIDTH_FS = 0.6f;
    private static final float MAX_BAR_WIDTH_FS = 1.3f;
    private static final float PERCENT_LABEL_WIDTH_FS = 4.0f;
    private static final float RIGHT_INSET_FS = 1.0f;
    private static final float TOP_OFFSET_FS = 1.5f;
    private static final float BOTTOM_OFFSET_FS = 1.3f;
    private static final float TEXT_TO_GRID_GAP_FS = 0.3f;

    /**
     * Pixel metrics, all zero until lookAndFeelUpdated runs.
     */
    private int gridHeight, topOffset, bottomOffset, rightOffset, percentLabelWidth,
            barHeight, minBarWidth, maxBarWidth, lineThickness, textToGridGap;

    private final ContextDescriptor cd;
    private final IWDiagramPanel parent;

    /**
     * Chart scale as a fraction: a change equal to it reaches the outermost tier, half the grid
     * height from the zero line. It is either zero or at least 0.01.
     */
    private double absPercent;
    /**
     * Width of one symbol column in pixels, held between minBarWidth and maxBarWidth.
     */
    private int barWidth;

    private final ResourceGetter<IndexWatchColorScheme> colorSchemeGetter;
    private IndexWatchColorScheme colorScheme;

    /**
     * JLabel's constructor calls updateUI before this field is assigned, so the field reads false
     * there and the look-and-feel hook is skipped until the fields it uses are set.
     */
    private final boolean initialized;

    public IWDiagram(ContextDescriptor cd, IWDiagramPanel parent,
                     ResourceGetter<IndexWatchColorScheme> colorSchemeGetter) {
        this.cd = cd;
        this.parent = parent;
        this.colorSchemeGetter = colorSchemeGetter;
        // Runs before the look and feel has supplied metrics, so barWidth starts at zero; doLayout
        // recomputes it later with the real width and limits.
        init();
        ActionController.install(this);
        initialized = true;
        // This second updateUI runs with initialized true, so LAFAwareUtil can apply the Seahorse
        // metrics and color scheme.
        updateUI();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (initialized)
            LAFAwareUtil.updateToSeahorseIfNeeded(this);
    }

    public void init() {
        recalculateAbsolutePercent();
        recalcBarWidth();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Every metric is recomputed here, so a font-size change in the look and feel rescales the
        // whole chart.
        colorScheme = LAFUtil.resolve(laf, colorSchemeGetter);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        lineThickness = fontSizeResolver.convertFontSizeToPixels(0.1f);
        gridHeight = fontSizeResolver.convertFontSizeToPixels(GRID_HEIGHT_FS);
        minBarWidth = fontSizeResolver.convertFontSizeToPixels(MIN_BAR_WIDTH_FS);
        maxBarWidth = fontSizeResolver.convertFontSizeToPixels(MAX_BAR_WIDTH_FS);
        // Integer division: a 144-pixel grid gives 144 / 2 / 4 = 18 pixels per tier.
        barHeight = gridHeight / 2 / TIERS;
        percentLabelWidth = fontSizeResolver.convertFontSizeToPixels(PERCENT_LABEL_WIDTH_FS);
        topOffset = fontSizeResolver.convertFontSizeToPixels(TOP_OFFSET_FS);
        bottomOffset = fontSizeResolver.convertFontSizeToPixels(BOTTOM_OFFSET_FS);
        rightOffset = fontSizeResolver.convertFontSizeToPixels(RIGHT_INSET_FS);
        textToGridGap = fontSizeResolver.convertFontSizeToPixels(TEXT_TO_GRID_GAP_FS);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        // The column width is the available width split among the symbols, so it has to be
        // recomputed once the size is known.
        recalcBarWidth();
    }

    @Override
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        // Reserves maxBarWidth for every symbol, so the preferred width fits the widest columns
        // plus the label area and the right margin.
        int width = getHorizontalInsets() +
                (parent.getSymbolCount() == 0 ? 0 : parent.getSymbolCount() * maxBarWidth);
        // The extra lineThickness leaves room for the bottom grid line drawn at gridY +
        // gridHeight.
        return new Dimension(width,
                gridHeight + lineThickness + insets.top + insets.bottom + topOffset + bottomOffset);
    }

    @Override
    public Dimension getMinimumSize() {
        // Reporting the preferred size as the minimum keeps layouts from squeezing the grid below
        // its full height.
        return getPreferredSize();
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        // Returns null when the pointer is outside every column, so no symbol action is offered.
        // For a context menu, that column's rectangle becomes the active area.
        int index = calculateSymbolIndex(me.getX(), me.getY());
        if (index == -1)
            return null;
        if (reason == ActionReason.MENU) {
            PointOfInterestResolver.overrideActiveArea(this, getSymbolRect(index));
        }
        return new ActionContext(
            cd, ActionGroup.SYMBOL, SymbolActionItem.MENU, parent.getSymbol(index), this, me);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Nothing is drawn before lookAndFeelUpdated has supplied colors and metrics.
        if (colorScheme == null) {
            return;
        }
        super.paintComponent(g);
        if (parent.getSymbolCount() == 0)
            return;

        SeahorseUIHints.tuneGraphics(g);

        FontMetrics fm = getFontMetrics(getFont());
        // The scale is rebuilt on each paint, so new quote values rescale the axis without a
        // separate call.
        recalculateAbsolutePercent();

        g.setColor(colorScheme.getDiagramGridColor());
        int gridX = getGridX(), gridY = getGridY(), gridWidth = parent.getSymbolCount() * barWidth + lineThickness,
                gridCenterY = gridY + gridHeight / 2;
        // Tier i sits (i + 1) × barHeight above and below the center and is labelled absPercent ×
        // (i + 1) / 4. With absPercent 0.05 the tiers read 1.25%, 2.5%, 3.75% and 5% before
        // formatting, mirrored as negatives below. Each label ends textToGridGap left of the grid.
        for (int i = 0, dy = barHeight; i < TIERS; i++, dy += barHeight) {
            g.setColor(colorScheme.getDiagramTextColor());
            double percent = absPercent * ((i + 1.0) / TIERS);
            String percentString = PERCENT_FORMAT.format(percent);
            int percentX = gridX - fm.stringWidth(percentString) - textToGridGap;
            g.drawString(percentString, percentX, gridCenterY - dy + fm.getLeading());
            percentString = PERCENT_FORMAT.format(-percent);
            g.drawString(percentString, percentX, gridCenterY + dy + fm.getLeading());
            g.setColor(colorScheme.getDiagramGridColor());
            g.fillRect(gridX, gridCenterY - dy, gridWidth, lineThickness);
            g.fillRect(gridX, gridCenterY + dy, gridWidth, lineThickness);
        }
        g.setColor(colorScheme.getDiagramGridColor());
        g.fillRect(gridX, gridCenterY, gridWidth, lineThickness);
        g.setColor(colorScheme.getDiagramTextColor());
        String percentZeroString = PERCENT_FORMAT.format(0);
        int percentX = gridX - fm.stringWidth(percentZeroString) - textToGridGap;
        g.drawString(percentZeroString, percentX, gridCenterY + fm.getLeading());

        // The selection outline traces the column's grid rectangle with lines lineThickness wide,
        // and the symbol name is centered on the column just above and just below the grid.
        if (parent.isSymbolSelected()) {
            g.setColor(colorScheme.getDiagramSelectionColor());
            Rectangle symbolRect = getSymbolRect(parent.getSelectedSymbolIndex());
            g.fillRect(symbolRect.x, symbolRect.y, symbolRect.width, lineThickness);
            g.fillRect(symbolRect.x, symbolRect.y + symbolRect.height, symbolRect.width + lineThickness, lineThickness);
            g.fillRect(symbolRect.x, symbolRect.y, lineThickness, symbolRect.height + lineThickness);
            g.fillRect(symbolRect.x + symbolRect.width, symbolRect.y, lineThickness, symbolRect.height);
            String symbol = parent.getSymbolWithoutDefaultNamespace();
            int textX = symbolRect.x + barWidth / 2 - fm.stringWidth(symbol) / 2;
            g.drawString(symbol, textX, gridY - fm.getHeight() + fm.getAscent());
            g.drawString(symbol, textX, gridY + gridHeight + fm.getAscent());
        }

        // Pixels per unit of change: with gridHeight 144 and absPercent 0.05, coef is 72 / 0.05 =
        // 1440, so a change of 0.0437 is drawn 62 pixels above the zero line.
        double coef = (double) (gridHeight / 2) / absPercent;
        for (int index = 0; index < parent.getSymbolCount(); index++) {
            FullQuote fullQuote = parent.getFullQuote(index);
            double pc = fullQuote.getPercentChange();
            // NaN and zero changes get no bar or arrow, but the low and high ticks below are still
            // drawn.
            if (!Double.isNaN(pc) && pc != 0) {
                int x = gridX + barWidth * index + lineThickness, arrowYOffset = (int) (coef * pc), y = gridCenterY - arrowYOffset;
                int arrowDirection = pc > 0 ? 1 : -1;
                g.setColor(arrowDirection > 0 ? colorScheme.getIncreaseColor() : colorScheme.getDecreaseColor());
                // Type 1 puts the triangle's base at the change level and steps each narrower row
                // one pixel further from the zero line, so it points the way of the change; a
                // 10-pixel base gives rows of 10, 8, 6, 4 and 2. Type 0 fills the column from the
                // zero line to the change.
                if (parent.getDiagramType() == 1) {
                    // arrow head narrowing by one pixel on each side per row
                    int width = barWidth - lineThickness, dy = 0;
                    while (width > 0) {
                        g.drawLine(x, y + dy, x + width - 1, y + dy);
                        width -= 2;
                        x++;
                        dy -= arrowDirection;
                    }
                } else if (parent.getDiagramType() == 0) {
                    // bar from the zero line to the change
                    g.fillRect(x, Math.min(y, gridCenterY),
                            barWidth - lineThickness, Math.abs(arrowYOffset) + lineThickness);
                }
            }
            // Low and high ticks span the column minus its left line, in the decrease and increase
            // colors. A NaN value, which comes from a zero previous close, is skipped.
            int x = gridX + barWidth * index + lineThickness;
            double pcl = getPercentChangeOfLow(fullQuote);
            if (!Double.isNaN(pcl)) {
                int y = gridCenterY - (int) (coef * pcl);
                g.setColor(colorScheme.getDecreaseColor());
                g.fillRect(x, y, barWidth - lineThickness, lineThickness);
            }
            double pch = getPercentChangeOfHigh(fullQuote);
            if (!Double.isNaN(pch)) {
                int y = gridCenterY - (int) (coef * pch);
                g.setColor(colorScheme.getIncreaseColor());
                g.fillRect(x, y, barWidth - lineThickness, lineThickness);
            }
        }
    }

    /**
     * Width taken by everything except the columns: the percent label area on the left, the right
     * margin, one closing grid line and the border insets.
     */
    int getHorizontalInsets() {
        Insets insets = getInsets();
        return percentLabelWidth + rightOffset + lineThickness + insets.left + insets.right;
    }

    int getMaxSymbolsFor(int width) {
        // A zero minBarWidth, before lookAndFeelUpdated, yields 0 instead of dividing by zero.
        // Example: 500 pixels with 60 pixels of insets and a 10-pixel minimum fits 44 symbols.
        return minBarWidth != 0 ? (width - getHorizontalInsets()) / minBarWidth : 0;
    }

    /**
     * Returns the column under the point, or -1 when there are no symbols or the point lies
     * outside the grid. With barWidth 20, a point 45 pixels right of the grid's left edge is
     * column 2. A zero barWidth makes the accepted range empty, so the division never sees zero.
     */
    int calculateSymbolIndex(int mouseX, int mouseY) {
        if (parent.getSymbolCount() == 0)
            return -1;
        mouseX -= getGridX();
        mouseY -= getGridY();
        if (mouseX < 0 || mouseX >= parent.getSymbolCount() * barWidth || mouseY < 0 || mouseY >= gridHeight)
            return -1;
        return mouseX / barWidth;
    }

    /**
     * Covers the column's full grid height; it is used for the selection outline and for the
     * context-menu active area.
     */
    private Rectangle getSymbolRect(int symbolIndex) {
        return new Rectangle(getGridX() + symbolIndex * barWidth, getGridY(), barWidth, gridHeight);
    }

    private int getGridX() {
        return getInsets().left + percentLabelWidth;
    }

    private int getGridY() {
        return getInsets().top + topOffset;
    }

    /**
     * Splits the space left after insets evenly among the symbols, then clamps it: 400 pixels, 60
     * of insets and 10 symbols give 34, which is cut to maxBarWidth if that is smaller. With no
     * symbols the width is 0, which is raised to minBarWidth.
     */
    private void recalcBarWidth() {
        int width = parent.getSymbolCount() != 0 ?
                (getWidth() - getHorizontalInsets()) / parent.getSymbolCount() :
                0;
        barWidth = Math.min(Math.max(minBarWidth, width), maxBarWidth);
    }

    /**
     * Keeps the largest absolute change, low or high over the page and skips NaN values. With no
     * symbols, or only zero values, the scale stays 0.
     */
    private void recalculateAbsolutePercent() {
        double absPercent = 0;
        for (int i = 0; i < parent.getSymbolCount(); i++) {
            FullQuote fullQuote = parent.getFullQuote(i);
            double pc = fullQuote.getPercentChange();
            double low = getPercentChangeOfLow(fullQuote);
            double high = getPercentChangeOfHigh(fullQuote);
            if (!Double.isNaN(pc))
                absPercent = Math.max(absPercent, Math.abs(pc));
            if (!Double.isNaN(low))
                absPercent = Math.max(absPercent, Math.abs(low));
            if (!Double.isNaN(high))
                absPercent = Math.max(absPercent, Math.abs(high));
        }
        absPercent *= 100;
        // For example, a largest change of 0.0437 gives 4.37 × 1.2 = 5.244, which rounds to 5 and
        // then to 0.05. A nonzero largest change below about 0.0042 still gives 0.01.
        this.absPercent = Math.max(absPercent > 0 ? 1 : 0, Math.round(absPercent + absPercent * 0.2)) / 100.0; // Add 20% and round to 0.01
    }

    /**
     * Low relative to the previous close, taken as last minus net change. A last of 105 and a net
     * change of 5 give a close of 100, so a low of 98 gives -0.02. A zero low gives 0, which puts
     * the tick on the zero line, and a zero close gives NaN, which callers skip.
     */
    private static double getPercentChangeOfLow(FullQuote fullQuote) {
        if (fullQuote.getLow() == 0)
            return 0;
        double close = TosMath.round(fullQuote.getLast() - fullQuote.getNetChange());
        return close == 0 ? Double.NaN : TosMath.round((fullQuote.getLow() - close) / close);
    }

    /**
     * Works like the low variant, using the high: a high of 103 over the same close of 100 gives
     * 0.03.
     */
    private static double getPercentChangeOfHigh(FullQuote fullQuote) {
        if (fullQuote.getLow() == 0)
            return 0;
        double close = TosMath.round(fullQuote.getLast() - fullQuote.getNetChange());
        return close == 0 ? Double.NaN : TosMath.round((fullQuote.getHigh() - close) / close);
    }
}
