/*
 * Keeps the chart color palette as a comma-separated string of hex RGB codes in PALETTE_KEY on a
 * context descriptor, and loads it from or saves it to a Preferences node. A stored string equal
 * to the legacy palette or to any predefined palette counts as a default and is swapped for the
 * palette built from the current look and feel, so defaults follow theme changes while custom
 * palettes are kept. getPalette parses the string into colors, and createColorChooserPopupMenu
 * edits one slot and writes the whole string back.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListenerAdapter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.Color;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;

public class PaletteUtils {

    private static final String SEPARATOR = ",";
    /**
     * Returning true for every old/new pair makes each set fire, even when the new string equals
     * the old one.
     */
    public static final PropertyKey<String> PALETTE_KEY = new PropertyKey<String>(String.class) {
        @Override
        protected boolean shallFire(String oldValue, String newValue) {
            return true;
        }
    };

    /**
     * Builds the default string by looking up, in the look and feel's own palette, each color key
     * listed for that palette's color space.
     */
    private static final ResourceGetter<String> DEFAULT_PALETTE_GETTER = new SingleResourceGetter<>(laf -> {
        ColorPalette colorPalette = laf.getColorPalette();
        return getPaletteString(colorPalette, getColorCodesPalette(colorPalette.getColorSpace()));
    });
    @NonNls
    private static final String LEGACY_13_COLORS_PALETTE =
            "FFFFFF,FF0000,FF8000,FFFF00,80FF00,647200,671A00,00FFFF,007FFF,0000FF,8000FF,FF00FF,FF0080";
    private static final int LEGACY_13_COLORS_PALETTE_SIZE = 13;
    @NonNls
    private static final Node<String> PALETTE_NODE = Node.ofString("PALETTE");

    private PaletteUtils() {
    }

    public static void configure(ContextDescriptor cd, JComponent owner, Preferences node) {
        String value = node.get(PALETTE_NODE);
        // A missing entry gives the look-and-feel default; a stored one still goes through the
        // default check.
        String palette = value != null ? getLafAwarePaletteKeyValue(owner, value) : getDefaultPalette(owner);
        PALETTE_KEY.setValue(cd, palette);
    }

    /**
     * Null, the legacy string or any predefined palette string all resolve to the current
     * look-and-feel default; other strings are returned unchanged.
     */
    public static String getLafAwarePaletteKeyValue(JComponent owner, String value) {
        return value != null && !isAnyDefaultPalette(value) ? value : getDefaultPalette(owner);
    }

    public static void storeConfiguration(ContextDescriptor cd, Preferences node) {
        String s = PALETTE_KEY.getValue(cd);
        if (s != null) {
            node.put(PALETTE_NODE, s);
        } else {
            node.remove(PALETTE_NODE.getName());
        }
    }

    /**
     * Needs at least one color: an empty array makes the final index -1 and throws.
     */
    private static String colorsArrayToString(Color[] palette) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < palette.length - 1; i++)
            buffer.append(Integer.toHexString(palette[i].getRGB() & 0xFFFFFF)).append(SEPARATOR);
        buffer.append(Integer.toHexString(palette[palette.length - 1].getRGB() & 0xFFFFFF));
        return buffer.toString();
    }

    public static Color[] getPalette(JComponent owner, String colors) {
        ArrayList<Color> list = new ArrayList<Color>();
        StringTokenizer st = new StringTokenizer(colors, SEPARATOR, false);
        while (st.hasMoreTokens()) {
            // Tokens are trimmed, so spaces after commas are allowed, and StringTokenizer skips
            // empty tokens between adjacent commas.
            String color = st.nextToken().trim();

            int rgb;
            try {
                rgb = Integer.parseInt(color, 16);
            } catch (NumberFormatException ignore) {
                // An unparsable token becomes -1, which new Color(int) reads as white because it
                // ignores the top byte.
                rgb = -1;
            }
            list.add(new Color(rgb));
        }
        // Fewer than 13 colors, including an empty string, is replaced by the parsed look-and-feel
        // default.
        if (list.size() < LEGACY_13_COLORS_PALETTE_SIZE) // too few colors: use the default palette
            return getPalette(owner, getDefaultPalette(owner));

        return list.toArray(new Color[list.size()]);
    }

    public static String getDefaultPalette(JComponent owner) {
        return LAFUtil.resolve(LAFUtil.getCurrent(owner), DEFAULT_PALETTE_GETTER);
    }

    private static boolean isAnyDefaultPalette(String paletteString) {
        // the legacy palette counts as a default one
        if (LEGACY_13_COLORS_PALETTE.equals(paletteString)) {
            return true;
        }

        // Each predefined palette is rendered with the key list for its color space and compared
        // as a string.
        for (PredefinedColorPalette predefinedColorPalette : PredefinedColorPalettes.PALETTES.values()) {
            if (isEqualPaletteString(predefinedColorPalette, paletteString)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEqualPaletteString(PredefinedColorPalette palette, String paletteString) {
        return getPaletteString(palette, getColorCodesPalette(palette.getColorSpace())).equals(paletteString);
    }

    private static ColorKey[] getColorCodesPalette(ColorSpace colorSpace) {
        if (colorSpace.equals(ColorSpace.DARK)) {
            return SeahorseColorPickers.DARK_STUDIES_COLOR_PALLETTE;
        } else if (colorSpace.equals(ColorSpace.BRIGHT)) {
            return SeahorseColorPickers.BRIGHT_STUDIES_COLOR_PALLETTE;
        } else {
            // Only DARK and BRIGHT have key lists; any other color space throws, also through the
            // default getter and the default check.
            throw new IllegalArgumentException("Unexpected ColorSpace value: " + colorSpace);
        }
    }

    private static String getPaletteString(ColorPalette colorPalette, ColorKey[] colorKeys) {
        Color[] colors = new Color[colorKeys.length];
        for (int i = 0; i < colorKeys.length; i++) {
            colors[i] = colorPalette.getColor(colorKeys[i]);
        }
        return colorsArrayToString(colors);
    }

    public static JPopupMenu createColorChooserPopupMenu(final ContextDescriptor cd,
        final JComponent owner, final int colorIndex) {
        String colors = PALETTE_KEY.getValue(cd);
        if (colors == null)
            colors = getDefaultPalette(owner);
        final Color[] palette = getPalette(owner, colors);

        ColorPickerListener colorListener = new ColorPickerListenerAdapter() {
            @Override
            public void colorChanged(Color newColor) {
                // A null pick is ignored; otherwise the captured array is changed in place, so
                // later picks in the same popup keep earlier ones, and the full string is written
                // back.
                if (newColor != null) {
                    palette[colorIndex] = newColor;
                    PaletteUtils.PALETTE_KEY.setValue(cd, PaletteUtils.colorsArrayToString(palette));
                }
            }
        };
        // colorIndex must be below the palette length, which is at least 13 for any palette
        // getPalette returns.
        return SeahorseColorPickers.createColorPickerPopup(owner, palette[colorIndex], colorListener);
    }
}
