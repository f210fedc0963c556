// Stand-in for the chart engine (com.fenvetro.toschart): lays the controls beside the charts of
// bars around earnings releases out in a column.
package com.fenvetro.toschart.earnings.fitallchart.view;

import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * The components stand one under the other at their preferred heights and the full width, with a
 * gap of half a font size between them; the last one takes the height that is left above the
 * bottom gap.
 */
public class FitAllLayout implements LayoutManager {
    private static final float GAP = 0.5F;

    private final int bottomGap;
    private final FontSizeConverter fontSizeConverter;

    /**
     * @param bottomGap the pixels left free below the last component
     */
    public FitAllLayout(int bottomGap, FontSizeConverter fontSizeConverter) {
        this.bottomGap = bottomGap;
        this.fontSizeConverter = fontSizeConverter;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int gap = fontSizeConverter.convertFontSizeToPixels(GAP);
            int width = 0;
            int height = 0;
            int count = 0;
            for (Component component : parent.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                Dimension size = component.getPreferredSize();
                width = Math.max(width, size.width);
                height += size.height;
                count++;
            }
            Insets insets = parent.getInsets();
            return new Dimension(width + insets.left + insets.right,
                height + Math.max(0, count - 1) * gap + bottomGap + insets.top + insets.bottom);
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int gap = fontSizeConverter.convertFontSizeToPixels(GAP);
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int bottom = parent.getHeight() - insets.bottom - bottomGap;
            int y = insets.top;
            Component[] components = parent.getComponents();
            int last = components.length - 1;
            while (last >= 0 && !components[last].isVisible()) {
                last--;
            }
            for (int i = 0; i <= last; i++) {
                Component component = components[i];
                if (!component.isVisible()) {
                    continue;
                }
                int height = i == last ? Math.max(component.getPreferredSize().height, bottom - y)
                    : component.getPreferredSize().height;
                component.setBounds(insets.left, y, width, height);
                y += height + gap;
            }
        }
    }
}
