/*
 * Builds Swing borders for charts from Seahorse border classes and keeps two unit systems apart.
 * Float insets go unchanged to SeahorseEmptyBorder. Int insets are treated as pixels and are first
 * converted by the injected FontSizeResolver.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseTitledBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.toschart.laf.ChartBorderFactory;

import javax.swing.border.Border;

public class TosChartBorderFactory implements ChartBorderFactory {

    private final FontSizeResolver fontSizeResolver;

    public TosChartBorderFactory(FontSizeResolver fontSizeResolver) {
        this.fontSizeResolver = fontSizeResolver;
    }

    @Override
    public Border createEmptyBorder(float inset) {
        return new SeahorseEmptyBorder(inset);
    }

    @Override
    public Border createEmptyBorder(float top, float left, float bottom, float right) {
        return new SeahorseEmptyBorder(top, left, bottom, right);
    }

    /**
     * A single int inset expands to four equal int sides, so overload resolution picks the int
     * four-argument method and the value still goes through pixel conversion.
     */
    @Override
    public Border createEmptyBorder(int inset) {
        return createEmptyBorder(inset, inset, inset, inset);
    }

    /**
     * Each side is converted on its own with convertPixelsToFontSize, and the results go to the
     * float overload. For example, (2, 4, 2, 4) becomes four converted floats, passed as top,
     * left, bottom and right.
     */
    @Override
    public Border createEmptyBorder(int top, int left, int bottom, int right) {
        return createEmptyBorder(
                fontSizeResolver.convertPixelsToFontSize(top),
                fontSizeResolver.convertPixelsToFontSize(left),
                fontSizeResolver.convertPixelsToFontSize(bottom),
                fontSizeResolver.convertPixelsToFontSize(right)
        );
    }

    @Override
    public Border createCompoundBorder(Border outsideBorder, Border insideBorder) {
        return new SeahorseCompoundBorder(outsideBorder, insideBorder);
    }

    @Override
    public Border createTitledBorder(String title) {
        return new SeahorseTitledBorder(title);
    }
}
