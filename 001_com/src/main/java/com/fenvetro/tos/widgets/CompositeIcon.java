/*
 * Paints several icons in one row, left to right, separated by a fixed horizontal gap, with each
 * one centred vertically against the tallest. Width and height are computed on first request and
 * cached. A look-and-feel update recomputes the width, so icons whose size depends on the current
 * fonts are measured again.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * Horizontally placed icons in one icon
 */
public class CompositeIcon implements LAFAware, Icon {

    public static final int DEFAULT_HGAP = 1;

    private final List<Icon> icons = new ArrayList<Icon>();
    private final int hgap;
    /**
     * -1 marks a size not yet computed; the getters then call the count methods, which store the
     * result.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Height of the tallest icon at construction time; painting centres against this value, not
     * against the cached height.
     */
    private int maxHeight = 0;

    public CompositeIcon(List<Icon> icons) {
        this(icons, DEFAULT_HGAP);
    }

    public CompositeIcon(List<Icon> icons, int hgap) {
        // Copies the icons into this object's own list, so later changes to the caller's list do
        // not affect painting or size.
        this.icons.addAll(icons);
        for (Icon icon : icons)
            maxHeight = Math.max(maxHeight, icon.getIconHeight());
        this.hgap = hgap;
    }

    public CompositeIcon(Icon... icons) {
        this(Arrays.asList(icons));
    }

    public CompositeIcon(int hgap, Icon... icons) {
        this(Arrays.asList(icons), hgap);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (Icon icon : icons) {
            // The vertical offset rounds up for odd gaps: with maxHeight 16 and an icon 9 high,
            // the icon starts (16 - 9 + 1) / 2 = 4 pixels down.
            icon.paintIcon(c, g, x, y + (maxHeight - icon.getIconHeight() + 1) / 2);
            x += icon.getIconWidth() + hgap;
        }
    }

    @Override
    public int getIconWidth() {
        if (width != -1)
            return width;

        return countWidth();
    }

    /**
     * Sum of the widths plus one gap between each neighbouring pair: widths 10, 12 and 8 with gap
     * 1 give 30 + 2 = 32. An empty list gives 0.
     */
    private int countWidth() {
        int result = 0;
        for (Icon icon : icons) {
            result += icon.getIconWidth();
        }

        if (!icons.isEmpty())
            result += (icons.size() - 1) * hgap;
        width = result;
        return result;
    }

    @Override
    public int getIconHeight() {
        if (height != -1)
            return height;

        return countHeight();
    }

    private int countHeight() {
        int result = 0;
        for (Icon icon : icons) {
            result = Math.max(result, icon.getIconHeight());
        }
        height = result;
        return result;
    }

    /**
     * This handler is invoked when the look-and-feel is updated. It is needed to recount
     * width for icons represented as text (e.g. for LetterIcon)
     *
     * @param laf current look-and-feel implementation
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        countWidth();
    }
}
