/*
 * Draws a small bar chart with one bar per value. Bars are scaled between the minimum and maximum
 * of the non-NaN values, and a NaN value leaves an empty slot. setData recomputes min, max and
 * whether there is anything to paint. updateUI converts the font-size-based sizes to pixels and
 * picks the color from the current look and feel. Preferred, minimum and maximum size all return
 * the same dimension, so layouts cannot stretch the chart.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class FundamentalsTrendChart extends JComponent {
    /**
     * These sizes are in font-size units and become pixels in updateUI. The minimum bar height
     * keeps the smallest known value visible rather than at zero height.
     */
    private static final float FS_MIN_BAR_HEIGHT = 0.2f;
    private static final float FS_BAR_WIDTH = 0.7f;
    private static final float FS_SPACE_WIDTH = 0.1f;
    private static final float FS_WIDTH = 3.9f;
    private static final float FS_HEIGHT = 1.4f;

    private static final ResourceGetter<Color> COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_135, ColorKey.B_204);

    private Color color;
    private double[] data;
    /**
     * Stays NaN when data holds no non-NaN value.
     */
    private double min;
    private double max;
    private boolean nothingToPaint;

    private int minBarHeight;
    private int barWidth;
    private int spaceWidth;
    private Dimension size;

    public FundamentalsTrendChart(double ... data) {
        setData(data);
        // Fills the pixel sizes, the size dimension and the color that painting and the size
        // getters read.
        updateUI();
    }

    /**
     * data must not be null, because both loops in onDataUpdate iterate it directly.
     */
    public void setData(double ... data) {
        this.data = data;
        onDataUpdate();
    }

    private void onDataUpdate() {
        min = Double.NaN;
        max = Double.NaN;
        // For {3, NaN, 1, 5} the NaN is skipped, which gives min 1 and max 5.
        for (double d : data) {
            if (Double.isNaN(d))
                continue;
            if (Double.isNaN(min) || d < min)
                min = d;
            if (Double.isNaN(max) || d > max)
                max = d;
        }
        nothingToPaint = isNothingToPaint();
    }

    // a trend needs at least two known values
    private boolean isNothingToPaint() {
        int visibleBarCount = 0;

        for (double d : data) {
            if (!Double.isNaN(d))
                visibleBarCount++;
                
            // The loop stops at the second known value. For {NaN, 4} the count ends at 1, so the
            // method returns true.
            if (visibleBarCount > 1)
                return false;
        }
                
        return true;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        minBarHeight = fontSizeResolver.convertFontSizeToPixels(FS_MIN_BAR_HEIGHT);
        barWidth = fontSizeResolver.convertFontSizeToPixels(FS_BAR_WIDTH);
        spaceWidth = fontSizeResolver.convertFontSizeToPixels(FS_SPACE_WIDTH);
        size = calculateSize(fontSizeResolver);
        updateColor(laf);
    }

    private static Dimension calculateSize(FontSizeResolver fontSizeResolver) {
        int width = fontSizeResolver.convertFontSizeToPixels(FS_WIDTH);
        int height = fontSizeResolver.convertFontSizeToPixels(FS_HEIGHT);
        return new Dimension(width, height);
    }

    @Override
    public Dimension getPreferredSize() {
        return size;
    }

    @Override
    public Dimension getMinimumSize() {
        return size;
    }

    @Override
    public Dimension getMaximumSize() {
        return size;
    }

    private void updateColor(SeahorseLookAndFeel laf) {
        color = LAFUtil.resolve(laf, COLOR_GETTER);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (nothingToPaint)
            return;

        Color oldColor = g.getColor();
        g.setColor(color);
        int height = size.height;
        int x = 0;
        for (int i = 0; i < data.length; i++) {
            int barHeight = getBarHeight(data[i], height);
            // Bars grow upward from the bottom edge, so the top is placed at height minus
            // barHeight.
            g.fillRect(x, height - barHeight, barWidth, barHeight);
            x += barWidth;
            // Spacing is added only between bars, not after the last one.
            if (i < data.length - 1)
                x += spaceWidth;
        }
        g.setColor(oldColor);
    }

    private int getBarHeight(double d, int fullHeight) {
        if (Double.isNaN(d)) // gap
            return 0;

        // When every known value equals the others, each bar is drawn at half height, which also
        // avoids dividing by a zero max minus min.
        if (TosMath.equals(min, max))
            return fullHeight / 2;

        // Example: fullHeight 28, minBarHeight 4, min 1, max 5. Then d 3 gives 4 + (int)(24 * 2 /
        // 4) = 16, d 1 gives 4, and d 5 gives 28. The cast truncates fractions toward zero.
        return minBarHeight + (int) ((fullHeight - minBarHeight) * (d - min) / (max - min));
    }

    public boolean isEmpty() {
        // True when fewer than two known values exist, the same state in which paintComponent
        // draws nothing.
        return nothingToPaint;
    }
}
