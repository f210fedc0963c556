/*
 * Lays out a GridLayout with a fixed row and column count, whose gaps are given in font-size units
 * and converted to pixels for the container's look and feel. Preferred size, minimum size and
 * layout each check first whether that look and feel has changed. If it has, the gaps are
 * recomputed before the grid cells are measured or placed.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.layout;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;

public class SeahorseGridLayout extends GridLayout implements LAFAware {
    private static final long serialVersionUID = 20150408001L;

    private final float hgapFs;
    private final float vgapFs;

    /**
     * The look and feel last used for the gaps; null at first, so the first call with a non-null
     * look and feel computes them.
     */
    private SeahorseLookAndFeel laf;

    public SeahorseGridLayout(int rows, int cols, float hgapFs, float vgapFs) {
        super(rows, cols);
        this.hgapFs = hgapFs;
        this.vgapFs = vgapFs;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        updateLafIfNeeded(target);
        return super.preferredLayoutSize(target);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        updateLafIfNeeded(target);
        return super.minimumLayoutSize(target);
    }

    @Override
    public void layoutContainer(Container target) {
        updateLafIfNeeded(target);
        super.layoutContainer(target);
    }

    protected void updateLafIfNeeded(Container target) {
        SeahorseLookAndFeel currentLaf = LAFUtil.getCurrent(target);
        // The gaps are recomputed only when a different look-and-feel instance is found.
        if (laf != currentLaf) {
            laf = currentLaf;
            lookAndFeelUpdated(laf);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        setHgap(laf.getFontSizeResolver().convertFontSizeToPixels(hgapFs));
        setVgap(laf.getFontSizeResolver().convertFontSizeToPixels(vgapFs));
    }
}
