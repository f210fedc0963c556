/*
 * Maps chart range-bar price ranges to icons. A static table pairs each fixed PriceRange with an
 * icon-font character, getPriceRangeIcon looks the given range up there, and the custom range has
 * its own getter. Each icon from SeahorseIconsCache goes through the inherited initIcon before it
 * is returned, and initIcon works with the look and feel handed to the superclass in the
 * constructor.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.control.laf.RangeBarsLookAndFeel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class TosChartRangeBarsLookAndFeel extends TosChartIconLookAndFeel implements RangeBarsLookAndFeel {

    /**
     * Filled once by the static block with twelve entries and only read after that.
     */
    private static final Map<PriceRange, IconFontCharacter> ICONS = new HashMap<>();

    static {
        ICONS.put(PriceRange.TICKS_5, IconFontCharacter.AGGREGATION_5RANGE);
        ICONS.put(PriceRange.TICKS_10, IconFontCharacter.AGGREGATION_10RANGE);
        ICONS.put(PriceRange.TICKS_20, IconFontCharacter.AGGREGATION_20RANGE);
        ICONS.put(PriceRange.TICKS_25, IconFontCharacter.AGGREGATION_25RANGE);
        ICONS.put(PriceRange.TICKS_50, IconFontCharacter.AGGREGATION_50RANGE);
        ICONS.put(PriceRange.TICKS_75, IconFontCharacter.AGGREGATION_75RANGE);
        ICONS.put(PriceRange.TICKS_100, IconFontCharacter.AGGREGATION_100RANGE);
        ICONS.put(PriceRange.TICKS_200, IconFontCharacter.AGGREGATION_200RANGE);
        ICONS.put(PriceRange.TICKS_300, IconFontCharacter.AGGREGATION_300RANGE);
        ICONS.put(PriceRange.TICKS_500, IconFontCharacter.AGGREGATION_500RANGE);
        ICONS.put(PriceRange.TICKS_1000, IconFontCharacter.AGGREGATION_1000RANGE);
        ICONS.put(PriceRange.AVERAGE_TRUE_RANGE, IconFontCharacter.AGGREGATION_ATR);
    }

    protected TosChartRangeBarsLookAndFeel(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    public Icon getCustomPriceRangeIcon() {
        return initIcon(SeahorseIconsCache.getIcon(IconFontCharacter.AGGREGATION_CUSTOM_RANGE));
    }

    @Override
    public Icon getPriceRangeIcon(PriceRange priceRange) {
        // A PriceRange with no entry makes ICONS.get return null, and that null goes to getIcon
        // unchanged. For example, AVERAGE_TRUE_RANGE finds AGGREGATION_ATR.
        return initIcon(SeahorseIconsCache.getIcon(ICONS.get(priceRange)));
    }
}
