/*
 * Holds a fixed table from Swing UI-defaults keys to color getters, each pairing a dark-scheme and
 * a bright-scheme palette key, and pushes the matching side into the current look-and-feel
 * defaults. A volatile flag records whether the active palette is dark. init sets that flag from
 * the look and feel's color space, and applyColors calls init first, so after applyColors the flag
 * and the written colors agree. Once the defaults are written, the embedded configurator applies
 * its color maps and is switched to the same dark or bright mode. The table is filled once in the
 * static initializer and only read afterward.
 */
package com.fenvetro.tos.ui.user.bookmap.config;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import velox.embedded.EmbeddedConfigurator;

@NonNls
public final class BookMapCustomColorMap {

    /**
     * Every init call sets this system property to "true". It is never cleared here, so once set
     * it stays set for the rest of the process.
     */
    private static final String FORCE_BOTTOM_PANEL_BUTTON_WHITE = "bookmap.forceBottomPanelButtonWhite";

    /**
     * Filled only in the static initializer and only iterated afterward, so class initialization
     * publishes it to other threads. Keys must be distinct, because a second put under the same
     * key would replace the earlier getter.
     */
    private static final Map<String, ResourceGetter<Color>> COLORS;
    /**
     * Volatile because init writes it and isDark reads it, possibly from different threads. It
     * starts as true, so isDark reports dark until init has run.
     */
    private static volatile boolean dark;

    static {
        COLORS = new HashMap<>(); // UI defaults key -> dark/bright color getter
        // applyColors reads only one side of each pair, chosen by the dark flag. For example, with
        // dark true this entry resolves D_109 through the look and feel; otherwise it resolves
        // B_212.
        COLORS.put("PopupMenu.background", new SimpleColorGetter(ColorKey.D_109, ColorKey.B_212));
        COLORS.put("MenuItem.hover.background", new SimpleColorGetter(ColorKey.D_110, ColorKey.B_209));
        COLORS.put("Button.background", new SimpleColorGetter(ColorKey.D_109, ColorKey.B_204));
        COLORS.put("Button[Disabled].textForeground", new SimpleColorGetter(ColorKey.D_112, ColorKey.B_207));
        COLORS.put("panel.drag_mode.background", new SimpleColorGetter(ColorKey.D_133, ColorKey.B_209));

        COLORS.put("background", new SimpleColorGetter(ColorKey.D_115, ColorKey.B_201));
        COLORS.put("bookmap.header_border.color", new SimpleColorGetter(ColorKey.D_141, ColorKey.B_212));
        COLORS.put("bookmap.tiny_border.color", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_235));
        COLORS.put("bookmap.tiny_border_inner_part.color", new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201));
        COLORS.put("bookmap.info_panel.background", new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201));
        COLORS.put("bookmap.separating_lines.color", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_203));
        COLORS.put("bookmap.rewind.background", new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201));
        COLORS.put("bookmap.blinking.color", new SimpleColorGetter(ColorKey.D_133, ColorKey.B_209));
        COLORS.put("bookmap.instrument_tab.default.color", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_208));
        COLORS.put("bookmap.instrument_tab.selected.color", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_208));
        COLORS.put("bookmap.instrument_tab.hover.color", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_208));

        COLORS.put("bookmap.DEFAULT_COLOR_BID", new SimpleColorGetter(ColorKey.D_118, ColorKey.B_225));
        COLORS.put("bookmap.DEFAULT_COLOR_ASK", new SimpleColorGetter(ColorKey.D_121, ColorKey.B_222));
        COLORS.put("bookmap.DEFAULT_COLOR_LAST_PRICE", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_201));
        COLORS.put("bookmap.DEFAULT_COLOR_HIDDEN_VOLUME", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_212));
        COLORS.put("bookmap.DEFAULT_COLOR_TEXT_HIGHLIGHT", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_203));
        COLORS.put("bookmap.DEFAULT_COLOR_NOW_LINE", new SimpleColorGetter(ColorKey.D_133, ColorKey.B_209));
        COLORS.put("bookmap.DEFAULT_COLOR_PRICE_BOX_FOREGROUND", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_202));
        COLORS.put("bookmap.DEFAULT_COLOR_TIME_AXIS", new SimpleColorGetter(ColorKey.D_126, ColorKey.B_208));
        COLORS.put("bookmap.DEFAULT_COLOR_TRADING_HOURS_CLOSED", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_208));
        COLORS.put("bookmap.DEFAULT_COLOR_BUY_ORDER", new SimpleColorGetter(ColorKey.D_136, ColorKey.B_217));
        COLORS.put("bookmap.DEFAULT_COLOR_SELL_ORDER", new SimpleColorGetter(ColorKey.D_149, ColorKey.B_221));
        COLORS.put("bookmap.DEFAULT_COLOR_PENDING_ORDER", new SimpleColorGetter(ColorKey.D_136, ColorKey.B_217));
        COLORS.put("bookmap.DEFAULT_COLOR_ORDER_QUEUE", new SimpleColorGetter(ColorKey.D_149, ColorKey.B_221));
        COLORS.put("bookmap.DEFAULT_COLOR_MAX_ORDER_SIZE", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_202));
        COLORS.put("bookmap.DEFAULT_COLOR_BUY_TRADES_CIRCLES", new SimpleColorGetter(ColorKey.D_119, ColorKey.B_217));
        COLORS.put("bookmap.DEFAULT_COLOR_SELL_TRADES_CIRCLES", new SimpleColorGetter(ColorKey.D_137, ColorKey.B_221));
        COLORS.put("bookmap.DEFAULT_COLOR_VWAP_LINE", new SimpleColorGetter(ColorKey.D_166, ColorKey.B_214));
        COLORS.put("bookmap.DEFAULT_COLOR_CROSSHAIR_LINES", new SimpleColorGetter(ColorKey.D_126, ColorKey.B_204));
        COLORS.put("bookmap.DEFAULT_ACTIVE_DRAWING_FRAME", new SimpleColorGetter(ColorKey.D_133, ColorKey.B_209));
        COLORS.put("bookmap.DEFAULT_COLOR_CANDLE_UP", new SimpleColorGetter(ColorKey.D_119, ColorKey.B_217));
        COLORS.put("bookmap.DEFAULT_COLOR_CANDLE_DOWN", new SimpleColorGetter(ColorKey.D_137, ColorKey.B_221));
        COLORS.put("bookmap.DEFAULT_COLOR_CANDLE_SHADOW", new SimpleColorGetter(ColorKey.D_107, ColorKey.B_212));
        COLORS.put("bookmap.DEFAULT_COLOR_OLHC_OPEN", new SimpleColorGetter(ColorKey.D_119, ColorKey.B_217));
        COLORS.put("bookmap.DEFAULT_COLOR_OLHC_CLOSE", new SimpleColorGetter(ColorKey.D_137, ColorKey.B_221));
        COLORS.put("bookmap.DEFAULT_COLOR_OLHC_HIGH", new SimpleColorGetter(ColorKey.D_136, ColorKey.B_228));
        COLORS.put("bookmap.DEFAULT_COLOR_OLHC_LOW", new SimpleColorGetter(ColorKey.D_149, ColorKey.B_229));
        COLORS.put("bookmap.DEFAUKT_COLOR_INTRINSIC_MARKET_PRICE", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_201));
        COLORS.put("bookmap.DEFAULT_COLOR_WIDGET_BACKGROUND", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_231));
        COLORS.put("bookmap.TABLE_GRID_ON", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_235));

        COLORS.put("bookmap.TEXT_BACKGROUND", new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201));
        COLORS.put("bookmap.TEXT_FOREGROUND", new SimpleColorGetter(ColorKey.D_113, ColorKey.B_202));
        COLORS.put("bookmap.WARN_RELOADING", new SimpleColorGetter(ColorKey.D_149, ColorKey.B_221));

        COLORS.put("bookmap.BOTTOM_CHART_HORIZONTAL_LINES", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_235));
        COLORS.put("bookmap.TABLE_COLUMNS_HIGHLIGHTED_COLOR", new SimpleColorGetter(ColorKey.D_133, ColorKey.B_209));
        COLORS.put("bookmap.TABLE_COLUMNS_COLOR", new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201));
        COLORS.put("bookmap.BOTTOM_PANEL_BACKGROUND_COLOR", new SimpleColorGetter(ColorKey.D_141, ColorKey.B_201));
        COLORS.put("bookmap.TIME_AXIS_BACKGROUND_COLOR", new SimpleColorGetter(ColorKey.D_101, ColorKey.B_235));
        COLORS.put("bookmap.CURRENT_PRICES_BACKGROUND_COLOR", new SimpleColorGetter(ColorKey.D_141, ColorKey.B_212));
        COLORS.put("bookmap.TITLED_BORDER_FOREGROUND_COLOR", new SimpleColorGetter(ColorKey.D_126, ColorKey.B_206));

        COLORS.put("bookmap.TABLE_GRID_ON_HEATMAP", new SimpleColorGetter(ColorKey.D_105, ColorKey.B_233));

        dark = true;
    }

    private BookMapCustomColorMap() {
    }

    /**
     * Visible only inside this package. Returns the value set by the most recent init, or true if
     * init has never run.
     */
    static boolean isDark() {
        return dark;
    }

    /**
     * Only ColorSpace.DARK sets the flag; any other color space yields bright. UI defaults are not
     * touched here, so calling init alone changes isDark but leaves colors already applied as they
     * were.
     */
    public static void init(@NotNull SeahorseLookAndFeel laf) {
        dark = laf.getColorPalette().getColorSpace() == ColorSpace.DARK;
        System.setProperty(FORCE_BOTTOM_PANEL_BUTTON_WHITE, Boolean.TRUE.toString());
    }

    public static void applyColors(SeahorseLookAndFeel laf) {
        // Calling init first makes the flag match laf before the getters are chosen. Without it,
        // the colors would follow the palette seen by the previous init, or dark by default.
        init(laf);
        // These writes go into the look-and-feel defaults table, replacing any values under those
        // keys for the current look and feel. Iteration order does not matter because each key is
        // written once.
        UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
        COLORS.forEach((key, getter) -> uiDefaults.put(key, dark ?
            getter.getDarkResource(laf) : getter.getBrightResource(laf)));
        // Runs only after every entry is in UI defaults. enableDarkMode then receives the same
        // flag that chose the getters, keeping both sides on one scheme.
        EmbeddedConfigurator.applyTosColorMaps();
        EmbeddedConfigurator.enableDarkMode(dark);
    }
}
