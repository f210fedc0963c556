/*
 * Supplies the bright variant of the chart look-and-feel by overriding the hooks of
 * TosChartLafColorScheme. Most create methods wrap the given ColorPalette in a Bright-named scheme
 * class. The dialog and order schemes are built inline from fixed ColorKey values, and the palette
 * scheme takes no palette. The get...ColorCode methods return ColorKey values and not Color
 * objects, and the two opacity methods return plain floats. The class holds no instance state of
 * its own and only passes the laf to the superclass constructor.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.gui.util.IconFactory;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.AlertPillsColorScheme;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;
import com.fenvetro.tos.ui.user.techchart.OrderPillsColorScheme;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLaf;
import com.fenvetro.toschart.laf.DefaultDialogLookAndFeel;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import org.jetbrains.annotations.NonNls;

public class TosChartLafBrightColorScheme extends TosChartLafColorScheme {

    /**
     * This is the image path used by createDrawCursor. It repeats the icons/bright/ prefix instead
     * of building on ICONS_BRIGHT, so moving the icon folder means editing both constants.
     */
    @NonNls
    private static final String ICONS_BRIGHT_DRAW_WHITE_LAF_PNG = "icons/bright/drawWhiteLaf.png";

    /**
     * Passed as the name argument of createCustomCursor, which AWT treats as the cursor's
     * description for accessibility.
     */
    @NonNls
    private static final String CUSTOM_DRAW_CURSOR = "custom_draw_cursor";


    /**
     * Returned by getIconsPath; the trailing slash is part of the value.
     */
    @NonNls
    private static final String ICONS_BRIGHT = "icons/bright/";

    /**
     * The laf is handed straight to the superclass, and this class keeps no copy of it.
     */
    public TosChartLafBrightColorScheme(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * Like every create method below, this builds a new scheme object on each call from the
     * palette it receives, so repeated calls return distinct objects.
     */
    @Override
    protected OrderPillsColorScheme createOrderPillsColorScheme(ColorPalette colorPalette) {
        return new BrightOrderPillsColorScheme(colorPalette);
    }

    @Override
    protected AlertPillsColorScheme createAlertPillsColorScheme(ColorPalette colorPalette) {
        return new BrightAlertPillsColorScheme(colorPalette);
    }

    @Override
    protected GroupingColorScheme createGroupingColorScheme(ColorPalette colorPalette) {
        return new BrightGroupingColorScheme(colorPalette);
    }

    @Override
    protected GroupingColorScheme createHighlightGroupingColorScheme(ColorPalette colorPalette) {
        return new BrightHighlightGroupingColorScheme(colorPalette);
    }

    @Override
    protected ClickableListColorScheme createClickableListColorScheme(ColorPalette colorPalette) {
        return new BrightClickableListColorScheme(colorPalette);
    }

    @Override
    protected TickCounterLookAndFeel createTickCounterColorScheme(ColorPalette colorPalette) {
        return new BrightTickCounterColorScheme(colorPalette);
    }

    /**
     * Built inline from two fixed palette keys. Both colors are resolved at creation time, unlike
     * OrderColorScheme, which resolves its keys on each getter call.
     */
    @Override
    protected DialogLookAndFeel createDialogLookAndFeel(ColorPalette colorPalette) {
        return new DefaultDialogLookAndFeel(colorPalette.getColor(ColorKey.B_252), colorPalette.getColor(ColorKey.B_236));
    }

    @Override
    protected MyToolsColorScheme createMyToolsColorScheme(ColorPalette colorPalette) {
        return new BrightMyToolsColorScheme(colorPalette);
    }

    /**
     * This is the only factory here without a palette argument, because BrightPaletteColorScheme
     * is constructed with no arguments.
     */
    @Override
    protected PaletteColorScheme createPaletteColorScheme() {
        return new BrightPaletteColorScheme();
    }

    @Override
    protected MonkeyBarsColorScheme createMonkeyBarsColorScheme(ColorPalette colorPalette) {
        return new BrightMonkeyBarsColorScheme(colorPalette);
    }

    @Override
    protected DataBoxLookAndFeel createDataBoxColorScheme(ColorPalette colorPalette) {
        return new BrightDataBoxColorScheme(colorPalette);
    }

    @Override
    protected BubbleLaf createBubbleColorScheme(ColorPalette colorPalette) {
        return new BrightBubbleColorScheme(colorPalette);
    }

    @Override
    protected StatusStringColorScheme createStatusStringColorScheme(ColorPalette colorPalette) {
        return new BrightStatusStringColorScheme(colorPalette);
    }

    @Override
    protected FixedDataBoxLaf createFixedDataBoxColorScheme(ColorPalette colorPalette) {
        return new BrightFixedDataboxColorScheme(colorPalette);
    }

    /**
     * Makes a new cursor on every call, with its hotspot, the point that tracks the pointer, at x
     * 8 and y 23 of the image. AWT moves a hotspot that falls outside the cursor bounds back
     * inside. createCustomCursor throws HeadlessException when no display is available.
     */
    @Override
    protected Cursor createDrawCursor() {
        Image cursor = IconFactory.makeImage(TosChartLafBrightColorScheme.class, ICONS_BRIGHT_DRAW_WHITE_LAF_PNG);
        return Toolkit.getDefaultToolkit().createCustomCursor(cursor, new Point(8, 23), CUSTOM_DRAW_CURSOR);
    }

    @Override
    protected ThinkScriptEditorColorScheme createThinkScriptEditorColorScheme(ColorPalette colorPalette) {
        return new BrightThinkScriptEditorColorScheme(colorPalette);
    }

    @Override
    protected TradeHistoryColorScheme createTradeHistoryColorScheme(ColorPalette colorPalette) {
        return new TradeHistoryBrightColorScheme(colorPalette);
    }

    /**
     * Profitable orders use B_210, the same key returned for volume bars and for drawing
     * modification, while unprofitable orders use B_242.
     */
    @Override
    protected OrderColorScheme createOrderColorScheme(ColorPalette colorPalette) {
        return new OrderColorScheme(ColorKey.B_210, ColorKey.B_242, colorPalette);
    }

    @Override
    protected SeasonalityColorScheme createSeasonalityColorScheme(ColorPalette colorPalette) {
        return new BrightSeasonalityColorScheme(colorPalette);
    }

    @Override
    protected LikefolioColorScheme createLikefolioColorScheme(ColorPalette colorPalette) {
        return new BrightLikefolioColorScheme(colorPalette);
    }

    @Override
    protected PatternWizardColorScheme createPatternWizardColorScheme(ColorPalette colorPalette) {
        return new BrightPatternWizardColorScheme(colorPalette);
    }

    @Override
    protected DescriberColorScheme createDescriberColorScheme(ColorPalette colorPalette) {
        return new BrightDescriberColorScheme(colorPalette);
    }

    @Override
    protected RainbowColorScheme createRainbowColorScheme(ColorPalette colorPalette) {
        return new BrightRainbowColorScheme(colorPalette);
    }

    /**
     * Unlike the other overrides, this one is public. The returned path ends with a slash.
     */
    @Override
    public String getIconsPath() {
        return ICONS_BRIGHT;
    }

    /**
     * B_252 is also the first color given to DefaultDialogLookAndFeel in createDialogLookAndFeel,
     * but the two are written separately, so changing one does not change the other.
     */
    @Override
    protected ColorKey getBackgroundColorCode() {
        return ColorKey.B_252;
    }

    /**
     * Several code overrides return the same key. B_206 serves crosshair, axis text, date lines,
     * neutral foreground and highlighting, and B_205 serves grid, border, day end and end of year.
     * Each method returns its key on its own, so editing one leaves the rest unchanged.
     */
    @Override
    protected ColorKey getChartBackgroundColorCode() {
        return ColorKey.B_201;
    }

    @Override
    protected ColorKey getCrosshairColorCode() {
        return ColorKey.B_206;
    }

    @Override
    protected ColorKey getGridColorCode() {
        return ColorKey.B_205;
    }

    @Override
    protected ColorKey getAxisTextColorCode() {
        return ColorKey.B_206;
    }

    @Override
    protected ColorKey getBorderColorCode() {
        return ColorKey.B_205;
    }

    @Override
    protected ColorKey getDateLinesColorCode() {
        return ColorKey.B_206;
    }

    @Override
    protected ColorKey getVolumeBarColorCode() {
        return ColorKey.B_210;
    }

    /**
     * Up and down foregrounds use the named price keys, while every other code here uses a
     * numbered key.
     */
    @Override
    protected ColorKey getUpForegroundColorCode() {
        return ColorKey.B_PRICE_UP;
    }

    @Override
    protected ColorKey getDownForegroundColorCode() {
        return ColorKey.B_PRICE_DOWN;
    }

    @Override
    protected ColorKey getNeutralForegroundColorCode() {
        return ColorKey.B_206;
    }

    @Override
    protected ColorKey getDrawingFillColorCode() {
        return ColorKey.B_235;
    }

    /**
     * B_202 is returned here and by getSeparatorColorCode, and B_250 serves both area and contract
     * change.
     */
    @Override
    protected ColorKey getDrawingColorCode() {
        return ColorKey.B_202;
    }

    @Override
    protected ColorKey getAreaColorCode() {
        return ColorKey.B_250;
    }

    @Override
    protected ColorKey getAlertColorCode() {
        return ColorKey.B_226;
    }

    @Override
    protected ColorKey getSeparatorColorCode() {
        return ColorKey.B_202;
    }

    /**
     * Paired with getSeparatorColorCode. The value is returned as is: 0.2f here, against 0.35f for
     * highlighting.
     */
    @Override
    protected float getSeparatorOpacity() {
        return 0.2f;
    }

    @Override
    protected ColorKey getDrawingModificationColorCode() {
        return ColorKey.B_210;
    }

    @Override
    protected ColorKey getDayEndColorCode() {
        return ColorKey.B_205;
    }

    @Override
    protected ColorKey getEndOfYearColorCode() {
        return ColorKey.B_205;
    }

    @Override
    protected ColorKey getThirdFridayColorCode() {
        return ColorKey.B_222;
    }

    @Override
    protected ColorKey getContractChangeColorCode() {
        return ColorKey.B_250;
    }

    @Override
    protected ColorKey getHighlightingColorCode() {
        return ColorKey.B_206;
    }

    /**
     * Paired with getHighlightingColorCode, whose key B_206 is also the crosshair key. Of the two,
     * only highlighting has an opacity method in this class.
     */
    @Override
    protected float getHighlightingColorOpacity() {
        return 0.35f;
    }
}
