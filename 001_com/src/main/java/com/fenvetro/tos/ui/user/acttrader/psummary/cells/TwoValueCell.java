/*
 * Draws a title followed by two content strings joined by a separator, either all on one line when
 * the cell is compact or with the content row below the title otherwise. The setters store text or
 * color getters and repaint; each color getter is resolved to a concrete color at once against the
 * current look-and-feel, and `lookAndFeelUpdated` resolves it again from the stored getter. The
 * title and separator use the component font and foreground, while both content strings use the
 * content font from `Cell`. `paintComponent` and the two size methods measure with the same width
 * helpers, so the drawn layout matches the preferred size.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * This class represents cell for displaying
 * information consisted of two parts showing
 * two values. The result can look either follows.<br>
 * <strong>Title: &lt;left content&gt; by &lt;right content&gt;</strong><br>
 * Or follows<br>
 * <strong>Title<br> &lt;left content&gt; by &lt;right content&gt;</strong><br>
 * It depends on the compact setting of the cell.
 */
@SuppressWarnings({"JavaDoc", "AnonymousInnerClassMayBeStatic"})
public class TwoValueCell extends Cell {

    private static final String DEFAULT_SEPARATOR = LocalizerHook.getString_u("userbase.acttrader.psummary.cells.TwoValueCell.separator", " by ");
    private static final String DEFAULT_RIGHT_CONTENT = Numeric.N_A;
    private static final String DEFAULT_LEFT_CONTENT = Numeric.N_A;
    // Drawn in the title font and foreground color, not the content font, so its width is measured
    // with `getFont()`.
    protected String separator = DEFAULT_SEPARATOR;
    protected String leftContent = DEFAULT_LEFT_CONTENT;
    protected String rightContent = DEFAULT_RIGHT_CONTENT;
    protected ResourceGetter<Color> rightContentColorGetter;
    protected ResourceGetter<Color> leftContentColorGetter;

    protected Color leftContentColor;
    protected Color rightContentColor;

    // Setting all three getters here makes sure the foreground and both content colors are
    // resolved before the first paint.
    public TwoValueCell() {
        setTitleColorGetter(TITLE_COLOR_GETTER);
        setLeftContentColorGetter(CONTENT_COLOR_GETTER);
        setRightContentColorGetter(CONTENT_COLOR_GETTER);
    }

    // Assigns the fields directly instead of calling the three setters, so the cell repaints only
    // once.
    public void reset(String title, String leftContent, String rightContent) {
       this.title = title;
       this.leftContent = leftContent;
       this.rightContent = rightContent;
       Util.trueRepaint(this);
    }

    public void setLeftContent(String leftContent) {
        this.leftContent = leftContent;
        Util.trueRepaint(this);
    }

    public void setRightContent(String rightContent) {
        this.rightContent = rightContent;
        Util.trueRepaint(this);
    }

    // The getter is kept so the color can be resolved again when the look-and-feel changes.
    public void setRightContentColorGetter(ResourceGetter<Color> rightContentColorGetter) {
        this.rightContentColorGetter = rightContentColorGetter;
        rightContentColor = LAFUtil.resolve(LAFUtil.getCurrent(this), rightContentColorGetter);
        repaint();
    }

    public void setLeftContentColorGetter(ResourceGetter<Color> leftContentColorGetter) {
        this.leftContentColorGetter = leftContentColorGetter;
        leftContentColor = LAFUtil.resolve(LAFUtil.getCurrent(this), leftContentColorGetter);
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        // Works on a copy, so the font, color and rendering hints set below do not leak into the
        // caller's Graphics; the copy is disposed at the end.
        final Graphics g2 = g.create();
        SeahorseUIHints.tuneGraphics(g2);
        g2.setFont(contentFont);
        FontMetrics contentMetrics = g2.getFontMetrics();
        g2.setColor(getForeground());
        g2.setFont(getFont());
        final FontMetrics titleMetrics = g2.getFontMetrics();
        final Insets insets = getInsets();
        int x = insets.left;
        // In compact mode the title and content share one baseline, placed by the content font's
        // ascent; otherwise the first baseline is the title's ascent.
        int y = insets.top + (isCompact() ? contentMetrics.getAscent() : titleMetrics.getAscent());
        g2.drawString(title, x, y);
        // Compact mode moves x past the title; normal mode keeps x at the left inset and moves y
        // down one row, for example by 14 + 3 = 17 when titleHeight is 14 and the descent is 3.
        if (isCompact())
            x += titleWidth();
        else
            y += titleHeight() + titleMetrics.getDescent();
        g2.setFont(contentFont);
        g2.setColor(leftContentColor);
        g2.drawString(leftContent, x, y);
        // x advances by the measured width of each piece, so the left content, separator and right
        // content sit end to end.
        x += leftContentWidth();
        g2.setFont(getFont());
        g2.setColor(getForeground());
        g2.drawString(separator, x, y);
        x += separatorWidth();
        g2.setFont(contentFont);
        g2.setColor(rightContentColor);
        g2.drawString(rightContent, x, y);
        g2.dispose();
    }

    private int leftContentWidth() {
        return getFontMetrics(contentFont).stringWidth(leftContent);
    }

    private int separatorWidth() {
        return getFontMetrics(getFont()).stringWidth(separator);
    }

    private int rightContentWidth() {
        return getFontMetrics(contentFont).stringWidth(rightContent);
    }

    // Stacked layout: the width is the wider of the content row and the title, and the height is
    // the sum of both rows. For a content row of 60, a title of 30 and insets of 2 per side, the
    // width is 64.
    public Dimension getNormalSize() {
        int contentWidth = leftContentWidth() + separatorWidth() + rightContentWidth();
        final Insets insets = getInsets();
        return new Dimension(insets.left + insets.right + Math.max(contentWidth, titleWidth()), insets.top + insets.bottom + titleHeight() + contentHeight());
    }

    // Single-row layout: the widths add up and the height is the taller of the title and content
    // fonts.
    public Dimension getCompactSize() {
        int contentWidth = leftContentWidth() + separatorWidth() + rightContentWidth();
        final Insets insets = getInsets();
        return new Dimension(insets.left + insets.right + contentWidth + titleWidth(), insets.top + insets.bottom + Math.max(titleHeight(), contentHeight()));
    }

    /**
     * Updates fonts and colors of the cell for the given look-and-feel.
     *
     * @param laf The new look-and-feel instance.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The superclass refreshes the fonts first; the colors are then resolved from the stored
        // getters against the new look-and-feel.
        super.lookAndFeelUpdated(laf);
        leftContentColor = LAFUtil.resolve(laf, leftContentColorGetter);
        rightContentColor = LAFUtil.resolve(laf, rightContentColorGetter);
        setForeground(LAFUtil.resolve(laf, titleColorGetter));
        Util.trueRepaint(this);
    }
}
