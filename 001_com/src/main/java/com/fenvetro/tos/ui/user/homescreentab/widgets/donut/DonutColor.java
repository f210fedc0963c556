/*
 * Maps each donut colour choice to a pair of palette keys, one read when the look-and-feel asks
 * for its dark resource and one for its bright resource. resolve hands the constant's getter to
 * LAFUtil.resolve with the given look-and-feel, so the Color always comes from that
 * look-and-feel's palette.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.donut;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

public enum DonutColor {
    GREEN(new DonutColorResourceGetter(ColorKey.D_119, ColorKey.B_257)),
    RED(new DonutColorResourceGetter(ColorKey.D_137, ColorKey.B_221)),
    YELLOW(new DonutColorResourceGetter(ColorKey.D_152, ColorKey.B_226)),
    BLUE(new DonutColorResourceGetter(ColorKey.D_148, ColorKey.B_211)),
    PURPLE(new DonutColorResourceGetter(ColorKey.D_147, ColorKey.B_214)),
    DEFAULT(new DonutColorResourceGetter(ColorKey.D_151, ColorKey.B_231));

    private final DonutColorResourceGetter getter;

    DonutColor(DonutColorResourceGetter getter) {
        this.getter = getter;
    }

    /**
     * Holds no Color itself and reads the palette again on every call, so callers must call
     * resolve again after a look-and-feel change to get the new colours.
     */
    private static class DonutColorResourceGetter implements ResourceGetter<Color> {
        private final ColorKey darkKey;
        private final ColorKey brightKey;

        DonutColorResourceGetter(ColorKey darkKey, ColorKey brightKey) {
            this.darkKey = darkKey;
            this.brightKey = brightKey;
        }

        @Override
        public Color getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(darkKey);
        }

        @Override
        public Color getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(brightKey);
        }
    }

    public Color resolve(SeahorseLookAndFeel laf) {
        return LAFUtil.resolve(laf, getter);
    }
}
