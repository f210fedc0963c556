/*
 * Builds the chart's look and feel with one TosChartLafColorScheme as the source of nearly every
 * color and sub-look. The public constructor obtains the scheme through the dark/bright getter,
 * and the protected one hands the superclass a long list of sub-lafs. Some of these come straight
 * from the scheme, while others wrap the scheme, the Seahorse font resolvers or the context
 * descriptor. After super returns, the constructor stores the scheme, resolves the font and
 * prepares the icons, and it creates the thinkScript laf last. Color getters then read the stored
 * scheme at call time, while the font and the stored icons stay fixed from construction.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.CachedFontIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.techchart.GroupingColorScheme;
import com.fenvetro.tos.ui.user.techchart.OrderPillsColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafBrightColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafDarkColorScheme;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.patterns.laf.DefaultFibonacciQualityPanelLaf;
import com.fenvetro.toschart.patterns.laf.DefaultSensitivityPanelLaf;
import com.fenvetro.toschart.stub.laf.DefaultStubLookAndFeel;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.widgets.DefaultFractionalPipsLookAndFeel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class TosChartLookAndFeel extends ChartLookAndFeel {

    /**
     * Supplies the two scheme variants to LAFUtil.resolve. Each call builds a new scheme from the
     * given look and feel, so nothing is cached here.
     */
    public static final ResourceGetter<TosChartLafColorScheme> TOS_CHART_LAF_COLOR_SCHEME_GETTER =
            new ResourceGetter<TosChartLafColorScheme>() {
        @Override
        public TosChartLafColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new TosChartLafDarkColorScheme(laf);
        }

        @Override
        public TosChartLafColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new TosChartLafBrightColorScheme(laf);
        }
    };

    /**
     * Colors are read from this field on every getter call; only the font and icon fields below
     * are captured once.
     */
    private final TosChartLafColorScheme tosChartLafColorScheme;
    private final Icon orderPillCancelIcon;
    private final Icon linkBracketsIcon;
    private final Icon shareIcon;
    private final Font font;

    /**
     * Takes the UIDefaults from UIManager at construction time and resolves the scheme through
     * TOS_CHART_LAF_COLOR_SCHEME_GETTER before delegating.
     */
    public TosChartLookAndFeel(ContextDescriptor cd, SeahorseLookAndFeel laf) {
        this(cd, UIManager.getDefaults(), laf, LAFUtil.resolve(laf, TOS_CHART_LAF_COLOR_SCHEME_GETTER));
    }

    /**
     * Subclasses can supply their own UIDefaults and scheme. Every new expression in the super
     * call makes its own instance. The clickable-list laf and the top-level slot therefore get
     * separate TosChartComponentFactory objects, and a TosChartFontSizeConverter is built three
     * times.
     */
    protected TosChartLookAndFeel(ContextDescriptor cd, UIDefaults defaults, SeahorseLookAndFeel laf, TosChartLafColorScheme tosChartLafColorScheme) {
        super(
            tosChartLafColorScheme.getBackgroundLookAndFeel(),
            tosChartLafColorScheme.getCrosshairLookAndFeel(),
            new DefaultFractionalPipsLookAndFeel(defaults),
            tosChartLafColorScheme.getDataBoxLookAndFeel(),
            tosChartLafColorScheme.getPaletteLookAndFeel(),
            new TosChartYAxisLookAndFeel(tosChartLafColorScheme),
            new TosChartXAxisLookAndFeel(tosChartLafColorScheme),
            new DefaultFontLookAndFeel(new TosChartFontResolver(laf.getFontResolver())),
            new TosChartCorporateActionsLaf(defaults, laf, tosChartLafColorScheme), new TosChartOptionLaf(laf),
            new DefaultStubLookAndFeel(defaults),
            new TosChartClickableListLaf(
                new TosChartComponentFactory(cd, laf),
                new DefaultFontLookAndFeel(new TosChartFontResolver(laf.getFontResolver())),
                tosChartLafColorScheme.getClickableListColorScheme()),
            new TosChartPatternsLaf(),
            new TosChartZoomingLookAndFeel(),
            tosChartLafColorScheme.getBubbleLookAndFeel(),
            new TosChartHighlightingLaf(tosChartLafColorScheme),
            tosChartLafColorScheme.getTickCounterColorScheme(),
            new TosChartStudiesLookAndFeel(),
            new TosChartComponentFactory(cd, laf),
            new TosChartMyToolsLookAndFeel(tosChartLafColorScheme.getMyToolsColorScheme()),
            new TosChartBaseIconsLookAndFeel(),
            tosChartLafColorScheme.getDialogLookAndFeel(),
            new TosChartFontSizeConverter(laf.getFontSizeResolver()),
            new TosChartDrawingsLookAndFeel(tosChartLafColorScheme, laf),
            new TosChartSettingsLookAndFeel(),
            new TosChartDialogComponentFactory(
                tosChartLafColorScheme.getDialogLookAndFeel(),
                new TosChartFontSizeConverter(laf.getFontSizeResolver())),
            new TosChartNotificationLookAndFeel(laf),
            new TosChartAggregationLookAndFeel(laf),
            new TosChartRangeBarsLookAndFeel(laf),
            new TosChartActionLookAndFeel(),
            tosChartLafColorScheme.getFixedDataBoxLaf(),
            new TosChartBorderFactory(laf.getFontSizeResolver()),
            new TosChartTradeHistoryLaf(tosChartLafColorScheme.getTradeHistoryColorScheme(), laf),
            tosChartLafColorScheme.getOrderColorScheme(),
            new TosChartMarkingLaf(tosChartLafColorScheme),
            new TosChartSeasonalityLaf(tosChartLafColorScheme.getSeasonalityColorScheme()),
            new TosChartLikefolioLaf(tosChartLafColorScheme.getLikefolioColorScheme()),
            new TosChartPatternWizardLaf(tosChartLafColorScheme.getPatternWizardColorScheme(), laf),
            new DefaultSensitivityPanelLaf(tosChartLafColorScheme.getIconsPath(), TosChartLafColorScheme.class),
            new DefaultFibonacciQualityPanelLaf(tosChartLafColorScheme.getIconsPath(), TosChartLafColorScheme.class),
            new TosChartDescriberLaf(tosChartLafColorScheme.getDescriberColorScheme(), LAFUtil.resolve(laf, FontSettings.DEFAULT_ICON_FONT_SETTINGS)),
            null);
        // Assigned only after super returns, which is why the sub-lafs above receive the scheme as
        // an argument rather than through getTosChartLafColorScheme().
        this.tosChartLafColorScheme = tosChartLafColorScheme;
        this.font = LAFUtil.resolve(laf, FontSettings.DEFAULT_FONT_SETTINGS);
        // Close-character font icon for cancelling order pills, sized by the default icon font
        // settings and drawn through the look and feel's font resolver.
        this.orderPillCancelIcon = new CachedFontIcon(IconFontCharacter.CLOSE, FontSettings.DEFAULT_ICON_FONT_SETTINGS, laf.getFontResolver(), true);
        this.linkBracketsIcon = TosIconFactory.createLinkBracketIcon();
        // Both factory icons go through LAFAwareUtil.updateIfNeeded with this look and feel right
        // after they are obtained, before any getter can return them.
        LAFAwareUtil.updateIfNeeded(linkBracketsIcon, laf);
        this.shareIcon = TosIconFactory.getShareIcon();
        LAFAwareUtil.updateIfNeeded(shareIcon, laf);
        // Must stay last. It reads the scheme via getTosChartLafColorScheme(), which returns null
        // before the assignment above, and it takes the palette and dialog lafs from the
        // superclass getters. It assigns the inherited thinkScriptLaf field.
        this.thinkScriptLaf = new TosChartThinkScriptLaf(laf, getTosChartLafColorScheme(), tosChartLafColorScheme.getThinkScriptEditorColorScheme(),
                defaults, getPaletteLookAndFeel(), getDialogLookAndFeel());
    }

    @Override
    public Font getToschartFont() {
        return font;
    }

    @Override
    public Color getAxisForecolor() {
        // The axis foreground maps to the scheme's border color.
        return getTosChartLafColorScheme().getBorderColor();
    }

    @Override
    public Color getThirdFridayColor() {
        return getTosChartLafColorScheme().getThirdFridayColor();
    }

    @Override
    public Color getVolumeColor() {
        return getTosChartLafColorScheme().getVolumeBarColor();
    }

    @Override
    public Color getSymbolUpColor() {
        return getTosChartLafColorScheme().getSymbolUpColor();
    }

    @Override
    public Color getSymbolDownColor() {
        return getTosChartLafColorScheme().getSymbolDownColor();
    }

    @Override
    public Color getSymbolNeutralColor() {
        return getTosChartLafColorScheme().getSymbolNeutralColor();
    }

    @Override
    public Color getOrderPillBackgroundColor(ActiveTraderRendererDirection direction) {
        return getOrderPillColorScheme(direction).getBackgroundColor();
    }

    @Override
    public Color getOrderPillTextColor(ActiveTraderRendererDirection direction) {
        return getOrderPillColorScheme(direction).getForegroundColor();
    }

    /**
     * Returns the background color, so each pill's border matches its fill, and a change to the
     * background entry of a direction's scheme changes both.
     */
    @Override
    public Color getOrderPillBorderColor(ActiveTraderRendererDirection direction) {
        return getOrderPillBackgroundColor(direction);
    }

    /**
     * Maps a trade direction to its pill scheme. The six listed constants each have their own
     * entry, any other constant falls to the mixed scheme, and a null direction throws
     * NullPointerException at the switch. For example, SELL yields getSellColorScheme(), so
     * getOrderPillTextColor(SELL) returns that scheme's foreground.
     */
    protected ComponentColorScheme getOrderPillColorScheme(ActiveTraderRendererDirection direction) {
        OrderPillsColorScheme colorScheme = getTosChartLafColorScheme().getOrderPillsColorScheme();
        switch (direction) {
        case HIGH_BUY:
            return colorScheme.getHighBuyColorScheme();
        case HIGH_SELL:
            return colorScheme.getHighSellColorScheme();
        case PRV_BUY:
            return colorScheme.getPreviewBuyColorScheme();
        case PRV_SELL:
            return colorScheme.getPreviewSellColorScheme();
        case BUY:
            return colorScheme.getBuyColorScheme();
        case SELL:
            return colorScheme.getSellColorScheme();
        default:
            return colorScheme.getMixedColorScheme();
        }
    }

    /**
     * A highlighted value of true selects the hover scheme and false selects the normal one; all
     * three alert arrow getters below go through here.
     */
    protected ComponentColorScheme getAlertPillColorScheme(boolean highlighted) {
        if (highlighted) {
            return getTosChartLafColorScheme().getAlertPillsColorScheme().getAlertPillHoverColorScheme();
        } else {
            return getTosChartLafColorScheme().getAlertPillsColorScheme().getAlertPillColorScheme();
        }
    }

    @Override
    public Color getAlertArrowBackgroundColor(boolean highlighted) {
        return getAlertPillColorScheme(highlighted).getBackgroundColor();
    }

    @Override
    public Color getAlertArrowFontColor(boolean highlighted) {
        return getAlertPillColorScheme(highlighted).getForegroundColor();
    }

    /**
     * Same as the arrow background, so the border blends with the fill in both the normal and
     * hover states.
     */
    @Override
    public Color getAlertArrowBorderColor(boolean highlighted) {
        return getAlertArrowBackgroundColor(highlighted);
    }

    @Override
    public Color getGroupingColor(GroupingColor groupingColor) {
        return resolveGroupingColor(getTosChartLafColorScheme().getGroupingColorScheme(), groupingColor);
    }

    @Override
    public Color getHighlightGroupingColor(GroupingColor groupingColor) {
        return resolveGroupingColor(getTosChartLafColorScheme().getHighlightGroupingColorScheme(), groupingColor);
    }

    /**
     * Shared by the normal and highlighted grouping getters, which differ only in the scheme
     * passed in. BUY and SELL get their own colors, and every other constant gets the mixed color.
     * A null groupingColor throws NullPointerException at the switch.
     */
    protected Color resolveGroupingColor(GroupingColorScheme colorScheme, GroupingColor groupingColor) {
        switch (groupingColor) {
            case BUY:
                return colorScheme.getBuyGroupingColor();
            case SELL:
                return colorScheme.getSellGroupingColor();
            default:
                return colorScheme.getMixedGroupingColor();
        }
    }

    /**
     * Returns the icon built once in the constructor, so each call hands out the same instance;
     * the cancel and share getters below work the same way.
     */
    @Override
    public Icon getGroupOrderIcon() {
        return linkBracketsIcon;
    }

    @Override
    public Icon getOrderPillCancelIcon() {
        return orderPillCancelIcon;
    }

    @Override
    public Icon getShareIcon() {
        return shareIcon;
    }

    private TosChartLafColorScheme getTosChartLafColorScheme() {
        return tosChartLafColorScheme;
    }

    /**
     * Reads the background color of the scheme's background look and feel, so the status string
     * sits on the chart's own background color.
     */
    @Override
    public Color getStatusStringBackground() {
        return tosChartLafColorScheme.getBackgroundLookAndFeel().getBackgroundColor();
    }

    /**
     * Looked up in SeahorseIconsCache on every call, unlike the icons held in fields.
     */
    @Override
    public Icon getSettingsIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS);
    }

    @Override
    public Color getContractChangeColor() {
        return tosChartLafColorScheme.getContractChangeColor();
    }

    @Override
    public Color getEndOfYearColor() {
        return tosChartLafColorScheme.getEndOfYearColor();
    }

    /**
     * Reads the scheme's end-of-day color, the same value TosChartMarkingLaf returns for day-end
     * lines.
     */
    @Override
    public Color getDayEndColor() {
        return tosChartLafColorScheme.getEndOfDayColor();
    }

    /**
     * This and the two methods below are public but not overrides; each reads the scheme's status
     * string color scheme at call time.
     */
    public Color getStatusForeground() {
        return getTosChartLafColorScheme().getStatusStringColorScheme().getStatusForeground();
    }

    public Color getStatusStrFstPartColor() {
        return getTosChartLafColorScheme().getStatusStringColorScheme().getStatusStrFstPartColor();
    }

    public Color getStatusStringPriceColor() {
        return getTosChartLafColorScheme().getStatusStringColorScheme().getStatusStringPriceColor();
    }
}
