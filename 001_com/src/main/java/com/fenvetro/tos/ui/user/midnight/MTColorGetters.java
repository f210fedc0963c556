/*
 * Supplies the colour scheme getters used to paint news-category buttons and components by
 * category group. A static enum map, filled once in the static block, pairs each group with an
 * opacity colour getter holding a dark-theme key and alpha and a bright-theme key and alpha. The
 * public factories return new getters that build the look and feel's dark or bright panel or
 * flat-button scheme. These override the background so that it is looked up in that map and
 * resolved against the look and feel on each query.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.util.MTCategoryGroup;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

public class MTColorGetters {
    private MTColorGetters() {
    }

    /**
     * Shared by the big button's title and its counter whenever they are selected.
     */
    public static final SimpleForegroundLabelResourceGetter SELECTED_LABEL_COLOR_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_201);

    /**
     * Written only by assign during class initialisation; after that it is only read.
     */
    private static final Map<MTCategoryGroup, ResourceGetter<Color>> COLORS_MAP = new EnumMap<>(MTCategoryGroup.class);

    static {
        // Example: MARKET_SUMMARY uses D_154 at alpha 0.25 under the dark scheme and B_242 at
        // alpha 0.18 under the bright scheme.
        assign(MTCategoryGroup.MARKET_SUMMARY, ColorKey.D_154, 0.25f, ColorKey.B_242, 0.18f);
        assign(MTCategoryGroup.EVENT_NEWS, ColorKey.D_117, 0.32f, ColorKey.B_256, 0.23f);
        assign(MTCategoryGroup.TRADING_IDEAS, ColorKey.D_157, 0.22f, ColorKey.B_247, 0.7f);
        assign(MTCategoryGroup.SECTOR_SUMMARY, ColorKey.D_147, 0.23f, ColorKey.B_245, 0.23f);
        assign(MTCategoryGroup.INDUSTRY, ColorKey.D_111, 0.3f, ColorKey.B_211, 0.23f);
        assign(MTCategoryGroup.ASSET_CLASS, ColorKey.D_152, 0.22f, ColorKey.B_248, 1f);
        assign(MTCategoryGroup.MARKET_SESSION, ColorKey.D_165, 0.2f, ColorKey.B_287, 0.18f);
    }

    /**
     * Assigning the same group twice would replace the earlier entry, following Map.put.
     */
    private static void assign(MTCategoryGroup mtCategoryGroup, ColorKey darkBackgroundColorCode, Float darkBackgroundAlpha,
                               ColorKey brightBackgroundColorCode, Float brightBackgroundAlpha) {
        COLORS_MAP.put(mtCategoryGroup, new SimpleOpacityColorGetter(darkBackgroundColorCode, darkBackgroundAlpha,
                brightBackgroundColorCode, brightBackgroundAlpha));
    }

    /**
     * Creates a new getter on every call; nothing is cached per group.
     */
    public static ResourceGetter<ComponentColorScheme> getComponentColorGetter(MTCategoryGroup mtCategoryGroup) {
        return new MTComponentColorGetter(mtCategoryGroup);
    }

    public static ResourceGetter<ButtonColorScheme> getButtonColorGetter(MTCategoryGroup mtCategoryGroup) {
        return new MTBigButtonColorGetter(mtCategoryGroup);
    }

    /**
     * Produces panel colour schemes whose only override is the background, taken from the group's
     * entry.
     */
    private static class MTComponentColorGetter implements ResourceGetter<ComponentColorScheme> {
        private final MTCategoryGroup mtCategoryGroup;

        MTComponentColorGetter(MTCategoryGroup mtCategoryGroup) {
            this.mtCategoryGroup = mtCategoryGroup;
        }

        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    // Resolved on each call rather than stored, so the current look and feel
                    // decides which variant applies.
                    return LAFUtil.resolve(laf, COLORS_MAP.get(mtCategoryGroup));
                }
            };
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    return LAFUtil.resolve(laf, COLORS_MAP.get(mtCategoryGroup));
                }
            };
        }
    }

    /**
     * Produces flat-button schemes whose normal background comes from the group's entry.
     */
    private static class MTBigButtonColorGetter implements ResourceGetter<ButtonColorScheme> {
        private final MTCategoryGroup mtCategoryGroup;

        MTBigButtonColorGetter(MTCategoryGroup mtCategoryGroup) {
            this.mtCategoryGroup = mtCategoryGroup;
        }

        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getBackgroundColor() {
                    return LAFUtil.resolve(laf, COLORS_MAP.get(mtCategoryGroup));
                }

                // The selected background is one fixed palette key for every group, so a selected
                // button loses its group colour.
                public Color getButtonBackgroundSelectedColor() {
                    return colorPalette.getColor(ColorKey.D_133);
                }
            };
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getBackgroundColor() {
                    return LAFUtil.resolve(laf, COLORS_MAP.get(mtCategoryGroup));
                }

                public Color getButtonBackgroundSelectedColor() {
                    // This is the bright-theme counterpart of the selected background, again
                    // shared by all groups.
                    return colorPalette.getColor(ColorKey.B_209);
                }
            };
        }
    }

}
