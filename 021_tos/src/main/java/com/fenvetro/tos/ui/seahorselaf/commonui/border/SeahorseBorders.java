/*
 * Static factories that assemble the look and feel's standard borders from color and size schemes.
 * Panel and text-input borders both go through createDefaultBorder, which builds a
 * DefaultSeahorseComponentBorder wired to the shared focus and enabled-state providers. The
 * text-input form then wraps that border with a Swing margin border. Popup borders instead stack a
 * drop-down drawer border over background-colored vertical padding. Each compound result is a
 * BorderUIResource, so a later look-and-feel install may replace it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.DefaultFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.EnabledStateProvider;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.basic.BasicBorders;

import org.jetbrains.annotations.Nullable;

public class SeahorseBorders {

    /**
     * Holds only static factories, so instances are blocked.
     */
    private SeahorseBorders() {
    }

    /**
     * The focus color scheme may be null. No inner-glow scheme is set and focus background
     * clipping is always on. Null arc multipliers are passed through unchanged.
     */
    public static Border createDefaultBorder(FontSizeConverter fontSizeConverter,
                                             @Nullable FocusColorScheme focusColorScheme,
                                             BorderColorScheme borderColorScheme,
                                             Rounding rounding,
                                             Float borderArcMultiplier,
                                             Float focusArcMultiplier) {

        return new DefaultSeahorseComponentBorder<>(fontSizeConverter,
                focusColorScheme,
                borderColorScheme,
                null,
                DefaultFocusProvider.getInstance(),
                EnabledStateProvider.getInstance(),
                borderArcMultiplier,
                focusArcMultiplier,
                true,
                rounding);
    }

    /**
     * Takes rounding and arc multipliers from the panel size scheme and colors from the component
     * scheme's border colors, with no focus color scheme.
     */
    public static Border createPanelBorder(FontSizeConverter fontSizeConverter,
                                           ComponentColorScheme colorScheme,
                                           PanelSizeScheme sizeScheme) {
        //TODO: add focus scheme
        return createDefaultBorder(
                fontSizeConverter,
                null,
                colorScheme.getBorderColorScheme(),
                sizeScheme.getRounding(),
                sizeScheme.getBorderArcMultiplier(),
                sizeScheme.getFocusArcMultiplier()
        );
    }

    public static Border createPopupBorder(FontSizeConverter fontSizeConverter,
                                           PopupColorScheme colorScheme,
                                           PopupMenuSizeScheme sizeScheme) {
        // The scheme holds the vertical padding in font-size units; it is converted to whole
        // pixels here so it scales with the font.
        int vMargin = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getPopupVerticalMargin());
        // The drawer border goes outside. Inside is a matte border vMargin pixels tall above and
        // below and zero wide at the sides, filled with the popup background so the padding
        // matches the popup body.
        return new BorderUIResource.CompoundBorderUIResource(
                new DropDownDrawerBorder(fontSizeConverter, colorScheme, sizeScheme),
                BorderFactory.createMatteBorder(vMargin, 0, vMargin, 0, colorScheme.getPopupBackground())
        );
    }

    /**
     * Same as the four-argument form with both arc multipliers null.
     */
    public static Border createTextInputBorder(FontSizeConverter fontSizeConverter,
                                               TextInputColorScheme colorScheme) {
        return createTextInputBorder(fontSizeConverter, colorScheme, null, null);
    }

    public static Border createTextInputBorder(FontSizeConverter fontSizeConverter,
                                               TextInputColorScheme colorScheme,
                                               Float borderArcMultiplier,
                                               Float focusArcMultiplier) {
        // Text inputs always get standard rounding, whatever arc multipliers are passed.
        Border outsideBorder = createDefaultBorder(fontSizeConverter,
                colorScheme.getFocusColorScheme(),
                colorScheme.getBorderColorScheme(),
                Rounding.STANDARD,
                borderArcMultiplier,
                focusArcMultiplier
        );

        // text fields may provide additional margins for text
        Border insideBorder = new BasicBorders.MarginBorder();

        // A compound border's insets are the sum of its two borders' insets, so the text sits
        // inside both the frame and the margin.
        return new BorderUIResource.CompoundBorderUIResource(outsideBorder, insideBorder);
    }

}
