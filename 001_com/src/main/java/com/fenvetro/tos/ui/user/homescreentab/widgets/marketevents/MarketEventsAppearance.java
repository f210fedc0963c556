/*
 * Supplies the pixel sizes and the label text color getter for the market events widget, all
 * derived from the look-and-feel's font size resolver. The page dot diameter is cached and
 * refreshed in lookAndFeelUpdated, which the constructor also calls. The border and gap sizes are
 * converted again on every call from the stored laf.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

/**
 * Look-and-feel resources.
 */
class MarketEventsAppearance implements LAFAware {
    
    /**
     * One shared instance built from two palette keys; every call to getTextColorGetter returns
     * this same object.
     */
    private final ResourceGetter<ComponentColorScheme> textColorGetter =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_140, ColorKey.B_233);

    private SeahorseLookAndFeel laf;

    //cached values
    private int pageDotDiameterPixels;

    MarketEventsAppearance(SeahorseLookAndFeel laf) {
        this.laf = laf;
        // Fills the cached dot diameter; without this call getPageDotDiameterPixels would return 0
        // until the first laf update.
        lookAndFeelUpdated(laf);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        this.laf = laf;

        FontSizeResolver fsr = laf.getFontSizeResolver();

        // This is the only cached value, so it stays stale after a laf change until
        // lookAndFeelUpdated runs.
        this.pageDotDiameterPixels = fsr.convertFontSizeToPixels(0.5f);
    }

    ResourceGetter<ComponentColorScheme> getTextColorGetter() {
        return textColorGetter;
    }

    int getBorderPixels() {
        return laf.getFontSizeResolver().convertFontSizeToPixels(1);
    }

    int getVerticalGapPixels() {
        return laf.getFontSizeResolver().convertFontSizeToPixels(1.2f);
    }

    int getEventColumnGapPixels() {
        return laf.getFontSizeResolver().convertFontSizeToPixels(1f);
    }

    int getEventRowGapPixels() {
        return laf.getFontSizeResolver().convertFontSizeToPixels(0.4f);
    }

    int getPageDotDiameterPixels() {
        return pageDotDiameterPixels;
    }

}
