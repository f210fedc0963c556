/*
 * Draws a horizontal bar across the component's full width, with color, thickness and vertical
 * offset resolved from the current look and feel. updateUI re-resolves all three, converting
 * thickness and offset from font-size units to pixels. paintComponent then fills a rectangle from
 * those values.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class HorizontalLine extends JComponent {
    private final ResourceGetter<Color> colorGetter;
    private final ResourceGetter<Float> thicknessGetter;
    private final ResourceGetter<Float> yOffsetGetter;
    private Color color;
    private int thickness;
    private int yOffset;

    public HorizontalLine(ResourceGetter<Color> colorGetter, ResourceGetter<Float> thicknessGetter,
        ResourceGetter<Float> yOffsetGetter)
    {
        this.colorGetter = colorGetter;
        this.thicknessGetter = thicknessGetter;
        this.yOffsetGetter = yOffsetGetter;
        // The getters must be set before this call, because it reads them to fill color, thickness
        // and yOffset.
        updateUI();
        // Short.MAX_VALUE as the preferred width lets layouts stretch the line; the height is the
        // thickness resolved just above.
        setPreferredSize(new Dimension(Short.MAX_VALUE, thickness));
    }

    @Override
    public void updateUI() {
        super.updateUI();
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        color = LAFUtil.resolve(laf, colorGetter);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        thickness = fontSizeResolver.convertFontSizeToPixels(LAFUtil.resolve(laf, thicknessGetter));
        yOffset = fontSizeResolver.convertFontSizeToPixels(LAFUtil.resolve(laf, yOffsetGetter));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The previous color is restored so that later painting with the same Graphics isn't
        // affected.
        Color oldColor = g.getColor();
        g.setColor(color);
        g.fillRect(0, yOffset, getWidth(), thickness);
        g.setColor(oldColor);
    }
}
