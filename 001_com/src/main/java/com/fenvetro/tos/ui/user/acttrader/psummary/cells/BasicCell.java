/*
 * Paints a two-part cell, a title string and a content string, either stacked (normal layout) or
 * side by side (compact layout), and reports its size for each layout. The content colour is kept
 * both as a getter and as a resolved Color, so lookAndFeelUpdated can resolve it again when the
 * look and feel changes. Subclasses change the text through reset and setContent, and both of
 * these repaint.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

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

public class BasicCell extends Cell {
    protected String content;
    /**
     * Stored so that the colour can be resolved again for a new look and feel.
     */
    private ResourceGetter<Color> contentForegroundGetter;
    /**
     * The resolved result of contentForegroundGetter, which paintComponent draws with.
     */
    private Color contentColor;

    protected BasicCell() {
        content = Numeric.N_A;
        setTitleColorGetter(TITLE_COLOR_GETTER);
        setContentColorGetter(CONTENT_COLOR_GETTER);
    }

    /**
     * This also hides the markers, so a subclass must call setDrawMarkers(true) after each reset
     * to show them again.
     */
    public void reset(String title, String content) {
        this.title = title;
        this.content = content;
        setDrawMarkers(false);
        Util.trueRepaint(this);
    }

    public void setContent(String content) {
        this.content = content;
        Util.trueRepaint(this);
    }

    public void setContentColorGetter(ResourceGetter<Color> contentColorGetter) {
        contentForegroundGetter = contentColorGetter;
        contentColor = LAFUtil.resolve(LAFUtil.getCurrent(this), contentColorGetter);
        repaint();
    }

    public void setDrawMarkers(boolean drawMarkers) {
        markerBorder.setDrawMarkers(drawMarkers);
        Util.trueRepaint(this);
    }

    protected void paintBorder(Graphics g) {
        Insets insets = getInsets();
        // Centres the markers on the content row: with height 40, bottom inset 4 and content
        // height 16, the offset is (40 - 4 - 16) / 2 = 10.
        markerBorder.setOffset((getHeight() - insets.bottom - contentHeight()) / 2);
        super.paintBorder(g);
    }

    public void paintComponent(Graphics g) {
        // Draws on a copy that is disposed at the end, so the font and colour changes do not leak
        // into the caller's Graphics.
        g = g.create();
        SeahorseUIHints.tuneGraphics(g);
        g.setFont(contentFont);
        FontMetrics contentMetrics = g.getFontMetrics();
        g.setFont(getFont());
        g.setColor(getForeground());
        FontMetrics titleMetrics = g.getFontMetrics();
        Insets insets = getInsets();
        int x = insets.left;
        // In compact mode both strings share one baseline taken from the content font's ascent.
        // Otherwise the title baseline comes from the title font.
        int y = insets.top + (isCompact() ? contentMetrics.getAscent() : titleMetrics.getAscent());
        g.drawString(title, x, y);
        // The compact layout places the content right after the title, and the normal layout drops
        // it below the title.
        if (isCompact())
            x += titleWidth();
        else
            y += titleHeight() + titleMetrics.getDescent();
        g.setFont(contentFont);
        g.setColor(contentColor);
        g.drawString(content, x, y);
        g.dispose();
    }

    /**
     * Stacked layout: the width is the wider of title and content, and the two heights are added.
     */
    public Dimension getNormalSize() {
        Insets insets = getInsets();
        return new Dimension(
            insets.left + insets.right + Math.max(titleWidth(), contentWidth()),
            insets.top + insets.bottom + titleHeight() + contentHeight());
    }

    /**
     * Side-by-side layout: the two widths are added, and the height is the taller of the two.
     */
    public Dimension getCompactSize() {
        Insets insets = getInsets();
        return new Dimension(
            insets.left + insets.right + titleWidth() + contentWidth(),
            insets.top + insets.bottom + Math.max(titleHeight(), contentHeight()));
    }

    private int contentWidth() {
        return getFontMetrics(contentFont).stringWidth(content);
    }

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        super.lookAndFeelUpdated(laf);
        setForeground(LAFUtil.resolve(laf, titleColorGetter));
        contentColor = LAFUtil.resolve(laf, contentForegroundGetter);
        Util.trueLayout(this);
        Util.trueRepaint(this);
    }
}
