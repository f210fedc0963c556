/*
 * Lays out a BorderLayout whose horizontal and vertical gaps are given in font-size units and
 * converted to pixels for the look and feel that LAFUtil finds for the container. Preferred size,
 * minimum size and layout each check first whether that look and feel has changed. If it has, the
 * gaps are recomputed before the base class uses them, so no separate update call is needed.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.layout;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

public class SeahorseBorderLayout extends BorderLayout {
    private static final long serialVersionUID = 20150408001L;

    private final float hgapFs;
    private final float vgapFs;

    /**
     * The look and feel the gaps were last computed for. It starts as null, so the first call that
     * finds a non-null look and feel computes them.
     */
    private SeahorseLookAndFeel laf;

    public SeahorseBorderLayout(float hgapFs, float vgapFs) {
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
        // This is an identity comparison, so the gaps are recomputed only when a different
        // instance comes back, not on every layout pass.
        if (laf != currentLaf) {
            laf = currentLaf;
            lookAndFeelUpdated(laf);
        }
    }

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        setHgap(laf.getFontSizeResolver().convertFontSizeToPixels(hgapFs));
        setVgap(laf.getFontSizeResolver().convertFontSizeToPixels(vgapFs));
    }
}
