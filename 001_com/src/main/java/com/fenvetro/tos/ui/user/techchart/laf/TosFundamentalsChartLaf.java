/*
 * Gives the fundamentals chart its plot and price-level colors, each resolved on every call from
 * the held Seahorse look and feel through a getter built from two palette keys.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLaf;

import java.awt.Color;

public class TosFundamentalsChartLaf implements FundamentalsChartLaf {

    /**
     * The raw cast lets each SimpleColorGetter be used as a Color getter, resolved later against
     * the current Seahorse instance.
     */
    @SuppressWarnings("unchecked")
    private static final ResourceGetter<Color> LINE_COLOR_GETTER = (ResourceGetter) new SimpleColorGetter(ColorKey.D_129, ColorKey.B_226);
    @SuppressWarnings("unchecked")
    private static final ResourceGetter<Color> PRICE_LINE_COLOR_GETTER = (ResourceGetter) new SimpleColorGetter(ColorKey.D_107, ColorKey.B_206);

    private final SeahorseLookAndFeel seahorseLaf;

    public TosFundamentalsChartLaf(SeahorseLookAndFeel seahorseLaf) {
        this.seahorseLaf = seahorseLaf;
    }

    @Override
    public Color getPlotColor() {
        return LINE_COLOR_GETTER.resolveResource(seahorseLaf);
    }

    /**
     * The last price label shares the plot color, and the initial price label shares the initial
     * level color, so each pair changes together.
     */
    @Override
    public Color getLastPriceLabelColor() {
        return getPlotColor();
    }

    @Override
    public Color getInitialPriceLabelColor() {
        return getInitialPriceLevelColor();
    }

    @Override
    public Color getInitialPriceLevelColor() {
        return PRICE_LINE_COLOR_GETTER.resolveResource(seahorseLaf);
    }

}
