/*
 * Supplies the shared drop-down panel defaults: font settings, plus color and size scheme getters
 * that read from whichever look and feel resolves them. It also holds the left offset for nested
 * drop-down panels, given in font-size units. One helper adds that offset to a component's border,
 * and the other converts the same value to pixels through the component's current look and feel,
 * so a border gap and a computed offset always agree.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class SeahorseDropDownPanelDefaults {

    protected static final FontSettings DEFAULT_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

    protected static final ResourceGetter<DropDownPanelColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getDropDownPanelColorScheme());

    protected static final ResourceGetter<DropDownPanelSizeScheme> DEFAULT_SIZE_SCHEME =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getDropDownPanelSizeScheme());

    /**
     * Font-size units, not pixels. Both helpers read this one value, so changing it moves the
     * border gap and the pixel offset together.
     */
    private static final float FS_NESTED_DROP_DOWN_PANEL_OFFSET = 0.9f;

    private SeahorseDropDownPanelDefaults() {
    }

    /**
     * The offset border is the outer part of the CompoundBorder, so the gap sits outside any
     * border already present. Each call adds another layer: calling twice on one component gives a
     * double offset.
     */
    public static void addNestedDropDownPanelOffsetBorder(JComponent borderOwner) {
        Border offsetBorder = new SeahorseEmptyBorder(0, FS_NESTED_DROP_DOWN_PANEL_OFFSET, 0, 0);
        Border existingBorder = borderOwner.getBorder();
        if (existingBorder != null) {
            borderOwner.setBorder(new CompoundBorder(offsetBorder, existingBorder));
        } else {
            borderOwner.setBorder(offsetBorder);
        }
    }

    /**
     * The pixel result depends on the scale of the component's look and feel, so it is computed on
     * each call and not cached.
     */
    public static int calcNestedDropDownPanelOffset(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return laf.getFontSizeResolver().convertFontSizeToPixels(FS_NESTED_DROP_DOWN_PANEL_OFFSET);
    }

}
