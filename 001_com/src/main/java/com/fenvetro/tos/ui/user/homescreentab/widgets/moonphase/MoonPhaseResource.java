package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.kitfox.svg.SVGDiagram;

import java.awt.image.BufferedImage;

/**
 * <p>Loads the moon phase SVG from a resource base</p>
 */
public class MoonPhaseResource {

    private static final String FILENAME_PREFIX_ICONIC = "moonphase/mp_iconic_0";
    private static final String FILENAME_PREFIX_HAND_DRAWN = "moonphase/mp_hand_drawn_0";

    private MoonPhaseResource() {
        // Do not instantiate
    }

    /**
     * Parses corresponding SVG according to the input {@link MoonPhaseType index} and style,
     * scales it to the desired dimensions.
     *
     * @param width image width to parse
     * @param height image height to parse
     */
    public static BufferedImage loadSVG(MoonPhaseType moonPhaseType, MoonPhaseStyle style, int width, int height) {
        // The index is appended after the trailing "0", so type 3 in icon style gives
        // "moonphase/mp_iconic_03".
        String index = String.valueOf(moonPhaseType.getIndex());
        String svgResourceName;
        // Any style other than ICON, including null, loads the hand-drawn set.
        if (MoonPhaseStyle.ICON.equals(style)) {
            svgResourceName = FILENAME_PREFIX_ICONIC + index;
        } else {
            svgResourceName = FILENAME_PREFIX_HAND_DRAWN + index;
        }

        // Parsed and rendered at the requested size on every call, which is each paint.
        return SVGUtil.getImage(TosResourceGetterProvider.SVG.get(svgResourceName, false).getResource(null), width, height);
    }

}
