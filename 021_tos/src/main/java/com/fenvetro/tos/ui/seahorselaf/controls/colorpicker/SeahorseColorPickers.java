/*
 * Static helpers that build color picker popups and buttons through ColorPickers. The owner-based
 * overloads turn the owner's look and feel into a palette: COLOR_CODES_GETTER picks the dark or
 * bright key list, and each key is mapped to a Color through that look and feel's color palette.
 * Overloads that take a Color array skip this step and pass the array straight through. When no
 * initial custom color is given, the label foreground color of the owner's look and feel is used.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.colorpicker;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickers;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Represents available color pickers
 *
 */
public class SeahorseColorPickers {

    /**
     * Sixteen palette keys for dark looks, returned by getColorPalette in this order.
     */
    public static final ColorKey[] DARK_STUDIES_COLOR_PALLETTE = new ColorKey[]{
        ColorKey.D_166,
        ColorKey.D_165,
        ColorKey.D_162,
        ColorKey.D_127,
        ColorKey.D_152,
        ColorKey.D_137,
        ColorKey.D_119,
        ColorKey.D_116,
        ColorKey.D_145,
        ColorKey.D_102,
        ColorKey.D_154,
        ColorKey.D_164,
        ColorKey.D_138,
        ColorKey.D_148,
        ColorKey.D_163,
        ColorKey.D_139,
    };

    /**
     * Bright counterpart, also sixteen keys.
     */
    public static final ColorKey[] BRIGHT_STUDIES_COLOR_PALLETTE = new ColorKey[]{
        ColorKey.B_214,
        ColorKey.B_257,
        ColorKey.B_253,
        ColorKey.B_210,
        ColorKey.B_226,
        ColorKey.B_229,
        ColorKey.B_259,
        ColorKey.B_202,
        ColorKey.B_254,
        ColorKey.B_228,
        ColorKey.B_261,
        ColorKey.B_208,
        ColorKey.B_245,
        ColorKey.B_255,
        ColorKey.B_241,
        ColorKey.B_258
    };


    private static final ResourceGetter<ColorKey[]> COLOR_CODES_GETTER =
        new ResourceGetter<ColorKey[]>() {

            @Override
            public ColorKey[] getDarkResource(SeahorseLookAndFeel laf) {
                return DARK_STUDIES_COLOR_PALLETTE;
            }

            @Override
            public ColorKey[] getBrightResource(SeahorseLookAndFeel laf) {
                return BRIGHT_STUDIES_COLOR_PALLETTE;
            }
        };

    /**
     * The class holds only static helpers, and the private constructor blocks instantiation.
     */
    private SeahorseColorPickers() {
    }

    public static JPopupMenu createColorPickerPopup(JComponent owner, Color initialCustomColor,
                                                    ColorPickerListener listener) {
        return createColorPickerPopup(getColorPalette(owner), initialCustomColor, listener);
    }

    public static JPopupMenu createColorPickerPopup(Color[] patelle, Color initialCustomColor,
                                                    ColorPickerListener listener) {
        return ColorPickers.createColorPickerPopup(patelle, initialCustomColor, listener);
    }

    public static JButton createColorPickerButton(JComponent owner, ColorPickerListener listener) {
        // The default custom color is looked up once, when the button is built, and that Color is
        // passed on as is.
        return createColorPickerButton(owner, getDefaultInitialCustomColor(owner), listener);
    }

    private static Color getDefaultInitialCustomColor(JComponent owner) {
        return LAFUtil.getCurrent(owner).getColorScheme().getLabelColorScheme().getForegroundColor();
    }

    public static JButton createColorPickerButton(JComponent owner, Color initialCustomColor,
                                                  ColorPickerListener listener) {
        return ColorPickers.createColorPickerButton(getColorPalette(owner), initialCustomColor, listener);
    }

    public static JButton createColorPickerButton(Color[] patelle, Color initialCustomColor,
                                                  ColorPickerListener listener) {
        return ColorPickers.createColorPickerButton(patelle, initialCustomColor, listener);
    }

    /**
     * Resolves the key list for the owner's look and feel, then maps each key by index through its
     * color palette. The result therefore has the same length and order as the keys: sixteen
     * colors for either list.
     */
    public static Color[] getColorPalette(JComponent owner) {
        SeahorseLookAndFeel lookAndFeel = LAFUtil.getCurrent(owner);
        ColorKey[] colorKeys = LAFUtil.resolve(lookAndFeel, COLOR_CODES_GETTER);
        Color[] colors = new Color[colorKeys.length];
        for (int i = 0; i < colorKeys.length; i++) {
            colors[i] = lookAndFeel.getColorScheme().getColorPalette().getColor(colorKeys[i]);
        }
        return colors;
    }


}
