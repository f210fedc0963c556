/*
 * Lays out a FlowLayout with the given alignment, whose gaps are given in font-size units and
 * converted to pixels for the container's current look and feel. Preferred size, minimum size and
 * layout each check first whether that look and feel has changed. If it has, the gaps are
 * recomputed before the base class measures or places components.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.layout;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

public class SeahorseFlowLayout extends FlowLayout {
    private static final long serialVersionUID = 20150408001L;

    private final float hgapFs;
    private final float vgapFs;

    /**
     * The look and feel last used for the gaps; null at first, so the first call with a non-null
     * look and feel sets them.
     */
    private SeahorseLookAndFeel laf;

    public SeahorseFlowLayout(int align, float hgapFs, float vgapFs) {
        super(align);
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
        // This is an identity check, so repeated layout passes under the same look and feel skip
        // the conversion.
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
