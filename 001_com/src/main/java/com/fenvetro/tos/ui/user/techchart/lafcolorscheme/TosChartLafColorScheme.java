/*
 * Builds a chart color theme from the look-and-feel's color palette. The constructor asks subclass
 * hooks for color keys and opacities, turns them into Colors, and calls one factory hook per chart
 * part. It stores every result in a final field, which a plain getter exposes. All hooks run
 * inside this constructor, before any subclass field initializer or constructor body has run, so a
 * hook must not rely on subclass instance state. The named palettes are built last, from colors
 * and schemes made earlier in the same constructor.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.AlertPillsColorScheme;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;
import com.fenvetro.tos.ui.user.techchart.OrderPillsColorScheme;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLaf;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultBackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.OrderLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LAF properties for TC
 */
public abstract class TosChartLafColorScheme {

    /**
     * Built last in the constructor because it needs the monkey bars and rainbow schemes already
     * made. It maps palette names to lists of colors indexed by position.
     */
    private final PaletteLookAndFeel paletteLookAndFeel;

    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final BackgroundLookAndFeel chartBackgroundLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;

    /**
     * Each color is looked up once, in the constructor, from a key a subclass supplies. A later
     * change to the palette does not reach these fields.
     */
    private final Color
            axisColor,
            borderColor,
            dateLinesColor,
            volumeBarColor,
            symbolUpColor,
            symbolDownColor,
            symbolNeutralColor,
            separatorColor,
            drawingModificationColor,
            highlightingColor,
            scaleLineColor,
            contractChangeColor,
            thirdFridayColor,
            endOfYearColor,
            endOfDayColor;

    private final OrderPillsColorScheme orderPillsColorScheme;
    private final AlertPillsColorScheme alertPillsColorScheme;
    private final GroupingColorScheme groupingColorScheme;
    private final GroupingColorScheme highlightGroupingColorScheme;
    private final ClickableListColorScheme clickableListColorScheme;
    private final TickCounterLookAndFeel tickCounterColorScheme;
    private final MyToolsColorScheme myToolsColorScheme;
    private final DialogLookAndFeel dialogLookAndFeel;
    private final MonkeyBarsColorScheme monkeyBarsColorScheme;
    private final DataBoxLookAndFeel dataBoxLookAndFeel;
    private final BubbleLaf bubbleLookAndFeel;
    private final StatusStringColorScheme statusStringColorScheme;
    private final FixedDataBoxLaf fixedDataBoxLaf;
    private final ThinkScriptEditorColorScheme thinkScriptEditorColorScheme;
    private final TradeHistoryColorScheme tradeHistoryColorScheme;
    private final OrderLookAndFeel orderColorScheme;
    private final SeasonalityColorScheme seasonalityColorScheme;
    private final LikefolioColorScheme likefolioColorScheme;
    private final PatternWizardColorScheme patternWizardColorScheme;
    private final DescriberColorScheme describerColorScheme;
    private final RainbowColorScheme rainbowColorScheme;

    private final Cursor drawCursor;

    /**
     * The order of steps matters. Plain colors come first, then the per-part schemes, then the
     * palette look-and-feel, which uses the monkey bars and rainbow schemes, and the draw cursor
     * last. Each getXxxColorCode hook that feeds this constructor is called here. The five palette
     * keys are called once more in collectRegularChartColors.
     */
    protected TosChartLafColorScheme(SeahorseLookAndFeel laf) {
        ColorPalette colorPalette = laf.getColorPalette();

        // The panel background and the chart background come from two separate hooks, so a
        // subclass can give them different colors.
        backgroundLookAndFeel = new DefaultBackgroundLookAndFeel(colorPalette.getColor(getBackgroundColorCode()));
        chartBackgroundLookAndFeel = new DefaultBackgroundLookAndFeel(colorPalette.getColor(getChartBackgroundColorCode()));
        crosshairLookAndFeel = new TosCrosshairLookAndFeel(colorPalette.getColor(getCrosshairColorCode()));
        axisColor = colorPalette.getColor(getAxisTextColorCode());
        borderColor = colorPalette.getColor(getBorderColorCode());
        dateLinesColor = colorPalette.getColor(getDateLinesColorCode());
        volumeBarColor = colorPalette.getColor(getVolumeBarColorCode());
        symbolUpColor = colorPalette.getColor(getUpForegroundColorCode());
        symbolDownColor = colorPalette.getColor(getDownForegroundColorCode());
        symbolNeutralColor = colorPalette.getColor(getNeutralForegroundColorCode());
        // The separator and highlighting colors are the only ones looked up with an opacity. Each
        // pairs its key with the matching float hook.
        separatorColor = colorPalette.getColor(getSeparatorColorCode(), getSeparatorOpacity());
        drawingModificationColor = colorPalette.getColor(getDrawingModificationColorCode());
        highlightingColor = colorPalette.getColor(getHighlightingColorCode(), getHighlightingColorOpacity());
        // The field name says scale line, but the key comes from the grid hook. getScaleColor
        // returns this grid color.
        scaleLineColor = colorPalette.getColor(getGridColorCode());
        contractChangeColor = colorPalette.getColor(getContractChangeColorCode());
        thirdFridayColor = colorPalette.getColor(getThirdFridayColorCode());
        endOfYearColor = colorPalette.getColor(getEndOfYearColorCode());
        endOfDayColor = colorPalette.getColor(getDayEndColorCode());

        // Each factory gets the same palette that the plain colors above came from, so every part
        // resolves keys against one palette.
        orderPillsColorScheme = createOrderPillsColorScheme(colorPalette);
        alertPillsColorScheme = createAlertPillsColorScheme(colorPalette);
        groupingColorScheme = createGroupingColorScheme(colorPalette);
        highlightGroupingColorScheme = createHighlightGroupingColorScheme(colorPalette);
        clickableListColorScheme = createClickableListColorScheme(colorPalette);
        tickCounterColorScheme = createTickCounterColorScheme(colorPalette);
        myToolsColorScheme = createMyToolsColorScheme(colorPalette);
        dialogLookAndFeel = createDialogLookAndFeel(colorPalette);
        monkeyBarsColorScheme = createMonkeyBarsColorScheme(colorPalette);
        dataBoxLookAndFeel = createDataBoxColorScheme(colorPalette);
        bubbleLookAndFeel = createBubbleColorScheme(colorPalette);
        statusStringColorScheme = createStatusStringColorScheme(colorPalette);
        fixedDataBoxLaf = createFixedDataBoxColorScheme(colorPalette);
        thinkScriptEditorColorScheme = createThinkScriptEditorColorScheme(colorPalette);
        tradeHistoryColorScheme = createTradeHistoryColorScheme(colorPalette);
        orderColorScheme = createOrderColorScheme(colorPalette);
        seasonalityColorScheme = createSeasonalityColorScheme(colorPalette);
        likefolioColorScheme = createLikefolioColorScheme(colorPalette);
        patternWizardColorScheme = createPatternWizardColorScheme(colorPalette);
        describerColorScheme = createDescriberColorScheme(colorPalette);
        rainbowColorScheme = createRainbowColorScheme(colorPalette);
        // createPaletteColorScheme takes no palette and returns keys only.
        // TosChartPaletteLookAndFeel resolves those keys against colorPalette.
        paletteLookAndFeel = new TosChartPaletteLookAndFeel(colorPalette, createPaletteColorScheme(),
            collectRegularChartColors(), monkeyBarsColorScheme, rainbowColorScheme
        );

        // The cursor is made after every color scheme, so createDrawCursor may be overridden
        // without depending on any palette argument.
        drawCursor = createDrawCursor();
    }

    /**
     * The array order fixes the index of each color in the "regular" palette. Index 0 is up, 1
     * down, 2 neutral, 3 area, 4 volume bar, 5 drawing, 6 drawing fill, 7 crosshair, 8 grid, 9
     * chart background and 10 alert, eleven entries in all. For example, getColor("regular", 12)
     * takes 12 % 11 = 1 and returns the down color. Inserting a key here shifts the index of every
     * key after it.
     */
    private ColorKey[] collectRegularChartColors() {
        return new ColorKey[] {
            getUpForegroundColorCode(),
            getDownForegroundColorCode(),
            getNeutralForegroundColorCode(),
            getAreaColorCode(),
            getVolumeBarColorCode(),
            getDrawingColorCode(),
            getDrawingFillColorCode(),
            getCrosshairColorCode(),
            getGridColorCode(),
            getChartBackgroundColorCode(),
            getAlertColorCode()
        };
    }

    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    public BackgroundLookAndFeel getChartBackgroundLookAndFeel() {
        return chartBackgroundLookAndFeel;
    }

    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Color getDateLinesColor() {
        return dateLinesColor;
    }

    public Color getVolumeBarColor() {
        return volumeBarColor;
    }

    public Color getSymbolUpColor() {
        return symbolUpColor;
    }

    public Color getSymbolDownColor() {
        return symbolDownColor;
    }

    public Color getSymbolNeutralColor() {
        return symbolNeutralColor;
    }

    public Color getSeparatorColor() {
        return separatorColor;
    }

    public Color getAxisColor() {
        return axisColor;
    }

    public Color getContractChangeColor() {
        return contractChangeColor;
    }

    public Color getHighlightingColor() {
        return highlightingColor;
    }

    /**
     * Returns the color resolved from getGridColorCode.
     */
    public Color getScaleColor() {
        return scaleLineColor;
    }

    public GroupingColorScheme getGroupingColorScheme() {
        return groupingColorScheme;
    }

    public GroupingColorScheme getHighlightGroupingColorScheme() {
        return highlightGroupingColorScheme;
    }

    public OrderPillsColorScheme getOrderPillsColorScheme() {
        return orderPillsColorScheme;
    }

    public AlertPillsColorScheme getAlertPillsColorScheme() {
        return alertPillsColorScheme;
    }

    public ClickableListColorScheme getClickableListColorScheme() {
        return clickableListColorScheme;
    }

    public TickCounterLookAndFeel getTickCounterColorScheme() {
        return tickCounterColorScheme;
    }

    public DialogLookAndFeel getDialogLookAndFeel() {
        return dialogLookAndFeel;
    }

    public MyToolsColorScheme getMyToolsColorScheme() {
        return myToolsColorScheme;
    }

    public MonkeyBarsColorScheme getMonkeyBarsColorScheme() {
        return monkeyBarsColorScheme;
    }

    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    public BubbleLaf getBubbleLookAndFeel() {
        return bubbleLookAndFeel;
    }

    public StatusStringColorScheme getStatusStringColorScheme() {
        return statusStringColorScheme;
    }

    public FixedDataBoxLaf getFixedDataBoxLaf() {
        return fixedDataBoxLaf;
    }

    public ThinkScriptEditorColorScheme getThinkScriptEditorColorScheme() {
        return thinkScriptEditorColorScheme;
    }

    public TradeHistoryColorScheme getTradeHistoryColorScheme() {
        return tradeHistoryColorScheme;
    }

    public OrderLookAndFeel getOrderColorScheme() {
        return orderColorScheme;
    }

    public SeasonalityColorScheme getSeasonalityColorScheme() {
        return seasonalityColorScheme;
    }

    public LikefolioColorScheme getLikefolioColorScheme() {
        return likefolioColorScheme;
    }

    public PatternWizardColorScheme getPatternWizardColorScheme() {
        return patternWizardColorScheme;
    }

    public DescriberColorScheme getDescriberColorScheme() {
        return describerColorScheme;
    }

    public RainbowColorScheme getRainbowColorScheme() {
        return rainbowColorScheme;
    }

    public Cursor getDrawCursor() {
        return drawCursor;
    }

    /**
     * The constructor does not call this hook, so unlike the color hooks it may use state the
     * subclass sets up.
     */
    public abstract String getIconsPath();

    /**
     * The constructor calls these key hooks before any subclass fields are assigned. Their results
     * should come from constants or static data.
     */
    protected abstract ColorKey getBackgroundColorCode();

    protected abstract ColorKey getChartBackgroundColorCode();

    protected abstract ColorKey getCrosshairColorCode();

    protected abstract ColorKey getGridColorCode();

    protected abstract ColorKey getAxisTextColorCode();

    protected abstract ColorKey getBorderColorCode();

    protected abstract ColorKey getDateLinesColorCode();

    protected abstract ColorKey getVolumeBarColorCode();

    protected abstract ColorKey getUpForegroundColorCode();

    protected abstract ColorKey getDownForegroundColorCode();

    protected abstract ColorKey getNeutralForegroundColorCode();

    protected abstract ColorKey getDrawingFillColorCode();

    protected abstract ColorKey getDrawingColorCode();

    protected abstract ColorKey getAreaColorCode();

    protected abstract ColorKey getAlertColorCode();

    protected abstract ColorKey getSeparatorColorCode();

    /**
     * Passed to the palette together with the separator key. The same pairing holds for
     * getHighlightingColorOpacity.
     */
    protected abstract float getSeparatorOpacity();

    protected abstract ColorKey getDrawingModificationColorCode();

    protected abstract ColorKey getContractChangeColorCode();

    protected abstract ColorKey getDayEndColorCode();

    protected abstract ColorKey getEndOfYearColorCode();

    protected abstract ColorKey getThirdFridayColorCode();

    protected abstract ColorKey getHighlightingColorCode();

    protected abstract float getHighlightingColorOpacity();

    /**
     * The constructor calls each factory hook exactly once, and its result is kept for the life of
     * the scheme.
     */
    protected abstract OrderPillsColorScheme createOrderPillsColorScheme(ColorPalette colorPalette);

    protected abstract AlertPillsColorScheme createAlertPillsColorScheme(ColorPalette colorPalette);

    protected abstract GroupingColorScheme createGroupingColorScheme(ColorPalette colorPalette);

    protected abstract GroupingColorScheme createHighlightGroupingColorScheme(ColorPalette colorPalette);

    protected abstract ClickableListColorScheme createClickableListColorScheme(ColorPalette colorPalette);

    protected abstract TickCounterLookAndFeel createTickCounterColorScheme(ColorPalette colorPalette);

    protected abstract DialogLookAndFeel createDialogLookAndFeel(ColorPalette colorPalette);

    protected abstract MyToolsColorScheme createMyToolsColorScheme(ColorPalette colorPalette);

    /**
     * Supplies the key lists for the "simple" and "background" palettes, which are resolved in the
     * palette look-and-feel constructor.
     */
    protected abstract PaletteColorScheme createPaletteColorScheme();

    protected abstract MonkeyBarsColorScheme createMonkeyBarsColorScheme(ColorPalette colorPalette);

    protected abstract DataBoxLookAndFeel createDataBoxColorScheme(ColorPalette colorPalette);

    protected abstract BubbleLaf createBubbleColorScheme(ColorPalette colorPalette);

    protected abstract StatusStringColorScheme createStatusStringColorScheme(ColorPalette colorPalette);

    protected abstract FixedDataBoxLaf createFixedDataBoxColorScheme(ColorPalette colorPalette);

    /**
     * The result is stored in a field of type OrderLookAndFeel, so OrderColorScheme must be
     * assignable to that type.
     */
    protected abstract OrderColorScheme createOrderColorScheme(ColorPalette colorPalette);

    /**
     * The constructor calls this last, after all color schemes exist.
     */
    protected abstract Cursor createDrawCursor();

    protected abstract ThinkScriptEditorColorScheme createThinkScriptEditorColorScheme(ColorPalette colorPalette);

    protected abstract TradeHistoryColorScheme createTradeHistoryColorScheme(ColorPalette colorPalette);

    protected abstract SeasonalityColorScheme createSeasonalityColorScheme(ColorPalette colorPalette);

    protected abstract LikefolioColorScheme createLikefolioColorScheme(ColorPalette colorPalette);

    protected abstract PatternWizardColorScheme createPatternWizardColorScheme(ColorPalette colorPalette);

    protected abstract DescriberColorScheme createDescriberColorScheme(ColorPalette colorPalette);

    protected abstract RainbowColorScheme createRainbowColorScheme(ColorPalette colorPalette);

    public Color getDrawingModificationColor() {
        return drawingModificationColor;
    }

    public Color getThirdFridayColor() {
        return thirdFridayColor;
    }

    public Color getEndOfYearColor() {
        return endOfYearColor;
    }

    public Color getEndOfDayColor() {
        return endOfDayColor;
    }

    /**
     * Keeps a fixed set of named color lists: "regular", "simple", "background", "monkeyBars" and
     * "rainbow". getColor picks an entry by index and wraps past the end of the list.
     */
    private static class TosChartPaletteLookAndFeel implements PaletteLookAndFeel {
        /**
         * Filled only in the constructor, and only getColor reads it afterwards.
         */
        private final Map<String, List<Color>> palettes = new HashMap<>();

        TosChartPaletteLookAndFeel(ColorPalette colorPalette, PaletteColorScheme colorScheme, ColorKey[] regularColors,
                                   MonkeyBarsColorScheme monkeyColors, RainbowColorScheme rainbowColorScheme) {
            // Each of these three palettes resolves its keys through colorPalette in array order,
            // so the position of a key is the index of its color.
            addColors(colorPalette, "regular", regularColors);
            addColors(colorPalette, "simple", colorScheme.getMainPaletteCodes());
            addColors(colorPalette, "background", colorScheme.getBackgroundPaletteCodes());

            // Copies the monkey colors into a new ArrayList so that the two appends below do not
            // change the scheme's own list. The last two entries are therefore the POC color and
            // then the VA color.
            List<Color> monkeyColorsList = new ArrayList<>(monkeyColors.getMonkeyColors());
            monkeyColorsList.add(monkeyColors.getPocColor());
            monkeyColorsList.add(monkeyColors.getVaColor());
            palettes.put("monkeyBars", monkeyColorsList);
            // The rainbow list is stored as returned, without the copy made for monkey bars.
            palettes.put("rainbow", rainbowColorScheme.getDefaultRainbowColors());
        }

        /**
         * Sizes the list to the key count and resolves the keys in order. If a name is already in
         * the map, put replaces its earlier list.
         */
        private void addColors(ColorPalette colorPalette, String chartPaletteName, ColorKey[] colorKeys) {
            List<Color> colors = new ArrayList<>(colorKeys.length);
            for (ColorKey key : colorKeys)
                colors.add(colorPalette.getColor(key));
            palettes.put(chartPaletteName, colors);
        }

        @Override
        public Color getColor(String paletteName, int index) {
            // Any name other than the five registered in the constructor gives null here and is
            // rejected.
            List<Color> palette = palettes.get(paletteName);
            if (palette == null)
                throw new IllegalArgumentException("Unknown palette name: " + paletteName);
            // The modulo lets any non-negative index wrap. For a 3-color palette, index 7 gives 7
            // % 3 = 1. The palette must not be empty, since % by a size of 0 throws
            // ArithmeticException. The index must not be negative, since -1 % 3 is -1 in Java and
            // List.get then throws IndexOutOfBoundsException.
            return palette.get(index % palette.size());
        }
    }
}
