/*
 * Provides shared trend icons for up, down and neutral, plus an empty icon, all built once in a
 * private singleton. getIconByValue maps a number to a trend, with a symmetric band around zero
 * that counts as neutral. On a look-and-feel change the character icons are updated in place and
 * the empty icon is rebuilt from the neutral one.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.plaf.EmptyIcon;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

public class StrengthMeterIconsCache implements LAFAware {

    private static final StrengthMeterIconsCache INSTANCE = new StrengthMeterIconsCache();

    /**
     * Holds the up, down and neutral icons filled in by the constructor.
     */
    private final Map<TrendDirection, SeahorseCharacterIcon> map = new EnumMap<TrendDirection, SeahorseCharacterIcon>(TrendDirection.class);
    /**
     * Built from the neutral icon, and replaced after each look-and-feel update.
     */
    private Icon emptyIcon;

    public static Icon getIcon(TrendDirection trendDirection) {
        return INSTANCE.getIconImpl(trendDirection);
    }

    public static Icon getIconByValue(double value, double threshold) {
        return INSTANCE.getIconByValueImpl(value, threshold);
    }

    public static Icon getEmptyIcon() {
        return INSTANCE.getEmptyIconImpl();
    }

    private StrengthMeterIconsCache() {
        map.put(TrendDirection.UP, createIcon(IconFontCharacter.TREND_BULL, ColorKey.D_PRICE_UP, ColorKey.B_PRICE_UP));
        map.put(TrendDirection.DOWN, createIcon(IconFontCharacter.TREND_BEAR, ColorKey.D_PRICE_DOWN, ColorKey.B_PRICE_DOWN));
        map.put(TrendDirection.NEUTRAL, createIcon(IconFontCharacter.TREND_NEUTRAL, ColorKey.D_129, ColorKey.B_226));
        // Must run after the map is filled, because the empty icon is built from the neutral
        // entry.
        emptyIcon = createEmptyIcon();
    }

    private static SeahorseColoredCharacterIcon createIcon(IconFontCharacter character, ColorKey darkKey, ColorKey brightKey) {
        return new SeahorseColoredCharacterIcon(character, (ResourceGetter) new SimpleColorGetter(darkKey, brightKey));
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        for (SeahorseCharacterIcon icon : map.values())
            icon.lookAndFeelUpdated(laf);
        // Rebuilt only after the character icons have updated, so it is built from the updated
        // neutral icon.
        emptyIcon = createEmptyIcon();
    }

    private Icon getIconImpl(TrendDirection trendDirection) {
        // A null direction gives the empty icon instead of a map lookup.
        if (trendDirection == null)
            return emptyIcon;
        return map.get(trendDirection);
    }

    private Icon getIconByValueImpl(double value, double threshold) {
        // NaN gives the empty icon. With threshold 0.5, the value 0.7 gives up, -0.7 gives down,
        // and both 0.5 and -0.5 give neutral, because both bounds are strict.
        if (Double.isNaN(value))
            return emptyIcon;
        if (value > threshold)
            return map.get(TrendDirection.UP);
        if (value < -threshold)
            return map.get(TrendDirection.DOWN);
        return map.get(TrendDirection.NEUTRAL);
    }

    private Icon getEmptyIconImpl() {
        return emptyIcon;
    }

    private Icon createEmptyIcon() {
        return new EmptyIcon(map.get(TrendDirection.NEUTRAL));
    }

}
