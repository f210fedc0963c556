package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.acttrader.psummary.cells.colors.ATMarkerBorder;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.border.Border;

/**
 * The <code>Cell</code> is a minimal unit of PositionSummary.
 * Each cell represents small portion of information.
 */
public abstract class Cell extends CustomLabel implements LAFAware {
    /**
     * Contains the color for painting the position summary cells.
     */
    public static final ResourceGetter<Color> TITLE_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_106, ColorKey.B_205);

    /**
     * Contains the color for painting the position summary cells.
     */
    public static final ResourceGetter<Color> CONTENT_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_102, ColorKey.B_202);

    /**
     * Contains the color for positive values in position summary cells.
     */
    public static final ResourceGetter<Color> CONTENT_POS_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_119, ColorKey.B_228);

    /**
     * Contains the color for negative values in position summary cells.
     */
    public static final ResourceGetter<Color> CONTENT_NEG_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_137, ColorKey.B_229);

    /**
     * Used for the title font both in the constructor and when the look-and-feel changes.
     */
    public static final FontSettings TITLE_FONT_SETTINGS = FontSettings.SMALL_FONT_SETTINGS;

    /**
     * Empty border used for all cells.
     */
    public static final Border EMPTY_BORDER = new SeahorseEmptyBorder(0.3f, 0.1f, 0.3f, 0.1f);

    /**
     * Kept as a field because the constructor wraps it inside a compound border, where it could no
     * longer be reached directly.
     */
    protected final ATMarkerBorder markerBorder = new ATMarkerBorder(0.1f);

    /**
     * Color getter used for title.
     */
    protected ResourceGetter<Color> titleColorGetter;

    /**
     * Font settings of the content font.
     */
    protected FontSettings contentFontSettings;

    /**
     * Font to be used for drawing content.
     */
    protected Font contentFont;

    /**
     * The title.
     */
    protected String title = "";
    // starts as true so that setCompact(false) in the constructor resolves the content font
    private boolean compact = true;

    /**
     * Creates new cell.
     */
    protected Cell() {
        // The label paints no background of its own, so whatever lies behind the cell shows
        // through.
        setOpaque(false);
        setFontSettings(TITLE_FONT_SETTINGS);
        // Switches compact from its initial true to false, so the content font is resolved from
        // BIG_FONT_SETTINGS. Until this call contentFont is null.
        setCompact(false);
        // The insets of this border are used by the subclasses' size and paint code.
        setBorder(new SeahorseCompoundBorder(EMPTY_BORDER, markerBorder));
    }

    /**
     * Resets text to be displayed in cell.
     *
     * @param str the title to be displayed in cell.
     */
    public void setTitle(String str) {
        // The title is kept apart from the label text because subclasses such as TwoValueCell draw
        // it themselves.
        title = str;
        Util.trueRepaint(this);
     }

    /**
     * Sets the color getter for the title
     *
     * @param colorGetter the color getter
     */
    public void setTitleColorGetter(ResourceGetter<Color> colorGetter) {
        titleColorGetter = colorGetter;
        // The getter is stored so that the colour can be resolved again when the look-and-feel
        // changes.
        setForeground(LAFUtil.resolve(LAFUtil.getCurrent(this), colorGetter));
        repaint();
    }

    /**
     * @return narrow cell preferred size.
     */
    public abstract Dimension getNormalSize();

    /**
     * @return wide cell preferred size.
     */
    public abstract Dimension getCompactSize();

    /**
     * @return preferred width for current compact setting.
     */
    public int getPreferredWidth() {
        return (isCompact() ? getCompactSize() : getNormalSize()).width;
    }

    /**
     * @return preferred height for current compact setting.
     */
    public int getPreferredHeight() {
        return (isCompact() ? getCompactSize() : getNormalSize()).height;
    }

    public void cleanup() {
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        // Shows the tooltip just below the cell's bottom-left corner instead of at the mouse
        // pointer.
        return new Point(0, getHeight());
    }

    @Override
    public Dimension getPreferredSize() {
        // Recomputed on every call from the current text widths and compact mode, so new content
        // changes the preferred size.
        return new Dimension(getPreferredWidth(), getPreferredHeight());
    }

    /**
     * @return width of the title part.
     */
    protected int titleWidth() {
        // Measured with the title font, not the content font. An empty title has width 0.
        return getFontMetrics(getFont()).stringWidth(title);
    }

    /**
     * @return height of the title part.
     */
    protected int titleHeight() {
        return getFontMetrics(getFont()).getHeight();
    }

    /**
     * @return height of the cell content.
     */
    protected int contentHeight() {
        // Needs contentFont to have been resolved by setCompact in the constructor.
        return getFontMetrics(contentFont).getHeight();
    }

    /**
     * @return trading day start millis.
     */
    protected static long tradeDayStart() {
        // Start of the trading day that contains the current trading time, in milliseconds.
        return Timing.CST.getByTime(TradingTime.getMillis()).day_start;
    }

    protected void setContentFontSettings(FontSettings contentFontSettings) {
        this.contentFontSettings = contentFontSettings;
        // Resolved against the current look-and-feel; lookAndFeelUpdated calls this again after a
        // change.
        contentFont = LAFUtil.resolve(LAFUtil.getCurrent(this), contentFontSettings);
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        // With no change, the font is not resolved again. This is why compact starts as true.
        if (this.compact == compact)
            return;
        this.compact = compact;
        setContentFontSettings(resolveFontSettings(compact));
    }

    /**
     * Updates fields and fonts of the cell for the given look-and-feel.
     *
     * @param laf The new look-and-feel instance.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Fields are updated first, then the title font is set, then the content font is resolved
        // for the current mode.
        LAFAwareUtil.updateAllFields(this, laf);
        setFont(laf.getFontResolver().resolveFont(TITLE_FONT_SETTINGS));
        setContentFontSettings(resolveFontSettings(isCompact()));
    }

    protected FontSettings resolveFontSettings(boolean compact) {
        // Compact mode uses DEFAULT_FONT_SETTINGS and normal mode uses BIG_FONT_SETTINGS.
        return compact ? FontSettings.DEFAULT_FONT_SETTINGS : FontSettings.BIG_FONT_SETTINGS;
    }
}
