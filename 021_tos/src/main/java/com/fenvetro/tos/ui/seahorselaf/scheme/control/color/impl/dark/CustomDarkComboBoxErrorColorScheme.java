/*
 * Builds the dark error color scheme for a combo box so that its input border, its focused border
 * and its focus color all resolve to the single palette entry D_157. The constructor forwards
 * every given scheme to DarkComboBoxErrorColorScheme unchanged and inserts its own focus scheme as
 * the second argument.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;

import java.awt.Color;

public class CustomDarkComboBoxErrorColorScheme extends DarkComboBoxErrorColorScheme {

    public CustomDarkComboBoxErrorColorScheme(ColorPalette colorPalette, BorderColorScheme borderColorScheme,
                                              BorderColorScheme textInputBorderColorScheme,
                                              MenuItemColorScheme menuItemColorScheme,
                                              PopupColorScheme popupColorScheme,
                                              TextInputColorScheme textInputColorScheme,
                                              TextInputColorScheme editorTextInputColorScheme,
                                              ButtonColorScheme buttonColorScheme) {
        // The focus scheme is created here from the same palette, so callers cannot supply one.
        // Because the nested class is private, this is the only place it is instantiated.
        super(colorPalette, new CustomDarkFocusErrorColorScheme(colorPalette), borderColorScheme,
                textInputBorderColorScheme, menuItemColorScheme, popupColorScheme, textInputColorScheme,
                editorTextInputColorScheme, buttonColorScheme);
    }

    /**
     * Each call builds a new anonymous border scheme rather than returning a cached one, so
     * callers get a different object every time. The normal and focused border both read D_157, so
     * gaining focus does not change the border color.
     */
    @Override
    public BorderColorScheme getComboBoxInputBorderColorScheme() {
        return new DarkTextInputBorderErrorColorScheme(colorPalette) {

            @Override
            public Color getBorderColor() {
                return colorPalette.getColor(ColorKey.D_157);
            }

            @Override
            public Color getFocusedBorderColor() {
                return colorPalette.getColor(ColorKey.D_157);
            }
        };
    }

    /**
     * Private focus scheme whose only change from DarkFocusErrorColorScheme is the focus color. It
     * uses D_157 to match the border colors above.
     */
    private static class CustomDarkFocusErrorColorScheme extends DarkFocusErrorColorScheme {
        public CustomDarkFocusErrorColorScheme(ColorPalette colorPalette) {
            super(colorPalette);
        }

        @Override
        public Color getFocusColor() {
            return colorPalette.getColor(ColorKey.D_157);
        }
    }
}
