/*
 * Maps a price's trend direction and blink state to a color scheme getter. The getter comes from
 * one of two getter sets, built over the look and feel's foreground or background price value
 * schemes.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.TrendDirection;

public class PriceValueColoringUtil {
    private static final ResourceGetter<PriceValueColorScheme> FOREGROUND_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf -> laf.getColorScheme().getForegroundPriceValueColorScheme());
    private static final ResourceGetter<PriceValueColorScheme> BACKGROUND_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf -> laf.getColorScheme().getBackgroundPriceValueColorScheme());
    public static final PriceValueSchemeGetters FOREGROUND_PRICE_GETTERS = new PriceValueSchemeGettersImpl(FOREGROUND_COLOR_SCHEME_GETTER);
    public static final PriceValueSchemeGetters BACKGROUND_PRICE_GETTERS = new PriceValueSchemeGettersImpl(BACKGROUND_COLOR_SCHEME_GETTER);

    private PriceValueColoringUtil() {}

    public static ResourceGetter<ComponentColorScheme> getColor(PriceValueSchemeGetters getters, TrendDirection coloring, boolean isBlinking) {
        // A blinking value takes the update variant of its direction, and a steady value the plain
        // variant; any direction other than UP or DOWN, null included, counts as neutral. For
        // example, DOWN with isBlinking false gives getDownColorSchemeGetter, and with true gives
        // getUpdateDownColorSchemeGetter. The stale getter is never chosen here.
        if (isBlinking)
            if (coloring == TrendDirection.DOWN)
                return getters.getUpdateDownColorSchemeGetter();
            else if (coloring == TrendDirection.UP)
                return getters.getUpdateUpColorSchemeGetter();
            else
                return getters.getUpdateNeutralColorSchemeGetter();

        if (coloring == TrendDirection.DOWN)
            return getters.getDownColorSchemeGetter();
        else if (coloring == TrendDirection.UP)
            return getters.getUpColorSchemeGetter();
        else
            return getters.getNeutralColorSchemeGetter();
    }
}
