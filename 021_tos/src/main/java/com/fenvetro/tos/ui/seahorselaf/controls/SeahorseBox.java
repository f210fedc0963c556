/*
 * Builds invisible struts whose sizes are given in font-size units rather than pixels, so spacing
 * follows the look and feel's font scale. The static factories pick the min, preferred and max
 * sizes. Filler stores them and converts them into pixel Dimensions each time updateUI runs, using
 * the current look and feel's FontSizeResolver, then applies them through changeShape.
 */
package com.fenvetro.tos.ui.seahorselaf.controls;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;

public class SeahorseBox {

    private SeahorseBox() {

    }

    /**
     * Half-unit gap between controls inside a form; the vertical form strut uses a full unit.
     */
    public static Component createHorizontalInnerFormStrut() {
        return createHorizontalStrut(0.5F);
    }

    public static Component createVerticalInnerFormStrut() {
        return createVerticalStrut(0.5F);
    }

    public static Component createVerticalFormStrut() {
        return createVerticalStrut(1);
    }

    /**
     * Min and preferred sizes are width by zero, and the max height of 1000 units lets the strut
     * stretch vertically. For example, width 0.5 gives min and pref (0.5, 0) and max (0.5, 1000)
     * before conversion to pixels.
     */
    public static Component createHorizontalStrut(final float width) {
        return new Filler(
                new FontSizeDimension(width, 0F),
                new FontSizeDimension(width, 0F),
                new FontSizeDimension(width, 1000F)
        );
    }

    public static Component createVerticalStrut(final float height) {
        return new Filler(
                new FontSizeDimension(0F, height),
                new FontSizeDimension(0F, height),
                new FontSizeDimension(1000F, height)
        );
    }

    public static class Filler extends Box.Filler implements LafAwareUI {

        private final FontSizeDimension fsMin;
        private final FontSizeDimension fsPref;
        private final FontSizeDimension fsMax;

        private SeahorseLookAndFeel laf;

        public Filler(
                final FontSizeDimension fsMin,
                final FontSizeDimension fsPref,
                final FontSizeDimension fsMax
        ) {
            // Placeholder sizes; the real ones are computed by the updateUI call below once the
            // font-size fields are set.
            super(new Dimension(), new Dimension(), new Dimension());

            this.fsMin = fsMin;
            this.fsPref = fsPref;
            this.fsMax = fsMax;

            updateUI();
        }

        @Override
        public void updateUI() {
            super.updateUI();
            lookAndFeelUpdated(LAFUtil.getCurrent(this));
        }

        public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
            // Kept so getCurrentLaf reports the look and feel the sizes were last computed for.
            this.laf = laf;

            final FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();

            final Dimension min = FontSizeDimensionUtil.toDimension(fsMin, fontSizeResolver, null);
            final Dimension pref = FontSizeDimensionUtil.toDimension(fsPref, fontSizeResolver, null);
            final Dimension max = FontSizeDimensionUtil.toDimension(fsMax, fontSizeResolver, null);

            changeShape(min, pref, max);
        }

        @Override
        public SeahorseLookAndFeel getCurrentLaf() {
            return laf;
        }
    }
}
