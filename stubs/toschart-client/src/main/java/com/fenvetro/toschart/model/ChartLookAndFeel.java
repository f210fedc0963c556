// Stand-in for the chart engine (com.fenvetro.toschart): the whole look of a chart, made of the
// looks of its parts.
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.actions.undo.laf.ActionLookAndFeel;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.control.laf.RangeBarsLookAndFeel;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLookAndFeel;
import com.fenvetro.toschart.corporateactions.laf.DefaultCorporateActionsLaf;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLaf;
import com.fenvetro.toschart.describer.client.api.DescriberLaf;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;
import com.fenvetro.toschart.highlighting.laf.HighlightingLaf;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.OrderLookAndFeel;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.likefolio.laf.LikefolioLaf;
import com.fenvetro.toschart.markinglines.laf.MarkingLaf;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;
import com.fenvetro.toschart.options.laf.OptionsLaf;
import com.fenvetro.toschart.patterns.laf.DefaultFibonacciQualityPanelLaf;
import com.fenvetro.toschart.patterns.laf.DefaultSensitivityPanelLaf;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.laf.PatternsLookAndFeel;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLaf;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;
import com.fenvetro.toschart.seasonality.laf.SeasonalityLaf;
import com.fenvetro.toschart.stub.laf.StubLookAndFeel;
import com.fenvetro.toschart.thinkscript.laf.DefaultToschartThinkScriptLaf;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLaf;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Holds the look of each part of a chart as it was given, and the colors of bars, orders and
 * marks, which a subclass may change. The look last handed to a chart is the current one.
 */
public class ChartLookAndFeel implements PatternsLafOwner, ThinkScriptLafOwner {
    private static volatile ChartLookAndFeel current;

    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final DataBoxLookAndFeel dataBoxLookAndFeel;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final FontLookAndFeel fontLookAndFeel;
    private final DefaultCorporateActionsLaf corporateActionsLaf;
    private final OptionsLaf optionsLaf;
    private final StubLookAndFeel stubLookAndFeel;
    private final ClickableListLaf clickableListLaf;
    private final PatternsLookAndFeel patternsLookAndFeel;
    private final ZoomingLookAndFeel zoomingLookAndFeel;
    private final BubbleLaf bubbleLaf;
    private final HighlightingLaf highlightingLaf;
    private final TickCounterLookAndFeel tickCounterLookAndFeel;
    private final StudiesLookAndFeel studiesLookAndFeel;
    private final ComponentFactory componentFactory;
    private final MyToolsLookAndFeel myToolsLookAndFeel;
    private final BaseIconsLookAndFeel baseIconsLookAndFeel;
    private final DialogLookAndFeel dialogLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final DrawingsLookAndFeel drawingsLookAndFeel;
    private final StyleSettingsLookAndFeel styleSettingsLookAndFeel;
    private final DialogComponentFactory dialogComponentFactory;
    private final NotificationLookAndFeel notificationLookAndFeel;
    private final AggregationLookAndFeel aggregationLookAndFeel;
    private final RangeBarsLookAndFeel rangeBarsLookAndFeel;
    private final ActionLookAndFeel actionLookAndFeel;
    private final FixedDataBoxLaf fixedDataBoxLaf;
    private final ChartBorderFactory borderFactory;
    private final TradeHistoryLaf tradeHistoryLaf;
    private final OrderLookAndFeel orderLookAndFeel;
    private final MarkingLaf markingLaf;
    private final SeasonalityLaf seasonalityLaf;
    private final LikefolioLaf likefolioLaf;
    private final PatternWizardLaf patternWizardLaf;
    private final DefaultSensitivityPanelLaf sensitivityPanelLaf;
    private final DefaultFibonacciQualityPanelLaf fibonacciQualityPanelLaf;
    private final DescriberLaf describerLaf;

    /**
     * The look of thinkScript code; a subclass that needs the other parts to build it passes null
     * and sets it after this constructor.
     */
    protected DefaultToschartThinkScriptLaf thinkScriptLaf;

    public ChartLookAndFeel(BackgroundLookAndFeel backgroundLookAndFeel,
                            CrosshairLookAndFeel crosshairLookAndFeel,
                            FractionalPipsLookAndFeel fractionalPipsLookAndFeel,
                            DataBoxLookAndFeel dataBoxLookAndFeel,
                            PaletteLookAndFeel paletteLookAndFeel,
                            YAxisLookAndFeel yAxisLookAndFeel,
                            XAxisLookAndFeel xAxisLookAndFeel,
                            FontLookAndFeel fontLookAndFeel,
                            DefaultCorporateActionsLaf corporateActionsLaf,
                            OptionsLaf optionsLaf,
                            StubLookAndFeel stubLookAndFeel,
                            ClickableListLaf clickableListLaf,
                            PatternsLookAndFeel patternsLookAndFeel,
                            ZoomingLookAndFeel zoomingLookAndFeel,
                            BubbleLaf bubbleLaf,
                            HighlightingLaf highlightingLaf,
                            TickCounterLookAndFeel tickCounterLookAndFeel,
                            StudiesLookAndFeel studiesLookAndFeel,
                            ComponentFactory componentFactory,
                            MyToolsLookAndFeel myToolsLookAndFeel,
                            BaseIconsLookAndFeel baseIconsLookAndFeel,
                            DialogLookAndFeel dialogLookAndFeel,
                            FontSizeConverter fontSizeConverter,
                            DrawingsLookAndFeel drawingsLookAndFeel,
                            StyleSettingsLookAndFeel styleSettingsLookAndFeel,
                            DialogComponentFactory dialogComponentFactory,
                            NotificationLookAndFeel notificationLookAndFeel,
                            AggregationLookAndFeel aggregationLookAndFeel,
                            RangeBarsLookAndFeel rangeBarsLookAndFeel,
                            ActionLookAndFeel actionLookAndFeel,
                            FixedDataBoxLaf fixedDataBoxLaf,
                            ChartBorderFactory borderFactory,
                            TradeHistoryLaf tradeHistoryLaf,
                            OrderLookAndFeel orderLookAndFeel,
                            MarkingLaf markingLaf,
                            SeasonalityLaf seasonalityLaf,
                            LikefolioLaf likefolioLaf,
                            PatternWizardLaf patternWizardLaf,
                            DefaultSensitivityPanelLaf sensitivityPanelLaf,
                            DefaultFibonacciQualityPanelLaf fibonacciQualityPanelLaf,
                            DescriberLaf describerLaf,
                            DefaultToschartThinkScriptLaf thinkScriptLaf) {
        this.backgroundLookAndFeel = backgroundLookAndFeel;
        this.crosshairLookAndFeel = crosshairLookAndFeel;
        this.fractionalPipsLookAndFeel = fractionalPipsLookAndFeel;
        this.dataBoxLookAndFeel = dataBoxLookAndFeel;
        this.paletteLookAndFeel = paletteLookAndFeel;
        this.yAxisLookAndFeel = yAxisLookAndFeel;
        this.xAxisLookAndFeel = xAxisLookAndFeel;
        this.fontLookAndFeel = fontLookAndFeel;
        this.corporateActionsLaf = corporateActionsLaf;
        this.optionsLaf = optionsLaf;
        this.stubLookAndFeel = stubLookAndFeel;
        this.clickableListLaf = clickableListLaf;
        this.patternsLookAndFeel = patternsLookAndFeel;
        this.zoomingLookAndFeel = zoomingLookAndFeel;
        this.bubbleLaf = bubbleLaf;
        this.highlightingLaf = highlightingLaf;
        this.tickCounterLookAndFeel = tickCounterLookAndFeel;
        this.studiesLookAndFeel = studiesLookAndFeel;
        this.componentFactory = componentFactory;
        this.myToolsLookAndFeel = myToolsLookAndFeel;
        this.baseIconsLookAndFeel = baseIconsLookAndFeel;
        this.dialogLookAndFeel = dialogLookAndFeel;
        this.fontSizeConverter = fontSizeConverter;
        this.drawingsLookAndFeel = drawingsLookAndFeel;
        this.styleSettingsLookAndFeel = styleSettingsLookAndFeel;
        this.dialogComponentFactory = dialogComponentFactory;
        this.notificationLookAndFeel = notificationLookAndFeel;
        this.aggregationLookAndFeel = aggregationLookAndFeel;
        this.rangeBarsLookAndFeel = rangeBarsLookAndFeel;
        this.actionLookAndFeel = actionLookAndFeel;
        this.fixedDataBoxLaf = fixedDataBoxLaf;
        this.borderFactory = borderFactory;
        this.tradeHistoryLaf = tradeHistoryLaf;
        this.orderLookAndFeel = orderLookAndFeel;
        this.markingLaf = markingLaf;
        this.seasonalityLaf = seasonalityLaf;
        this.likefolioLaf = likefolioLaf;
        this.patternWizardLaf = patternWizardLaf;
        this.sensitivityPanelLaf = sensitivityPanelLaf;
        this.fibonacciQualityPanelLaf = fibonacciQualityPanelLaf;
        this.describerLaf = describerLaf;
        this.thinkScriptLaf = thinkScriptLaf;
    }

    /**
     * The look last handed to a chart; before any, a plain look from the Swing defaults.
     */
    public static ChartLookAndFeel getLookAndFeel() {
        ChartLookAndFeel laf = current;
        if (laf == null) {
            laf = new ChartLookAndFeel(null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null,
                new DefaultToschartThinkScriptLaf(UIManager.getDefaults(), null, null));
            current = laf;
        }
        return laf;
    }

    /**
     * Makes the look the current one; charts call this when they get a look.
     */
    public static void setLookAndFeel(ChartLookAndFeel lookAndFeel) {
        current = lookAndFeel;
    }

    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
    }

    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    public DefaultCorporateActionsLaf getCorporateActionsLaf() {
        return corporateActionsLaf;
    }

    public OptionsLaf getOptionsLaf() {
        return optionsLaf;
    }

    public StubLookAndFeel getStubLookAndFeel() {
        return stubLookAndFeel;
    }

    public ClickableListLaf getClickableListLaf() {
        return clickableListLaf;
    }

    public PatternsLookAndFeel getPatternsLookAndFeel() {
        return patternsLookAndFeel;
    }

    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return zoomingLookAndFeel;
    }

    public BubbleLaf getBubbleLaf() {
        return bubbleLaf;
    }

    public HighlightingLaf getHighlightingLaf() {
        return highlightingLaf;
    }

    public TickCounterLookAndFeel getTickCounterLookAndFeel() {
        return tickCounterLookAndFeel;
    }

    public StudiesLookAndFeel getStudiesLookAndFeel() {
        return studiesLookAndFeel;
    }

    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public MyToolsLookAndFeel getMyToolsLookAndFeel() {
        return myToolsLookAndFeel;
    }

    public BaseIconsLookAndFeel getBaseIconsLookAndFeel() {
        return baseIconsLookAndFeel;
    }

    public DialogLookAndFeel getDialogLookAndFeel() {
        return dialogLookAndFeel;
    }

    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    public DrawingsLookAndFeel getDrawingsLookAndFeel() {
        return drawingsLookAndFeel;
    }

    public StyleSettingsLookAndFeel getStyleSettingsLookAndFeel() {
        return styleSettingsLookAndFeel;
    }

    public DialogComponentFactory getDialogComponentFactory() {
        return dialogComponentFactory;
    }

    public NotificationLookAndFeel getNotificationLookAndFeel() {
        return notificationLookAndFeel;
    }

    @Override
    public AggregationLookAndFeel getAggregationLookAndFeel() {
        return aggregationLookAndFeel;
    }

    public RangeBarsLookAndFeel getRangeBarsLookAndFeel() {
        return rangeBarsLookAndFeel;
    }

    public ActionLookAndFeel getActionLookAndFeel() {
        return actionLookAndFeel;
    }

    public FixedDataBoxLaf getFixedDataBoxLaf() {
        return fixedDataBoxLaf;
    }

    public ChartBorderFactory getBorderFactory() {
        return borderFactory;
    }

    public TradeHistoryLaf getTradeHistoryLaf() {
        return tradeHistoryLaf;
    }

    public OrderLookAndFeel getOrderLookAndFeel() {
        return orderLookAndFeel;
    }

    public MarkingLaf getMarkingLaf() {
        return markingLaf;
    }

    public SeasonalityLaf getSeasonalityLaf() {
        return seasonalityLaf;
    }

    public LikefolioLaf getLikefolioLaf() {
        return likefolioLaf;
    }

    public PatternWizardLaf getPatternWizardLaf() {
        return patternWizardLaf;
    }

    public DefaultSensitivityPanelLaf getSensitivityPanelLaf() {
        return sensitivityPanelLaf;
    }

    public DefaultFibonacciQualityPanelLaf getFibonacciQualityPanelLaf() {
        return fibonacciQualityPanelLaf;
    }

    public DescriberLaf getDescriberLaf() {
        return describerLaf;
    }

    @Override
    public DefaultToschartThinkScriptLaf getThinkScriptLaf() {
        return thinkScriptLaf;
    }

    public Font getToschartFont() {
        return fontLookAndFeel != null ? fontLookAndFeel.getFont() : UIManager.getFont("Label.font");
    }

    public Color getAxisForecolor() {
        return Color.GRAY;
    }

    public Color getGridColor() {
        return yAxisLookAndFeel != null ? yAxisLookAndFeel.getScaleLinesColor() : Color.DARK_GRAY;
    }

    public Color getThirdFridayColor() {
        return Color.GRAY;
    }

    public Color getVolumeColor() {
        return Color.GRAY;
    }

    /**
     * The color of a bar that closes above its open.
     */
    public Color getSymbolUpColor() {
        return new Color(0, 160, 0);
    }

    /**
     * The color of a bar that closes below its open.
     */
    public Color getSymbolDownColor() {
        return new Color(200, 0, 0);
    }

    public Color getSymbolNeutralColor() {
        return Color.GRAY;
    }

    public Color getOrderPillBackgroundColor(ActiveTraderRendererDirection direction) {
        return Color.GRAY;
    }

    public Color getOrderPillTextColor(ActiveTraderRendererDirection direction) {
        return Color.WHITE;
    }

    public Color getOrderPillBorderColor(ActiveTraderRendererDirection direction) {
        return getOrderPillBackgroundColor(direction);
    }

    public Color getAlertArrowBackgroundColor(boolean highlighted) {
        return Color.GRAY;
    }

    public Color getAlertArrowFontColor(boolean highlighted) {
        return Color.WHITE;
    }

    public Color getAlertArrowBorderColor(boolean highlighted) {
        return getAlertArrowBackgroundColor(highlighted);
    }

    public Color getGroupingColor(GroupingColor groupingColor) {
        return Color.GRAY;
    }

    public Color getHighlightGroupingColor(GroupingColor groupingColor) {
        return Color.LIGHT_GRAY;
    }

    public Icon getGroupOrderIcon() {
        return null;
    }

    public Icon getOrderPillCancelIcon() {
        return null;
    }

    public Icon getShareIcon() {
        return null;
    }

    public Color getStatusStringBackground() {
        return backgroundLookAndFeel != null ? backgroundLookAndFeel.getBackgroundColor() : Color.BLACK;
    }

    public Icon getSettingsIcon() {
        return null;
    }

    public Color getContractChangeColor() {
        return Color.GRAY;
    }

    public Color getEndOfYearColor() {
        return Color.GRAY;
    }

    public Color getDayEndColor() {
        return Color.GRAY;
    }
}
