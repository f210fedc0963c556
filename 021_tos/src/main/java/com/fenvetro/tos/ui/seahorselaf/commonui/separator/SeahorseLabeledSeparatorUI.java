/*
 * Paints a horizontal separator that begins with a text label. The separator's renderer label is
 * clamped to the component's size and painted shifted down by the inset. A filled line then runs
 * from just past the label to the right edge, through the vertical middle. Thickness, inset and
 * the gap after the text are font-size units that the look and feel's font size resolver turns
 * into pixels. getSize is overridden so the preferred and maximum heights from the parent class
 * make room for the label's height instead of only the line.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.separator;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.LabeledSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SeahorseLabeledSeparatorUI extends SeahorseSeparatorUI {
    
    /**
     * Gap between the end of the label and the start of the line, in font-size units; paint
     * converts it to pixels on each call.
     */
    private static final float FS_AFTER_TEXT_GAP = 0.5f;
    
    public SeahorseLabeledSeparatorUI(SeahorseLookAndFeel laf) {
        super(laf);
    }
    
    /**
     * Paints the specified component.
     * This implementation paints the label in the top left corner, skips a small gap and draws
     * line to the end of the separator. This means this UI supports only HORIZONTAL orientation.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        LabeledSeparator labeledSeparator = (LabeledSeparator) c;
        
        // Vertical orientation is not supported
        if (labeledSeparator.getOrientation() == SwingConstants.VERTICAL)
            throw new UnsupportedOperationException("SeahorseLabeledSeparatorUI doesn't support VERTICAL orientation");
    
        CustomLabel renderer = labeledSeparator.getRenderer();
        // Bounds must be set before the size is read on the next line, so the line's start is
        // computed from the clamped label width and not the preferred one.
        setRendererBounds(renderer, labeledSeparator);
        Dimension rendererSize = renderer.getSize();
    
        // Saved so the caller's Graphics color is restored after painting.
        Color oldColor = g.getColor();
        
        SeparatorSizeScheme sizeScheme = resolveSizeScheme(c);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        int thickness = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorLineThickness());
        int inset = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorInset());
        int gap = fontSizeResolver.convertFontSizeToPixels(FS_AFTER_TEXT_GAP);
        
        Dimension s = c.getSize();
        
        if (c.isOpaque()) {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, s.width, s.height);
        }
    
        // The label is painted at (0, inset) by shifting the origin; shifting back keeps the
        // line's coordinates in the separator's own space.
        g.translate(0, inset);
            renderer.paint(g);
        g.translate(0, -inset);
    
        g.setColor(c.getForeground());
        // Example: width 200, label width 60, gap 4, height 24, thickness 1 gives a 136x1 bar at
        // x=64, y=12; if the label fills the width, the computed width is zero or negative and
        // fillRect draws nothing.
        g.fillRect(rendererSize.width + gap, s.height / 2, s.width - rendererSize.width - gap, thickness);
        
        g.setColor(oldColor);
    }
    
    /**
     * Resizes renderer if it doesn't fit into LabeledSeparator and sets its bounds.
     *
     * @param renderer         renderer
     * @param labeledSeparator parent separator that renderer gets size from and location to.
     */
    private static void setRendererBounds(CustomLabel renderer, LabeledSeparator labeledSeparator) {
        // Each dimension is clamped on its own, so a 120x16 preferred label in an 80x24 separator
        // gets bounds 0,0,80,16.
        Dimension prefSize = renderer.getPreferredSize();
        Dimension maxSize = labeledSeparator.getSize();
        
        renderer.setBounds(0, 0, Math.min(prefSize.width, maxSize.width), Math.min(prefSize.height, maxSize.height));
    }
    
    /**
     * Cross-axis size is the taller of the label's preferred height and the line thickness, plus
     * the inset above and below; example: label 16, thickness 1, inset 4 gives 16 + 8 = 24.
     */
    @Override
    protected int getSize(JComponent c) {
        SeparatorSizeScheme sizeScheme = resolveSizeScheme(c);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        JLabel label = ((LabeledSeparator) c).getRenderer();
        
        int inset = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorInset());
        int withText = label.getPreferredSize().height;
        int withoutText = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorLineThickness());
        
        return Math.max(withText, withoutText) + 2 * inset;
    }
    
}
