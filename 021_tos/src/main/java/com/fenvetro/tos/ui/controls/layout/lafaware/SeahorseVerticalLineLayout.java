package com.fenvetro.tos.ui.controls.layout.lafaware;

import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Container;
import java.awt.Dimension;

/**
 * A {@link VerticalLineLayout} that is aware of {@code SeahorseLAF}, so it will encapsulate some specific logic of working with
 * this L&F.
 *
 * @see SeahorseLookAndFeel
 */
public class SeahorseVerticalLineLayout extends VerticalLineLayout {
    private final float gapFs;
    private SeahorseLookAndFeel laf;

    public SeahorseVerticalLineLayout(float gapFs) {
        this.gapFs = gapFs;
    }

    public SeahorseVerticalLineLayout(float gapFs, VAlign vAlign, HAlign hAlign) {
        // The pixel gap passed here is overwritten by lookAndFeelUpdated on the first sizing or
        // layout call.
        super(0, vAlign, hAlign);
        this.gapFs = gapFs;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        // Refresh the gap before delegating, so the superclass measures with the pixel gap for the
        // current look and feel.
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
        // The stored reference starts null, so the first call always resolves the gap. After that,
        // pixels are recomputed only when the look-and-feel instance for the target changes.
        if (laf != currentLaf) {
            laf = currentLaf;
            lookAndFeelUpdated(laf);
        }
    }

    /**
     * Called when {@code SeahorseLAF} was updated.
     * This realization resolves current {@code gap}.
     */
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        setGap(laf.getFontSizeResolver().convertFontSizeToPixels(gapFs));
    }
}
