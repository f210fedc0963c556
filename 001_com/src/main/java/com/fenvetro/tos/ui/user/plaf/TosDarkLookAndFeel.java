/*
 * Defines a dark Swing look and feel that lays its own colors, icons and one size over the
 * defaults its superclass installs. Each instance builds a TosDarkTheme from the inherited font
 * resolver. createDefaultTheme hands that theme to setCurrentTheme. initComponentDefaults lets the
 * superclass fill the UIDefaults table first and then writes a long key/value list over it. Many
 * of those values are read from the same theme object, so the table and the current theme agree.
 * Most icons are stored as lazy values built from paths under "icons/", anchored on the class
 * object in clazz, and are created only when a component first looks up their key.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.toslaf.TosSeahorseLookAndFeel;

import java.awt.Color;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

import org.jetbrains.annotations.NonNls;

/**
 * Identifies itself to Swing through ID, a display name and a localized description, and owns one
 * theme instance for its lifetime; the protected constructor lets subclasses reuse the setup.
 */
public class TosDarkLookAndFeel extends TosSeahorseLookAndFeel {
    /**
     * Public and static so callers can select or compare this look and feel by identifier without
     * creating an instance; getID returns this same value.
     */
    @NonNls public static final String ID = "TosDark";

    /**
     * Public entry point taking only settings; it delegates to the protected constructor together
     * with a factory that builds another TosDarkLookAndFeel from a settings object.
     */
    public TosDarkLookAndFeel(SeahorseLookAndFeelSettings settings) {
        // TosDarkLookAndFeel::new resolves to the one-argument public constructor, the only
        // constructor here whose shape matches Function<SeahorseLookAndFeelSettings, ...>.
        this(settings, TosDarkLookAndFeel::new);
    }

    /**
     * Protected so a subclass can call it with a factory for its own type; the settings are what
     * reach the superclass.
     */
    protected TosDarkLookAndFeel(
        SeahorseLookAndFeelSettings settings,
        Function<SeahorseLookAndFeelSettings, ? extends SeahorseLookAndFeel> sameTypeFactory)
    {
        // Instance fields such as tosDarkTheme are assigned only after this call returns, so
        // nothing reached from inside super(settings) can rely on them already being set.
        super(settings);
    }

    /**
     * Short human-readable name, separate from the machine identifier that getID returns.
     */
    @Override
    public String getName() {
        return "Tos/Dark";
    }

    @Override
    public String getID() {
        // Returning the static constant keeps the instance identifier and the public ID field from
        // ever differing.
        return ID;
    }

    @Override
    public String getDescription() {
        // The text was computed once, when the class was initialized, so it stays the same for the
        // life of the loaded class.
        return DARK_LOOK_AND_FEEL_TITLE;
    }

    /**
     * Installs the same final theme object whose colors putTosSpecificDefaults copies into the
     * table, so theme-derived entries match the active theme.
     */
    protected void createDefaultTheme() {
        setCurrentTheme(tosDarkTheme);
    }

    /**
     * Swing calls this while it builds the defaults table. The order of the two steps matters: the
     * superclass entries go in first, so any key that putTosSpecificDefaults also lists is
     * overwritten with the dark value. Swapping the calls would let the inherited values win.
     */
    @Override
    protected void initComponentDefaults(UIDefaults table) {
        // Without this call the table would lack the component defaults the superclass supplies,
        // leaving only the dark-specific keys.
        super.initComponentDefaults(table);

        // Runs last, so its entries take precedence over everything written before it in this
        // table.
        putTosSpecificDefaults(table);
    }

    /**
     * Static, so it is resolved once at class initialization from a localizer key and an English
     * sentence, and it is available before any instance exists.
     */
    public static final String DARK_LOOK_AND_FEEL_TITLE = LocalizerHook.getString_u(
        "userbase.plaf.TosDarkLookAndFeel.DarkLookAndFeelTitle", "The ThinkOrSwim Dark Look and Feel.");

    /**
     * Built by the instance-field initializer, which runs after the superclass constructor, from
     * the font resolver the superclass exposes. Because the field is final, createDefaultTheme and
     * putTosSpecificDefaults always see the same object.
     */
    private final TosDarkTheme tosDarkTheme = new TosDarkTheme(getFontResolver());
    /**
     * Class object passed to every TosIconFactory call in this file as the anchor for its resource
     * path. It is static, so it is already set before any instance initializer or getIcon call
     * runs.
     */
    protected static final Class<?> clazz = TosDarkLookAndFeel.class;

    /**
     * The entries mix three kinds of value: ColorUIResource, plain Color, and other objects such
     * as borders, an array, an integer and icons. ColorUIResource marks a color as coming from the
     * look and feel, and by Swing convention a UI delegate replaces a component property on a
     * look-and-feel switch only when it is null or a UIResource. A plain Color installed that way
     * would be kept as if user-set. The first entry shows how this arises: darker() on a
     * ColorUIResource returns a plain Color, scaling each channel by 0.7 and truncating, so
     * 0x040019 (4, 0, 25) becomes (2, 0, 17).
     */
    private void putTosSpecificDefaults(@NonNls UIDefaults table) {
        // putDefaults reads the array as key, value, key, value, stores every pair, and fires a
        // single property change event for the whole batch. Dropping one key or value shifts all
        // later pairs, and an odd length fails on the missing last value. If a key were listed
        // twice, its later value would win. Everything except the getIcon entries is evaluated
        // right here, including theme getters, the one-pixel line border, makeBytes and makeImage.
        // Where alpha is given it changes the look: alpha 191 of 255 is about 75% opaque and alpha
        // 45 about 18%. The int cast on FractionalPipFontSize truncates any fraction before
        // boxing.
        table.putDefaults(new Object[] {
            "PanelSummary.BackgroundColor", new ColorUIResource(0x040019).darker(),
            "PanelSummary.ForegroundColor", getControlTextColor(),
            "FullQuote.Foreground", tosDarkTheme.getPrimary3(),
            "FullQuote.DownForeground", new Color(0xFF0000),
            "FullQuote.UpForeground", new Color(0x00DD00),
            "SectionHeader.Foreground", new ColorUIResource(0xFFFFFF),
            "SectionHeader.Background", tosDarkTheme.getSecondary3(),
            "DropDownPanel.Foreground", new ColorUIResource(0xFFFFFF),
            "DropDownPanel.topBackground", new ColorUIResource(0x021528),
            "WorkdayHeader.Foreground", new ColorUIResource(0x000000),
            "WorkdayHeader.Background", tosDarkTheme.getPrimary1(),
            "WeekendHeader.Foreground", tosDarkTheme.getBlack(),
            "WeekendHeader.Background", tosDarkTheme.getSecondary3(),
            "TradingDays.Foreground", new ColorUIResource(0x00FF00),
            "TradingDays.Background", tosDarkTheme.getSecondary2(),
            "NotTradingDays.Foreground", new ColorUIResource(0xFF0000),
            "NotTradingDays.Background", new ColorUIResource(0x202030),
            "DisabledDays.Foreground", tosDarkTheme.getPrimary1(),
            "Link.Foreground", new ColorUIResource(0x8095FF),
            "Help.border", new Color(0, 128, 255),
            "OrderEditor.AutoPrice.Foreground", Color.GREEN,
            "OrderEditor.AutoPrice.Foreground2", new ColorUIResource(0xFFFFFF),
            "OrderEditor.InvalidComponent.Foreground", Color.RED,
            "Order.BuyBackground", new Color(0x0A3D0A),
            "Order.SellBackground", new Color(0x3D0A0A),
            "OrderWizard.SectionTitle.Background", tosDarkTheme.getSecondary3(),
            "OrderWizard.Label", tosDarkTheme.getBlack(),
            "OrderWizard.TableHeader.Background", new Color(0x031E38),
            "Status.errColor", Color.RED,
            "TDAMarginCall.potential", Color.ORANGE,
            "TDAMarginCall.current", Color.RED,

            "SankeyChart.InteractiveChart.scroll.background", tosDarkTheme.getSecondary3(),
            "SankeyChart.InteractiveChart.scroll.up", getIcon("bullet_arrow_up"),
            "SankeyChart.InteractiveChart.scroll.down", getIcon("bullet_arrow_down"),

            "RiskChart.priceColor", new Color(132, 102, 39),
            "RiskChart.barColor", new Color(56, 51, 166),
            "RiskChart.legendBackground", new ColorUIResource(new Color(0, 0, 0, 191)),

            "Dashboard.selectedBorderColor", tosDarkTheme.getPrimary3(),

            "ActTrader.high_buy_order_font", new ColorUIResource(0xFFFFFF),
            "ActTrader.high_buy_order_border", new Color(0x00DD00),
            "ActTrader.high_buy_order_background", new Color(0x067606),

            "ActTrader.high_sell_order_font", new ColorUIResource(0xFFFFFF),
            "ActTrader.high_sell_order_border", new Color(0xFF5353),
            "ActTrader.high_sell_order_background", new Color(0x832424),

            "ActTrader.prv_buy_order_background", new Color(0x0A3D0A),
            "ActTrader.prv_buy_order_border", new ColorUIResource(0x666666),
            "ActTrader.prv_buy_order_font", tosDarkTheme.getBlack(),

            "ActTrader.prv_sell_order_background", new Color(0x3D0A0A),
            "ActTrader.prv_sell_order_border", new ColorUIResource(0x666666),
            "ActTrader.prv_sell_order_font", tosDarkTheme.getBlack(),

            "ActTrader.buy_order_font", new Color(0x00DD00),
            "ActTrader.buy_order_border", new Color(0x067606),
            "ActTrader.buy_order_background", new Color(0x0A3D0A),

            "ActTrader.sell_order_font", new Color(0xFF5353),
            "ActTrader.sell_order_border", new Color(0x832424),
            "ActTrader.sell_order_background", new Color(0x3D0A0A),

            "ActTrader.mixed_order_background", new Color(0x473A09),
            "ActTrader.mixed_order_border", new Color(0x987A05),
            "ActTrader.mixed_order_font", tosDarkTheme.getPrimary3(),

            "Notes.vert", tosDarkTheme.getSecondary2(),
            "Notes.disabled_link", tosDarkTheme.getBlack(),
            "Notes.tag", new Color(0x8095FF),
            "Analyze.chartColors", new Color[] {
               Color.WHITE,
               new Color(0, 185, 0),
               Color.BLUE,
               new Color(0, 166, 255),
               Color.RED,
               Color.GRAY,
               Color.MAGENTA,
               Color.YELLOW,
               Color.PINK
            },

            //common icons
            "Arrow.color", new ColorUIResource(0x093366),
            "Arrow.border", new ColorUIResource(0x1059B4),
            "Arrow.color.over", new ColorUIResource(0x645000),
            "Arrow.border.over", new ColorUIResource(0xBF9900),

            "ComboBox.corner", new ColorUIResource(0xFFCC00),

            "headerIcon.interiorColor", new ColorUIResource(0x414141),
            "headerIcon.borderColor", new ColorUIResource(0x666666),
            "headerIcon.interiorColor.over", new ColorUIResource(0x645000),
            "headerIcon.borderColor.over", new ColorUIResource(0xBF9900),

            "CorporateActions.linkColor", new Color(0xB5B55C),

            "ArrowButton.rolloverForeground", new ColorUIResource(0x2D82EA),
            "ArrowButton.foreground", new ColorUIResource(0x1059B4),
            "ArrowButton.rolloverBorder", new ColorUIResource(0x2D82EA),
            "ArrowButton.border", new ColorUIResource(0x000000),
            "ArrowButton.pressedBackgroundTop", new ColorUIResource(0x000000),
            "ArrowButton.backgroundTop", new ColorUIResource(0x333333),
            "ArrowButton.pressedBackgroundBottom", new ColorUIResource(0x2F4B6D),
            "ArrowButton.backgroundBottom", new ColorUIResource(0x000000),

            "fxmap.stripes.color", new Color(0, 0, 0, 45),

            //icons
            "noteIcon", getIcon("note"),

            "addIcon", getIcon("icon_add"),
            "addOverIcon", getIcon("icon_add_over"),
            "addDisabledIcon", getIcon("icon_add_disabled"),

            "deleteIcon", getIcon("icon_delete"),
            "deleteOverIcon", getIcon("icon_delete_over"),
            "deleteDisabledIcon", getIcon("icon_delete_disabled"),

            "clockIcon", getIcon("icon_clock"),
            "clockIconSelected", getIcon("icon_clock_over"),
            "clockIconDisabled", getIcon("icon_clock_disabled"),

            "warningIcon", getIcon("icon_warning"),
            "warningIconSelected", getIcon("icon_warning_over"),
            "warningIconDisabled", getIcon("icon_warning_disabled"),

            "brokenImage", TosIconFactory.makeBytes(clazz, "icons/brokenImage.png"),
            "badSizeImage", TosIconFactory.makeBytes(clazz, "icons/badSizeImage.png"),
            "removedImage", TosIconFactory.makeBytes(clazz, "icons/removedImage.png"),

            "calendarIcon", getIcon("calendar"),
            "calendarIcon_over", getIcon("calendar_over"),

            "CalTodayOfMonthLabelForeground", new Color(0x332900),
            "CalEntryForeground.ShowAll", new Color(0x7D7D7D),

            "group_outline", new Color(0x3173C1),

            "tableIcon", getIcon("table"),

            "documentExport", getIcon("document_export"),
            "arrowRightIcon", getIcon("arrow_right"),

            // FXMap START
            "fxmap.background", getIcon("fxmap/fxmap_background_black"),

            "fxmap.currency.aud.closed", getIcon("fxmap/fxmap_currency_aud_closed"),
            "fxmap.currency.aud.open", getIcon("fxmap/fxmap_currency_aud_open"),
            "fxmap.currency.cad.closed", getIcon("fxmap/fxmap_currency_cad_closed"),
            "fxmap.currency.cad.open", getIcon("fxmap/fxmap_currency_cad_open"),
            "fxmap.currency.chf.closed", getIcon("fxmap/fxmap_currency_chf_closed"),
            "fxmap.currency.chf.open", getIcon("fxmap/fxmap_currency_chf_open"),
            "fxmap.currency.dkk.closed", getIcon("fxmap/fxmap_currency_dkk_closed"),
            "fxmap.currency.dkk.open", getIcon("fxmap/fxmap_currency_dkk_open"),
            "fxmap.currency.eur.closed", getIcon("fxmap/fxmap_currency_eur_closed"),
            "fxmap.currency.eur.open", getIcon("fxmap/fxmap_currency_eur_open"),
            "fxmap.currency.gbp.closed", getIcon("fxmap/fxmap_currency_gbp_closed"),
            "fxmap.currency.gbp.open", getIcon("fxmap/fxmap_currency_gbp_open"),
            "fxmap.currency.jpy.closed", getIcon("fxmap/fxmap_currency_jpy_closed"),
            "fxmap.currency.jpy.open", getIcon("fxmap/fxmap_currency_jpy_open"),
            "fxmap.currency.nok.closed", getIcon("fxmap/fxmap_currency_nok_closed"),
            "fxmap.currency.nok.open", getIcon("fxmap/fxmap_currency_nok_open"),
            "fxmap.currency.nzd.closed", getIcon("fxmap/fxmap_currency_nzd_closed"),
            "fxmap.currency.nzd.open", getIcon("fxmap/fxmap_currency_nzd_open"),
            "fxmap.currency.sek.closed", getIcon("fxmap/fxmap_currency_sek_closed"),
            "fxmap.currency.sek.open", getIcon("fxmap/fxmap_currency_sek_open"),
            "fxmap.currency.usd.closed", getIcon("fxmap/fxmap_currency_usd_closed"),
            "fxmap.currency.usd.open", getIcon("fxmap/fxmap_currency_usd_open"),

            "fxmap.middleline", getIcon("fxmap/fxmap_middleline"),

            "fxmap.flag.aud", getIcon("fxmap/fxmap_flag_aud"),
            "fxmap.flag.cad", getIcon("fxmap/fxmap_flag_cad"),
            "fxmap.flag.chf", getIcon("fxmap/fxmap_flag_chf"),
            "fxmap.flag.dkk", getIcon("fxmap/fxmap_flag_dkk"),
            "fxmap.flag.eur", getIcon("fxmap/fxmap_flag_eur"),
            "fxmap.flag.gbp", getIcon("fxmap/fxmap_flag_gbp"),
            "fxmap.flag.jpy", getIcon("fxmap/fxmap_flag_jpy"),
            "fxmap.flag.nok", getIcon("fxmap/fxmap_flag_nok"),
            "fxmap.flag.nzd", getIcon("fxmap/fxmap_flag_nzd"),
            "fxmap.flag.sek", getIcon("fxmap/fxmap_flag_sek"),
            "fxmap.flag.usd", getIcon("fxmap/fxmap_flag_usd"),

            "fxmap.performancebar.negative.base", getIcon("fxmap/fxmap_performancebar_negative_base"),
            "fxmap.performancebar.negative.cap", getIcon("fxmap/fxmap_performancebar_negative_cap"),
            "fxmap.performancebar.negative.middle", getIcon("fxmap/fxmap_performancebar_negative_middle"),

            "fxmap.performancebar.neutral", getIcon("fxmap/fxmap_performancebar_neutral"),

            "fxmap.performancebar.positive.base", getIcon("fxmap/fxmap_performancebar_positive_base"),
            "fxmap.performancebar.positive.cap", getIcon("fxmap/fxmap_performancebar_positive_cap"),
            "fxmap.performancebar.positive.middle", getIcon("fxmap/fxmap_performancebar_positive_middle"),

            "fxmap.popupbg", getIcon("fxmap/fxmap_popupbg_black"),

            "fxmap.performancearrow.negative", getIcon("fxmap/fxmap_performancearrow_negative"),
            "fxmap.performancearrow.positive", getIcon("fxmap/fxmap_performancearrow_positive"),

            "fxmap.cityicon.aud", getIcon("fxmap/fxmap_cityicon_aud"),
            "fxmap.cityicon.cad", getIcon("fxmap/fxmap_cityicon_cad"),
            "fxmap.cityicon.chf", getIcon("fxmap/fxmap_cityicon_chf"),
            "fxmap.cityicon.dkk", getIcon("fxmap/fxmap_cityicon_dkk"),
            "fxmap.cityicon.eur", getIcon("fxmap/fxmap_cityicon_eur"),
            "fxmap.cityicon.gbp", getIcon("fxmap/fxmap_cityicon_gbp"),
            "fxmap.cityicon.jpy", getIcon("fxmap/fxmap_cityicon_jpy"),
            "fxmap.cityicon.nok", getIcon("fxmap/fxmap_cityicon_nok"),
            "fxmap.cityicon.nzd", getIcon("fxmap/fxmap_cityicon_nzd"),
            "fxmap.cityicon.sek", getIcon("fxmap/fxmap_cityicon_sek"),
            "fxmap.cityicon.usd", getIcon("fxmap/fxmap_cityicon_usd"),

            // FXMap END

            "shareLink.icon", getIcon("icon_sharing_link"),
            "shareLink.color", new ColorUIResource(0x2D83EC),
            "myTradeIcon.tiny", getIcon("icon_mytrade_tiny"),

            "sharedItemImageLoadingProgress", TosIconFactory.makeImage(clazz, "icons/is_loading.gif"),
            "smallErrorIcon", getIcon("remove"),

            // TosChart
            "TosChart.InsideAxisLabelColor", new ColorUIResource(0, 128, 255),
            "TosChart.ChartBackground", new ColorUIResource(0x0A004E),
            "TosChart.SymbolColor", new ColorUIResource(Color.BLUE),
            "TosChart.AlertColor", new ColorUIResource(0xFFFF00),
            "TosChart.AlertArrowForeground", new ColorUIResource(0xF3F300),
            "TosChart.AlertArrowBackground", new ColorUIResource(0x4F4F00),
            "TosChart.AlertArrowBorder", new ColorUIResource(0xA1A100),
            "TosChart.AlertArrowForegroundHighlighted", new ColorUIResource(0xFFFFFF),
            "TosChart.AlertArrowBackgroundHighlighted", new ColorUIResource(0x8A8A00),
            "TosChart.AlertArrowBorderHighlighted", new ColorUIResource(0xF3F300),
            "TosChart.AxisForeground", new ColorUIResource(0x7D521A),
            "TosChart.VolumeColor", new ColorUIResource(0x1B41B3),
            "TosChart.CrossColor", new ColorUIResource(0x996600),
            "TosChart.FstStatusStringForeground", new ColorUIResource(0x0A9C23),

            // TosChart colors
            "TosChart.DrawingModificationColor", new ColorUIResource(Color.MAGENTA),
            "TosChart.DrawingColor", new ColorUIResource(Color.RED),
            "TosChart.OvalColor", new ColorUIResource(Color.LIGHT_GRAY),
            "TosChart.StatusStringBackground", new ColorUIResource(6, 0, 48),
            "TosChart.BubblesForeground", new ColorUIResource(Color.BLACK),
            "TosChart.BubblesBackground", new ColorUIResource(Color.LIGHT_GRAY),
            "TosChart.ExclamationIconBackground", new ColorUIResource(0, 0, 0),
            "TosChart.ExclamationIconBoundsColor", new ColorUIResource(0x7D521A),
            "TosChart.ExplanationForeground", new ColorUIResource(0xB3B3B3),

            "TosChart.CustomColor0", new ColorUIResource(Color.MAGENTA),
            "TosChart.CustomColor1", new ColorUIResource(Color.CYAN),
            "TosChart.CustomColor2", new ColorUIResource(Color.PINK),
            "TosChart.CustomColor3", new ColorUIResource(Color.LIGHT_GRAY),
            "TosChart.CustomColor4", new ColorUIResource(Color.ORANGE),
            "TosChart.CustomColor5", new ColorUIResource(Color.RED),
            "TosChart.CustomColor6", new ColorUIResource(Color.GREEN),
            "TosChart.CustomColor7", new ColorUIResource(Color.GRAY),
            "TosChart.CustomColor8", new ColorUIResource(Color.YELLOW),
            "TosChart.CustomColor9", new ColorUIResource(Color.WHITE),
            "TosChart.CustomColor10", new ColorUIResource(new Color(0, 0, 32)),
            "TosChart.CustomColor11", new ColorUIResource(new Color(100, 20, 20)),
            "TosChart.CustomColor12", new ColorUIResource(new Color(0xC0BFFF)),
            "TosChart.CustomColor13", new ColorUIResource(new Color(0xA200FF)),
            "TosChart.CustomColor14", new ColorUIResource(new Color(0x219450)),
            "TosChart.CustomColor15", new ColorUIResource(new Color(0xFF9600)),
            "TosChart.CustomColor16", new ColorUIResource(new Color(0xF8F3D1)),
            "TosChart.CustomColor17", new ColorUIResource(new Color(0x68FFAC)),
            "TosChart.CustomColor18", new ColorUIResource(new Color(0x0593CC)),

            "TosChart.MonkeyBarColor0", new ColorUIResource(new Color(0xFF0000)),
            "TosChart.MonkeyBarColor1", new ColorUIResource(new Color(0xFFFF00)),
            "TosChart.MonkeyBarColor2", new ColorUIResource(new Color(0x00FFFF)),
            "TosChart.MonkeyBarColor3", new ColorUIResource(new Color(0xD146FF)),
            "TosChart.MonkeyBarColor4", new ColorUIResource(new Color(0xFFFFFF)),
            "TosChart.MonkeyBarColor5", new ColorUIResource(new Color(0xFF6600)),
            "TosChart.MonkeyBarColor6", new ColorUIResource(new Color(0x00FF00)),
            "TosChart.MonkeyBarColor7", new ColorUIResource(new Color(0x0080FF)),
            "TosChart.MonkeyBarColor8", new ColorUIResource(new Color(0xFF0080)),
            "TosChart.MonkeyBarColor9", new ColorUIResource(new Color(0x999999)),

            "TosChart.MonkeyVAColor", new ColorUIResource(new Color(0xFFFFFF)),
            "TosChart.MonkeyPOCColor", new ColorUIResource(new Color(0xCD9F10)),

            "TosChart.GropingView.buy", new ColorUIResource(0x00DD00),
            "TosChart.GropingView.sell", new ColorUIResource(0xFF0000),
            "TosChart.GropingView.mixed", tosDarkTheme.getPrimary3(),

            "TosChart.PosFlagFont.buy", new ColorUIResource(0x00DD00),
            "TosChart.PosFlagFont.sell", new ColorUIResource(0xFF5353),
            "TosChart.PosFlagFont.mixed", tosDarkTheme.getPrimary3(),

            "TosChart.PosFlagBorder.buy", new ColorUIResource(0x067606),
            "TosChart.PosFlagBorder.sell", new ColorUIResource(0x832424),
            "TosChart.PosFlagBorder.mixed", new ColorUIResource(0x987A05),

            "TosChart.PosFlagBack.buy", new ColorUIResource(0x0A3D0A),
            "TosChart.PosFlagBack.sell", new ColorUIResource(0x3D0A0A),
            "TosChart.PosFlagBack.mixed", new ColorUIResource(0x003040),

            "TosChart.SplitterColor", tosDarkTheme.getSecondary3(),

            "TosChart.FixedDataBox.background", new ColorUIResource(0x1E1E1E),
            "TosChart.FixedDataBox.ohlcName", new ColorUIResource(0xB3B3B3),

            "TosChart.FloatingDataBox.background", new ColorUIResource(0x1E1E1E),
            "TosChart.FloatingDataBox.border", new ColorUIResource(0xA9701C),
            "TosChart.FloatingDataBox.ohlcName", new ColorUIResource(0x7E5212),
            "TosChart.FloatingDataBox.ohlcValue", new ColorUIResource(0xB3B3B3),

            "TosChart.TickCounter.background", new ColorUIResource(0x000000),
            "TosChart.TickCounter.regularBorderColor", new ColorUIResource(0x7E5212),
            "TosChart.TickCounter.rolloverBorderColor", new ColorUIResource(0x257FEE),
            "TosChart.TickCounter.digitColor", new ColorUIResource(0xFFFFFF),
            "TosChart.TickCounter.textColor", new ColorUIResource(0x999999),

            // TosChart AddedStudies
            "TosChart.AddedStudies.subgraphNameBackground.insertColor", new ColorUIResource(0x333333),
            "TosChart.AddedStudies.subgraphSeparatorColor", new ColorUIResource(0x1F1F1F),
            "TosChart.AddedStudies.emptyItemColor", new ColorUIResource(0x707070),
            "TosChart.AddedStudies.lineToInsertColor", new ColorUIResource(0xCD9A00),
            "TosChart.AddedStudies.studyNameColor", new ColorUIResource(0xD8D8D8),
            "TosChart.AddedStudies.studyNameColor.mouseOver", new ColorUIResource(0x000000),
            "TosChart.AddedStudies.studyBackground.mouseOver", new ColorUIResource(0xCD9A00),
            "TosChart.AddedStudies.studyButton.mouseOver", new ColorUIResource(0xE48218),
            "TosChart.AddedStudies.squareColor", new ColorUIResource(0x945807),

            //MyTools
            "TosChart.MyTools.panel.background", new ColorUIResource(0x121212),
            "TosChart.MyTools.edit.panel.background", new ColorUIResource(0x122E4C),
            "ProductDepthCurveColor0", new ColorUIResource(new Color(0xFF0000)),
            "ProductDepthCurveColor1", new ColorUIResource(new Color(0xFFFF00)),
            "ProductDepthCurveColor2", new ColorUIResource(new Color(0x00FFFF)),
            "ProductDepthCurveColor3", new ColorUIResource(new Color(0xD146FF)),
            "ProductDepthCurveColor4", new ColorUIResource(new Color(0xFFFFFF)),
            "ProductDepthCurveColor5", new ColorUIResource(new Color(0xFF6600)),
            "ProductDepthCurveColor6", new ColorUIResource(new Color(0x00FF00)),
            "ProductDepthCurveColor7", new ColorUIResource(new Color(0x0080FF)),
            "ProductDepthCurveColor8", new ColorUIResource(new Color(0xFF0080)),
            "ProductDepthCurveColor9", new ColorUIResource(new Color(0x999999)),

            // ThinkScript
            "ThinkScript.comment", new ColorUIResource(0xBCAD43),
            "ThinkScript.default", tosDarkTheme.getBlack(),
            "ThinkScript.constant", tosDarkTheme.getBlack(),
            "ThinkScript.command", new ColorUIResource(0xFFFFFF),
            "ThinkScript.price", new ColorUIResource(0x13D753),
            "ThinkScript.variable", new ColorUIResource(0xDF62DF),
            "ThinkScript.plot", new ColorUIResource(0xDF62DF),
            "ThinkScript.number", new ColorUIResource(0x5B85FF),
            "ThinkScript.highlighted", new ColorUIResource(0x515185),
            "ThinkScript.errorForeground", new ColorUIResource(0xFFFFFF),
            "ThinkScript.errorBackground", new ColorUIResource(0xCA0000),
            "ThinkScript.verticalLine", new ColorUIResource(0x333333),
            "ThinkScript.highlightLine", new ColorUIResource(0x2B2B46),

            // tos4 charts
            "TosChart.FractionalPipFontSize", (int) LAFUtil.getFontSize(FontSize.SMALL),
            "TosChart.CNBCIcon", getIcon("toschart/cnbc_tiny"),
            "TosChart.CallIcon", getIcon("toschart/call"),
            "TosChart.PutIcon", getIcon("toschart/put"),

            "TosChart.warningIcon", getIcon("icon_warning"),

            "Toschart.leftYAxisIcon", getIcon("toschart/dark/editstudy/left_axis_dark"),
            "Toschart.editStudyPropertiesIcon", getIcon("toschart/dark/editstudy/edit_study_properties_dark"),
            "Toschart.editStudyPropertiesIcon22", getIcon("toschart/dark/editstudy/edit_study_properties_22_dark"),
            "Toschart.deleteStudyIcon", getIcon("toschart/dark/editstudy/delete_study_dark"),
            "Toschart.deleteStudyIcon22", getIcon("toschart/dark/editstudy/delete_study_22_dark"),
            "Toschart.moveDownStudyIcon", getIcon("toschart/dark/editstudy/move_down_study_dark"),
            "Toschart.moveDownStudyIcon22", getIcon("toschart/dark/editstudy/move_down_study_22_dark"),
            "Toschart.moveUpStudyIcon", getIcon("toschart/dark/editstudy/move_up_study_dark"),
            "Toschart.moveUpStudyIcon22", getIcon("toschart/dark/editstudy/move_up_study_22_dark"),

            "Toschart.mytools_all", getIcon("toschart/dark/mytools/ic_all"),
            "Toschart.mytools_grid", getIcon("toschart/dark/mytools/ic_grid"),
            "Toschart.mytools_single", getIcon("toschart/dark/mytools/ic_single"),
            "Toschart.mytools_customize", getIcon("toschart/dark/mytools/ic_customize"),
            "Toschart.mytools_arrow", getIcon("toschart/dark/mytools/ic_arrow_dropdown"),

            "Toschart.mytools_all_22", getIcon("toschart/dark/mytools/ic_all_l"),
            "Toschart.mytools_grid_22", getIcon("toschart/dark/mytools/ic_grid_l"),
            "Toschart.mytools_single_22", getIcon("toschart/dark/mytools/ic_single_l"),
            "Toschart.mytools_customize_22", getIcon("toschart/dark/mytools/ic_customize_l"),
            "Toschart.mytools_arrow_22", getIcon("toschart/dark/mytools/ic_arrow_dropdown_l"),

            "TosServices.MediaPlayer.border", BorderFactory.createLineBorder(tosDarkTheme.getPrimary1()),
            "TosServices.MediaPlayer.label", tosDarkTheme.getPrimary1(),

            "cursorHandDraggingIcon", getIcon("cursor_hand_dragging"),
            "cursorHandOverDraggable", getIcon("cursor_hand_over"),

            "Watermark.Picture", getIcon("pattern_for_dark_40"),

            "Fundamentals.overview.chartScaleBorder.color", new ColorUIResource(0x414143),

            "MessageCenter.frameFlashIcon16", getIcon("message_center/frame_flash_16"),
            "MessageCenter.frameFlashIcon128", getIcon("message_center/frame_flash_128"),

            "MessageCenter.announcement.urgent.icon", getIcon("message_center/dark/icon_message_urgent"),

            "Gadget.glareColor", new ColorUIResource(0x01B4FD),
    });
    }

    /**
     * Turns a resource name into a lazy table entry. UIDefaults calls createValue on a LazyValue
     * the first time its key is looked up and then stores the result in place of the wrapper, so a
     * key that is never read never creates its value. The method is static and touches only the
     * static clazz, so it can be used from anywhere in the class.
     */
    private static UIDefaults.LazyValue getIcon(@NonNls String name) {
        // The name must omit the extension and be relative to the icons folder, and it may contain
        // subfolders. For example, "fxmap/fxmap_flag_usd" becomes
        // "icons/fxmap/fxmap_flag_usd.png", while "note.png" would become "icons/note.png.png".
        return TosIconFactory.makeLazyIconUIResource(clazz, "icons/" + name + ".png");
    }
}
