/*
 * Dark-theme chart colour scheme that fills in the factory hooks and colour-key getters declared
 * by TosChartLafColorScheme. Most factory overrides wrap the ColorPalette they are handed in a
 * dark counterpart class, while the dialog and order hooks build shared classes directly from
 * chosen dark keys. The key getters return ColorKey constants from the D_ family rather than Color
 * objects, so the real colours depend on whichever palette those keys are later looked up in. Two
 * getters return opacities as floats instead of keys.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.AlertPillsColorScheme;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;
import com.fenvetro.tos.ui.user.techchart.OrderPillsColorScheme;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.control.ChartIconFactory;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLaf;
import com.fenvetro.toschart.laf.DefaultDialogLookAndFeel;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

import java.awt.Cursor;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class TosChartLafDarkColorScheme extends TosChartLafColorScheme {

    @NonNls
    private static final String ICONS_DARK = "icons/dark/";

    /**
     * All state lives in the superclass; this subclass only passes the look-and-feel through.
     */
    public TosChartLafDarkColorScheme(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected Cursor createDrawCursor() {
        // Not a dark-specific cursor: the same static ChartIconFactory instance is returned on
        // every call.
        return ChartIconFactory.DRAW_CURSOR;
    }

    @Override
    protected OrderPillsColorScheme createOrderPillsColorScheme(ColorPalette colorPalette) {
        return new DarkOrderPillsColorScheme(colorPalette);
    }

    @Override
    protected AlertPillsColorScheme createAlertPillsColorScheme(ColorPalette colorPalette) {
        return new DarkAlertPillsColorScheme(colorPalette);
    }

    @Override
    protected GroupingColorScheme createGroupingColorScheme(ColorPalette colorPalette) {
        return new DarkGroupingColorScheme(colorPalette);
    }

    @Override
    protected GroupingColorScheme createHighlightGroupingColorScheme(ColorPalette colorPalette) {
        return new DarkHighlightGroupingColorScheme(colorPalette);
    }

    @Override
    protected ClickableListColorScheme createClickableListColorScheme(ColorPalette colorPalette) {
        return new DarkClickableListColorScheme(colorPalette);
    }

    @Override
    protected TickCounterLookAndFeel createTickCounterColorScheme(ColorPalette colorPalette) {
        return new DarkTickCounterColorScheme(colorPalette);
    }

    @Override
    protected DialogLookAndFeel createDialogLookAndFeel(ColorPalette colorPalette) {
        // No dark subclass here: DefaultDialogLookAndFeel is built straight from two resolved
        // palette colours, D_160 then D_105, so swapping their order changes which role each
        // colour fills.
        return new DefaultDialogLookAndFeel(colorPalette.getColor(D_160), colorPalette.getColor(D_105));
    }

    @Override
    protected MyToolsColorScheme createMyToolsColorScheme(ColorPalette colorPalette) {
        return new DarkMyToolsColorScheme(colorPalette);
    }

    @Override
    protected PaletteColorScheme createPaletteColorScheme() {
        // Unlike the other factory hooks this one receives no palette, so nothing from the current
        // palette is passed to DarkPaletteColorScheme.
        return new DarkPaletteColorScheme();
    }

    @Override
    protected MonkeyBarsColorScheme createMonkeyBarsColorScheme(ColorPalette colorPalette) {
        return new DarkMonkeyBarsColorScheme(colorPalette);
    }

    @Override
    protected DataBoxLookAndFeel createDataBoxColorScheme(ColorPalette colorPalette) {
        return new DarkDataBoxColorScheme(colorPalette);
    }

    @Override
    protected BubbleLaf createBubbleColorScheme(ColorPalette colorPalette) {
        return new DarkBubbleColorScheme(colorPalette);
    }

    @Override
    protected StatusStringColorScheme createStatusStringColorScheme(ColorPalette colorPalette) {
        return new DarkStatusStringColorScheme(colorPalette);
    }

    @Override
    protected FixedDataBoxLaf createFixedDataBoxColorScheme(ColorPalette colorPalette) {
        return new DarkFixedDataboxColorScheme(colorPalette);
    }

    @Override
    protected ThinkScriptEditorColorScheme createThinkScriptEditorColorScheme(ColorPalette colorPalette) {
        return new DarkThinkScriptEditorColorScheme(colorPalette);
    }

    @Override
    protected TradeHistoryColorScheme createTradeHistoryColorScheme(ColorPalette colorPalette) {
        // The trade-history class puts the theme word after the subject, unlike its neighbours; it
        // maps each buy and sell role to a D_ key.
        return new TradeHistoryDarkColorScheme(colorPalette);
    }

    @Override
    protected OrderColorScheme createOrderColorScheme(ColorPalette colorPalette) {
        // One OrderColorScheme class serves here, parameterised by the keys D_111 and D_137; D_111
        // is also the drawing-modification key below, so the two match only while both keep that
        // key.
        return new OrderColorScheme(D_111, D_137, colorPalette);
    }

    @Override
    protected SeasonalityColorScheme createSeasonalityColorScheme(ColorPalette colorPalette) {
        return new DarkSeasonalityColorScheme(colorPalette);
    }

    @Override
    protected LikefolioColorScheme createLikefolioColorScheme(ColorPalette colorPalette) {
        return new DarkLikefolioColorScheme(colorPalette);
    }

    @Override
    protected PatternWizardColorScheme createPatternWizardColorScheme(ColorPalette colorPalette) {
        return new DarkPatternWizardColorScheme(colorPalette);
    }

    @Override
    protected DescriberColorScheme createDescriberColorScheme(ColorPalette colorPalette) {
        return new DarkDescriberColorScheme(colorPalette);
    }

    @Override
    protected RainbowColorScheme createRainbowColorScheme(ColorPalette colorPalette) {
        return new DarkRainbowColorScheme(colorPalette);
    }

    @Override
    public String getIconsPath() {
        return ICONS_DARK;
    }

    @Override
    protected ColorKey getBackgroundColorCode() {
        return D_101;
    }

    @Override
    protected ColorKey getChartBackgroundColorCode() {
        return D_141;
    }

    @Override
    protected ColorKey getCrosshairColorCode() {
        // Crosshair, axis text and date lines all return D_107, but each has its own getter, so
        // changing the key in one of them recolours only that role.
        return D_107;
    }

    @Override
    protected ColorKey getGridColorCode() {
        // D_103 is shared the same way by grid, border, day-end and end-of-year lines.
        return D_103;
    }

    @Override
    protected ColorKey getAxisTextColorCode() {
        return D_107;
    }

    @Override
    protected ColorKey getBorderColorCode() {
        return D_103;
    }

    @Override
    protected ColorKey getDateLinesColorCode() {
        return D_107;
    }

    @Override
    protected ColorKey getVolumeBarColorCode() {
        return D_133;
    }

    @Override
    protected ColorKey getUpForegroundColorCode() {
        // Up and down prices use named keys rather than numbered ones.
        return D_PRICE_UP;
    }

    @Override
    protected ColorKey getDownForegroundColorCode() {
        return D_PRICE_DOWN;
    }

    @Override
    protected ColorKey getNeutralForegroundColorCode() {
        return D_127;
    }

    @Override
    protected ColorKey getDrawingFillColorCode() {
        return D_112;
    }

    @Override
    protected ColorKey getDrawingColorCode() {
        return D_157;
    }

    @Override
    protected ColorKey getAreaColorCode() {
        return D_117;
    }

    @Override
    protected ColorKey getAlertColorCode() {
        return D_152;
    }

    @Override
    protected ColorKey getSeparatorColorCode() {
        return D_102;
    }

    @Override
    protected float getSeparatorOpacity() {
        // A float, not a key: the separator gets an opacity of its own, here 0.2f, paired by name
        // with D_102 above.
        return 0.2f;
    }

    @Override
    protected ColorKey getDrawingModificationColorCode() {
        return D_111;
    }

    @Override
    protected ColorKey getContractChangeColorCode() {
        return D_118;
    }

    @Override
    protected ColorKey getDayEndColorCode() {
        return D_103;
    }

    @Override
    protected ColorKey getEndOfYearColorCode() {
        return D_103;
    }

    @Override
    protected ColorKey getThirdFridayColorCode() {
        // D_149 marks third Fridays; TradeHistoryDarkColorScheme uses the same key for the sell
        // background.
        return D_149;
    }

    @Override
    protected ColorKey getHighlightingColorCode() {
        return D_116;
    }

    @Override
    protected float getHighlightingColorOpacity() {
        // Highlighting opacity 0.35f pairs with the D_116 key, as the separator pairs D_102 with
        // 0.2f.
        return 0.35f;
    }
}
