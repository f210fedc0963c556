/*
 * Maps position sides to SVG icons from the TOS resource scheme and picks the icon for a mix of
 * long and short holdings. Each constant looks up its resource getter once, when the enum is
 * initialised. Every createIcon call then builds a new SeahorseSVGIcon from that getter, bounded
 * by the two size constants.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.kitfox.svg.SVGDiagram;

import javax.swing.Icon;

public enum PositionSideIcon {
    BUY_ICON("icon_flag_long"),
    SELL_ICON("icon_flag_short"),
    BUY_SELL_ICON("icon_flag_mixed"),
    NONE_ICON("icon_zero_position"),
    CLOSED_ICON("icon_flag_closed"),
    ;

    public static final float MAX_ICON_WIDTH = 10f;
    public static final float MAX_ICON_HEIGHT = 1f;

    private final ResourceGetter<SVGDiagram> svgGetter;

    PositionSideIcon(String name) {
        svgGetter = TosResourceGetterProvider.SVG.get(name, true, true);
    }

    public Icon createIcon() {
        return new SeahorseSVGIcon(svgGetter, MAX_ICON_WIDTH, MAX_ICON_HEIGHT);
    }

    /**
     * Returns null when neither flag is set. With both flags set it gives the mixed icon, so
     * (true, true) yields BUY_SELL_ICON and (false, true) yields SELL_ICON. NONE_ICON and
     * CLOSED_ICON are never chosen here.
     */
    public static Icon getNullIcon(boolean hasBuyPosition, boolean hasSellPosition) {
        PositionSideIcon sideIcon = null;
        if (hasBuyPosition) {
            sideIcon = hasSellPosition ? BUY_SELL_ICON : BUY_ICON;
        } else if (hasSellPosition) {
            sideIcon = SELL_ICON;
        }
        return sideIcon != null ? sideIcon.createIcon() : null;
    }
}
